/*
 * Slides two views apart horizontally: the left target moves left and the right target moves
 * right, by the same distance. The distance comes from offsets set through the chained setters, or
 * from the centerOffset constant when both offsets are zero. start animates from 0 to 1 over 200
 * ms with deceleration, and resetPosition jumps straight to the final positions. One ValueAnimator
 * is created on the first start and reused afterwards.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;

public class SplitSlideAnimator
{
    public static final String TAG = SplitSlideAnimator.class.getSimpleName();

    private View leftTarget;
    private View rightTarget;

    private int leftOffset;
    private int rightOffset;

    private int translation;

    private ValueAnimator animator;

    /**
     * These static dimensions are read from the application's resources when the class is loaded,
     * so BaseApplication must already be set up by then.
     */
    private static final int iconHeight = BaseApplication.getApplication().getResources()
            .getDimensionPixelSize(R.dimen.meitu_camera__picture_confirm_icon_height);
    private static final int buttonMargin = BaseApplication.getApplication().getResources()
            .getDimensionPixelSize(R.dimen.meitu_camera__picture_confirm_button_h_margin);
    /**
     * Distance that centers the icon pair. For example, a screen 1080 px wide, a 200 px icon and a
     * 40 px margin give 540 - 100 - 40 = 400.
     */
    public static final int  centerOffset = DensityUtil.getScreenWidth() / 2 - iconHeight / 2 - buttonMargin;

    public SplitSlideAnimator setLeftOffset(int offset)
    {
        leftOffset = offset;
        return this;
    }

    public SplitSlideAnimator setRightOffset(int offset)
    {
        rightOffset = offset;
        return this;
    }

    public SplitSlideAnimator setLeftTarget(View target)
    {
        leftTarget = target;
        return this;
    }

    public SplitSlideAnimator setRightTarget(View target)
    {
        rightTarget = target;
        return this;
    }

    public void start()
    {
        // Both targets are required. Without them the call only logs a warning and leaves
        // translation unchanged.
        if (leftTarget == null || rightTarget == null)
        {
            Debug.warn(TAG, "target views cannot be null!");
            return;
        }
        // Zero for both offsets selects centerOffset. Otherwise half of leftOffset but all of
        // rightOffset is subtracted: 1080 px width, left 100 and right 30 give 540 - 50 - 30 =
        // 460.
        if (leftOffset == 0 && rightOffset == 0)
        {
            translation = centerOffset;
        } else
        {
            translation = DensityUtil.getScreenWidth() / 2 - leftOffset / 2 - rightOffset;
        }
        // A running animation is cancelled and restarted from 0. The listeners are attached only
        // when the animator is first created, and they read the translation field on every frame,
        // so a new distance takes effect without rebuilding them.
        if (animator != null)
        {
            animator.cancel();
        } else
        {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float value = (float) animation.getAnimatedValue();
                    // At animated value v, the left view sits at -v * translation and the right
                    // view at +v * translation.
                    leftTarget.setTranslationX(-value * translation);
                    rightTarget.setTranslationX(value * translation);
                }
            });
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }
            });
        }
        animator.start();
    }

    /**
     * Sets the end positions that start would reach, with no animation. The targets must be set
     * first because they are used directly.
     */
    public void resetPosition()
    {
        if (leftOffset == 0 && rightOffset == 0)
        {
            translation = centerOffset;
        } else
        {
            translation = DensityUtil.getScreenWidth() / 2 - leftOffset / 2 - rightOffset;
        }
        leftTarget.setTranslationX(-translation);
        rightTarget.setTranslationX(translation);
    }

}
