/*
 * Runnable posted to the UI thread by hideLoading; it dismisses the loading dialog only when one
 * exists and is showing, so extra calls have no effect.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

final class HideLoadingTask implements Runnable {
    private final ShareDialogFragment dialog;

    private HideLoadingTask(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(ShareDialogFragment dialog) {
        return new HideLoadingTask(dialog);
    }

    @Override
    public void run() {
        if (dialog.loadingDialog != null && dialog.loadingDialog.isShowing()) {
            dialog.loadingDialog.dismiss();
        }
    }
}
