package com.renvozo.library.uxkit.util.o;

import android.os.Environment;
import android.os.StatFs;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;

/**
 * util for storage access
 */
public class StorageUtil {

    /**
     * Read once at class load; every directory constant below derives from it and does not follow
     * later storage changes.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String hiddenRootDir = externalRoot + "/.MTXX_LITE";

    public static final String rootDir = externalRoot + "/MTXX_LITE";
    
    public static final String downloadDir = externalRoot + "/download";
    
    private static final String rootTempDir = rootDir + "/.temp";

    /**
     * Thumb paths end with '/', unlike the temp paths; mind this when appending file names.
     */
    private static final String rootThumbDir = rootDir + "/.thumb/";

    public static final String hiddenTempDir = hiddenRootDir + "/.temp";

    public static final String hiddenThumbDir = hiddenRootDir + "/.thumb/";

    public static final String musicVideoDir = hiddenRootDir + "/.MUSICVIDEO";

    public static final String gifDir = musicVideoDir + "/.GIF";

    /*
     * get external space size left
     * @return external free space size in kb,-1 if not mounted or on error
     */
    public static long getAvailableSpaceKb() {
        long availableSpace = -1L;
        try {
            // Not mounted, or any exception, leaves -1, so callers can tell "unreadable" from
            // "zero free".
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                // Multiply before dividing: 1000 blocks of 4096 bytes gives 4,096,000 / 1024 =
                // 4000 KB.
                availableSpace = availableBlocks * blockSize / 1024;
            }
        }
        catch (Exception e) {
            Debug.printException(e);
        }
        return availableSpace;
    }

    /**
     * whether the free space of external storage could be read
     * @return true if the free space could be read,false otherwise
     */
    private static boolean hasFreeSpace() {
        long availableSpace = getAvailableSpaceKb();
        // Zero free space still counts as readable; only -1 means failure.
        if (availableSpace >= 0)
            return true;
        return false;
    }

    /**
     * call this method to check storage availability 
     * <ol> 
     * <li>the device has a external storage</li>
     * <li>external storage is properly mounted</li>
     * </ol>
     * @return true if storage available,false otherwise
     */
    public static boolean isStorageAvailable() {
        // "Available" means the free space could be read, even when it is zero.
        return hasFreeSpace();
    }
    
    /**
     * ensure directory exist,create directory if not exist
     */
    public static void ensureDirExists(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // Creates any missing parent directories as well.
            dirFile.mkdirs();
        }
    }

}
