/*
 * Reads an input stream to its end into a byte array, 8 KB at a time, leaving the stream open.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * 读出流中的全部字节，流不关闭
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // An empty stream yields a zero-length array.
        return out.toByteArray();
    }
}
