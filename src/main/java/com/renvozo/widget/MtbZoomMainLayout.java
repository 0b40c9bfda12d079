/*
 * Scales the layout uniformly by the ratio of a height value to its first laid-out height. After
 * the first global layout, the listener stores that height, builds a 350 ms animator that runs
 * from maxZoomRatio × height down to height, and removes itself so this setup happens only once.
 * Each animated value goes to applyZoom, which sets both scales to value / originHeight, for
 * example 1.5 at the start and 1.0 at the end.
 */
package com.renvozo.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.renvozo.mtbs.MtbMainLayout;

public class MtbZoomMainLayout extends MtbMainLayout {
    private ValueAnimator zoomAnimator;
    //放大后的倍数
    private float maxZoomRatio = 1.5f;
    //开始缩放的距离
    private int ZOOM_START_DISTANCE = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
    private int originHeight;

    public MtbZoomMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        observeLayout();
    }

    private void observeLayout() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                originHeight = getHeight();
                setupAnimator();
                if (Build.VERSION.SDK_INT > 15) {
                    // removeOnGlobalLayoutListener exists from API 16 on; older versions only have
                    // the deprecated removeGlobalOnLayoutListener.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void setupAnimator() {
        zoomAnimator = new ObjectAnimator();
        zoomAnimator.setTarget(this);
        // The range is fixed at this point, so a later setMaxZoomRatio changes only the limit
        // checked in applyZoom, not the animation's start value.
        zoomAnimator.setIntValues((int)(originHeight * maxZoomRatio), originHeight);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                applyZoom(value);
            }
        });
        zoomAnimator.setDuration(350);
    }

    /**
     * Values above originHeight × maxZoomRatio leave the scale unchanged. There is no lower bound,
     * so originHeight / 2 gives a scale of 0.5. Meaningful only after the first layout, which sets
     * originHeight.
     */
    public void applyZoom(int value) {
        if (value > (originHeight * maxZoomRatio)) {
            return;
        }
        float ratio = value * 1.0f / originHeight;
        setScaleY(ratio);
        setScaleX(ratio);
    }

    public void setMaxZoomRatio(float ratio) {
        maxZoomRatio = ratio;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }

    public int getZOOM_START_DISTANCE() {
        return ZOOM_START_DISTANCE;
    }
}
