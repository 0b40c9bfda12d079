/*
 * Stacks two full-size image layers in a RelativeLayout and exposes them so callers can set their
 * images and visibility. Each layer starts invisible and uses matrix scaling. Each layer is a
 * BeautyHoloView, an image view that decodes its own resources without density scaling and draws
 * bitmaps with screen blending, which never darkens the pixels beneath. A resource id goes through
 * loadBitmap and then setImageDrawable, and setImageDrawable attaches the blend mode to the
 * drawable's paint.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Description 全息动画View
 */
public class HoloAnimationView extends RelativeLayout {
    private BeautyHoloView leftMaskView;
    private BeautyHoloView rightMaskView;
    private Matrix leftMatrix;
    private Matrix rightMatrix;
    private HoloAnimationListener listener;

    public HoloAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftMatrix = new Matrix();
        rightMatrix = new Matrix();
        initMaskViews();
    }

    private void initMaskViews() {
        leftMaskView = new BeautyHoloView(getContext());
        // MATRIX scale type draws the bitmap through the view's image matrix instead of fitting it
        // to the view.
        leftMaskView.setScaleType(ImageView.ScaleType.MATRIX);
        leftMaskView.setVisibility(View.INVISIBLE);
        // The right layer is added after the left one, so it draws on top of it.
        addView(leftMaskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightMaskView = new BeautyHoloView(getContext());
        rightMaskView.setScaleType(ImageView.ScaleType.MATRIX);
        rightMaskView.setVisibility(View.INVISIBLE);
        addView(rightMaskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public BeautyHoloView getLeftMaskView() {
        return leftMaskView;
    }

    public BeautyHoloView getRightMaskView() {
        return rightMaskView;
    }


    public void setHoloAnimationListener(HoloAnimationListener listener) {
        this.listener = listener;
    }

    public interface HoloAnimationListener {

    }


    public static class BeautyHoloView extends AppCompatImageView {
        /**
         * SCREEN inverts both colours, multiplies them and inverts the result, so it is never
         * darker than what lies below; black source pixels leave the background unchanged.
         */
        private Xfermode screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        public BeautyHoloView(Context context) {
            this(context, null, 0);
        }

        public BeautyHoloView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public BeautyHoloView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void setImageResource(int resId) {
            // Ids of 0 or below clear the image. If decoding fails, the previous image stays
            // because nothing new is set.
            if (resId <= 0) {
                setImageDrawable(null);
            } else {
                Bitmap bitmap = loadBitmap(resId);
                if (BitmapUtils.isAvailable(bitmap)) {
                    Debug.log("BeautyHoloView", "bitmap: width:==> " + bitmap.getWidth() + " ;height:==>" + bitmap.getHeight());
                    setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            Drawable this_drawable;
            // Only a BitmapDrawable exposes the paint that carries the blend mode, so other
            // drawables draw normally. Filtering is turned off so scaled pixels are not smoothed.
            if ((this_drawable = getDrawable()) != null && this_drawable instanceof BitmapDrawable) {
                Paint paint = ((BitmapDrawable) this_drawable).getPaint();
                if (paint != null) {
                    paint.setFilterBitmap(false);
                    paint.setXfermode(screenXfermode);
                }
            }
        }


        /**
         * Returns null for a non-positive id or for any decode failure, including running out of
         * memory, so callers must check the result.
         */
        private static Bitmap loadBitmap(int resId) {
            Bitmap bitmap = null;
            if (resId > 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // With scaling off, the bitmap keeps the pixel size stored in the resource file,
                // whatever the screen density is.
                options.inScaled = false;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inScreenDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;

                InputStream is = null;
                try {
                    is = BaseApplication.getApplication().getResources().openRawResource(resId);
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not decoding succeeded, and a failure to
                    // close is only logged.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }
    }
}
