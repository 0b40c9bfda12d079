/*
 * Turns a filter list refresh on a post filter selector into a Runnable that can be made now and
 * run later; it holds only that selector reference.
 */
package com.renvozo.app.meitucamera;

/**
 * When run, calls PostFilterSelectorFragment.refreshFilters on the selector captured at creation.
 */
final class FilterSelectorRefreshTask implements Runnable {
    private final PostFilterSelectorFragment filterSelector;

    private FilterSelectorRefreshTask(PostFilterSelectorFragment filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static Runnable create(PostFilterSelectorFragment selector) {
        return new FilterSelectorRefreshTask(selector);
    }

    @Override
    public void run() {
        PostFilterSelectorFragment.refreshFilters(filterSelector);
    }
}
