/*
 * Posted from onCategoryNewCount to have the hosting activity show the AR operate new-item badge,
 * and skipped while the fragment has no activity.
 */
package com.renvozo.app.meitucamera;

final class ShowSelectorRunnable implements Runnable {
    private final AROperateSelectorFragment fragment;

    private ShowSelectorRunnable(final AROperateSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final AROperateSelectorFragment fragment) {
        return new ShowSelectorRunnable(fragment);
    }

    @Override
    public void run() {
        if (fragment.activity != null) {
            fragment.activity.showArOperateNewBadge();
        }
    }
}
