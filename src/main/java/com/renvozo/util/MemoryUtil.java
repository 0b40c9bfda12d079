/*
 * Sorts devices into memory tiers by a megabyte figure and reads total RAM from the first line of
 * /proc/meminfo. The result is cached once it is above zero.
 */
package com.renvozo.util;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
    private final static String TAG = "Debug_" + MemoryUtil.class.getSimpleName();

    /**
     * Any OS below KitKat is low-memory whatever its size; otherwise the limit is under 1024 MB.
     */
    public static boolean isLowMemory(int avaliableMemory) {
        // 系统版本低于19或可用物理内存小于1G,低内存设备
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                || avaliableMemory < 1024);
    }

    /**
     * Values of 1536 to 2048 MB fall in none of the three tiers.
     */
    public static boolean isMediumMemory(int avaliableMemory) {
        // 非低内存设备且可用物理内存小于1.5G
        return !isLowMemory(avaliableMemory) && avaliableMemory < 1536;
    }

    public static boolean isHighMemory(int avaliableMemory) {
        // 可用物理内存大于2G,高内存设备
        return avaliableMemory > 2048;
    }

    /**
     * 0 means not read yet. A failed read leaves it at 0, so the next call reads the file again.
     */
    private static int cachedMemoryMb = 0;
    /**
     * 读取/proc/meminfo,计算出的内存单位为KB,这里返回MB
     */
    public static int getTotalMemoryMb() {

        if (cachedMemoryMb > 0) {
            return cachedMemoryMb;
        }

        int total = 0;
        String line = null;
        BufferedReader br = null;
        try {
            // Only the first line is read, which is the MemTotal entry.
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            line = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (line != null) {
                // The number is taken between ':' and 'k'. For example, "MemTotal:  3882456 kB"
                // gives 3882456 KB, which divided by 1024 is 3791 MB.
                line = line.substring(line.indexOf(':') + 1, line.indexOf('k')).trim();
                total = Integer.parseInt(line);
                Debug.log(TAG, ">>>total memory=" + total + "KB");
            }
        }

        // Integer division rounds down, and a total below 1024 KB gives 0.
        cachedMemoryMb = total / 1024;

        return cachedMemoryMb;
    }
}
