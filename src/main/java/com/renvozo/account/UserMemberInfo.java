/*
 * Gson model of a user's membership record. The server fields is_vip, due and current map onto
 * these fields, and VIP status is worked out from status and the two times rather than from
 * is_vip.
 */
package com.renvozo.account;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserMemberInfo{

    long uid;

    @SerializedName("is_vip")
    int isVip;

    int status;

    /**
     * vip 到期时间
     */
    @SerializedName("due")
    long expirationTime;

    @SerializedName("current")
    long currentTime;

    /**
     * Returns null for empty input or for JSON Gson cannot parse, so callers must check for null.
     */
    public static UserMemberInfo parse(String data) {
        if(TextUtils.isEmpty(data)){
            return null;
        }
        try {
            return new Gson().fromJson(data, UserMemberInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getUid() {
        return uid;
    }

    public boolean getIsVip(){
        // VIP needs both time left and status 1: due 2000, current 1500, status 1 gives true; the
        // same times with status 0, or due equal to current, give false.
        return expirationTime - currentTime > 0 && status == 1;
    }

    public int getStatus() {
        return status;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
