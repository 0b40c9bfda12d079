package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * Forwards every click, with its view, to FilterSelectorFragment.onFilterItemClick on the captured
 * owner.
 */
final class FilterClickListener implements View.OnClickListener{

    private final FilterSelectorFragment owner;

    private FilterClickListener(FilterSelectorFragment owner){
        this.owner = owner;
    }

    public static View.OnClickListener create(FilterSelectorFragment owner){
        return new FilterClickListener(owner);
    }

    @Override
    public void onClick(View view){
        owner.onFilterItemClick(view);
    }
}
