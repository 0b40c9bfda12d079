/*
 * Resolves and stores the photo save folder and a hidden template folder in the "sp_app_constants"
 * preferences, creating folders whenever they are read or written. When no save path is stored,
 * getSaveDirectory picks a default (a DCIM/Meitu folder if the gallery check passes, otherwise
 * DCIM/Camera) and stores it through setSaveDirectory. setSaveDirectory also moves the template
 * folder next to the topmost writable ancestor of the save folder. migrateSaveDirectory resets a
 * stored folder that fails a write probe, and clearCache deletes selected file types from the
 * template folder.
 */
package com.renvozo.mtxx.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils.FileDeleteFilter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.compat.GalleryCompat;
import com.mt.mtxx.media.SavePaths;

import java.io.File;

public class StorageDirs {
    /**
     * Both paths are built once, when the class loads, from the external storage root.
     */
    private static final String publicDirPath = Environment.getExternalStorageDirectory() + "/MTXX_LITE";
    private static final String hiddenDirPath = Environment.getExternalStorageDirectory() + "/.mtxx_lite";

    private final static String KEY_STORAGE_DIC = "key_save_dic";
    private final static String SP_APP_CONSTANTS = "sp_app_constants";
    private static final String KEY_TEMPLATE_DIC = "key_template_dic";

    /**
     * Returns the stored template path, or the hidden folder when none is stored, and creates the
     * folder if it is missing.
     */
    public final static String getTemplateDirectory(Context context) {
        String ret = SharedPrefs.getString(context, SP_APP_CONSTANTS, KEY_TEMPLATE_DIC, hiddenDirPath);
        File file = new File(ret);
        if (!file.exists()) {
            file.mkdirs();
        }
        return ret;
    }

    public final static String getTemplateDirectory() {
        return getTemplateDirectory(BaseApplication.getApplication());
    }

    /**
     * The folder is created before its path is stored.
     */
    private static void saveTemplateDirectory(String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        SharedPrefs.putString(BaseApplication.getApplication(), SP_APP_CONSTANTS, KEY_TEMPLATE_DIC, directory);
    }

    public static void setSaveDirectory(Context context, String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The stored value is File's normalized path, so a trailing slash is dropped.
        SharedPrefs.putString(context, SP_APP_CONSTANTS, KEY_STORAGE_DIC, file.getPath());
        // Walk up to the topmost writable ancestor; the template dir is placed there.
        String path = "";
        // Worked case: for /storage/emulated/0/DCIM/Camera with DCIM and 0 writable but emulated
        // not, path moves Camera, DCIM, 0 and the template folder becomes
        // /storage/emulated/0/.mtxx_lite. The starting folder itself is never checked.
        do {
            path = file.getPath();
            file = file.getParentFile();
        } while (file != null && file.canWrite());
        if (!TextUtils.isEmpty(path)) {
            saveTemplateDirectory(path + "/.mtxx_lite");
        }
    }

    /**
     * Storing an empty string makes the next getSaveDirectory call choose and store a default
     * again.
     */
    public static void clearSaveDirectory(Context context) {
        SharedPrefs.putString(context, SP_APP_CONSTANTS, KEY_STORAGE_DIC, "");
    }

    public final static String getSaveDirectory() {
        return getSaveDirectory(BaseApplication.getApplication());
    }

    private static String getDefaultCameraDirectory() {
        String defaultCameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File file = new File(defaultCameraPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return defaultCameraPath;
    }

    public static String getSaveDirectory(Context context) {
        String path = SharedPrefs.getString(context, SP_APP_CONSTANTS, KEY_STORAGE_DIC, "");
        // A missing key or a cleared (empty) value both select a default, which is handed to
        // setSaveDirectory only on this path.
        if (TextUtils.isEmpty(path)) {
            if (GalleryCompat.isMeizuGalleryCompatible()) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Meitu/";
            } else {
                path = getDefaultCameraDirectory();
            }
            // On this call the returned Meitu default keeps its trailing slash, while the stored
            // copy is normalized without it.
            setSaveDirectory(context, path);
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Probes writability by creating and removing a marker folder inside the path.
     */
    public static boolean isDirectoryWritable(String path) {
        try {
            File root = new File(path + "/.file_temp_mtxx_test_root");
            if (root.exists()) {
                // Leftovers are removed first so that the mkdirs below actually tests creation.
                StorageUtils.deleteFiles(root);
            }
            if (root.exists() || (root.mkdirs())) {
                StorageUtils.deleteFiles(root);
                // you can write
                return true;
            }
        } catch (Exception e) {
            // Any exception during the probe counts as not writable.
            Debug.w("choosefolder", ">>4.4 system extSdCard can use error ");
        }
        return false;
    }

    public static void migrateSaveDirectory(Context context) {
        // Nothing happens below API 19 (KitKat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String defCamPath = getDefaultCameraDirectory();
            // A missing key defaults to the camera path and is left alone. A cleared, empty value
            // does not match, so it goes through the probe.
            String storagePath = SharedPrefs.getString(context, SP_APP_CONSTANTS, KEY_STORAGE_DIC, defCamPath);
            if (!storagePath.equals(defCamPath)) {
                File file = new File(storagePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (!isDirectoryWritable(storagePath)) {
                    if (GalleryCompat.isMeizuGalleryCompatible()) {
                        defCamPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Meitu/";
                    }
                    // Resetting through setSaveDirectory also relocates the template folder.
                    setSaveDirectory(context, defCamPath);
                }
            }
        }
    }

    public static void clearCache() {
        // This reads a separate "set" preferences file, not the one used above, and defaults to
        // the public folder.
        SharedPreferences prefSet = BaseApplication.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE);
        String spath = prefSet.getString(SavePaths.savePathKey, publicDirPath);
        // Exceptions here are only printed, so template cleanup still runs.
        try {
            File file0 = new File(spath);
            if (file0.exists()) {
                String normalPath = file0.getPath();
                StorageUtils.isImageOnlyFolder(normalPath + "/.temp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getTemplateDirectory creates the folder if it is missing, so it exists before deletion.
        File hiddenDir = new File(StorageDirs.getTemplateDirectory());
        FileDeleteFilter filter = new FileDeleteFilter() {
            @Override
            public boolean canDelete() {
                return false;
            }

            @Override
            public boolean accept(String path, long lastModified) {
                // Selection is by path suffix, for example "a.jpg" matches but "a.JPG" does not.
                return (path.endsWith(".jpg") || path.endsWith(".bmp") || path.endsWith(".ppm") || path.endsWith(".delegated") || path.endsWith(".facedata") || path
                        .endsWith("CommunityWhiteListPath"));
            }
        };
        StorageUtils.deleteFiles(hiddenDir, false, filter);
    }

}
