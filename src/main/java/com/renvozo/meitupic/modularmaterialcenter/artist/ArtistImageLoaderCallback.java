/*
 * Lets the banner controller hand image loading back to ArtistFragment by forwarding each
 * onImageLoaded call to the fragment's loadImage with fixed flags.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

final class ArtistImageLoaderCallback implements AbsUIController.ImageLoadCallback {
    private final ArtistFragment owner;

    private ArtistImageLoaderCallback(ArtistFragment owner) {
        this.owner = owner;
    }

    public static AbsUIController.ImageLoadCallback create(ArtistFragment owner) {
        return new ArtistImageLoaderCallback(owner);
    }

    @Override
    public void onImageLoaded(String imagePath, ImageView imageView) {
        // The same flags go with every image, and the list type here is MATERIALS_1C, not the
        // fragment's own MATERIALS_4C.
        owner.loadImage(imagePath, imageView, false, true, false, -1, RecycleViewCacheFragment.ListType.MATERIALS_1C);
    }
}
