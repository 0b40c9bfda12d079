/*
 * Shows a hint when a RecyclerView has scrolled horizontally past a threshold: one view fades in
 * while another stretches vertically, and both hide again when the list is scrolled back near its
 * start. The Builder collects the views, animation settings and dp offsets; build() wraps it, and
 * attachScrollListener() installs the listener that checks the scroll offset on each scroll event.
 * The visible flag alone decides which transition runs, and it is set when a show starts, not when
 * the animation ends. alphaView and scaleView must be set before scrolling begins.
 */
package com.renvozo.meitupic.modularembellish.scrollhint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.util.Debug.Debug;

/**
 * 滑动提示控制
 */
public class ScrollTipController {
    private static final String TAG = ScrollTipController.class.getSimpleName();

    private ValueAnimator alphaAnimator;
    private ValueAnimator scaleAnimator;

    private boolean visible;

    /**
     * The Builder itself is kept, so setter calls made after build() still change the views, and
     * change duration or scaleTo for animators not yet created.
     */
    private Builder config;
    private ScrollTipController(Builder config) {
        this.config = config;
    }

    /**
     * 监听滑动决定是否显示提示
     */
    public void attachScrollListener() {
        config.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Computed once, when the listener is attached: with the defaults, 6 + 90 - 23 = 73dp,
            // about 219px at a density of 3.0.
            int threshold = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.startOffsetDp + config.scrollRangeDp - config.endOffsetDp,
                config.recyclerView.getResources().getDisplayMetrics());

            // Last horizontal scroll offset in pixels, refreshed on each scroll callback.
            int scrollOffset;

            // Past the threshold and hidden: animate in. Below it, shown, and the first item still
            // visible: hide. Otherwise, if hidden and the first visible position is 1 or more,
            // show at once with no animation; this also covers an offset exactly equal to the
            // threshold.
            void updateVisibility(int firstVisible) {
                if (scrollOffset > threshold && !isVisible()) {
                    Debug.log(TAG, "show");
                    animateShow();
                } else if (scrollOffset < threshold && isVisible() && firstVisible < 1) {
                    Debug.log(TAG, "hide");
                    animateHide();
                } else if (!isVisible() && firstVisible >= 1) {
                    Debug.log(TAG, "showDirectly");
                    showDirectly();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // computeHorizontalScrollOffset is in pixels, the same unit as threshold.
                scrollOffset = recyclerView.computeHorizontalScrollOffset();
                Debug.log(TAG, "threshold:" + threshold + "scrollOffset: " + scrollOffset);

                // The cast requires a LinearLayoutManager; any other layout manager throws
                // ClassCastException here.
                LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                final int firstVisible = lm.findFirstVisibleItemPosition();
                updateVisibility(firstVisible);
            }
        });
    }

    private void cancelAnimators() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    /**
     * Jumps straight to the end state that animateShow reaches: full alpha and a vertical scale of
     * scaleTo.
     */
    private void showDirectly() {
        config.alphaView.setVisibility(View.VISIBLE);
        config.scaleView.setVisibility(View.VISIBLE);

        config.alphaView.setAlpha(1f);
        config.scaleView.setScaleY(config.scaleTo);

        visible = true;
    }

    /**
     * Animators are built on first use and reused, so they keep the duration and scaleTo read at
     * that moment. Alpha runs 0 to 1 and scaleY 1 to scaleTo with the same duration and
     * interpolator, so both move together; the alpha animator's start makes both views VISIBLE.
     */
    private void animateShow() {
        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            alphaAnimator.setDuration(config.duration);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float floatValue = (float) animation.getAnimatedValue();
                    config.alphaView.setAlpha(floatValue);
                }
            });
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    config.alphaView.setVisibility(View.VISIBLE);
                    config.scaleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }

        if (scaleAnimator == null) {
            scaleAnimator  = ValueAnimator.ofFloat(1f, config.scaleTo);
            scaleAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            scaleAnimator.setDuration(config.duration);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float floatValue = (float) animation.getAnimatedValue();
                    config.scaleView.setScaleY(floatValue);
                }
            });
        }

        // Set before starting, so scroll events during the animation do not trigger the show
        // again.
        visible = true;

        // Stops any run in progress so both animations restart together from their start values.
        cancelAnimators();

        alphaAnimator.start();
        scaleAnimator.start();
    }

    /**
     * Hides both views at once with no animation and resets the scale to 1; alpha is left as is,
     * because the next animateShow starts it from 0 again.
     */
    private void animateHide() {
        config.alphaView.setVisibility(View.INVISIBLE);
        config.scaleView.setVisibility(View.INVISIBLE);

        config.scaleView.setScaleY(1f);
        visible = false;
        cancelAnimators();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Defaults are 300ms, a scale of 1.1, and offsets of 6, 90 and 23 dp; alphaView and scaleView
     * have no default.
     */
    public static class Builder {
        int duration = 300;     //动画时长
        View alphaView;         //透明度变化的view
        View scaleView;         //缩放的view
        float scaleTo = 1.1f;   //缩放比例
        /**
         * startOffsetDp and scrollRangeDp add to the show threshold, and endOffsetDp subtracts
         * from it.
         */
        int startOffsetDp = 6;  //开始显示的偏移量
        int scrollRangeDp = 90; //滑动范围
        int endOffsetDp = 23;   //结束偏移量

        RecyclerView recyclerView;
        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setAlphaView(View alphaView) {
            this.alphaView = alphaView;
            return this;
        }

        public Builder setScaleView(View scaleView) {
            this.scaleView = scaleView;
            return this;
        }

        public Builder setScaleTo(float scaleTo) {
            this.scaleTo = scaleTo;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setStartOffset(int startOffsetDp) {
            this.startOffsetDp = startOffsetDp;
            return this;
        }

        public Builder setScrollRange(int scrollRangeDp) {
            this.scrollRangeDp = scrollRangeDp;
            return this;
        }

        public Builder setEndOffset(int endOffsetDp) {
            this.endOffsetDp = endOffsetDp;
            return this;
        }

        public ScrollTipController build() {
            return new ScrollTipController(this);
        }
    }
}
