/*
 * Lays out a picture frame made of up to four corner and four edge BorderPatch pieces around an
 * inner area, the patch field, inside the root bound mRootPatch. After the superclass attaches
 * patches, attachPatch places corners first and then edges, registering each in borderPatches by
 * its position number; edges read the registered corners to find where they start and end. Each
 * placement also narrows patch inward by the piece's border width or height. clipToRatio later
 * reshapes both bounds and shifts the registered pieces, so it relies on attachPatch having filled
 * borderPatches.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;

/**
 * 由四边和四角的{@link BorderPatch}组成的边框World，边可选择平铺重复或裁切。
 */
public class BorderFrameWorld extends SimpleFrame {
    // ------------------------- begin built-in builder ---------------------------------//

    /**
     * {@link BorderFrameWorld} 的构建器
     */
    public static class BorderFrameWorldBuilder extends SimpleFrame.Factory {
        /**
         * Defaults to true and is copied once by the BorderFrameWorld constructor, so changing it
         * after a build leaves worlds already built unaffected.
         */
        private boolean repeatEdges = true;

        @Override
        public PatchedWorld build() {
            // Each call constructs a new world from the builder's current settings.
            return createBorderFrameWorld();
        }

        @Override
        public SimpleFrame create() {
            // Same as build(), returning the SimpleFrame type that the factory method declares.
            return createBorderFrameWorld();
        }

        /**
         * Returns the builder for chaining; true makes edges tile their bitmap and be lengthened
         * to meet the corners, false clips them instead (see placeBorderPatch).
         */
        public BorderFrameWorldBuilder setRepeatEdges(boolean repeat) {
            repeatEdges = repeat;
            return this;
        }

        /**
         * 返回构建的{@link BorderFrameWorld}实例
         *
         * @return 构建的{@link BorderFrameWorld}实例
         */
        public BorderFrameWorld createBorderFrameWorld() {
            return new BorderFrameWorld(this);
        }
    }

    // ------------------------- end built-in builder ---------------------------------//

    // ------------------------- instance parts ---------------------------------//

    private static final String TAG = BorderFrameWorld.class.getSimpleName();
    /**
     * When true, edges are lengthened with extendOrCutOnEnd and their bitmaps repeat along the
     * edge; when false, edges are clipped to the space before the end corner.
     */
    private boolean repeatEdges = true;
    /**
     * Placed pieces keyed by BorderPosition.getPositionInt(); filled by attachPatch, read by
     * placeBorderPatch and clipToRatio, emptied by resetIfNeeded. A later piece with the same
     * position replaces the earlier entry.
     */
    private SparseArray<BorderPatch> borderPatches = new SparseArray<>(BorderPosition.POSITION_AMOUNT);

    public BorderFrameWorld(BorderFrameWorldBuilder builder) {
        super(builder);
        this.repeatEdges = builder.repeatEdges;
    }

    /**
     * Runs the superclass loading first, then sets tile modes on BorderPatch drawables; null
     * entries and patches without a background drawable are skipped.
     */
    @Override
    public void loadAndChildPatchManagedBitmapAndDrawables(Context context) {
        super.loadAndChildPatchManagedBitmapAndDrawables(context);

        for (VisualPatch visualPatch : mLayeredPatches) {
            if (visualPatch != null) {
                BitmapDrawable bitmapDrawable = visualPatch.getBackgroundBitmapDrawable();
                if (bitmapDrawable == null) {
                    continue;
                }
                if (visualPatch instanceof BorderPatch) {
                    // Left and right edges run vertically, so only the Y axis repeats; top and
                    // bottom edges run horizontally, so only X repeats.
                    switch (((BorderPatch) visualPatch).borderPosition) {
                        case LEFT_EDGE:
                        case RIGHT_EDGE:
                            if (repeatEdges) {
                                bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
                            }
                            break;
                        case TOP_EDGE:
                        case BOTTOM_EDGE:
                            if (repeatEdges) {
                                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                            }
                            break;
                        // Corners are only moved, never lengthened, so their tile modes are left
                        // unchanged.
                        case LEFT_TOP_CORNER:
                        case RIGHT_TOP_CORNER:
                        case RIGHT_BOTTOM_CORNER:
                        case LEFT_BOTTOM_CORNER:
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns false straight away when the superclass attach fails; otherwise places all pieces
     * and returns hasValidBound().
     */
    @Override
    public boolean attachPatch() {
        boolean placed;
        // Assignment inside the condition: placed keeps the superclass result and is only returned
        // when it is false.
        if (placed = super.attachPatch()) {
            // 先放置四角，再根据四角放置四边
            for (VisualPatch visualPatch : mLayeredPatches) {
                // Corners must be handled first because placeBorderPatch for an edge looks up the
                // neighbouring corners in borderPatches; an edge placed before its corners would
                // fall back to 0 and the root bound.
                if ((visualPatch instanceof BorderPatch) && ((BorderPatch) visualPatch).borderPosition.isOnCorner()) {
                    placeBorderPatch((BorderPatch) visualPatch);
                    BorderPatch borderPatch = ((BorderPatch) visualPatch);
                    // Records the position just computed as the suggested one.
                    borderPatch.setSuggestedPosition(borderPatch.position.x, borderPatch.position.y);
                    // Registering corners here makes them visible to the edge loop below.
                    borderPatches.put(borderPatch.borderPosition.getPositionInt(), borderPatch);
                }
            }

            // Edges are registered too, so that clipToRatio can later move or shorten them.
            for (VisualPatch visualPatch : mLayeredPatches) {
                if ((visualPatch instanceof BorderPatch) && ((BorderPatch) visualPatch).borderPosition.isOnEdge()) {
                    placeBorderPatch((BorderPatch) visualPatch);
                    BorderPatch borderPatch = ((BorderPatch) visualPatch);
                    borderPatch.setSuggestedPosition(borderPatch.position.x, borderPatch.position.y);
                    borderPatches.put(borderPatch.borderPosition.getPositionInt(), borderPatch);
                }
            }
            return hasValidBound();
        }
        return placed;
    }

    /**
     * Adds a piece and records its current position as suggested; it is only placed against the
     * corners and root when attachPatch runs.
     */
    public BorderFrameWorld addBorderPatch(BorderPatch borderPatch) {
        super.addPatch(borderPatch);
        borderPatch.setSuggestedPosition(borderPatch.position.x, borderPatch.position.y);
        if (borderPatch.getIntrinsicWidth() <= getWorldWidth() && borderPatch.getIntrinsicHeight() > getWorldHeight()) {

        }
        return this;
    }


    /**
     * Changes the width-over-height ratio of patch and mRootPatch by moving their bottom or right
     * side, then shifts the bottom or right pieces registered in borderPatches and cuts edges that
     * now overrun a moved corner. With borderPatches empty, as before attachPatch or after
     * resetIfNeeded, only the two bounds change.
     */
    @Override
    public void clipToRatio(float ratio) {
        float previousRatio = ((float) patch.getIntrinsicWidth() / (float) patch.getIntrinsicHeight());
        // Exact float comparison: only an identical ratio skips the work.
        if (previousRatio == ratio) {
            return;
        }
        // A target wider than the current shape changes the height: for a 100x100 patch and ratio
        // 2, moveDown is 100/2 - 100 = -50, so the bottom rises by 50, leaving 100x50.
        if (ratio > previousRatio) {
            // 向下扩展，并移动底部的边框Patch
            int moveDown = (int) (patch.getIntrinsicWidth() / ratio) - patch.getIntrinsicHeight();
            patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top, patch
                    .getIntrinsicBound().right, patch.getIntrinsicBound().bottom + moveDown));
            // mRootPatch's bottom moves by the same amount so that the bottom pieces, shifted by
            // moveDown below, stay aligned with it.
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch
                    .getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right, mRootPatch.getIntrinsicBound
                    ().bottom + moveDown));

            {
                BorderPatch borderPatch = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(0, moveDown);
                    borderPatch = borderPatches.get(BorderPosition.LEFT_EDGE.getPositionInt());
                    // The left edge is only ever shortened: when its bottom passes the moved
                    // corner's top, it gets the negative gap, e.g. edge bottom 90 and corner top
                    // 60 gives -30.
                    if (borderPatch != null && borderPatch.getIntrinsicBound().bottom > borderPatches.get
                            (BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt()).getIntrinsicBound().top) {
                        borderPatch.extendOrCutOnEnd(0, borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER
                                .getPositionInt()).getIntrinsicBound().top
                                - borderPatch.getIntrinsicBound().bottom);
                    }
                }
            }

            {
                // The bottom edge shifts with the bottom corners but keeps its length, since its
                // span is horizontal.
                BorderPatch borderPatch = borderPatches.get(BorderPosition.BOTTOM_EDGE.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(0, moveDown);
                }
            }

            {
                // Mirrors the left-side block for the right-bottom corner and right edge.
                BorderPatch borderPatch = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(0, moveDown);
                    borderPatch = borderPatches.get(BorderPosition.RIGHT_EDGE.getPositionInt());
                    if (borderPatch != null && borderPatch.getIntrinsicBound().bottom > borderPatches.get
                            (BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt()).getIntrinsicBound().top) {
                        borderPatch.extendOrCutOnEnd(0, borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER
                                .getPositionInt()).getIntrinsicBound().top - borderPatch.getIntrinsicBound().bottom);
                    }
                }
            }

        } else {
            // 向右扩展，并移动右侧的边框Patch
            int moveRight = (int) (patch.getIntrinsicHeight() * ratio) - patch.getIntrinsicWidth();
            // Otherwise the width changes: for a 100x100 patch and ratio 0.5, moveRight is 100*0.5
            // - 100 = -50, leaving 50x100.
            patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top, patch
                    .getIntrinsicBound().right + moveRight, patch.getIntrinsicBound().bottom));
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch
                    .getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right + moveRight, mRootPatch
                    .getIntrinsicBound().bottom));

            {
                // The right-top corner moves with the right side, and the top edge is cut back
                // when its right end passes the corner's left.
                BorderPatch borderPatch = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(moveRight, 0);
                    borderPatch = borderPatches.get(BorderPosition.TOP_EDGE.getPositionInt());
                    if (borderPatch != null && borderPatch.getIntrinsicBound().right > borderPatches.get
                            (BorderPosition.RIGHT_TOP_CORNER.getPositionInt()).getIntrinsicBound().left) {
                        borderPatch.extendOrCutOnEnd(borderPatches.get(BorderPosition.RIGHT_TOP_CORNER
                                .getPositionInt()).getIntrinsicBound().left - borderPatch.getIntrinsicBound().right, 0);
                    }
                }
            }

            {
                // The right edge shifts sideways without changing length.
                BorderPatch borderPatch = borderPatches.get(BorderPosition.RIGHT_EDGE.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(moveRight, 0);
                }
            }

            {
                // The right-bottom corner moves, and the bottom edge is cut back against its new
                // left side in the same way as the top edge.
                BorderPatch borderPatch = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                if (borderPatch != null) {
                    borderPatch.move(moveRight, 0);
                    borderPatch = borderPatches.get(BorderPosition.BOTTOM_EDGE.getPositionInt());
                    if (borderPatch != null && borderPatch.getIntrinsicBound().right > borderPatches.get
                            (BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt()).getIntrinsicBound().left) {
                        borderPatch.extendOrCutOnEnd(borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER
                                .getPositionInt()).getIntrinsicBound().left - borderPatch.getIntrinsicBound().right, 0);
                    }
                }
            }
        }
    }

    /**
     * 按位置放置边框Patch，并据此收缩内部区域
     */
    private void placeBorderPatch(BorderPatch borderPatch) {
        // Null pieces and pieces without a position are ignored, leaving patch unchanged.
        if (borderPatch == null) {
            return;
        }
        if (borderPatch.borderPosition == BorderPosition.NOT_SPECIFIED) {
            return;
        }
        BorderPatch startCorner;
        // Each case moves the piece to its side or corner of mRootPatch, then narrows patch to the
        // piece's inner side offset by borderWidth or borderHeight; the min/max tests mean patch
        // never grows back outward.
        switch (borderPatch.borderPosition) {
            case TOP_EDGE:
                startCorner = borderPatches.get(BorderPosition.LEFT_TOP_CORNER.getPositionInt());
                BorderPatch endCorner = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
                // The top edge starts at the left-top corner's right side, or at x 0 when that
                // corner is not registered.
                borderPatch.moveToPosition((startCorner == null ? 0 : startCorner.getIntrinsicBound().right), 0);
                // With repeat, the edge is lengthened or cut so its right meets the right-top
                // corner's left, or mRootPatch's right without that corner; edge right 150 and
                // corner left 400 gives +250.
                if (repeatEdges) {
                    borderPatch.extendOrCutOnEnd(endCorner == null ? mRootPatch.getIntrinsicBound().right - borderPatch
                            .getIntrinsicBound().right : endCorner.getIntrinsicBound().left - borderPatch
                            .getIntrinsicBound().right, 0);
                } else {
                    // Without repeat, the edge is clipped to a rect ending at the corner's left,
                    // or to all of mRootPatch.
                    borderPatch.clipIntrinsicBound(endCorner == null ? mRootPatch.getIntrinsicBound() : new Rect(mRootPatch
                            .getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, endCorner.getIntrinsicBound()
                            .left, mRootPatch.getIntrinsicBound().bottom));
                }
                // patch top becomes the larger of itself and edge bottom minus borderHeight: an
                // edge spanning 0..40 with borderHeight 30 pushes the top down to 10 unless it is
                // already lower.
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top >
                        borderPatch.getIntrinsicBound().bottom - borderPatch
                        .getBorderHeight() ? patch.getIntrinsicBound().top : borderPatch.getIntrinsicBound().bottom -
                        borderPatch.getBorderHeight(), patch.getIntrinsicBound().right, patch.getIntrinsicBound()
                        .bottom));
                break;
            case BOTTOM_EDGE:
                startCorner = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
                endCorner = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                // The bottom edge sits flush with mRootPatch's bottom, using its intrinsic height.
                borderPatch.moveToPosition((startCorner == null ? 0 : startCorner.getIntrinsicBound().right), mRootPatch
                        .getIntrinsicBound().bottom - borderPatch.getIntrinsicHeight());
                if (repeatEdges) {
                    borderPatch.extendOrCutOnEnd(endCorner == null ? mRootPatch.getIntrinsicBound().right - borderPatch
                            .getIntrinsicBound().right : endCorner.getIntrinsicBound().left - borderPatch
                            .getIntrinsicBound().right, 0);
                } else {
                    borderPatch.clipIntrinsicBound(endCorner == null ? mRootPatch.getIntrinsicBound() : new Rect(mRootPatch
                            .getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, endCorner.getIntrinsicBound()
                            .left, mRootPatch.getIntrinsicBound().bottom));
                }
                // patch bottom becomes the smaller of itself and edge top plus borderHeight.
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top,
                        patch.getIntrinsicBound().right, patch.getIntrinsicBound().bottom < borderPatch
                        .getIntrinsicBound().top + borderPatch.getBorderHeight() ? patch.getIntrinsicBound().bottom :
                        borderPatch.getIntrinsicBound().top + borderPatch.getBorderHeight()));
                break;
            case LEFT_EDGE:
                startCorner = borderPatches.get(BorderPosition.LEFT_TOP_CORNER.getPositionInt());
                endCorner = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
                // The left edge starts below the left-top corner, or at y 0 without it.
                borderPatch.moveToPosition(0, (startCorner == null ? 0 : startCorner.getIntrinsicBound().bottom));
                if (repeatEdges) {
                    borderPatch.extendOrCutOnEnd(0, endCorner == null ? mRootPatch.getIntrinsicBound().bottom -
                            borderPatch.getIntrinsicBound().bottom : endCorner.getIntrinsicBound().top - borderPatch
                            .getIntrinsicBound().bottom);
                } else {
                    borderPatch.clipIntrinsicBound(endCorner == null ? mRootPatch.getIntrinsicBound() : new Rect(mRootPatch
                            .getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch
                            .getIntrinsicBound().right, endCorner.getIntrinsicBound().top));
                }
                // patch left becomes the larger of itself and edge right minus borderWidth.
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left < borderPatch.getIntrinsicBound()
                        .right - borderPatch.getBorderWidth() ? borderPatch.getIntrinsicBound().right - borderPatch
                        .getBorderWidth() : patch.getIntrinsicBound().left, patch.getIntrinsicBound().top, patch
                        .getIntrinsicBound().right, patch.getIntrinsicBound().bottom));
                break;
            case RIGHT_EDGE:
                startCorner = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
                endCorner = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                // The right edge sits flush with mRootPatch's right, using its intrinsic width.
                borderPatch.moveToPosition(mRootPatch.getIntrinsicBound().right - borderPatch
                        .getIntrinsicWidth(), (startCorner == null ? 0 : startCorner.getIntrinsicBound().bottom));
                if (repeatEdges) {
                    borderPatch.extendOrCutOnEnd(0, endCorner == null ? mRootPatch.getIntrinsicBound().bottom -
                            borderPatch.getIntrinsicBound().bottom : endCorner.getIntrinsicBound().top - borderPatch
                            .getIntrinsicBound().bottom);
                } else {
                    borderPatch.clipIntrinsicBound(endCorner == null ? mRootPatch.getIntrinsicBound() : new Rect(mRootPatch
                            .getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch
                            .getIntrinsicBound().right, endCorner.getIntrinsicBound().top));
                }
                // patch right becomes the smaller of itself and edge left plus borderWidth.
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top,
                        patch.getIntrinsicBound().right > borderPatch.getIntrinsicBound().left + borderPatch
                                .getBorderWidth() ? borderPatch
                                .getIntrinsicBound().left + borderPatch.getBorderWidth() :  patch.getIntrinsicBound().right, patch
                                .getIntrinsicBound().bottom));
                break;
            case LEFT_TOP_CORNER:
                // Corners are only positioned, never resized; this one narrows both the left and
                // top of patch.
                borderPatch.moveToPosition(0, 0);
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left < borderPatch.getIntrinsicBound()
                        .right - borderPatch.getBorderWidth() ? borderPatch.getIntrinsicBound().right - borderPatch
                        .getBorderWidth() :  patch.getIntrinsicBound().left, patch.getIntrinsicBound().top >
                        borderPatch.getIntrinsicBound().bottom - borderPatch.getBorderHeight() ?
                                patch.getIntrinsicBound().top : borderPatch.getIntrinsicBound().bottom -
                        borderPatch.getBorderHeight(), patch
                        .getIntrinsicBound().right, patch.getIntrinsicBound().bottom));
                break;
            case RIGHT_TOP_CORNER:
                // Pinned to the right of mRootPatch; narrows the top and right of patch.
                borderPatch.moveToPosition(mRootPatch.getIntrinsicBound().right - borderPatch
                        .getIntrinsicWidth(), 0);
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch
                        .getIntrinsicBound().top > borderPatch.getIntrinsicBound().bottom -
                        borderPatch.getBorderHeight() ? patch.getIntrinsicBound().top : borderPatch
                        .getIntrinsicBound().bottom - borderPatch.getBorderHeight(), patch.getIntrinsicBound()
                        .right > borderPatch.getIntrinsicBound().left + borderPatch.getBorderWidth() ? borderPatch
                        .getIntrinsicBound().left + borderPatch.getBorderWidth() : patch.getIntrinsicBound().right, patch
                        .getIntrinsicBound().bottom));
                break;
            case RIGHT_BOTTOM_CORNER:
                // Pinned to the bottom-right; narrows the right and bottom of patch.
                borderPatch.moveToPosition(mRootPatch.getIntrinsicBound().right - borderPatch
                        .getIntrinsicWidth(), mRootPatch.getIntrinsicBound().bottom - borderPatch
                        .getIntrinsicHeight());
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left, patch.getIntrinsicBound().top, patch
                        .getIntrinsicBound().right > borderPatch.getIntrinsicBound().left +
                        borderPatch.getBorderWidth() ? borderPatch.getIntrinsicBound().left + borderPatch
                        .getBorderWidth() :  patch.getIntrinsicBound().right, patch.getIntrinsicBound()
                        .bottom > borderPatch.getIntrinsicBound().top + borderPatch.getBorderHeight() ? borderPatch
                        .getIntrinsicBound().top + borderPatch.getBorderHeight() : patch.getIntrinsicBound().bottom));
                break;
            case LEFT_BOTTOM_CORNER:
                // Pinned to the bottom-left; narrows the left and bottom of patch.
                borderPatch.moveToPosition(0, mRootPatch.getIntrinsicBound().bottom - borderPatch
                        .getIntrinsicHeight());
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left < borderPatch.getIntrinsicBound()
                        .right - borderPatch.getBorderWidth() ? borderPatch.getIntrinsicBound().right - borderPatch
                        .getBorderWidth() : patch.getIntrinsicBound().left,  patch
                        .getIntrinsicBound().top, patch
                        .getIntrinsicBound().right, patch.getIntrinsicBound()
                        .bottom > borderPatch.getIntrinsicBound().top + borderPatch.getBorderHeight() ? borderPatch
                        .getIntrinsicBound().top + borderPatch.getBorderHeight() : patch.getIntrinsicBound().bottom));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the registered pieces after the superclass reset so a later attachPatch or
     * clipToRatio does not use corners and edges from the previous layout.
     */
    @Override
    public void resetIfNeeded() {
        super.resetIfNeeded();
        borderPatches.clear();
    }
}
