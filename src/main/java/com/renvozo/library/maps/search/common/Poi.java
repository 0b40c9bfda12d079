/*
 * Holds one point of interest as read by Gson from JSON keys such as lat, lng and
 * address_components, and carries it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, and the nested
 * AddressComponent follows the same pattern for each entry of the component list.
 */
package com.renvozo.library.maps.search.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Poi implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    /**
     * After unparceling this list is unmodifiable.
     */
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;

    /**
     * -1 stands for no distance; Gson builds instances through the no-argument constructor, so
     * this default remains when the JSON has no distance key.
     */
    @SerializedName("distance")
    private int distance = -1;

    @SerializedName("provider")
    private String provider;

    protected Poi() {}

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Poi poi = (Poi) o;

        // Two POIs are equal when id and provider match; name, coordinates, distance and
        // components are ignored. id must be non-null here and in hashCode, or a
        // NullPointerException is thrown.
        return id.equals(poi.id) && (provider != null ? provider.equals(poi.provider) : poi.provider == null);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal POIs hash alike.
        int result = id.hashCode();
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        return result;
    }

    protected Poi(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Pairs with writeTypedList; a null list written there reads back as null.
        List<AddressComponent> components = in.createTypedArrayList(AddressComponent.CREATOR);
        addressComponents = components != null ? Collections.unmodifiableList(components) : null;
        distance = in.readInt();
        provider = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(addressComponents);
        dest.writeInt(distance);
        dest.writeString(provider);
    }

    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    public static class AddressComponent implements Parcelable {
        @SerializedName("long_name")
        private String longName;

        @SerializedName("short_name")
        private String shortName;

        @SerializedName("types")
        private volatile List<String> types;

        protected AddressComponent(Parcel in) {
            longName = in.readString();
            shortName = in.readString();
            // A null types array reads back as an empty list, not null, and Arrays.asList gives a
            // fixed-size list backed by the array.
            String[] typesArray = in.createStringArray();
            if (typesArray != null) {
                types = Arrays.asList(typesArray);
            } else {
                types = Collections.emptyList();
            }
        }

        @Override
        public String toString() {
            return longName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(longName);
            dest.writeString(shortName);
            if (types != null) {
                // Field order here must match the AddressComponent Parcel constructor.
                dest.writeStringArray(types.toArray(new String[types.size()]));
            } else {
                dest.writeStringArray(null);
            }
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                return new AddressComponent(in);
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }
}
