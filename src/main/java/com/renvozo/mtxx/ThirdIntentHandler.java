/*
 * Adapts a static MainPageHost step to IntentLauncher.IntentCustomizer. A single shared,
 * field-less instance is returned by getInstance, and customize hands each intent to
 * onCreate_connectToCore_segment_2.
 */
package com.renvozo.mtxx;

import android.content.Intent;

import com.renvozo.meitupic.framework.navigation.IntentLauncher;

final class ThirdIntentHandler implements IntentLauncher.IntentCustomizer {

    private static final ThirdIntentHandler instance = new ThirdIntentHandler();

    private ThirdIntentHandler() {}

    public static IntentLauncher.IntentCustomizer getInstance() {
        return instance;
    }

    @Override
    public void customize(Intent intent) {
        MainPageHost.onCreate_connectToCore_segment_2(intent);
    }

}
