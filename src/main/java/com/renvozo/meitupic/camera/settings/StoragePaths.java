/*
 * Builds the app's external files path and a resource subdirectory beneath it from the storage
 * root and package name, computed once when the class loads; CameraPicSettings inherits these
 * constants.
 */
package com.renvozo.meitupic.camera.settings;

import android.os.Environment;

import com.renvozo.library.application.BaseApplication;

public class StoragePaths {
    public static final String EXTERNAL_FILES_PATH =  Environment.getExternalStorageDirectory() + "/Android/data/" +
            BaseApplication.getApplication().getPackageName()+"/files";

    /**
     * 美妆等处理引擎的资源目录
     */
    public static final String resourceDir = EXTERNAL_FILES_PATH + "/resource";

}
