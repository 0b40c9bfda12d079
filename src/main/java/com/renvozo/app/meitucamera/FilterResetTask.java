/*
 * Turns a selection reset on a post filter selector into a Runnable, so the reset can be handed
 * off and done later; it holds only the selector reference.
 */
package com.renvozo.app.meitucamera;

/**
 * When run, calls PostFilterSelectorFragment.resetSelection on the selector captured at creation.
 */
final class FilterResetTask implements Runnable {
    private final PostFilterSelectorFragment filterSelector;

    private FilterResetTask(PostFilterSelectorFragment filterSelector) {
        this.filterSelector = filterSelector;
    }

    public static Runnable create(PostFilterSelectorFragment selector) {
        return new FilterResetTask(selector);
    }

    @Override
    public void run() {
        PostFilterSelectorFragment.resetSelection(filterSelector);
    }
}
