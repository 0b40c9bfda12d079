/*
 * Shows the beta-build notice as a non-cancelable alert. `type` picks the title and message pair:
 * 0 is the beta notice and 1 is the beta update notice. The dialog is built lazily on the first
 * `show()` and reused after that. The context is held weakly. A `DismissCallback` takes effect
 * only if it is set before the first `show()`, because `initDialog` reads it once while building.
 */
package com.renvozo.pushagent.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.mt.mtxx.mtxx.R;

import java.lang.ref.WeakReference;

/**
 * 测试版本的提示对话框
 *
 */
public class BetaAlertDialog {
    /**
     * Lets the owner react when the dialog goes away. `HomePageDialogManager` uses it to chain to
     * its next dialog.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private DismissCallback dismissCallback;
    private CommonAlertDialog dialog;
    /**
     * A weak reference, so this object does not keep the activity alive. If the context has been
     * collected, `initDialog` builds nothing.
     */
    private WeakReference<Context> contextRef;
    /** 0：测试版提示，1：测试版更新提示 */
    private int type;

    public BetaAlertDialog(final Context context, int type) {
        contextRef = new WeakReference<>(context);
        this.type = type;
    }

    /**
     * The context must still be reachable on the first call. `show()` relies on the dialog that
     * `initDialog` creates.
     */
    public void show() {
        initDialog();
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Builds only once, because the null check makes later calls no-ops. Any type other than 0 or
     * 1 produces a dialog with buttons but no title or message.
     */
    private void initDialog() {
        if (dialog == null) {
            Context context = contextRef.get();
            if (context != null) {
                CommonAlertDialog.AlertDialogBuilder builder = new CommonAlertDialog.AlertDialogBuilder(context).setCancelable(false);
                if (type == 0) {
                    builder.setTitle(context.getResources().getString(R.string.beta_alert_dialog_title)).setMessage(context.getResources().getString(R.string.beta_alert_dialog_content));
                } else if (type == 1) {
                    builder.setTitle(context.getResources().getString(R.string.beta_alert_dialog_update_title)).setMessage(context.getResources().getString(R.string.beta_alert_dialog_update_content));
                }
                // Both buttons only dismiss. When a callback is set, that dismissal still reaches
                // it through the dismiss listener below.
                builder.setCanceledOnTouchOutside(false).setPositiveButton(context.getResources().getString(R.string.beta_alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                // The listeners are attached only if the callback exists at build time. A callback
                // set after the first `show()` is never called.
                if (dismissCallback != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dismissCallback.onDismiss();
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // Consumes back and dismisses, so back fires onDismiss even
                                // though the dialog is not cancelable.
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }

        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
