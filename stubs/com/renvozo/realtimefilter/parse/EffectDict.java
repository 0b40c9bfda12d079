package com.renvozo.realtimefilter.parse;

import com.renvozo.core.parse.MteDict;

/**
 * Stand-in for the maker's filter effect entry (real-time filter SDK). Keys: Alpha (real, 0..1),
 * ConfigPath, FilterConfigPath, MakeupConfigPath (paths), BlurAlwaysDo, BlurFollowSwitch,
 * BlurSwitchTypeIfYes, BlurSwitchTypeIfNo (integers).
 */
public class EffectDict {

    private float alpha;
    private final String configPath;
    private final String filterConfigPath;
    private final String makeupConfigPath;
    private final int blurAlwaysDo;
    private final int blurFollowSwitch;
    private final int blurSwitchTypeIfYes;
    private final int blurSwitchTypeIfNo;

    EffectDict(MteDict dict, String resFolder) {
        alpha = dict.floatValueForKey("Alpha");
        configPath = FilterConfigParser.path(dict, "ConfigPath", resFolder);
        filterConfigPath = FilterConfigParser.path(dict, "FilterConfigPath", resFolder);
        makeupConfigPath = FilterConfigParser.path(dict, "MakeupConfigPath", resFolder);
        blurAlwaysDo = FilterConfigParser.intValue(dict, "BlurAlwaysDo", 0);
        blurFollowSwitch = FilterConfigParser.intValue(dict, "BlurFollowSwitch", 0);
        blurSwitchTypeIfYes = FilterConfigParser.intValue(dict, "BlurSwitchTypeIfYes", 0);
        blurSwitchTypeIfNo = FilterConfigParser.intValue(dict, "BlurSwitchTypeIfNo", 0);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getFilterConfigPath() {
        return filterConfigPath;
    }

    public String getMakeupConfigPath() {
        return makeupConfigPath;
    }

    public int getBlurAlwaysDo() {
        return blurAlwaysDo;
    }

    public int getBlurFollowSwitch() {
        return blurFollowSwitch;
    }

    public int getBlurSwitchTypeIfYes() {
        return blurSwitchTypeIfYes;
    }

    public int getBlurSwitchTypeIfNo() {
        return blurSwitchTypeIfNo;
    }
}
