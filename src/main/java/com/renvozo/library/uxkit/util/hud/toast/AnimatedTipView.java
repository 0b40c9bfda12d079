/*
 * Shows a short tip in a TextView found through the controller: the text slides in, then a hide
 * animation is queued for the requested on-screen time. show() replays the animations only when
 * 2300 ms have passed since the last accepted request; otherwise it just replaces the text. The
 * three-argument constructor can also push the text below the status bar on notch devices.
 */
package com.renvozo.library.uxkit.util.hud.toast;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.res.R;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;

import java.util.Date;

/**
 * 通过动画显示 提示文字 的文本视图.
 */

public class AnimatedTipView<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController {

    private static final String TAG = AnimatedTipView.class.getSimpleName();

    private TextView textView;

    private long lastShowTime = 0;

    /**
     * @param centralController 仅支持 Activity & CentralController.
     * @param textViewResId     承载 提示文字 的 {@link TextView} 视图资源ID.
     */
    public AnimatedTipView(ActivityAsCentralController centralController, int textViewResId) {
        this(centralController, textViewResId, false);
    }

    /**
     * 如果提示文字的 {@link TextView}正好显示在状态栏的位置，且想要文本显示不被状态栏所遮挡，
     * 则加和Google官方推荐的，在根布局设置android:fitsSystemWindow="true"作用类似的效果。
     *
     * @param centralController       仅支持 Activity & CentralController.
     * @param textViewResId           承载 提示文字 的 {@link TextView} 视图资源ID.
     * @param textViewWithStatusColor 是否需要 {@link TextView} 显示在状态栏的下方.
     */
    public AnimatedTipView(ActivityAsCentralController centralController, int textViewResId, boolean textViewWithStatusColor) {
        super(centralController);
        this.textView = (TextView) findViewById(textViewResId);
        if (this.textView != null && NotchHelper.isNotchDevice() && textViewWithStatusColor) {
            // The view grows by the status bar height and its top padding grows by the same
            // amount, so its background reaches under the status bar while the text stays below
            // it.
            ViewGroup.LayoutParams layoutParams = this.textView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).height += StatusBarHelper.getStatusBarHeight();
                this.textView.setPadding(this.textView.getTotalPaddingLeft(),
                        this.textView.getTotalPaddingTop() + StatusBarHelper.getStatusBarHeight(),
                        this.textView.getTotalPaddingRight(),
                        this.textView.getTotalPaddingBottom());
            }
        }
    }

    /**
     * 传入提示文字的资源ID, 显示提示文字, 默认在页面上停留2秒钟.
     *
     * @param tipResId 提示文字的资源ID.
     */
    public void show(int tipResId) {
        // The 2300 ms window in show(int, long) is this 2000 ms default plus 300 ms.
        show(tipResId, 2000);
    }

    /**
     * 传入提示文字的资源ID, 显示提示文字.
     *
     * @param tipResId 提示文字的资源ID.
     * @param duration 提示文字显示在屏幕上的时长.
     */
    public void show(int tipResId, long duration) {
        if (textView != null) {
            // The text is replaced even when the animations below are skipped, so a tip already on
            // screen picks up the newer text.
            textView.setText(tipResId);
            long currentTime = new Date().getTime();
            /**
             * 上一次显示已经过了默认时长, 则可以立即显示本次提示
             */
            if (this.lastShowTime == 0 || currentTime - this.lastShowTime >= 2300) {
                // Example: accepted at t=0, a call at t=1500 only swaps the text, one at t=2400
                // replays the animations; lastShowTime of 0 lets the first call through. The
                // window is fixed at 2300 ms whatever duration is, and a wall clock moved
                // backwards gives a negative difference, so requests are skipped until it has
                // advanced 2300 ms past the stored time.
                this.lastShowTime = currentTime;
                VisibilityAnimationUtils.animate(textView, R.anim.uxkit_divideux__anim_top_to_bottom2, VisibilityAnimationUtils.SHOW, null);
                // duration is handed only to the hide animation, matching its documented meaning
                // as the time the tip stays on screen.
                VisibilityAnimationUtils.animate(textView, R.anim.uxkit_divideux__anim_bottom_to_top2,
                        VisibilityAnimationUtils.HIDE,
                        null,
                        duration);
            }
        }
    }
}
