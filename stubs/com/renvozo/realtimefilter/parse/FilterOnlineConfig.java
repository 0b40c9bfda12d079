package com.renvozo.realtimefilter.parse;

import com.renvozo.core.parse.MteDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's parsed filter configuration (real-time filter SDK): one entry of a
 * filter plist (see {@link FilterConfigParser}).
 */
public class FilterOnlineConfig {

    private final int filterIndex;
    private final VignetteConfig vignetteConfig;
    private final List<EffectDict> effectDicts = new ArrayList<>();

    FilterOnlineConfig(MteDict dict, String resFolder) {
        filterIndex = FilterConfigParser.intValue(dict, "FilterIndex", 0);
        vignetteConfig = new VignetteConfig(dict.dictForKey("Vignette"));
        MteDict effects = dict.dictForKey("Effects");
        for (int i = 0; effects != null && i < effects.size(); i++) {
            if (effects.objectForIndex(i) instanceof MteDict) {
                effectDicts.add(new EffectDict((MteDict) effects.objectForIndex(i), resFolder));
            }
        }
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public VignetteConfig getVignetteConfig() {
        return vignetteConfig;
    }

    public List<EffectDict> getEffectDicts() {
        return effectDicts;
    }
}
