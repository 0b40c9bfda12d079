/*
 * Declares what material code needs from its host: the host Activity and a way to run a Runnable
 * through runOnUi.
 */
package com.renvozo.meitupic.materialcenter.contract;

import android.app.Activity;

/**
 * 对宿主的抽象
 */
public interface ActivityHost {
    Activity getHostActivity();

    void runOnUi(Runnable runnable);
}
