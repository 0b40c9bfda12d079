package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * Forwards each click, together with the clicked view, to FilterSelectorFragment2.onFilterClick
 * for the captured selector.
 */
final class FilterClickListener2 implements View.OnClickListener {
    private final FilterSelectorFragment2 filterSelector;

    private FilterClickListener2(FilterSelectorFragment2 filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static View.OnClickListener create(FilterSelectorFragment2 selector) {
        return new FilterClickListener2(selector);
    }

    @Override
    public void onClick(View view) {
        FilterSelectorFragment2.onFilterClick(filterSelector, view);
    }
}
