/*
 * Confirm-button handler. In forced test mode, it only uploads logs. Otherwise, collectSettings
 * writes the edited values into AppConfig and hands the resulting list to ConfigLoader. It then
 * clears push data, removes the panel from the group given to attachTo, and restarts.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.debug.config.ConfigLoader;
import com.renvozo.util.TextEditClickFactory;

final class OkClickListener implements View.OnClickListener {
    private final DebugPanel panel;
    private final ViewGroup group;

    private OkClickListener(DebugPanel panel, ViewGroup group) {
        this.panel = panel;
        this.group = group;
    }

    public static View.OnClickListener create(DebugPanel panel, ViewGroup group) {
        return new OkClickListener(panel, group);
    }

    @Override
    public void onClick(View v) {
        if (AppConfig.isForcedTestMode()) {
            panel.upload();
        } else {
            // Settings are collected while the panel's views still hold the user's edits, before
            // anything is removed or restarted.
            ConfigLoader.instance().forContext(panel.context).applySettings(panel.collectSettings());

            PushManager.clearPushData(panel.context);
            group.removeView(panel.panelView);
            TextEditClickFactory.restart(panel.context);
        }
    }
}
