/*
 * Holds the start, processing, stash and save flags of a procedure plus the path it last saved to,
 * and moves them through a Parcel. writeToParcel puts the seven booleans as one array in a fixed
 * order, followed by the path, and the Parcel constructor reads them back in that same order.
 */
package com.renvozo.image_process;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The processing and saving state of an ImageProcessProcedure, kept across a saved instance
 * state.
 */
public class ImageStateFlags implements Parcelable {

    public boolean started;
    public boolean processed;
    public boolean previewProcessed;
    public boolean stashed;
    public boolean changedSinceSave;
    public boolean needsSave;
    public boolean saveNotNeeded;
    public String lastSavePath;

    public ImageStateFlags() {
    }

    protected ImageStateFlags(Parcel in) {
        // The length must equal the seven booleans written, since readBooleanArray fails on a
        // length mismatch. A new flag needs a slot here and in writeToParcel, at the same index.
        boolean[] values = new boolean[7];
        in.readBooleanArray(values);
        started = values[0];
        processed = values[1];
        previewProcessed = values[2];
        stashed = values[3];
        changedSinceSave = values[4];
        needsSave = values[5];
        saveNotNeeded = values[6];
        lastSavePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{started, processed, previewProcessed, stashed, changedSinceSave, needsSave, saveNotNeeded});
        dest.writeString(lastSavePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageStateFlags> CREATOR = new Creator<ImageStateFlags>() {
        @Override
        public ImageStateFlags createFromParcel(Parcel in) {
            return new ImageStateFlags(in);
        }

        @Override
        public ImageStateFlags[] newArray(int size) {
            return new ImageStateFlags[size];
        }
    };
}
