/*
 * A deferred call, posted by the fragment's updateShowList, that hands an AR sticker subcategory
 * to the fragment's controller. It does nothing when no controller is set.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;

final class ApplyStickerRunnable implements Runnable {
    private final AROperateSelectorFragment fragment;
    private final SubCategoryCameraARSticker sticker;

    private ApplyStickerRunnable(final AROperateSelectorFragment fragment,
                                 final SubCategoryCameraARSticker sticker) {
        this.fragment = fragment;
        this.sticker = sticker;
    }

    public static Runnable create(final AROperateSelectorFragment fragment,
                                  final SubCategoryCameraARSticker sticker) {
        return new ApplyStickerRunnable(fragment, sticker);
    }

    @Override
    public void run() {
        // The controller is read when run, not when created, so a controller set after posting is
        // still used.
        if (fragment.controller != null) {
            fragment.controller.showArSticker(sticker);
        }
    }
}
