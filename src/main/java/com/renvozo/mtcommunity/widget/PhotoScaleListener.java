/*
 * Caps zooming: after each scale change, a scale above maxScale is set back to maxScale at the
 * gesture's focus point.
 */
package com.renvozo.mtcommunity.widget;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 限制图片的最大放大倍数
 */
public class PhotoScaleListener implements PhotoViewAttacher.OnScaleChangeListener {
    private final PhotoViewAttacher attacher;
    private final float maxScale;

    public PhotoScaleListener(PhotoViewAttacher attacher, float maxScale) {
        this.attacher = attacher;
        this.maxScale = maxScale;
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        if (attacher.getScale() > maxScale) {
            // Passing false applies the clamp at once instead of animating back.
            attacher.setScale(maxScale, focusX, focusY, false);
        }
    }
}
