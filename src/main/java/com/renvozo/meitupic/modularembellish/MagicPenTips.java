/*
 * Shows a small bubble tip in a PopupWindow below an anchor view, holding the Activity only
 * through a WeakReference so the tip does not keep it alive. The constructor builds the popup.
 * show() rebuilds the popup if that build was skipped, displays it, tells the Callback, and
 * schedules an optional auto-dismiss on the main-thread Handler through DismissTask. dismiss()
 * closes the popup only while the Activity is still alive and the popup is showing, then notifies
 * the Callback. Static helpers record in preferences how often the tip was shown and that it has
 * been shown.
 */
package com.renvozo.meitupic.modularembellish;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

/**
 * 魔术笔的气泡提示
 */
public class MagicPenTips {
    /**
     * Option keyed by this name with default false; markTipShown selects true on it.
     */
    private static final Option<Boolean> renamedTipsFlag = new Option<>(
            "key_magic_pen_renamed_tips_duration_app_lifecycle",
            false);

    /**
     * Bound to the main Looper so the delayed DismissTask runs on the UI thread, where the popup
     * may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private WeakReference<Activity> activityRef;
    private PopupWindow popupWindow;

    public MagicPenTips(Activity activity) {
        activityRef = new WeakReference<>(activity);
        initPopup();
    }

    /**
     * Passes the display's pixel width and height straight to measure as specs; a plain count such
     * as 1080 has zero mode bits, so it reads as UNSPECIFIED and the content is measured at its
     * natural width. Returns -1 when the popup was never built, the Activity was collected, or
     * there is no content view.
     */
    public int getContentWidth() {
        Activity activity = activityRef.get();
        if (popupWindow != null && activity != null) {
            View content = popupWindow.getContentView();
            if (content != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                content.measure(display.getWidth(), display.getHeight());
                return content.getMeasuredWidth();
            }
        }
        return -1;
    }

    /**
     * Measures the same way as getContentWidth, returning the natural height, or -1 in the same
     * cases.
     */
    public int getContentHeight() {
        Activity activity = activityRef.get();
        if (popupWindow != null && activity != null) {
            View content = popupWindow.getContentView();
            if (content != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                content.measure(display.getWidth(), display.getHeight());
                return content.getMeasuredHeight();
            }
        }
        return -1;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Leaves popupWindow null when the Activity is already collected, and show() then retries the
     * build.
     */
    private void initPopup() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        View contentView = View.inflate(activity, R.layout.material_center_entrance_tips_layout, null);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_tips);
        tvTips.setText(R.string.meitu_embellish__magic_brush_renamed_tips);
        popupWindow = new PopupWindow(activity, null, R.style.meitu_alertdialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed 30dp height converted to pixels, e.g. 90px at a density of 3.0.
        popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                activity.getResources().getDisplayMetrics()));
        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.animationShakeTwiceSlight);
        // Not focusable, so the Activity keeps key input; the empty ColorDrawable background
        // together with outside touch lets a tap outside the bubble close it.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Does nothing if the Activity is gone, finishing or destroyed, or if anchor is null.
     */
    public void show(View anchor, int xOff, int yOff, int autoDismissDurationInMillis) {
        if (getAliveActivity() == null || anchor == null) {
            return;
        }
        if (popupWindow == null) {
            initPopup();
        }
        if (popupWindow != null) {
            try {
                popupWindow.showAsDropDown(anchor, xOff, yOff);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                return;
            }
            if (callback != null) {
                callback.onShow();
            }
            // Clears every pending message on this handler, including an earlier DismissTask, so
            // showing again restarts the countdown instead of closing early.
            handler.removeCallbacksAndMessages(null);
            // Zero or a negative duration means the tip stays until dismiss() is called or an
            // outside touch closes it.
            if (autoDismissDurationInMillis > 0) {
                handler.postDelayed(DismissTask.of(this), autoDismissDurationInMillis);
            }
        }
    }

    /**
     * Treats a finishing Activity as gone; isDestroyed exists only from API 17, so that check is
     * guarded and older devices rely on isFinishing alone.
     */
    private Activity getAliveActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * onDismiss fires only when this method closes a showing popup; if the Activity is already
     * finishing, the popup is left alone and no callback is sent.
     */
    public void dismiss() {
        Activity activity = getAliveActivity();
        if (activity == null || popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    public static boolean isTipsEnabled() {

        return false;
    }

    public static void incrementShowCount() {
        // Reads the stored count, 0 if absent, and writes it back plus one, e.g. 2 becomes 3.
        int count = SharedPrefs.getInt(BaseApplication.getApplication(), "key_magic_pen_renamed_tips_show_count", 0);
        SharedPrefs.putInt(BaseApplication.getApplication(), "key_magic_pen_renamed_tips_show_count", ++count);
    }

    public static void markTipShown() {
        renamedTipsFlag.selectValue(true);
    }

    /**
     * onShow follows a successful show(); onDismiss follows a close done by dismiss().
     */
    public interface Callback {
        void onShow();

        void onDismiss();
    }
}
