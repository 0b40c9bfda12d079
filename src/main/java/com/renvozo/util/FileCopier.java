/*
 * Copies the content behind a content Uri to a local file path. It opens the Uri through the
 * ContentResolver and streams it in 8 KB chunks into the file, which is truncated first. It
 * returns true only when the loop finished and the file exists. I/O and malformed-URL errors are
 * caught and printed, and every stream that was opened is closed in the finally block.
 */
package com.renvozo.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * 文件工具.
 */
public class FileCopier {

    /**
     * 从URI复制到文件
     */
    public static boolean copyUriToFile(Context context, Uri srcUri, String dstFile) {
        // Success requires the copy to run to the end and the destination file to exist once the
        // attempt ends; an exception caught mid-copy means failure.
        boolean success = false;
        // A null Uri returns false before the destination file is created or truncated.
        if (null == srcUri) {
            return success;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        File dFile = null;
        boolean copied = false;
        try {
            dFile = new File(dstFile);
            is = context.getContentResolver().openInputStream(srcUri);
            byte[] buffer = new byte[8192];
            int length;
            // The false flag means an existing destination file is truncated, not appended to.
            fos = new FileOutputStream(dFile, false);
            bos = new BufferedOutputStream(fos);
            bis = new BufferedInputStream(is);
            while ((length = bis.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, length);
            }
            copied = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The result is fixed here, before the streams are flushed and closed below.
            if (copied && dFile != null && dFile.exists()) {
                success = true;
            }
            // Closing the buffered wrapper also closes the stream under it. The raw stream is
            // closed directly only when the wrapper was never built.
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            } else if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            // Closing bos flushes its buffer into fos and closes fos too. If that throws, fos is
            // closed directly as a fallback.
            if (null != bos) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                    }
                }
            } else if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }
}
