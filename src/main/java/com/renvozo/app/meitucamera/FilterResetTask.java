package com.renvozo.app.meitucamera;

/**
 * When run, calls FilterSelectorFragment2.resetSelection on the selector captured at creation.
 */
final class FilterResetTask implements Runnable {
    private final FilterSelectorFragment2 filterSelector;

    private FilterResetTask(FilterSelectorFragment2 filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static Runnable create(FilterSelectorFragment2 selector) {
        return new FilterResetTask(selector);
    }

    @Override
    public void run() {
        FilterSelectorFragment2.resetSelection(filterSelector);
    }
}
