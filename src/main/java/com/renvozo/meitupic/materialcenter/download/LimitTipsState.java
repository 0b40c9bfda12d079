/*
 * Public mutable state shared by the material tips code: the tip view, its optional animated tip
 * view and the adapters. showTips and hideTips post runnables to the tip view that fade its alpha
 * over 100 ms. A hide waits 800 ms, and a showTips within that window removes the pending hide, so
 * the tip stays up.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.animation.Animator;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.callback.CallbackHub;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;

import java.util.ArrayList;

public class LimitTipsState {

    /**
     * Target of the fade runnables. showTips and hideTips do nothing while it is null, and the
     * runnables expect it still to be set when they run.
     */
    public View tipsView;
    /**
     * When non-null, LimitTipsHelper sends camera-sticker tips here instead of opening its dialog.
     */
    public AnimatedTipView listener;
    public boolean showTips = true;
    public boolean pending = false;
    public boolean visible = false;
    public RecyclerView recyclerView;
    public RecyclerView detailRecyclerView;
    public SubCategoryAdapter<?> adapter;
    /**
     * Read by LimitTipsHelper to resolve the subcategory of an AR operate sticker.
     */
    public MaterialAdapter<?> materialAdapter;
    public boolean animateEnabled = true;
    public boolean dirty = false;
    public String key;
    public boolean locked = false;
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();
    public boolean scrolling = false;
    public boolean expanded = false;
    public CallbackHub.Callback callback = null;
    public boolean recyclerEnabled = true;
    public boolean tipsEnabled = true;
    public LongSparseArray<SubCategoryAdapter<?>> adaptersById = new LongSparseArray<>();
    public LongSparseArray<MaterialAdapter<?>> materialAdaptersById = new LongSparseArray<>();
    public boolean hidden = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public View contentView;
    public boolean autoApply = true;
    public VisibilityAnimationUtils.AnimationListener animationListener;

    /**
     * 绑定用于显示提示的动画提示对象
     *
     * @param listener 你的动画提示对象
     */
    public void setListener(AnimatedTipView listener) {
        this.listener = listener;
    }

    public void showTips() {
        if (tipsView != null) {
            // Removes a hide still waiting from hideTips so it cannot fade the view out after this
            // show.
            tipsView.removeCallbacks(hideRunnable);
            tipsView.post(showRunnable);
        }
    }

    public void hideTips() {
        if (tipsView != null) {
            // Delayed 800 ms so that a showTips arriving in that window removes the pending hide
            // before it runs.
            tipsView.postDelayed(hideRunnable, 800L);
        }
    }

    private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Made visible before the fade-in so the alpha change can be seen after a hide left
            // the view INVISIBLE.
            tipsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The view is made VISIBLE when the 100 ms fade-in starts and stays so when it ends.
            tipsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets showAnimatorListener on the view's animator before starting, replacing the hide
            // listener for this fade.
            tipsView.animate().setDuration(100).setInterpolator(new DecelerateInterpolator()).alpha(1f).setListener(showAnimatorListener).start();
        }
    };

    private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // INVISIBLE rather than GONE, so the view keeps its layout space after fading out.
            tipsView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            tipsView.animate().setDuration(100).setInterpolator(new DecelerateInterpolator()).alpha(0f).setListener(hideAnimatorListener).start();
        }
    };
}
