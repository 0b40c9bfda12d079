/*
 * Singleton comparator that casts both arguments to CameraSticker and leaves the ordering to
 * SubCategoryCameraARSticker._lambda$reprocessMaterialData$0.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import java.util.Comparator;

final class CameraStickerComparator implements Comparator {

    private static final CameraStickerComparator INSTANCE = new CameraStickerComparator();

    public static Comparator getInstance() {
        return INSTANCE;
    }

    private CameraStickerComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        // A non-CameraSticker argument throws ClassCastException before the delegate runs.
        return SubCategoryCameraARSticker._lambda$reprocessMaterialData$0((CameraSticker) o1, (CameraSticker) o2);
    }

}
