/*
 * Holds one category entry for a sortable list (its ID, display name, selected and visible flags,
 * and TouchItem children) and carries it between Android components as a Parcelable.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SortCategory implements Parcelable {
    public long categoryId;
    public String categoryName;
    public boolean selected;
    public boolean visible;
    public final ArrayList<TouchItem> touchItems = new ArrayList<>();

    public SortCategory(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: long, string, two bytes, then the
     * typed list. Changing one side without the other misreads every later field.
     */
    protected SortCategory(Parcel in) {
        categoryId = in.readLong();
        categoryName = in.readString();
        // Each boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        selected = in.readByte() != 0;
        visible = in.readByte() != 0;
        // touchItems is final, so unparceled items are added into the existing empty list instead
        // of replacing it.
        touchItems.addAll(in.createTypedArrayList(TouchItem.CREATOR));
    }

    public static final Creator<SortCategory> CREATOR = new Creator<SortCategory>() {
        @Override
        public SortCategory[] newArray(int size) {
            return new SortCategory[size];
        }

        @Override
        public SortCategory createFromParcel(Parcel in) {
            return new SortCategory(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeTypedList(touchItems);
    }
}
