package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * Forwards each click, together with the clicked view, to FilterSelectorFragment2.onFilterClick
 * for the captured selector.
 */
final class PostFilterClickListener implements View.OnClickListener {
    private final FilterSelectorFragment2 filterSelector;

    private PostFilterClickListener(FilterSelectorFragment2 filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static View.OnClickListener create(FilterSelectorFragment2 selector) {
        return new PostFilterClickListener(selector);
    }

    @Override
    public void onClick(View view) {
        FilterSelectorFragment2.onFilterClick(filterSelector, view);
    }
}
