package com.renvozo.makeup.parse;

import java.io.File;

/**
 * Stand-in for the maker's makeup configuration parser (makeup SDK). Plain: the stand-in renderers
 * draw no makeup, so the configuration is only located, not read.
 */
public class MakeupDataHelper {

    /** A makeup part for an existing configuration file, null otherwise. */
    public static MakeupData parserMakeupData(String configPath, String resourceDir, String materialDir) {
        if (configPath == null || !new File(configPath).isFile()) {
            return null;
        }
        return new MakeupData(configPath, resourceDir != null ? resourceDir : new File(configPath).getParent());
    }
}
