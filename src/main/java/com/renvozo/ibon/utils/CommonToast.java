package com.renvozo.ibon.utils;

import android.widget.Toast;

import com.renvozo.ibon.MYConfig;

/**
 * ibon 页面的提示.
 */
public class CommonToast {

    public static void show(int resId) {
        Toast.makeText(MYConfig.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    /** Shows text at gravity, yOffset pixels from that edge. */
    public static void show(String text, int gravity, int yOffset) {
        Toast toast = Toast.makeText(MYConfig.getApplication(), text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
