package com.renvozo.app.meitucamera;

/**
 * When run, calls FilterSelectorFragment2.refreshFilters on the selector captured at creation.
 */
final class FilterSelectorRefreshTask implements Runnable {
    private final FilterSelectorFragment2 filterSelector;

    private FilterSelectorRefreshTask(FilterSelectorFragment2 filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static Runnable create(FilterSelectorFragment2 selector) {
        return new FilterSelectorRefreshTask(selector);
    }

    @Override
    public void run() {
        FilterSelectorFragment2.refreshFilters(filterSelector);
    }
}
