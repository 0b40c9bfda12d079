/*
 * Intent customizer for IntentLauncher. When customize is called, the intent and the stored
 * activity go to IMGMainActivity.onIntentCustomized. Since customize returns nothing, any change
 * has to be made on the intent object itself.
 */
package com.renvozo.mtxx.img;

import android.content.Intent;

import com.renvozo.meitupic.framework.navigation.IntentLauncher;

final class IntentCallback implements IntentLauncher.IntentCustomizer {

    private final IMGMainActivity activity;

    private IntentCallback(final IMGMainActivity activity) {
        this.activity = activity;
    }

    public static IntentLauncher.IntentCustomizer create(final IMGMainActivity activity) {
        return new IntentCallback(activity);
    }

    @Override
    public void customize(final Intent intent) {
        IMGMainActivity.onIntentCustomized(this.activity, intent);
    }
}
