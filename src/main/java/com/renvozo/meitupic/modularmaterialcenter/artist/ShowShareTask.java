/*
 * Runnable that calls copyShareLink for one entry; the list callback posts it to the UI thread for
 * the copy-link share type, so the clipboard and dismiss calls run there.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.mtcommunity.common.bean.ShareBean;

final class ShowShareTask implements Runnable {
    private final ShareDialogFragment listener;
    private final ShareBean shareBean;

    private ShowShareTask(ShareDialogFragment listener, ShareBean shareBean) {
        this.listener = listener;
        this.shareBean = shareBean;
    }

    public static Runnable create(ShareDialogFragment listener, ShareBean shareBean) {
        return new ShowShareTask(listener, shareBean);
    }

    @Override
    public void run() {
        listener.copyShareLink(shareBean);
    }
}
