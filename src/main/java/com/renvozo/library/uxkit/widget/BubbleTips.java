/*
 * Shows a rounded, translucent text bubble in a PopupWindow below an anchor view and dismisses it
 * after a delay. Callers set the text and right margin with the chaining setters and then call
 * show. resolveHeight measures the bubble first, so the caller can position it. The listener gets
 * onShow from show and onDismiss from the popup's own dismiss listener, so it hears of timed
 * dismissals and other ones alike. Each show cancels the timer posted by the previous one.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 锚定在某个视图旁的气泡提示，显示一段时间后自动消失
 */
public class BubbleTips {

    public interface Listener {
        void onShow();

        void onDismiss();
    }

    private final Context context;
    private final TextView textView;
    private final PopupWindow popupWindow;
    private int marginRight;
    private Listener listener;
    private View dismissAnchor;
    private Runnable dismissRunnable;

    public BubbleTips(Context context) {
        this.context = context;
        textView = new TextView(context);
        // 8dp converted to pixels and reused as padding and corner radius; at density 3 it gives
        // 24px horizontal padding, 12px vertical padding and a 24px radius.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(padding);
        textView.setBackground(bg);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Registered once here, but the listener field is read at dismiss time, so a listener set
        // later still receives dismissals.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public BubbleTips setTextResId(int resId) {
        textView.setText(resId);
        return this;
    }

    public BubbleTips setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 气泡的高度（按当前文字测量）
     */
    public int resolveHeight() {
        // Allows at most the screen width and unlimited height, so long text wraps and the
        // reported height grows with each extra line.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST);
        textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * 在 anchor 左下角偏移 (x, y) 处显示，duration 毫秒后消失
     */
    public void show(View anchor, int x, int y, long duration) {
        // An anchor without a window token is not attached to a window, so the call does nothing
        // and the listener is not notified.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // marginRight shifts the bubble toward the start; for example, x 50 with marginRight 20
        // places it 30px from the anchor's start edge.
        popupWindow.showAsDropDown(anchor, x - marginRight, y, Gravity.START);
        if (listener != null) {
            listener.onShow();
        }
        // Removes the earlier timer from the view it was posted on, so an older, shorter delay
        // cannot cut a repeated show short.
        if (dismissAnchor != null) {
            dismissAnchor.removeCallbacks(dismissRunnable);
        }
        dismissAnchor = anchor;
        // The runnable runs on the anchor's handler; the isShowing check skips a popup already
        // dismissed some other way.
        anchor.postDelayed(dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, duration);
    }
}
