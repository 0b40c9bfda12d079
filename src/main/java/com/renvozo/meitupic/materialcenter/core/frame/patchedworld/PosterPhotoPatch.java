package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;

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

    public void setPhoto(Bitmap photo) {
        setImage(photo);
    }

    /**
     * 与另一照片 Patch 交换照片、照片序号与滤镜
     */
    public void swapExchangeable(PosterPhotoPatch other) {
        Bitmap image = getImage();
        setImage(other.getImage());
        other.setImage(image);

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
