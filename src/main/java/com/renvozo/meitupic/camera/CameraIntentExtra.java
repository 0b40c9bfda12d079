/*
 * Holds camera launch options as public fields with defaults and carries them between screens as a
 * Parcelable. The Parcel constructor reads the seven values in exactly the order writeToParcel
 * writes them, with booleans encoded as 1 or 0. Any added or reordered field must therefore change
 * in both places together.
 */
package com.renvozo.meitupic.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动相机时传入的参数，随拍照结果一起交给后期处理
 */
public class CameraIntentExtra extends BaseIntentExtra {

    public boolean fromScheme = false;
    public int cameraType = 0;
    public int cameraMode = 1;
    public int fromTo = 0;
    public boolean facingFront = false;
    public int variant = 0;
    /** 后期处理的编辑模式，1 为保存与分享 */
    public int mode = 1;

    public CameraIntentExtra() {
    }

    protected CameraIntentExtra(Parcel in) {
        // Only 1 reads back as true, matching writeToParcel's 1/0 encoding.
        fromScheme = in.readInt() == 1;
        cameraType = in.readInt();
        cameraMode = in.readInt();
        fromTo = in.readInt();
        facingFront = in.readInt() == 1;
        variant = in.readInt();
        mode = in.readInt();
    }

    /**
     * Same as the no-argument constructor: every field keeps its default.
     */
    public static CameraIntentExtra createDefault() {
        return new CameraIntentExtra();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fromScheme ? 1 : 0);
        dest.writeInt(cameraType);
        dest.writeInt(cameraMode);
        dest.writeInt(fromTo);
        dest.writeInt(facingFront ? 1 : 0);
        dest.writeInt(variant);
        dest.writeInt(mode);
    }

    /**
     * Static CREATOR that Android's Parcelable mechanism uses to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<CameraIntentExtra> CREATOR = new Parcelable.Creator<CameraIntentExtra>() {
        @Override
        public CameraIntentExtra createFromParcel(Parcel source) {
            return new CameraIntentExtra(source);
        }

        @Override
        public CameraIntentExtra[] newArray(int size) {
            return new CameraIntentExtra[size];
        }
    };
}
