/*
 * Shared, stateless download-finished listener that ignores the event. The web forced-update
 * dialog receives it where a listener is required.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.meitupic.framework.dialog.OperateAdDialog;

final class NoOpCallback implements OperateAdDialog.DownloadFinishListener {
    private static final NoOpCallback INSTANCE = new NoOpCallback();

    private NoOpCallback() {
    }

    public static OperateAdDialog.DownloadFinishListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDownloadFinished() {
        // no-op
    }
}
