/*
 * Click handler for the cancel button that hides the whole panel and resets it to its first page.
 * It also restores the toggle label to 更多, so the next time the panel appears, MoreClickListener's
 * label check opens the second page.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.widget.TextView;

import com.renvozo.res.R;

final class CollapseClickListener implements View.OnClickListener {
    private final DebugPanel panel;

    private CollapseClickListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new CollapseClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        // The first page is made visible again before hiding the panel, so a refresh shows page
        // one.
        panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
        panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
        panel.panelView.setVisibility(View.GONE);
        ((TextView) panel.panelView.findViewById(R.id.tv_more)).setText("更多");
    }
}
