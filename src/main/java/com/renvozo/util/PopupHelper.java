/*
 * Places a value popup above a SeekBar's thumb. Each showSeekBarTip overload first sets the text,
 * either the bar's current progress or a given value, and then calls show. show computes window
 * coordinates from the bar's location, padding and progress, then moves an already showing popup
 * or shows it for the first time. The popup's size is taken as a fixed 40 dp square.
 */
package com.renvozo.util;

import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;

/**
 * 拖动滑杆时显示在滑块上方的数值提示.
 */
public class PopupHelper {

    /**
     * Used only for centring and raising the popup in show; these values do not size the popup
     * window itself.
     */
    public static final int popupWidth = DensityUtil.dip2px(40f);
    public static final int popupHeight = DensityUtil.dip2px(40f);

    /**
     * 提示移到滑块正上方; text 不为 null 时显示当前进度.
     */
    public static void showSeekBarTip(PopupWindow popup, TextView text, SeekBar seekBar) {
        if (text != null) {
            text.setText(String.valueOf(seekBar.getProgress()));
        }
        show(popup, seekBar);
    }

    /**
     * 提示移到滑块正上方并显示 value.
     */
    public static void showSeekBarTip(PopupWindow popup, TextView text, SeekBar seekBar, int value) {
        if (text != null) {
            text.setText(String.valueOf(value));
        }
        show(popup, seekBar);
    }

    private static void show(PopupWindow popup, SeekBar seekBar) {
        // A bar without a window token is not attached to a window, so the popup cannot be placed
        // against it and the call does nothing.
        if (popup == null || seekBar == null || seekBar.getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        int trackWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Clamping max to at least 1 avoids dividing by zero when the bar's max is 0.
        int max = Math.max(1, seekBar.getMax());
        // The value is multiplied before dividing so that integer division keeps precision. For
        // example, a bar at window x 100 with paddings of 20 and a width of 340 has trackWidth
        // 300. At progress 50 of 100, thumbX is 100 + 20 + 150 = 270, and with an 80 px popupWidth
        // the popup's left edge lands at 230.
        int thumbX = location[0] + seekBar.getPaddingLeft() + trackWidth * seekBar.getProgress() / max;
        int x = thumbX - popupWidth / 2;
        int y = location[1] - popupHeight;
        if (popup.isShowing()) {
            // Passing -1 for width and height keeps the popup's current size while moving it.
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(seekBar, Gravity.NO_GRAVITY, x, y);
        }
    }
}
