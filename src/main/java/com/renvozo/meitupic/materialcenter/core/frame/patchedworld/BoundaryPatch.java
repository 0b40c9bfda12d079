/*
 * A VisualPatch that also carries a boundary mode and three lists of integer indices: general,
 * left and right. It is made through BoundaryPatchBuilder, whose setters chain, with build or
 * create producing the patch. The constructor copies the builder's arrays into lists the patch
 * owns, so editing those arrays later does not reach the patch. The getters return those same
 * mutable lists.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import java.util.ArrayList;
import java.util.List;

public class BoundaryPatch extends VisualPatch {
    private final static String TAG = BoundaryPatch.class.getSimpleName();

    /**
     * The constructor always overwrites this with builder.mode, which is 0 unless setMode was
     * called; only 1 counts as enabled, so a patch built without setMode reports boundaries
     * disabled.
     */
    private int boundaryType = 1;
    private List<Integer> boundaryIndices = new ArrayList<>();
    private List<Integer> leftBoundaryIndices = new ArrayList<>();
    private List<Integer> rightBoundaryIndices = new ArrayList<>();

    public BoundaryPatch(BoundaryPatchBuilder builder) {
        super(builder);

        this.boundaryType = builder.mode;

        // A missing array leaves the list empty.
        if (builder.boundaryIndices != null) {
            for (int i : builder.boundaryIndices) {
                this.boundaryIndices.add(i);
            }
        }

        // Left and right are filled only as a pair. If either array is missing, both lists get a
        // single -1 entry instead. For example, setting only left indices {2, 3} gives left [-1]
        // and right [-1], so neither list is ever empty.
        if (builder.leftBoundaryIndices != null && builder.rightBoundaryIndices != null) {
            for (int i : builder.leftBoundaryIndices) {
                this.leftBoundaryIndices.add(i);
            }

            for (int i : builder.rightBoundaryIndices) {
                this.rightBoundaryIndices.add(i);
            }
        } else {
            this.leftBoundaryIndices.add(-1);
            this.rightBoundaryIndices.add(-1);
        }

    }

    public boolean isBoundaryEnabled() {
        return boundaryType == 1;
    }

    public List<Integer> getBoundaryIndices() {
        return boundaryIndices;
    }

    public List<Integer> getLeftBoundaryIndices() {
        return leftBoundaryIndices;
    }

    public List<Integer> getRightBoundaryIndices() {
        return rightBoundaryIndices;
    }

    public static class BoundaryPatchBuilder extends VisualPatchBuilder {
        private int mode;
        private int[] boundaryIndices;
        private int[] leftBoundaryIndices;
        private int[] rightBoundaryIndices;

        public BoundaryPatchBuilder(int intrinsicWidth, int intrinsicHeight) {
            super(intrinsicWidth, intrinsicHeight);
        }

        public BoundaryPatchBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public BoundaryPatchBuilder setBoundaryIndices(int[] boundaryIndices) {
            this.boundaryIndices = boundaryIndices;
            return this;
        }

        public BoundaryPatchBuilder setLeftBoundaryIndices(int[] leftBoundaryIndices) {
            this.leftBoundaryIndices = leftBoundaryIndices;
            return this;
        }

        public BoundaryPatchBuilder setRightBoundaryIndices(int[] rightBoundaryIndices) {
            this.rightBoundaryIndices = rightBoundaryIndices;
            return this;
        }

        /**
         * Same object as create(), but typed as the base class for callers that only know
         * VisualPatchBuilder.
         */
        @Override
        public VisualPatch build() {
            return create();
        }

        public BoundaryPatch create() {
            return new BoundaryPatch(this);
        }

    }
}
