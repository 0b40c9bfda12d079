/*
 * Shows the camera focus indicator as an outer ring and an inner dot, placed over the focus point
 * by setting this layout's margins. showStart places it, sets the normal drawables and pulses the
 * outer ring. showSuccess and showFail swap the inner drawable and schedule a hide 1200 ms later,
 * which also posts a SignalEvent on EventBus. initViews must run once the view has layout params,
 * and updatePreviewSize must run before any show call, because every show call reads previewSize.
 * The one Handler holds the pending hide, and showFocusViews and clear remove it first.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.event.SignalEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import org.greenrobot.eventbus.EventBus;

public class FocusView extends RelativeLayout implements MTCameraFocusManager.FocusIndicator {
    private static final String TAG = FocusView.class.getSimpleName();

    private View focusInner;//焦点内部的填充图
    private View focusOuter;//焦点的圆圈


    /**
     * Counts the remaining expand, shrink and bounce cycles. It is decremented when each bounce
     * ends.
     */
    private int pendingRepeats;     // remaining repetitions of the focus animation


    /**
     * Holds only the delayed hide from hideDelayed. Removing all its callbacks cancels a pending
     * hide.
     */
    private final Handler handler = new Handler();

    private Animation expandAnim, shrinkAnim, bounceInAnim;

    /**
     * layoutFocusView sets this from its last argument, but every call passes this same field, so
     * it stays true unless changed elsewhere.
     */
    private boolean needShowFocusView = true;//用于控制是否需要显示对焦区域

    private MTCamera.Size previewSize = null;
    private boolean frontCameraOpen;

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getLayoutParams must already return params, so call this after the view is in its parent.
     * The wrapper is set to 1.5 times the 66 dp ring: at density 3 that is 198 px, giving 297 px.
     */
    public void initViews() {
        focusInner = new View(getContext());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int sizeInt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LayoutParams innerLP = new LayoutParams(size, sizeInt);
        innerLP.addRule(CENTER_IN_PARENT);
        focusInner.setVisibility(View.GONE);
        addView(focusInner, innerLP);

        focusOuter = new View(getContext());
        int outerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
        int outerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
        LayoutParams outerLP = new LayoutParams(outerWidth, outerHeight);
        outerLP.addRule(CENTER_IN_PARENT);
        focusOuter.setVisibility(View.GONE);
        addView(focusOuter, outerLP);
        ViewGroup.LayoutParams wrapperLP = this.getLayoutParams();
        wrapperLP.width = (int) (outerWidth * 1.5f);
        wrapperLP.height = (int) (outerHeight * 1.5f);
        requestLayout();
    }

    public void setFrontCameraOpen(boolean frontCameraOpen) {
        this.frontCameraOpen = frontCameraOpen;
    }

    /**
     * The preview height stays the full screen height unless the stored ratio equals exactly
     * 1.3333334 or 1.0. At width 1080, the first gives 1440 and the second gives 1080.
     */
    public void updatePreviewSize(){
        int screenWidth = DensityUtil.getScreenWidth();
        int previewHeight = DensityUtil.getScreenHeight();
        float photoRatio = CameraPrefs.photoRatioPref.getValue();
        if(photoRatio == 1.3333334F){
            previewHeight = (int) (photoRatio*screenWidth);
        }else if(photoRatio == 1.0F){
            previewHeight = (int) (1.0f*screenWidth);
        }
        previewSize = new MTCamera.Size(screenWidth,previewHeight);
    }


    private void setInnerViewDrawable(int necessDrawable) {
        if (focusInner != null) {
            focusInner.setBackgroundResource(necessDrawable);
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 66 dp is 181.5 + 0.5, which gives 182.
     */
    private int dpToPx(float dp) {
        Resources r = getContext().getResources();
        return (int) (r.getDisplayMetrics().density * dp + 0.5f);
    }



    /**
     * The centre is taken as the rect's left and top plus half of 66 dp, not the rect's own
     * centre. With left 300 at density 3 that is 300 + 99 = 399.
     */
    @Override
    public void showStart(Rect focusingRect) {
        // normalize xPos and yPos to the center of focus rectangle.
        layoutFocusView(focusingRect.left + dpToPx(66) / 2, focusingRect.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);
        Debug.log(TAG, "showStart: isNeedShowFocusView" + needShowFocusView);
        if (!needShowFocusView) {
            focusOuter.setVisibility(GONE);
            focusInner.setVisibility(GONE);
            return;
        }
        setInnerViewDrawable(R.drawable.meitu_camera__focus_inner_normal);
        focusOuter.setBackgroundResource(R.drawable.meitu_camera__focus_outer);
        showFocusViews();
    }

    @Override
    public void showSuccess(Rect focusedRect) {
        // Unlike showFail, the layout runs before the visibility check. With the front camera the
        // inner dot keeps the normal drawable instead of the success one.
        layoutFocusView(focusedRect.left + dpToPx(66) / 2, focusedRect.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);
        if (!needShowFocusView) {
            return;
        }
        if (frontCameraOpen) {
            setInnerViewDrawable(R.drawable.meitu_camera__focus_inner_normal);
        } else {
            setInnerViewDrawable(R.drawable.meitu_camera__focus_inner_successful);
        }
        focusOuter.setBackgroundResource(R.drawable.meitu_camera__focus_outer);
        // Nothing is animated here. The views keep the look they already have until the delayed
        // hide runs.
        hideDelayed();
    }

    @Override
    public void showFail(Rect focusedRect) {
        Debug.log(TAG, "showFail");
        // Returns before any layout, so a hidden indicator is not moved on failure.
        if (!needShowFocusView) {
            return;
        }
        layoutFocusView(focusedRect.left + dpToPx(66) / 2, focusedRect.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);
        if (frontCameraOpen) {
            setInnerViewDrawable(R.drawable.meitu_camera__focus_inner_normal);
        } else {
            setInnerViewDrawable(R.drawable.meitu_camera__focus_inner_failed);
        }
        focusOuter.setBackgroundResource(R.drawable.meitu_camera__focus_outer);
        hideDelayed();
    }

    @Override
    public void clearAll() {
        clear();
    }

    public void clear() {
        Debug.log(TAG, "clear");
        // Removing the pending hide first stops it from firing later. The SignalEvent matches the
        // one the delayed hide posts.
        handler.removeCallbacksAndMessages(null);
        hideFocusViews();
        EventBus.getDefault().post(new SignalEvent());
    }


    /**
     * Runs the chain expand (1.0 to 1.1, 240 ms), then shrink (1.1 to 0.9, 240 ms), then bounce-in
     * (0.9 to 1.0, 120 ms). Each bounce end restarts expand while pendingRepeats stays above 0.
     * With 2 repetitions that is two cycles of 600 ms. The three animations are built once and
     * reused.
     */
    private void playAnimation(final View view, int repititions) {
        this.pendingRepeats = repititions;
        if (expandAnim == null) {
            // Type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 each scale pivots on the view's
            // centre.
            bounceInAnim = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, 1, 0.5F, 1, 0.5F);
            bounceInAnim.setDuration(120L);
            bounceInAnim.setFillAfter(true);
            bounceInAnim.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    --pendingRepeats;
                    if (pendingRepeats > 0) {
                        view.startAnimation(expandAnim);
                    }

                }
            });
            bounceInAnim.setInterpolator(new LinearInterpolator());
            shrinkAnim = new ScaleAnimation(1.1F, 0.9F, 1.1F, 0.9F, 1, 0.5F, 1, 0.5F);
            shrinkAnim.setDuration(240L);
            shrinkAnim.setFillAfter(true);
            shrinkAnim.setInterpolator(new LinearInterpolator());
            shrinkAnim.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(bounceInAnim);
                }
            });
            expandAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, 1, 0.5F, 1, 0.5F);
            expandAnim.setDuration(240L);
            expandAnim.setFillAfter(true);
            expandAnim.setInterpolator(new LinearInterpolator());
            expandAnim.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(shrinkAnim);
                }
            });
        }

        if (view != null) {
            view.startAnimation(expandAnim);
        }

    }

    public void showFocusViews() {
        // Cancels an earlier scheduled hide so it cannot hide this new indicator partway through.
        handler.removeCallbacksAndMessages(null);
        // Clears the old animation so playAnimation starts a fresh chain.
        focusOuter.clearAnimation();
        focusInner.setVisibility(View.VISIBLE);
        focusOuter.setVisibility(View.VISIBLE);
        playAnimation(focusOuter, 2);
    }

    public void hideFocusViews() {
        if ((focusInner != null) && (focusOuter != null)) {
            focusInner.clearAnimation();
            // Clears both backgrounds. The show methods set them again before anything becomes
            // visible.
            focusInner.setBackgroundDrawable(null);
            focusInner.setVisibility(View.GONE);
            focusOuter.clearAnimation();
            focusOuter.setBackgroundDrawable(null);
            focusOuter.setVisibility(View.GONE);
        }
    }

    private void hideDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFocusViews();
                EventBus.getDefault().post(new SignalEvent());
            }
        }, 1200L);
    }

    /**
     * Sets margins so this view is centred on (centerX, centerY). leftMargin is clamped between
     * minus half the width and the preview width. With width 297 and centerX 100, it is 100 − 148
     * = −48. A negative right margin is set only when the view would extend past the preview: with
     * centerX 1000 and previewWidth 1080, 148 + 1000 = 1148 gives −68. The bottom margin follows
     * the same pattern.
     */
    private void layoutFocusView(float centerX, float centerY,int previewWidth, int previewHeight,boolean needShowFocusView) {
        Debug.log(TAG, "xPos: " + centerX + " ;yPos: " + centerY);
        Debug.log(TAG, "previewWidth: " + previewWidth + " ;previewHeight: " + previewHeight);

        this.needShowFocusView = needShowFocusView;
        RelativeLayout.LayoutParams wrapperLP = (LayoutParams) this.getLayoutParams();
        int leftMargin = clampToRange((int) (centerX - getWidth() / 2), -getWidth() / 2, previewWidth);
        int topMargin = clampToRange((int) (centerY - getHeight() / 2), -getHeight() / 2, previewHeight);
        int rightMargin = getWidth() / 2 + centerX > previewWidth ? (int) (previewWidth - (getWidth() / 2 + centerX)) : 0;
        int bottomMargin = getHeight() / 2 + centerY > previewHeight ? (int) (previewHeight - (getHeight() / 2 + centerY)) : 0;
        wrapperLP.setMargins(leftMargin,
                topMargin, rightMargin, bottomMargin);

        // Removing CENTER_IN_PARENT lets the margins position the view. Otherwise it would stay
        // centred and the margins would not place it.
        wrapperLP.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        this.requestLayout();
    }

    /**
     * Clamps location to the range minLimit to maxLimit. For example (−200, −148, 1080) gives −148
     * and (1200, −148, 1080) gives 1080.
     */
    public static int clampToRange(int location, int minLimit, int maxLimit) {
        return location <= maxLimit ? (location < minLimit ? minLimit : location) : maxLimit;
    }

    /**
     * No-op callbacks, so the animation listeners above override only onAnimationEnd.
     */
    private static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
