/*
 * Beta-dialog dismiss callback that asks its manager for the next dialog in the chain and stores
 * the result as `currentDialog`. It holds the manager strongly for as long as the dialog keeps the
 * callback.
 */
package com.renvozo.pushagent.helper;

final class RefreshDialogCallback implements BetaAlertDialog.DismissCallback {
    private final HomePageDialogManager manager;

    private RefreshDialogCallback(HomePageDialogManager manager) {
        this.manager = manager;
    }

    public static BetaAlertDialog.DismissCallback wrap(HomePageDialogManager manager) {
        return new RefreshDialogCallback(manager);
    }

    @Override
    public void onDismiss() {
        // When `autoShow` is false, dismissal ends the chain, and `currentDialog` keeps the beta
        // dialog that was just dismissed.
        if (manager.autoShow) {// 自动弹出时继续创建下一个对话框
            manager.currentDialog = manager.createDialog();
        }
    }
}
