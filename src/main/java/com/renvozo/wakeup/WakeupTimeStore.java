/*
 * Stores the next wakeup time as a decimal text file on external storage and reads it back as a
 * long. Both the write and the read first check WRITE_EXTERNAL_STORAGE and do nothing without it.
 * Any read failure collapses to 0, which rescheduleOnBoot treats as no pending alarm.
 */
package com.renvozo.wakeup;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.renvozo.app.MTXXApplication;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.file.StoragePathUtils;
import com.renvozo.library.uxkit.util.o.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * 用来存下一次唤醒的时间，以便重启时恢复唤醒服务
 */
public class WakeupTimeStore {

    /**
     * The path is built once when the class loads, from the external storage path at that moment.
     */
    private static final String FILE_PATH = StoragePathUtils.getExternalStoragePath()
            + File.separator
            + ".mzxj"
            + File.separator
            + "wakeup.alarm";

    public static void writeWakeupTime(long wakeupTimeMillis) {
        final boolean hasWakeupPermission = ContextCompat.checkSelfPermission(MTXXApplication.getAppContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (hasWakeupPermission) {
            File file = FileUtils.createFile(FILE_PATH);
            // When createFile gives null, nothing is written and any earlier value stays in the
            // file.
            if (file != null) {
                FileOutputStream fos = null;
                try {
                    // The stream is opened without append mode, so earlier contents are replaced;
                    // a value of 123456 is stored as the six characters 123456.
                    fos = new FileOutputStream(file);
                    byte[] bytes = String.valueOf(wakeupTimeMillis).getBytes();
                    fos.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static long readWakeupTime() {
        String wakeupTimeStr = null;

        boolean hasStoragePermission = ContextCompat.checkSelfPermission(MTXXApplication.getAppContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (hasStoragePermission && StorageUtil.isStorageAvailable()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(FILE_PATH);
                // The whole file is read in one call, with the buffer sized by available().
                byte[] data = new byte[fis.available()];
                fis.read(data);
                // Digits pass through URL encoding unchanged, so text written by writeWakeupTime
                // still parses below.
                wakeupTimeStr = URLEncoder.encode(new String(data), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long wakeupTime = 0;
        if (wakeupTimeStr != null) {
            try {
                // When there is no file, no permission or unparseable text, the result stays 0.
                wakeupTime = Long.valueOf(wakeupTimeStr);
            } catch (Exception ignore) {
            }
        }

        return wakeupTime;
    }
}
