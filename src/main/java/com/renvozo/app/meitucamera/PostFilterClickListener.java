package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * Forwards each click, together with the clicked view, to PostFilterSelectorFragment.onFilterClick
 * for the captured selector.
 */
final class PostFilterClickListener implements View.OnClickListener {
    private final PostFilterSelectorFragment filterSelector;

    private PostFilterClickListener(PostFilterSelectorFragment filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static View.OnClickListener create(PostFilterSelectorFragment selector) {
        return new PostFilterClickListener(selector);
    }

    @Override
    public void onClick(View view) {
        PostFilterSelectorFragment.onFilterClick(filterSelector, view);
    }
}
