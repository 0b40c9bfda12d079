/*
 * Carries a music name and a long value as a Parcelable so it can travel in a Parcel; the only
 * constructor is protected and reads both fields from a Parcel, and CREATOR calls it when
 * unparcelling.
 */
package com.renvozo.app.meitucamera.event;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicAppliedEvent implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, string then long, must match the read order in the Parcel constructor,
        // or the fields come back misread.
        dest.writeString(this.musicName);
        dest.writeLong(this.appliedAt);
    }

    private String musicName;
    private long appliedAt;

    protected MusicAppliedEvent(Parcel in) {
        this.musicName = in.readString();
        this.appliedAt = in.readLong();
    }

    public static final Creator<MusicAppliedEvent> CREATOR = new Creator<MusicAppliedEvent>() {
        @Override
        public MusicAppliedEvent createFromParcel(Parcel source) {
            return new MusicAppliedEvent(source);
        }

        @Override
        public MusicAppliedEvent[] newArray(int size) {
            return new MusicAppliedEvent[size];
        }
    };

}
