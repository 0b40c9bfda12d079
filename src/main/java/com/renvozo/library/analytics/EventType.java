/*
 * Enumerates the event categories. toString yields the numeric string value, while parceling
 * writes the ordinal and reads it back by indexing values(). Reordering the constants therefore
 * changes how parcelled or broadcast types are decoded.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public enum EventType implements Parcelable {
    ACTION("1"),
    DEBUG("2"),
    AUTO("3"),
    IMAGE("4");

    private String value;

    EventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {
        @Override
        public EventType createFromParcel(Parcel in) {
            // An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return EventType.values()[in.readInt()];
        }

        @Override
        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };
}
