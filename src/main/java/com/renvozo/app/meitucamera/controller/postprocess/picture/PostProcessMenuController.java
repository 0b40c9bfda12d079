/*
 * Moves the two menus of the post-processing screen out of view and back. wrapUi must run first,
 * because it finds the bottom menu, right menu and filter button. Each animate method then starts
 * a 200 ms decelerating 0-to-1 animator whose listener translates a view. Each menu keeps one
 * animator, and a new request cancels the running one; the view then jumps to the new animation's
 * start position. toggleMenus flips a hidden flag and moves both menus together.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.hud.UiWrapper;

/**
 * 后处理界面底部菜单与右侧菜单的动画控制
 */
public class PostProcessMenuController extends UiWrapper {
    private static final String TAG = PostProcessMenuController.class.getSimpleName();
    private ImageView filterButton;
    private boolean menuHidden;
    /**
     * Package-visible so BottomMenuTranslateListener can move it. It stays null until wrapUi runs,
     * which is why that listener checks it.
     */
    View bottomMenu;
    private ValueAnimator bottomMenuAnimator;
    /**
     * Package-visible so RightMenuTranslateListener can move it. animateRightMenuWithFilter does
     * nothing while it is null, so that listener never sees it unset.
     */
    View rightMenu;
    private ValueAnimator rightMenuAnimator;
    private boolean darkTheme;
    private boolean darkMode;

    public PostProcessMenuController(final boolean darkTheme, final boolean darkMode) {
        this.darkTheme = darkTheme;
        this.darkMode = darkMode;
    }

    @Override
    public UiWrapper wrapUi(final int level, final View rootView, final boolean adjustMargin) {
        super.wrapUi(level, rootView, adjustMargin);

        bottomMenu = findViewById(R.id.layout_bottom_menu);
        rightMenu = findViewById(R.id.ll_right_menu);
        filterButton = (ImageView) findViewById(R.id.btn_adjust_filter);

        return this;
    }

    public void animateBottomMenu(final boolean show) {
        // The bottom menu travels half the screen height; on a 1920 px screen, hiding moves it 960
        // px down.
        final int deltaY = DensityUtil.getScreenHeight() / 2;

        if (bottomMenuAnimator != null) {
            bottomMenuAnimator.cancel();
        }

        bottomMenuAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        bottomMenuAnimator.setDuration(200);
        bottomMenuAnimator.setInterpolator(new DecelerateInterpolator());
        bottomMenuAnimator.addUpdateListener(BottomMenuTranslateListener.create(this, show, deltaY));
        bottomMenuAnimator.start();
    }

    public void animateRightMenu(final boolean show) {
        animateRightMenuWithFilter(show, true);
    }

    /**
     * @param show             是否移入右侧菜单
     * @param keepFilterButton 移出时是否保留滤镜按钮可见
     */
    public void animateRightMenuWithFilter(final boolean show, final boolean keepFilterButton) {
        if (rightMenu != null) {
            // The travel is the right menu's width, minus the filter button's width when the
            // button should stay visible. A 300 px menu with a 100 px button moves 200 px.
            // Measured widths are 0 before layout, and then the menu does not move at all.
            final int offset = rightMenu.getMeasuredWidth() - (keepFilterButton && filterButton != null ? filterButton.getMeasuredWidth() : 0);

            if (rightMenuAnimator != null) {
                rightMenuAnimator.cancel();
            }

            rightMenuAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            rightMenuAnimator.setDuration(200);
            rightMenuAnimator.setInterpolator(new DecelerateInterpolator());
            rightMenuAnimator.addUpdateListener(RightMenuTranslateListener.create(this, show, offset));
            rightMenuAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (filterButton != null) {
                        // The button shows the hide-toggle drawable only when the menu was hidden
                        // with the button kept; otherwise it shows the filter drawable. darkMode
                        // picks the dark or light variant of each. This also runs when a newer
                        // call cancels the animator, because Android follows a cancel with
                        // onAnimationEnd.
                        filterButton.setBackgroundResource(!show && keepFilterButton ? (darkMode ? R.drawable.meitu_camera__toggle_hide_dark : R.drawable.meitu_camera__toggle_hide) : (darkMode ? R.drawable.meitu_camera__post_filter_dark : R.drawable.meitu_camera__post_filter));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rightMenuAnimator.start();
        }
    }

    public void toggleMenus() {
        // menuHidden starts false, so the first call hides both menus and the second call shows
        // them again.
        menuHidden = !menuHidden;
        animateRightMenu(!menuHidden);
        animateBottomMenu(!menuHidden);
    }
}
