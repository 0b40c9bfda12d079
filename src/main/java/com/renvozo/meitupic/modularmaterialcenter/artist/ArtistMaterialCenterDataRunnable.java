/*
 * Keeps an ActivityArtistMaterialCenter$1 object and a BannerModuleEntity until run(), then hands
 * both to access$1400. The factory only stores them, so the call runs on whichever thread executes
 * the Runnable, not the one that created it.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.meitupic.materialcenter.core.baseentities.module.BannerModuleEntity;

final class ArtistMaterialCenterDataRunnable implements Runnable {
    private final ActivityArtistMaterialCenter$1 outer;
    private final BannerModuleEntity data;

    private ArtistMaterialCenterDataRunnable(ActivityArtistMaterialCenter$1 outer, BannerModuleEntity data) {
        this.outer = outer;
        this.data = data;
    }

    public static Runnable create(ActivityArtistMaterialCenter$1 outer, BannerModuleEntity data) {
        return new ArtistMaterialCenterDataRunnable(outer, data);
    }

    @Override
    public void run() {
        ActivityArtistMaterialCenter$1.access$1400(outer, data);
    }
}
