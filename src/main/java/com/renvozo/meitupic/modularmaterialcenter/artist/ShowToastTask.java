/*
 * Runnable for the UI thread that shows the server's message as a toast, or the generic
 * network-error string when the message is null or empty; the list callback's onResponse posts it.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.modularmaterialcenter.R;

final class ShowToastTask implements Runnable {
    private final String message;

    private ShowToastTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new ShowToastTask(message);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(R.string.feedback_error_network);
        } else {
            ToastUtils.show(message);
        }
    }
}
