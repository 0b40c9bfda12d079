/*
 * Stateless singleton long-click listener returning MainPageHost.access$5000(v) as whether the
 * long click was consumed.
 */
package com.renvozo.mtxx;

import android.view.View;

final class ProfileLongClickListener implements View.OnLongClickListener {

    private static final ProfileLongClickListener INSTANCE = new ProfileLongClickListener();

    public static View.OnLongClickListener getInstance() {
        return INSTANCE;
    }

    private ProfileLongClickListener() {
    }

    @Override
    public boolean onLongClick(View v) {
        return MainPageHost.access$5000(v);
    }
}
