/*
 * Toggles the panel between its two pages, using the clicked view's own label as the state. When
 * the label reads 更多, the second page is shown and the label becomes 返回; any other label shows the
 * first page and restores 更多.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.widget.TextView;

import com.renvozo.res.R;

final class MoreClickListener implements View.OnClickListener {
    private final DebugPanel panel;

    private MoreClickListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new MoreClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        // The label is the only record of which page is open, so CollapseClickListener must reset
        // it whenever the panel is hidden.
        if ("更多".equals(((TextView) v).getText())) {
            panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.GONE);
            panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.VISIBLE);
            ((TextView) v).setText("返回");
        } else {
            panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
            panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
            ((TextView) v).setText("更多");
        }
    }
}
