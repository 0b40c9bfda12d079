/*
 * Fixes the app's directory paths under the external storage root when the class loads. It also
 * reports free external space in KB and total RAM in MB from /proc/meminfo. isSDExist treats
 * storage as present whenever the free-space query succeeds.
 */
package com.renvozo.ibon.utils;

import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SDCardUtil {

    public final static String DIR_WHEECAM_MATERIALS;
    public final static String DIR_WHEECAM_DOWNLOAD;
    /**
     * Read once at class load; every DIR_ constant is built from this root.
     */
    private final static String SDCARD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public final static String DIR_WHEECAM_TEMP = SDCARD_PATH + "/.SELFIECITY";
    public final static String DIR_TEMP = DIR_WHEECAM_TEMP + "/.temp";
    public final static String DIR_THUM = DIR_WHEECAM_TEMP + "/.thumb/";
    public final static String DIR_COLLAGE = DIR_TEMP + "/.collage/";

    static {
        DIR_WHEECAM_MATERIALS = DIR_WHEECAM_TEMP + "/.MATERIALS/";
        DIR_WHEECAM_DOWNLOAD = DIR_TEMP + "/.download/";
    }

    /**
     * 读取剩余存储空间
     *
     * @return 存在则返回剩余存储空间，否则返回-1
     */
    public static long readSDCard() {
        // -1 means unmounted or failed; any mounted card returns at least 0.
        long sdCardInfo = -1;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long bSize = sf.getBlockSize();
                long bCount = sf.getBlockCount();
                long availBlocks = sf.getAvailableBlocks();
                // Free space in KB: 4096-byte blocks with 1000 available give 4096 * 1000 / 1024 =
                // 4000.
                sdCardInfo = bSize * availBlocks / 1024;

            }
        } catch (Exception e) {
            Debug.logException(e);
        }

        return sdCardInfo;
    }

    private static boolean existSD() {
        // Zero free space still counts as present; only the -1 failure value does not.
        return readSDCard() >= 0;
    }

    /**
     * 判断SD卡是否准备好
     */
    public static boolean isSDExist() {
        if (existSD())
            return true;
        return false;
    }

    public static void createDir(String dir) {
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
    }

    public static boolean closeSelf() {
        // 先关闭当前进行
        Process.killProcess(Process.myPid());
        return true;
    }

    /**
     * 获取当前手机内存总量
     *
     * @return 当前手机内存总量
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String memTotalLine = null;
        long totalMemorySize = 0;
        BufferedReader reader = null;
        try {
            // Only the first line is read, expected to be the MemTotal entry.
            reader = new BufferedReader(new FileReader(memInfoPath), 8);
            // 只读取第一行
            memTotalLine = reader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the file could not be read, the size stays 0.
        if (memTotalLine != null) {
            int begin = memTotalLine.indexOf(':');
            int end = memTotalLine.indexOf('k');
            // Takes the text between ':' and the first 'k': "MemTotal:  3882048 kB" gives 3882048.
            memTotalLine = memTotalLine.substring(begin + 1, end).trim();
            totalMemorySize = Integer.parseInt(memTotalLine);
        }
        Debug.log(">>>total memory=" + totalMemorySize);
        // Converts kB to MB: 3882048 / 1024 = 3791.
        return totalMemorySize / 1024;
    }


}
