/*
 * Scales a bundled drawable so its width is 22 percent of the preview's shorter side while keeping
 * the drawable's aspect ratio. Returns null for non-positive sizes, for an unusable decode, or
 * when any exception is caught.
 */
package com.renvozo.app.meitucamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.app.meitucamera.R;

/**
 * desc：专门创建present的图片
 */
public class PresentBitmapFactory {
    /**
     * 创建present的图片
     *
     * @param context       上下文
     * @param previewWidth  宽
     * @param previewHeight 高
     * @return 缩放后的图片，失败时为 null
     */
    public static Bitmap createPresentBitmap(Context context, int previewWidth, int previewHeight) {
        Bitmap result = null;
        // Requiring both sides to be positive also keeps the aspect ratios below finite.
        if (previewWidth > 0 && previewHeight > 0) {
            final boolean isLandscape = (previewWidth > previewHeight);
            // A ratio above 1.34 in either direction counts as full screen, so 4:3 at 1.333 does
            // not and 16:9 at 1.78 does.
            final boolean isFullScreen = (previewWidth * 1f / previewHeight) > 1.34f ||
                    (previewHeight * 1f / previewWidth) > 1.34f;

            //计算需要生成的图片宽度
            final int outputShortSideLength = (int) (Math.min(previewWidth, previewHeight)
                    * (isFullScreen ? 0.22f : 0.22f));

            try {
                Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.meitu_camera__mt_present);

                if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(originBitmap)) {
                    int width = outputShortSideLength;
                    // Height follows the source aspect: a 1080 by 1920 preview gives width 237,
                    // and a 200 by 100 source then gives height 118.
                    int height = (int) (width * 1f / originBitmap.getWidth() * originBitmap.getHeight());
                    result = Bitmap.createScaledBitmap(originBitmap, width, height, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
