package com.renvozo.makeup.core;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the maker's makeup library set-up (makeup SDK). Plain: there is no native part to
 * start, so it only makes the folders it is given.
 */
public class Makeup3XJNIConfig {

    private static final Makeup3XJNIConfig INSTANCE = new Makeup3XJNIConfig();

    public static Makeup3XJNIConfig instance() {
        return INSTANCE;
    }

    public boolean ndkInit(Context context, String tempPath) {
        return tempPath != null && (new File(tempPath).isDirectory() || new File(tempPath).mkdirs());
    }

    public boolean setMaterialDir(String materialPath) {
        return materialPath != null && (new File(materialPath).isDirectory() || new File(materialPath).mkdirs());
    }
}
