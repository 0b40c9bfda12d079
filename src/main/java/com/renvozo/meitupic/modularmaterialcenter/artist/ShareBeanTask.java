/*
 * Runnable that handleShareClick submits to the thread pool when a cached entry matches the
 * clicked platform; it calls doShare with the fragment's activity and its shareListener.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.mtcommunity.common.bean.ShareBean;

final class ShareBeanTask implements Runnable {
    private final ShareDialogFragment dialog;
    private final ShareBean shareBean;

    private ShareBeanTask(ShareDialogFragment dialog, ShareBean shareBean) {
        this.dialog = dialog;
        this.shareBean = shareBean;
    }

    public static Runnable create(ShareDialogFragment dialog, ShareBean shareBean) {
        return new ShareBeanTask(dialog, shareBean);
    }

    @Override
    public void run() {
        dialog.doShare(dialog.getActivity(), shareBean, dialog.shareListener);
    }
}
