/*
 * Adapts a dialog key listener to the host fragment: each key event the dialog receives goes to
 * FragmentMaterialShow.onBackPressed, and its boolean result is returned unchanged.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final FragmentMaterialShow host;

    private BackKeyListener(FragmentMaterialShow host) {
        this.host = host;
    }

    public static DialogInterface.OnKeyListener create(FragmentMaterialShow host) {
        return new BackKeyListener(host);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event, so the dialog skips its own key handling.
        return host.onBackPressed(dialog, keyCode, event);
    }
}
