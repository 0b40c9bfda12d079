/*
 * Shared, stateless cancel listener that sends the updateno analytics event whenever a dialog it
 * is attached to is cancelled.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.DialogInterface;

import com.renvozo.analytics.EventReporter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

final class CancelListener implements DialogInterface.OnCancelListener {
    private static final CancelListener instance = new CancelListener();

    private CancelListener() {
    }

    public static DialogInterface.OnCancelListener getInstance() {
        return instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellation reports anything; a plain dismiss, such as after a download click,
        // sends no event here.
        EventReporter.onEvent(AnalyticsEvents.updateno);
    }
}
