/*
 * A single shared completion callback that, once an account operation finishes, starts whichever
 * activity handles the GO_HOME action.
 */
package com.renvozo.meitupic.framework.web.router;

import android.content.Intent;

import com.renvozo.account.CompletionCallback;
import com.renvozo.library.application.BaseApplication;

final class GoHomeAccountCallback implements CompletionCallback {

    private static final GoHomeAccountCallback INSTANCE = new GoHomeAccountCallback();

    private GoHomeAccountCallback() {
    }

    public static CompletionCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onComplete() {
        Intent intent = new Intent();
        intent.setAction("com.renvozo.intent.action.GO_HOME");
        // NEW_TASK is needed because the activity is started from the application context.
        // CLEAR_TOP with SINGLE_TOP reuses an existing home instance and removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseApplication.getApplication().startActivity(intent);
    }
}
