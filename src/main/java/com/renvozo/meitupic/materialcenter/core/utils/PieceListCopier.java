/*
 * Deep-copies parcelable pieces by writing each to a Parcel and rebuilding it with a Creator,
 * either given or found by reflection.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 通过 Parcel 复制贴纸素材块
 */
public class PieceListCopier {

    /**
     * 以 creator 重建 source 中的每一项，替换 target 的内容；任一列表为 null 时不做处理
     */
    public static <T extends Parcelable> void copy(List<? extends Parcelable> source, List<T> target, Parcelable.Creator<T> creator) {
        if (source == null || target == null) {
            return;
        }
        // Target is cleared even when source is empty, so an empty source leaves an empty target.
        target.clear();
        for (Parcelable piece : source) {
            target.add(copy(piece, creator));
        }
    }

    /**
     * 以素材块自身类型的 CREATOR 复制
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T copyPiece(T piece) {
        try {
            // Reads the public static CREATOR field; a class without one raises
            // IllegalArgumentException wrapping the reflection error.
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) piece.getClass().getField("CREATOR").get(null);
            return copy(piece, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static <T extends Parcelable> T copy(Parcelable piece, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            piece.writeToParcel(parcel, 0);
            // Rewinding is needed before reading, otherwise the creator would start at the end of
            // the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
