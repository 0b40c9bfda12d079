/*
 * Re-encodes an existing image file in place as a JPEG at quality 100, from a bitmap loaded with
 * 168 by 168 arguments, then asks the media scanner to pick up the file.
 */
package com.renvozo.mtcommunity.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public static void compressToFile(Context context, String filePath) {
        // A null context, or below a missing file, returns without doing anything.
        if (context == null) {
            return;
        }
        if (new File(filePath).exists()) {
            Bitmap originBitmap = BitmapUtils.loadBitmap(filePath,
                    168, 168);

            Bitmap smallBitmap = originBitmap.copy(Bitmap.Config.RGB_565, true);
            // The copy is filled white and the original drawn over it, so transparent pixels end
            // up white in the JPEG.
            Canvas canvas = new Canvas(smallBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(originBitmap, 0, 0, null);
            originBitmap.recycle();

            File localImage = new File(filePath);
            // Writing to a sibling .tmp file first means a failed compress leaves the original
            // untouched; the original is deleted only after the stream is closed.
            File tempImage = new File(filePath + ".tmp");

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tempImage);
                if (!smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("compress failed");
                }
                out.flush();
                out.close();
                if (localImage.exists()) {
                    localImage.delete();
                }
                if (!tempImage.renameTo(localImage)) {
                    throw new IOException("rename failed");
                }
                BitmapFileUtils.notifyMediaScanned(filePath, context);

            } catch (Exception e) {
                e.printStackTrace();
                // On any failure in the steps above the temp file is removed.
                tempImage.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The finally block closes the stream again, which does no harm after a close, and
                // recycles the copy on every path.
                smallBitmap.recycle();
            }
        }
    }
}
