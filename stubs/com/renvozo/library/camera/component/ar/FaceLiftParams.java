package com.renvozo.library.camera.component.ar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

/**
 * Stand-in for the maker's AR SDK: the face-lift strengths set on the AR component, by the
 * ordinal of their type, kept across a re-creation of the camera.
 */
public class FaceLiftParams implements Parcelable {

    public SparseArray<Float> params = new SparseArray<>();

    public FaceLiftParams() {
    }

    protected FaceLiftParams(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            params.put(in.readInt(), in.readFloat());
        }
    }

    public boolean isEmpty() {
        return params.size() == 0;
    }

    public void put(MakeupRealTimeRenderer.FaceLiftType type, float value) {
        params.put(type.ordinal(), value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(params.size());
        for (int i = 0; i < params.size(); i++) {
            dest.writeInt(params.keyAt(i));
            dest.writeFloat(params.valueAt(i));
        }
    }

    public static final Creator<FaceLiftParams> CREATOR = new Creator<FaceLiftParams>() {
        @Override
        public FaceLiftParams createFromParcel(Parcel in) {
            return new FaceLiftParams(in);
        }

        @Override
        public FaceLiftParams[] newArray(int size) {
            return new FaceLiftParams[size];
        }
    };
}
