/*
 * One row of a material ordering list, passed between Android components as a Parcelable.
 * writeToParcel flattens the four fields, and the Parcel constructor, called through CREATOR,
 * reads them back.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 素材排序列表中的一项
 */
public class TouchItem implements Parcelable {
    // 素材编号
    public long id;
    public String name;
    // 用户勾选（未移除）
    public boolean checked;
    // 内置素材
    public boolean isLocal;

    public TouchItem(long id, String name, boolean checked, boolean isLocal) {
        this.id = id;
        this.name = name;
        this.checked = checked;
        this.isLocal = isLocal;
    }

    protected TouchItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // Fields must be read in the same order they are written: id, name, checked, isLocal.
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        checked = in.readByte() != 0;
        isLocal = in.readByte() != 0;
    }

    public static final Creator<TouchItem> CREATOR = new Creator<TouchItem>() {
        @Override
        public TouchItem createFromParcel(Parcel in) {
            return new TouchItem(in);
        }

        @Override
        public TouchItem[] newArray(int size) {
            return new TouchItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }
}
