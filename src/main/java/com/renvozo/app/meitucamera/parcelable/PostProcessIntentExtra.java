/*
 * Carries the settings handed to camera post-processing as an Android Parcelable. writeToParcel
 * writes the fields in one fixed order, and the Parcel constructor reads them back in that same
 * order. Booleans travel as the ints 1 or 0. The wire order is not the declaration order:
 * hasWatermark and path come before mirrored. CREATOR is the hook Android uses to rebuild an
 * instance from a Parcel.
 */
package com.renvozo.app.meitucamera.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.meitupic.camera.BaseIntentExtra;
import com.renvozo.meitupic.camera.CameraIntentExtra;

public class PostProcessIntentExtra extends BaseIntentExtra implements Parcelable {
    public int type = 0;

    public int sourceType = 2;
    public float ratio = 1.0f;
    public int rotation = 90;

    public boolean fromAlbum = false;
    public CameraIntentExtra cameraExtra = CameraIntentExtra.createDefault();
    public boolean saveEnabled = false;
    public boolean flipped = false;

    public boolean mirrored = false;
    public int sequence = 0;

    public boolean hasWatermark = false;

    public String path;

    public boolean albumTakePhoto = false;
    public boolean forcedBeauty = false;
    public boolean fromExternal = false;
    public boolean fromPreviewFrame = false;
    public boolean quickEdit = false;
    public boolean quickEditReturn = false;
    public boolean quickEditSave = false;
    public int editType = 0;
    public int source = 0;

    public PostProcessIntentExtra() {
    }

    /**
     * Reads must mirror writeToParcel step for step. Adding, removing or reordering a field on
     * only one side shifts every later value, so a boolean slot could be read as rotation. A
     * boolean is true only when the stored int is exactly 1.
     */
    protected PostProcessIntentExtra(Parcel in) {
        this.type = in.readInt();
        this.sourceType = in.readInt();
        this.ratio = in.readFloat();
        this.rotation = in.readInt();
        this.fromAlbum = (in.readInt() == 1);
        // The CameraIntentExtra class loader lets readParcelable find that class. If null was
        // written, cameraExtra becomes null here instead of the createDefault value.
        this.cameraExtra = in.readParcelable(CameraIntentExtra.class.getClassLoader());
        this.saveEnabled = (in.readInt() == 1);
        this.flipped = (in.readInt() == 1);
        // hasWatermark and path are read before mirrored, matching the write order rather than the
        // field declarations.
        this.hasWatermark = (in.readInt() == 1);
        this.path = in.readString();
        this.mirrored = (in.readInt() == 1);
        this.sequence = in.readInt();
        this.albumTakePhoto = (in.readInt() == 1);
        this.forcedBeauty = (in.readInt() == 1);
        this.fromExternal = (in.readInt() == 1);
        this.fromPreviewFrame = (in.readInt() == 1);
        this.quickEdit = (in.readInt() == 1);
        this.quickEditReturn = (in.readInt() == 1);
        this.quickEditSave = (in.readInt() == 1);
        this.editType = in.readInt();
        this.source = in.readInt();
    }

    /**
     * Same as the no-argument constructor. Every field keeps its declared default, for example
     * sourceType 2, ratio 1.0 and rotation 90.
     */
    public static PostProcessIntentExtra create() {
        return new PostProcessIntentExtra();
    }

    public static final Parcelable.Creator<PostProcessIntentExtra> CREATOR =
            new Parcelable.Creator<PostProcessIntentExtra>() {
                @Override
                public PostProcessIntentExtra createFromParcel(
                        Parcel source) {
                    return new PostProcessIntentExtra(source);
                }

                @Override
                public PostProcessIntentExtra[] newArray(int size) {
                    return new PostProcessIntentExtra[size];
                }
            };

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.sourceType);
        dest.writeFloat(this.ratio);
        dest.writeInt(this.rotation);
        dest.writeInt(this.fromAlbum ? 1 : 0);
        // The nested extra is written with flags 0 rather than the flags passed in.
        dest.writeParcelable(this.cameraExtra, 0);
        dest.writeInt(this.saveEnabled ? 1 : 0);
        dest.writeInt(this.flipped ? 1 : 0);
        dest.writeInt(this.hasWatermark ? 1 : 0);
        // writeString accepts a null path, and readString returns it as null.
        dest.writeString(this.path);
        dest.writeInt(this.mirrored ? 1 : 0);
        dest.writeInt(this.sequence);
        dest.writeInt(this.albumTakePhoto ? 1 : 0);
        dest.writeInt(this.forcedBeauty ? 1 : 0);
        dest.writeInt(this.fromExternal ? 1 : 0);
        dest.writeInt(this.fromPreviewFrame ? 1 : 0);
        dest.writeInt(this.quickEdit ? 1 : 0);
        dest.writeInt(this.quickEditReturn ? 1 : 0);
        dest.writeInt(this.quickEditSave ? 1 : 0);
        dest.writeInt(this.editType);
        dest.writeInt(this.source);
    }
}
