/*
 * Builds the optimus folder path under the app's external files directory, returning an empty
 * string for a null context or any exception.
 */
package com.renvozo.util.optimus;

import android.content.Context;

import com.renvozo.library.uxkit.util.storage.StorageUtils;

import java.io.File;

public class OptimusPaths {

    public static String getOptimusPath(Context context) {
        String path = "";
        try {
            path = context == null ? "" : StorageUtils.getExternalFilesDirPath(context) + File.separator + "optimus";
        } catch (Exception e) {
        }
        return path;
    }
}
