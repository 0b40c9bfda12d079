package com.renvozo.realtimefilter.parse;

import android.content.res.AssetManager;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's filter configuration parser (real-time filter SDK). A filter
 * configuration is an XML plist: an array of dicts, one per configuration, each with
 * FilterIndex (integer), Vignette (a dict, see {@link VignetteConfig}) and Effects (an array of
 * dicts, see {@link EffectDict}). Paths in it are relative to the resource folder.
 */
public class FilterConfigParser {

    /** The configurations of the plist (from the assets or a file), or null when unreadable. */
    public static List<FilterOnlineConfig> parse(String plistPath, AssetManager assetManager, String resFolder) {
        MteDict root = new MtePlistParser().parse(plistPath, assetManager);
        if (root == null) {
            return null;
        }
        List<FilterOnlineConfig> configs = new ArrayList<>();
        for (int i = 0; i < root.size(); i++) {
            if (root.objectForIndex(i) instanceof MteDict) {
                configs.add(new FilterOnlineConfig((MteDict) root.objectForIndex(i), resFolder));
            }
        }
        return configs;
    }

    static int intValue(MteDict dict, String key, int defaultValue) {
        return dict != null && dict.objectForKey(key) != null ? (int) dict.floatValueForKey(key) : defaultValue;
    }

    static String path(MteDict dict, String key, String resFolder) {
        Object value = dict != null ? dict.objectForKey(key) : null;
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            return null;
        }
        return resFolder == null || ((String) value).startsWith("/") ? (String) value : resFolder + "/" + value;
    }
}
