/*
 * An image patch holding a user photo and that photo's index; PatchedWorld removes photo patches
 * by this index and the mask drawable skips them.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * 海报或拼图中放置用户照片的 Patch，photoIndex 为对应照片的序号
 */
public class PosterPhotoPatch extends ImagePatch {
    private int photoIndex;

    public PosterPhotoPatch(ImagePatchBuilder builder, int photoIndex) {
        super(builder);
        this.photoIndex = photoIndex;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    /**
     * 照片属于调用方（拼图的图片仓库会把同一张交给多个世界），作为委托图片，本 patch 不回收
     */
    public void setPhoto(Bitmap photo) {
        setImage(photo);
        setDelegatedImage(photo);
    }

    /**
     * 与另一照片 Patch 交换照片（连同其委托引用，不回收）、照片序号与滤镜
     */
    public void swapExchangeable(PosterPhotoPatch other) {
        // Bounds, patch index and anchor address are not swapped, so each slot keeps its place and
        // only the photo content and its filter move.
        Bitmap image = getImage();
        setImageInner(other.getImage());
        other.setImageInner(image);
        WeakReference<Bitmap> delegated = getDelegatedImageRef();
        setDelegatedImageRef(other.getDelegatedImageRef());
        other.setDelegatedImageRef(delegated);

        // Swapping the photo index keeps it matched to the photo each patch now shows.
        int index = photoIndex;
        photoIndex = other.photoIndex;
        other.photoIndex = index;

        long filterMaterialId = getFilterMaterialId();
        setFilterMaterialId(other.getFilterMaterialId());
        other.setFilterMaterialId(filterMaterialId);

        float filterAlpha = getFilterAlpha();
        setFilterAlpha(other.getFilterAlpha());
        other.setFilterAlpha(filterAlpha);
    }
}
