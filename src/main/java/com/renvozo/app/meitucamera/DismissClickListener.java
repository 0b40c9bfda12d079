package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

/**
 * A {@link android.content.DialogInterface.OnClickListener} that forwards clicks
 * to {@link CameraFragment}.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The singleton instance of this class.
     */
    private static final DismissClickListener INSTANCE = new DismissClickListener();

    /**
     * Constructor.
     */
    private DismissClickListener() {
    }

    /**
     * Retrieve the shared {@link android.content.DialogInterface.OnClickListener}
     * that forwards clicks to {@link CameraFragment}.
     * @return the listener.
     */
    public static DialogInterface.OnClickListener getInstance() {
        // One shared instance is used for every dialog. It holds no fragment, so it can outlive
        // any fragment without keeping it reachable.
        return INSTANCE;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(
     * DialogInterface, int) DialogInterface.OnClickListener.onClick(dialog, which)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the dialog and button id reach the static callback. No fragment instance is passed.
        CameraFragment.access$4500(dialog, which);
    }
}
