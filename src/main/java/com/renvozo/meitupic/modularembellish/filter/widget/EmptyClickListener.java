/*
 * Shared, stateless click listener whose onClick does nothing; PictureNormalView installs it in
 * place of any listener a caller passes.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    private static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Do nothing
    }
}
