/*
 * The immediate, unanimated counterpart of the fragment's updateAdjustVisibility, posted after
 * data loads. It shows the seek bar container only for a non-null selected sticker that is
 * adjustable and whose id is not 200190000L, and hides it otherwise.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class UpdateAdjustVisibilityRunnable implements Runnable {
    private final AROperateSelectorFragment fragment;

    private UpdateAdjustVisibilityRunnable(final AROperateSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final AROperateSelectorFragment fragment) {
        return new UpdateAdjustVisibilityRunnable(fragment);
    }

    @Override
    public void run() {
        final CameraSticker camSticker = (CameraSticker) fragment.getMaterialPresenter().getSelectedMaterial();
        final boolean isAdjustable = camSticker != null
                && camSticker.getMaterialId() != 200190000L
                && camSticker.isFaceLiftParamAdjustable();

        if (fragment.adjustLayout != null) {
            // INVISIBLE rather than GONE keeps the container's space, matching hideAdjustLayout;
            // nothing happens before the fragment's view exists.
            fragment.adjustLayout.setVisibility(isAdjustable ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
