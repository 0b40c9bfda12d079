/*
 * Holds file system and device memory helpers: createDirectory makes a directory together with any
 * missing parents, and getTotalMemoryMb reads the kernel's total RAM figure from /proc/meminfo,
 * returning 0 when the file cannot be read.
 */
package com.renvozo.library.uxkit.util.o;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {

    private static final String tag = MemoryUtil.class.getSimpleName();
    
    public static void createDirectory(String path) {
        try {
            File file=new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }
        }
        catch(Exception e) {
            Debug.logException(tag,e);
        }
    }
    
    
    // total memory in MB, read from the first line of /proc/meminfo; 0 on read errors
    public static int getTotalMemoryMb(){
        BufferedReader localBufferedReader = null;
        int result = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memInfo = localBufferedReader.readLine();
            memInfo = memInfo.trim();
            // Strips the label, colon, unit and spaces so only the number remains, e.g. "MemTotal:
            // 3867412 kB" becomes "3867412".
            memInfo = memInfo.replace(":", "").replace("MemTotal", "").replace("kB", "").replace(" ", "");
            // Integer division from kB to MB truncates, e.g. 3867412 / 1024 gives 3776.
            result = Integer.valueOf(memInfo) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered reader also closes the FileReader it wraps.
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
