/*
 * Immutable search request around a point, made of coordinates, radius, keyword, region and a
 * strict flag. It is passed between Android components as a Parcelable and can serve as a hash key
 * through equals and hashCode.
 */
package com.renvozo.library.maps.search.poi;

import android.os.Parcel;
import android.os.Parcelable;

public final class PoiQuery implements Parcelable, Cloneable {
    private final double latitude;
    private final double longitude;
    private final int radius;
    private final String keyword;
    private final String region;
    private final boolean strict;

    private PoiQuery(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        keyword = in.readString();
        region = in.readString();
        // strict travels as the character byte '1' or '0', matching writeToParcel; any other byte
        // reads as false.
        strict = in.readByte() == '1';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeString(keyword);
        dest.writeString(region);
        dest.writeByte((byte) (strict ? '1' : '0'));
    }

    public static final Creator<PoiQuery> CREATOR = new Creator<PoiQuery>() {
        @Override
        public PoiQuery createFromParcel(Parcel in) {
            return new PoiQuery(in);
        }

        @Override
        public PoiQuery[] newArray(int size) {
            return new PoiQuery[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PoiQuery poiQuery = (PoiQuery) o;

        // Coordinates use Double.compare, so NaN equals NaN and 0.0 differs from -0.0. strict is
        // not compared, so queries differing only in it are equal.
        return Double.compare(poiQuery.latitude, latitude) == 0 && Double.compare(poiQuery.longitude, longitude) == 0 && radius == poiQuery.radius && (keyword != null ? keyword.equals(poiQuery.keyword) : poiQuery.keyword == null) && (region != null ? region.equals(poiQuery.region) : poiQuery.region == null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Each double's 64 bits are folded into an int by XORing the high half into the low half.
        // The fields are then combined with multiplier 31, using the same fields as equals.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + radius;
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        return result;
    }
}
