/*
 * Stateless singleton long-click listener that returns MainHomeFragment.access$3800(v) as whether
 * the long click was consumed.
 */
package com.renvozo.mtxx;

import android.view.View;

final class HomeLongClickListener implements View.OnLongClickListener {

    private static final HomeLongClickListener INSTANCE = new HomeLongClickListener();

    public static View.OnLongClickListener getInstance() {
        return INSTANCE;
    }

    private HomeLongClickListener() {
    }

    @Override
    public boolean onLongClick(final View v) {
        return MainHomeFragment.access$3800(v);
    }
}
