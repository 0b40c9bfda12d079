/*
 * Reads a whole file into memory and turns its bytes into single-line Base64 text.
 * encodeFileBase64 passes the result of readFileBytes to encodeBase64. A path that does not exist
 * gives an empty array, and so an empty string, instead of an exception. Read errors still surface
 * as IOException.
 */
package com.renvozo.webview.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileBase64Util {
    public static String encodeBase64(byte[] input) {
        // NO_WRAP leaves out line breaks, so the text fits on one line, for example inside a data
        // URI or a JSON string.
        return new String(Base64.encode(input, Base64.NO_WRAP));
    }

    public static String encodeFileBase64(String filePath) throws IOException {
        byte[] input = readFileBytes(filePath);
        return encodeBase64(input);
    }

    //读取文件内容，作为字节数组返回
    public static byte[] readFileBytes(String fileName) throws IOException {
        byte[] bytes = new byte[]{};
        File file = new File(fileName);
        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(2048);
            byte[] buf = new byte[1024];
            int len;

            try {
                // Copies the file in 1 KB chunks until read returns -1 at end of file. The output
                // buffer grows past its initial 2 KB as needed.
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                    outputStream.flush();
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }

            // Calling toByteArray after close is fine, because closing a ByteArrayOutputStream has
            // no effect on its contents.
            return outputStream.toByteArray();
        }
        return bytes;
    }
}
