/*
 * Holds one user record of the USER table, with uid as the primary key. For every field, Gson's
 * SerializedName and the ColumnInfo jsonKey name the same JSON key. The class has only getters.
 * getId returns the boxed Long, so a missing uid reads as null, whereas the other entities' id
 * getters fall back to 0.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;

@Keep
@MaterialType(version = 47, tableName = "USER", alias = "U", enabled = true)
public class UserEntity {

    public static final String COLUMN_USER_ID = "USER_ID";    //用户 Id
    public static final String COLUMN_NICK_NAME = "NICK_NAME";    //用户昵称
    public static final String COLUMN_AVATAR = "avatar";    //用户头像
    public static final String COLUMN_DESCRIPTION = "description";    //用户描述

    @SerializedName("uid")
    @ColumnInfo(name = COLUMN_USER_ID, jsonKey = "uid", primaryKey = true)
    private Long id;

    @SerializedName("nickname")
    @ColumnInfo(name = COLUMN_NICK_NAME, jsonKey = "nickname")
    private String nickname;

    @SerializedName("avatar")
    @ColumnInfo(name = COLUMN_AVATAR, jsonKey = "avatar")
    private String avatarUrl;

    @SerializedName("description")
    @ColumnInfo(name = COLUMN_DESCRIPTION, jsonKey = "description")
    private String description;

    public Long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDescription() {
        return description;
    }
}
