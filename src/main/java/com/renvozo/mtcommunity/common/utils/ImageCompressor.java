package com.renvozo.mtcommunity.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {

    /**
     * Rewrites the file in place as a JPEG; a null context or a missing file leaves it untouched.
     */
    public static void compressToFile(Context context, String filePath) {
        if (context == null) {
            return;
        }
        if (new File(filePath).exists()) {
            Bitmap originBitmap1 = BitmapUtils.loadBitmap(filePath,
                    168, 168);

            // RGB_565 has no alpha, and the original is drawn over white, so transparent pixels
            // end up white.
            Bitmap smallBitmap = originBitmap1.copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(smallBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(originBitmap1, 0, 0, null);
            // Only the copy is written, so the original can be freed here.
            originBitmap1.recycle();

            File localImage = new File(filePath);
            if (localImage.exists()) {
                localImage.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(localImage);
                // If writing throws, the exception is only printed and the caller gets no signal.
                smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                BitmapFileUtils.notifyMediaScanned(filePath, context);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The copy is recycled whether or not the write succeeded.
                smallBitmap.recycle();
            }
        }
    }
}
