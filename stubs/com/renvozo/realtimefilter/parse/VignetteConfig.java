package com.renvozo.realtimefilter.parse;

import com.renvozo.core.parse.MteDict;

/**
 * Stand-in for the maker's filter vignette entry (real-time filter SDK). Keys: ImageName,
 * DarkTypeCode (strings), Alpha, DarkTypeAlpha (reals), DoAfterFlag, DarkAfterFlag,
 * AlwaysDoType, FollowSwitchType, SwitchTypeIfYes, SwitchTypeIfNo (integers).
 */
public class VignetteConfig {

    private final String imageName;
    private final String darkTypeCode;
    private final float alpha;
    private final float darkTypeAlpha;
    private final int doAfterFlag;
    private final int darkAfterFlag;
    private final int alwaysDoType;
    private final int followSwitchType;
    private final int switchTypeIfYes;
    private final int switchTypeIfNo;

    VignetteConfig(MteDict dict) {
        imageName = dict != null ? (String) dict.objectForKey("ImageName") : null;
        darkTypeCode = dict != null ? (String) dict.objectForKey("DarkTypeCode") : null;
        alpha = dict != null ? dict.floatValueForKey("Alpha") : 0f;
        darkTypeAlpha = dict != null ? dict.floatValueForKey("DarkTypeAlpha") : 0f;
        doAfterFlag = FilterConfigParser.intValue(dict, "DoAfterFlag", 0);
        darkAfterFlag = FilterConfigParser.intValue(dict, "DarkAfterFlag", 0);
        alwaysDoType = FilterConfigParser.intValue(dict, "AlwaysDoType", 0);
        followSwitchType = FilterConfigParser.intValue(dict, "FollowSwitchType", 0);
        switchTypeIfYes = FilterConfigParser.intValue(dict, "SwitchTypeIfYes", 0);
        switchTypeIfNo = FilterConfigParser.intValue(dict, "SwitchTypeIfNo", 0);
    }

    public String getImageName() {
        return imageName;
    }

    public String getDarkTypeCode() {
        return darkTypeCode;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getDarkTypeAlpha() {
        return darkTypeAlpha;
    }

    public int getDoAfterFlag() {
        return doAfterFlag;
    }

    public int getDarkAfterFlag() {
        return darkAfterFlag;
    }

    public int getAlwaysDoType() {
        return alwaysDoType;
    }

    public int getFollowSwitchType() {
        return followSwitchType;
    }

    public int getSwitchTypeIfYes() {
        return switchTypeIfYes;
    }

    public int getSwitchTypeIfNo() {
        return switchTypeIfNo;
    }
}
