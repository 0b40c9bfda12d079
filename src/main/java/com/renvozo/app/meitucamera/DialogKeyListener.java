package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A {@link android.content.DialogInterface.OnKeyListener} that forwards key events
 * to {@link CameraFragment}.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    /**
     * The {@link CameraFragment} to callback on.
     */
    private final CameraFragment owner;

    /**
     * Constructor.
     * @param owner the {@link CameraFragment} to callback.
     */
    private DialogKeyListener(final CameraFragment owner) {
        // Keeps a strong reference to the fragment for as long as the dialog holds this listener.
        this.owner = owner;
    }

    /**
     * Create an {@link android.content.DialogInterface.OnKeyListener} that forwards
     * key events to {@link CameraFragment}.
     * @param owner the {@link CameraFragment} to callback.
     * @return the listener.
     */
    public static DialogInterface.OnKeyListener create(final CameraFragment owner) {
        return new DialogKeyListener(owner);
    }

    /**
     * @see android.content.DialogInterface.OnKeyListener#onKey(DialogInterface,
     * int, KeyEvent) DialogInterface.OnKeyListener.onKey(dialog, keyCode, event)
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // The fragment's answer is returned unchanged. True marks the key as consumed, and false
        // lets the dialog process it.
        return CameraFragment.access$4600(this.owner, dialog, keyCode, event);
    }
}
