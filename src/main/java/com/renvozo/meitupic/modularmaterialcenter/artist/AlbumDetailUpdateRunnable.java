package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerAlbumEntity;

/**
 * Holds the outer object and the StickerAlbumEntity until run(). Nothing is called at construction, so
 * the call runs on whichever thread executes it.
 */
final class AlbumDetailUpdateRunnable implements Runnable {
    private final ActivityArtistAlbumDetail$1 outer;
    private final StickerAlbumEntity data;

    private AlbumDetailUpdateRunnable(ActivityArtistAlbumDetail$1 outer, StickerAlbumEntity data) {
        this.outer = outer;
        this.data = data;
    }

    public static Runnable create(ActivityArtistAlbumDetail$1 outer, StickerAlbumEntity data) {
        return new AlbumDetailUpdateRunnable(outer, data);
    }

    @Override
    public void run() {
        ActivityArtistAlbumDetail$1.access$1400(outer, data);
    }
}
