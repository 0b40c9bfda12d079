/*
 * View click listener bound to one fragment. Each click passes the fragment and the clicked view
 * to the fragment's static handleViewClick.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final MaterialBaseFragment owner;

    private ViewClickListener(MaterialBaseFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MaterialBaseFragment owner) {
        return new ViewClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        MaterialBaseFragment.handleViewClick(owner, v);
    }
}
