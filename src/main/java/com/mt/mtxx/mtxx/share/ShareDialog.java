/*
 * Wraps one AlertDialog showing an install tip with OK and Cancel buttons, and forwards OK presses
 * and every dismissal to one optional listener. The dialog is built once in the constructor, and
 * show and dismiss act on that same instance.
 */
package com.mt.mtxx.mtxx.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mt.mtxx.mtxx.R;

/**
 * 提示安装视频应用的对话框
 */
public class ShareDialog {
    private final AlertDialog dialog;
    /**
     * May stay null. Both callbacks read it when they fire, so a listener set after construction
     * still gets events.
     */
    private ShareDialogListener listener;

    public interface ShareDialogListener {
        void onDialogDismiss();

        void onOkPressed();
    }

    public ShareDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.install_meipai_tips)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onOkPressed();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Fires on any dismissal, including OK and Cancel, since dialog buttons close it; an OK
        // press gives onOkPressed, then onDialogDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDialogDismiss();
                }
            }
        });
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
