/*
 * Stateless cancel listener that reports the "update declined" analytics event whenever a dialog
 * it is attached to is cancelled. `HomePageDialogManager` attaches it to forced-update dialogs.
 */
package com.renvozo.pushagent.helper;

import android.content.DialogInterface;

import com.renvozo.analytics.EventReporter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

final class CancelHandler implements DialogInterface.OnCancelListener {
    /**
     * One shared instance is enough because the handler keeps no state.
     */
    private static final CancelHandler INSTANCE = new CancelHandler();

    private CancelHandler() {}

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventReporter.onEvent(AnalyticsEvents.updateno);
    }
}
