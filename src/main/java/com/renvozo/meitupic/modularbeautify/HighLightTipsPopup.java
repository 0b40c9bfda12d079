/*
 * Shows a one-line tip in a PopupWindow under an anchor view, can dismiss it after a delay, and
 * reports each show and dismiss to an OnTipsListener. The activity is held through a
 * WeakReference, and show and dismiss do nothing once it is gone, finishing or destroyed.
 * initPopup builds the window in the constructor, and show builds it again if that first attempt
 * found no activity. The static helpers track the tip outside any instance: a show counter in
 * SharedPrefs and a per-session flag in an Option.
 */
package com.renvozo.meitupic.modularbeautify;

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

public class HighLightTipsPopup {

    private static final Option<Boolean> SHOWN_THIS_SESSION = new Option<>("key_high_light_renamed_tips_duration_app_lifecycle",
            Boolean.valueOf(false));
    private PopupWindow popupWindow;
    private OnTipsListener listener;
    /**
     * Uses the main looper, so the auto-dismiss runs on the UI thread whichever thread called
     * show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so this object, which a pending dismiss keeps reachable, does not also keep a
     * closed activity reachable.
     */
    private WeakReference<Activity> activityRef;

    public HighLightTipsPopup(Activity activity) {
        activityRef = new WeakReference<>(activity);
        initPopup();
    }

    /**
     * Measures the content view against the default display's width and height and returns the
     * measured width. It returns -1 when the activity is gone or there is no popup or content
     * view; getContentHeight works the same way for height.
     */
    public int getContentWidth() {
        Activity activity = activityRef.get();
        if (popupWindow == null || activity == null) {
            return -1;
        }
        View popupView = popupWindow.getContentView();
        if (popupView == null) {
            return -1;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        popupView.measure(display.getWidth(), display.getHeight());
        return popupView.getMeasuredWidth();
    }

    public int getContentHeight() {
        Activity activity = activityRef.get();
        if (popupWindow == null || activity == null) {
            return -1;
        }
        View popupView = popupWindow.getContentView();
        if (popupView == null) {
            return -1;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        popupView.measure(display.getWidth(), display.getHeight());
        return popupView.getMeasuredHeight();
    }

    public void setListener(OnTipsListener listener) {
        this.listener = listener;
    }

    /**
     * When the activity has already been collected, popupWindow stays null and show tries again.
     */
    private void initPopup() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        View popupView = View.inflate(activity, R.layout.material_center_entrance_tips_layout, null);
        TextView tvText = (TextView) popupView.findViewById(R.id.tv_tips);
        tvText.setText(R.string.meitu_beauty__high_light_renamed_tips);
        popupWindow = new PopupWindow(activity, null, R.style.meitu_alertdialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed height of 30 dp is converted to pixels; at a density of 3.0 it is 90 px.
        int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
        popupWindow.setHeight(popupHeight);
        popupWindow.setContentView(popupView);
        popupWindow.setAnimationStyle(R.style.animationShakeTwiceSlight);
        // Not focusable, so the activity keeps receiving key and touch input while the tip is up.
        popupWindow.setFocusable(false);
        // A background drawable is set so that outside touches, enabled on the next line, reach
        // the popup and dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * xOff and yOff go to showAsDropDown. autoDismissTime is in milliseconds, and zero or less
     * leaves the tip up until dismiss is called.
     */
    public void show(View anchor, int xOff, int yOff, int autoDismissTime) {
        if (getAliveActivity() == null) {
            return;
        }
        if (anchor == null) {
            return;
        }
        if (popupWindow == null) {
            initPopup();
        }
        if (popupWindow == null) {
            return;
        }
        // showAsDropDown can throw when the anchor's window can no longer host a popup; the error
        // is logged, and neither the listener nor the auto-dismiss is triggered.
        try {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        } catch (Exception e) {
            Debug.logThrowable(e);
            return;
        }
        if (listener != null) {
            listener.onTipsShown();
        }
        if (autoDismissTime > 0) {
            // An earlier manual dismiss does not cancel this callback; when it fires, dismiss
            // finds the popup not showing and returns without notifying the listener again.
            handler.postDelayed(TipsDismissRunnable.create(this), autoDismissTime);
        }
    }

    private Activity getAliveActivity() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        if (activity.isFinishing()) {
            return null;
        }
        // isDestroyed exists only from API 17, so older releases rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * The listener hears onTipsDismissed only when a showing popup is actually closed here. If the
     * activity is no longer alive, the popup is left as it is.
     */
    public void dismiss() {
        if (getAliveActivity() == null) {
            return;
        }
        if (popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
        if (listener != null) {
            listener.onTipsDismissed();
        }
    }

    public interface OnTipsListener {
        void onTipsShown();

        void onTipsDismissed();
    }

    /**
     * Returns false in every case.
     */
    public static boolean isTipsEnabled() {
        return false;
    }

    /**
     * Reads, increments and writes back a SharedPrefs int; with no stored value it starts from 0,
     * so the first call stores 1.
     */
    public static void incrementShowCount() {
        int count = SharedPrefs.getInt(BaseApplication.getApplication(), "key_high_light_renamed_tips_show_count", 0);
        SharedPrefs.putInt(BaseApplication.getApplication(), "key_high_light_renamed_tips_show_count", ++count);
    }

    public static void markShownThisSession() {
        SHOWN_THIS_SESSION.selectValue(Boolean.valueOf(true));
    }
}
