/*
 * Runnable posted to the UI thread by showLoading. It creates the fragment's loading dialog on
 * first use and shows it if it isn't already showing, so repeated calls reuse one dialog.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.library.uxkit.widget.LoadingDialog;

final class ShowLoadingTask implements Runnable {
    private final ShareDialogFragment dialog;

    private ShowLoadingTask(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(ShareDialogFragment dialog) {
        return new ShowLoadingTask(dialog);
    }

    @Override
    public void run() {
        if (dialog.loadingDialog == null) {
            dialog.loadingDialog = new LoadingDialog(dialog.getActivity());
            // A touch outside can't close the dialog, but the back key can; the key listener then
            // cancels the download and the request the dialog is waiting on.
            dialog.loadingDialog.setCanceledOnTouchOutside(false);
            dialog.loadingDialog.setCancelable(true);
            dialog.loadingDialog.setOnCancelListener(EmptyCancelListener.getInstance());
            dialog.loadingDialog.setOnKeyListener(BackKeyListener.create(dialog));
        }
        if (!dialog.loadingDialog.isShowing()) {
            dialog.loadingDialog.show();
        }
    }
}
