/*
 * Maps a beauty makeup material to its table columns through annotations, adding a color column on
 * top of the base material fields.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 美妆人人面
 */
@MaterialType(name = "BEAUTY_MAKEUP",
        code = "MP",
        id = 43)
@Keep
public class MakeupEntity extends MaterialEntity {


    public static final String COLUMN_CN_MUSIC_TYPE = "CN_CORLOR_TYPE";

    @ColumnInfo(name = "MATERIAL_ID",
            column = "material_id",
            primaryKey = true)
    public Long id4;


    /**
     * Column added at version 43; its value is read back through getCncolor.
     */
    @ColumnInfo(version = 43,
            name = COLUMN_CN_MUSIC_TYPE,
            column = "color")
    private String color;

    public String getCncolor() {
        return color;

    }
}
