package com.renvozo.util.optimus;

import android.content.Context;

import com.renvozo.library.util.storage.StoragePaths;

import java.io.File;

public class OptimusPaths {

    public static String getOptimusPath(Context context) {
        String path = "";
        try {
            path = context == null ? "" : StoragePaths.getBaseDirPath(context) + File.separator + "optimus";
        } catch (Exception e) {
        }
        return path;
    }
}
