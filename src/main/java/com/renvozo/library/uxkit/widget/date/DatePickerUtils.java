/*
 * Opens the platform DatePickerDialog and relays the chosen date to a simpler listener, converting
 * the month from the dialog's 0-based value to 1-based.
 */
package com.renvozo.library.uxkit.widget.date;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 日期选择对话框
 */
public class DatePickerUtils {

    public interface OnDateSetListener {
        /**
         * @param month 1 - 12
         */
        void onDateSet(int year, int month, int day);
    }

    /**
     * @param month 0 - 11，与 Calendar 相同
     */
    public static void show(Activity activity, int year, int month, int day, final OnDateSetListener listener) {
        // With a null or finishing activity no dialog is shown and the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    // For example, March arrives as m 2 and is passed on as 3.
                    listener.onDateSet(y, m + 1, d);
                }
            }
        }, year, month, day).show();
    }
}
