/*
 * Click handler for the log row that delegates to the panel's upload, which checks the network
 * before pushing logs.
 */
package com.renvozo.debugpanel;

import android.view.View;

final class UploadClickListener implements View.OnClickListener {
    private final DebugPanel panel;

    private UploadClickListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new UploadClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        panel.upload();
    }
}
