/*
 * Dialog click adapter that holds an activity and another click listener, and on every click hands
 * both, with the dialog and the button index, to IMGMainActivity.onChainedClick.
 */
package com.renvozo.mtxx.img;

import android.content.DialogInterface;

final class ChainedClickListener implements DialogInterface.OnClickListener {

    private final IMGMainActivity activity;

    private final DialogInterface.OnClickListener listener;

    private ChainedClickListener(final IMGMainActivity activity, final DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static DialogInterface.OnClickListener create(final IMGMainActivity activity, final DialogInterface.OnClickListener listener) {
        return new ChainedClickListener(activity, listener);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The wrapped listener is not called directly here; whether and when it runs is up to the
        // static handler.
        IMGMainActivity.onChainedClick(this.activity, this.listener, dialog, which);
    }
}
