/*
 * Adapts a static MainPageHost step to IntentLauncher.IntentCustomizer. One stateless instance is
 * shared through getInstance, and every intent it is given to customize goes to
 * onCreate_connectToCore_segment_5.
 */
package com.renvozo.mtxx;

import android.content.Intent;

import com.renvozo.meitupic.framework.navigation.IntentLauncher;

final class SixthIntentHandler implements IntentLauncher.IntentCustomizer {

    private static final SixthIntentHandler instance = new SixthIntentHandler();

    private SixthIntentHandler() {}

    public static IntentLauncher.IntentCustomizer getInstance() {
        return instance;
    }

    @Override
    public void customize(Intent intent) {
        MainPageHost.onCreate_connectToCore_segment_5(intent);
    }

}
