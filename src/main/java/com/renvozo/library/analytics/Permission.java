/*
 * Enumerates the permissions the SDK can be granted. Each carries an index exposed by getIndex,
 * while parceling writes and reads the ordinal, which equals the index for each of the four
 * constants.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public enum Permission implements Parcelable {
    NETWORK(0),
    LOCATION(1),
    WIFI(2),
    APP_LIST(3);

    private int mIndex;

    Permission(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
            return Permission.values()[in.readInt()];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
