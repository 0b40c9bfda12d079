/*
 * Adapts the shake detector's listener to the panel: each shake calls refresh, which reshows the
 * panel only when the local test flag is set.
 */
package com.renvozo.debugpanel;

import com.renvozo.util.ShakeDetector;

final class PanelCallback implements ShakeDetector.OnShakeListener {
    private final DebugPanel panel;

    private PanelCallback(DebugPanel panel) {
        this.panel = panel;
    }

    public static ShakeDetector.OnShakeListener create(DebugPanel panel) {
        return new PanelCallback(panel);
    }

    @Override
    public void onShake() {
        panel.refresh();
    }
}
