/*
 * A frame piece that adds a position and a border width and height to VisualPatch, created through
 * BorderPatchBuilder or restored from a Parcel. BorderFrameWorld reads the position to decide
 * where the piece goes, and the width and height to decide how far it insets the inner area.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;

/**
 * Border的边框Patch
 */
public class BorderPatch extends VisualPatch {
    // ------------------------- begin built-in builder ---------------------------------//

    /**
     * 边框Patch的构建器
     */
    public static class BorderPatchBuilder extends VisualPatchBuilder {
        /**
         * Package-private so the BorderPatch constructor can copy them; both stay 0 unless set.
         */
        int borderWidth;
        int borderHeight;
        /**
         * Left as NOT_SPECIFIED, the built piece is skipped when the world places pieces.
         */
        BorderPosition borderPosition = BorderPosition.NOT_SPECIFIED;

        @Override
        public VisualPatch build() {
            // Delegates to buildBorderPatch, which returns the concrete BorderPatch type.
            return buildBorderPatch();
        }

        public BorderPatchBuilder() {
            super();
        }

        public BorderPatchBuilder(int i, int j) {
            super(i, j);
        }

        public BorderPatchBuilder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public BorderPatchBuilder setBorderHeight(int borderHeight) {
            this.borderHeight = borderHeight;
            return this;
        }

        public BorderPatchBuilder setBorderPosition(BorderPosition borderPosition) {
            this.borderPosition = borderPosition;
            return this;
        }

        /**
         * Each call creates a new piece from the builder's current values.
         */
        public BorderPatch buildBorderPatch() {
            return new BorderPatch(this);
        }
    }

    // ------------------------- end built-in builder ---------------------------------//

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderHeight() {
        return borderHeight;
    }

    /**
     * Public and mutable; BorderFrameWorld switches on it directly.
     */
    public BorderPosition borderPosition = BorderPosition.NOT_SPECIFIED;
    private int borderWidth;
    private int borderHeight;

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass data; an
     * unknown position number becomes NOT_SPECIFIED.
     */
    protected BorderPatch(Parcel in) {
        super(in);
        borderWidth = in.readInt();
        borderHeight = in.readInt();
        borderPosition = BorderPosition.enumOf(in.readInt());
    }

    public static final Parcelable.Creator<BorderPatch> CREATOR = new Parcelable.Creator<BorderPatch>() {
        @Override
        public BorderPatch createFromParcel(Parcel in) {
            return new BorderPatch(in);
        }

        @Override
        public BorderPatch[] newArray(int size) {
            return new BorderPatch[size];
        }
    };

    public BorderPatch(BorderPatchBuilder builder) {
        super(builder);
        borderWidth = builder.borderWidth;
        borderHeight = builder.borderHeight;
        borderPosition = builder.borderPosition;
    }

    @Override
    public String toString() {
        return super.toString() + ", border: " + borderPosition.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(borderWidth);
        dest.writeInt(borderHeight);
        // The position is stored as its number and read back with BorderPosition.enumOf(int).
        dest.writeInt(borderPosition.getPositionInt());
    }
}
