/*
 * Shows or hides two toolbar views as a horizontal RecyclerView scrolls: once the offset passes a
 * threshold the fade view fades in and the scale view stretches vertically, and back near the
 * start both are hidden at once. build() makes the controller from the Builder's views and dp
 * offsets, and attach() must be called to register the scroll listener; before that, nothing
 * reacts. A shown flag records the current state so each transition fires once per crossing rather
 * than on every scroll event. Both the fade and the scale view must be set on the builder, because
 * show and hide use them directly.
 */
package com.renvozo.puzzle.toolbar;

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
 * 基于{@link RecyclerView}的滚动显示的工具栏控制器
 */
public class ScrollToolbarController {
    private static final String TAG = ScrollToolbarController.class.getSimpleName();

    private Builder builder;

    /**
     * Created on the first animateShow and reused afterwards; hideImmediately cancels them.
     */
    private ValueAnimator alphaAnimator;
    private ValueAnimator scaleAnimator;

    /**
     * True from the start of any show until hideImmediately; the scroll listener checks it to
     * decide which transition, if any, applies.
     */
    private boolean shown;

    public static class Builder {
        RecyclerView recyclerView;
        View fadeView;
        View scaleView;

        /**
         * Duration in milliseconds for both animators; scaleRatio is the scale view's final Y
         * scale.
         */
        int duration = 300;
        float scaleRatio = 1.1f;

        /**
         * These combine into the threshold as start + end - hide, which is 6 + 90 - 23 = 73 dp
         * with the defaults.
         */
        int startOffsetDp = 6;
        int endOffsetDp = 90;
        int hideOffsetDp = 23;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setFadeView(View fadeView) {
            this.fadeView = fadeView;
            return this;
        }

        public Builder setScaleView(View scaleView) {
            this.scaleView = scaleView;
            return this;
        }

        public Builder setScaleRatio(float scaleRatio) {
            this.scaleRatio = scaleRatio;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setStartOffsetDp(int startOffsetDp) {
            this.startOffsetDp = startOffsetDp;
            return this;
        }

        public Builder setEndOffsetDp(int endOffsetDp) {
            this.endOffsetDp = endOffsetDp;
            return this;
        }

        public Builder setHideOffsetDp(int hideOffsetDp) {
            this.hideOffsetDp = hideOffsetDp;
            return this;
        }

        public ScrollToolbarController build() {
            return new ScrollToolbarController(this);
        }
    }

    private ScrollToolbarController(Builder builder) {
        this.builder = builder;
    }

    public void attach() {
        builder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Computed once when the listener is created and converted to pixels with the current
            // display metrics, then truncated: 73 dp at density 3.0 gives 219 px.
            int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			    builder.startOffsetDp + builder.endOffsetDp - builder.hideOffsetDp,
			    builder.recyclerView.getResources()
			                        .getDisplayMetrics());

            int scrollOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the horizontal offset is used; dx and dy are ignored.
                scrollOffset = recyclerView.computeHorizontalScrollOffset();
                Debug.d(TAG, "threshold:" + threshold + "scrollOffset: " + scrollOffset);
                // The cast requires a LinearLayoutManager; any other layout manager throws
                // ClassCastException here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                updateVisibility(firstVisiblePos);
            }

            void updateVisibility(int firstVisiblePos) {
                // Passing the threshold while hidden animates in; dropping below it while shown
                // with item 0 visible hides; and being hidden with the first visible position at 1
                // or more shows at once without animation. An offset exactly equal to the
                // threshold matches neither of the first two branches.
                if (scrollOffset > threshold && !isShown()) {
                    Debug.d(TAG, "show");
                    animateShow();
                } else if (scrollOffset < threshold && isShown() && firstVisiblePos < 1) {
                    Debug.d(TAG, "hide");
                    hideImmediately();
                } else if (!isShown() && firstVisiblePos >= 1) {
                    Debug.d(TAG, "showDirectly");
                    showImmediately();
                }
            }
        });
    }

    /**
     * Cancelling before a start keeps a restarted animation from overlapping a running one, and
     * cancelling on hide stops a half-done fade from changing the views after they go invisible.
     */
    private void cancelAnimators() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    private void showImmediately() {
        // Sets the animations' end state directly: fully opaque and scaled to scaleRatio.
        builder.fadeView.setVisibility(View.VISIBLE);
        builder.scaleView.setVisibility(View.VISIBLE);
        builder.fadeView.setAlpha(1.0f);
        builder.scaleView.setScaleY(builder.scaleRatio);
        shown = true;
    }

    private void animateShow() {
        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            alphaAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            alphaAnimator.setDuration(builder.duration);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    builder.fadeView.setAlpha(alpha);
                }
            });
            // Both views become visible only when the fade starts, so a hidden toolbar reappears
            // as it begins fading in from alpha 0.
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    builder.fadeView.setVisibility(View.VISIBLE);
                    builder.scaleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }

        if (scaleAnimator == null) {
            // Animates the Y scale from 1.0 to scaleRatio, 1.0 to 1.1 with the defaults; the ratio
            // is fixed when the animator is first created.
            scaleAnimator = ValueAnimator.ofFloat(1.0f, builder.scaleRatio);
            scaleAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            scaleAnimator.setDuration(builder.duration);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    builder.scaleView.setScaleY(alpha);
                }
            });
        }

        // Set before starting so the next scroll event does not start another show while this one
        // is running.
        shown = true;
        cancelAnimators();
        alphaAnimator.start();
        scaleAnimator.start();
    }

    private void hideImmediately() {
        builder.fadeView.setVisibility(View.INVISIBLE);
        builder.scaleView.setVisibility(View.INVISIBLE);
        // Resets the scale to 1.0, the value the scale animator starts from, so the next animated
        // show does not jump.
        builder.scaleView.setScaleY(1.0f);
        shown = false;
        cancelAnimators();
    }

    private boolean isShown() {
        return shown;
    }
}
