/*
 * Displays one image in a PatchedWorld through a single patch sized to the root patch. The
 * constructor builds that patch. isReady attaches it to the layered patches if needed, resetting
 * first when the needsReset flag is set, and reports whether the patch's intrinsic bound has
 * positive width and height. applyBitmap then sets the image on the patch and reshapes the
 * intrinsic bounds of both the patch and the root patch to the bitmap's aspect ratio. Callers
 * should check isReady before applyBitmap, since applyBitmap refuses to work while the bound is
 * empty.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.LayerPolicy;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.utils.DebugInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只包含一张图片 patch 的简单边框
 */
public class SimpleFrame extends PatchedWorld {

    private static final String TAG = SimpleFrame.class.getSimpleName();

    /**
     * rebuildPatch replaces this object, so a reference obtained earlier from getPatch no longer
     * points at the attached patch after a reset.
     */
    protected ImagePatch patch;
    private long patchId = -1;
    private boolean enabled = true;
    /**
     * Atomic, so the flag can be read and cleared without locking; resetIfNeeded clears it only
     * after the rebuild has finished.
     */
    protected AtomicBoolean needsReset = new AtomicBoolean(false);
    private String label;

    public SimpleFrame(Factory builder) {
        super(builder);
        patchId = builder.patchId;
        rebuildPatch();
    }

    /**
     * When flagged, the reset runs first so that the patch added is the freshly rebuilt one; the
     * method always returns true.
     */
    public boolean attachPatch() {
        if (isNeedsReset()) {
            resetIfNeeded();
        }

        addPatch(patch, false);

        return true;
    }

    public void resetIfNeeded() {
        if (needsReset.get()) {
            // The root bound must be restored before rebuildPatch, which copies the root patch's
            // world and intrinsic sizes into the new patch; clearing the layered patches then
            // drops the old patch.
            resetRootPatchToDefaultBound();

            rebuildPatch();
            clearLayeredPatches();

            needsReset.set(false);
        }
    }

    public boolean isNeedsReset() {
        return needsReset.get();
    }

    public void setPatchId(long patchId) {
        this.patchId = patchId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ImagePatch getPatch() {
        return patch;
    }

    public void rebuildPatch() {
        // The boundary is made alterable so that clipToRatio can later move its bottom or right
        // edge.
        patch = new ImagePatch(
            new VisualPatch
                .VisualPatchBuilder(mRootPatch.getWorldWidth(), mRootPatch.getWorldHeight(),
                mRootPatch.getIntrinsicWidth(), mRootPatch.getIntrinsicHeight())
                .setBoundaryAlterable(true)
                .build());

        final ImagePatchDrawable drawable = new ImagePatchDrawable(patch);

        patch.addNonBackgroundPatchDrawable(drawable);
        patch.setLayerPolicy(LayerPolicy.BOTTOM);
    }


    protected boolean hasValidBound() {
        return patch.getIntrinsicBound().width() > 0 && patch.getIntrinsicBound().height() > 0;
    }

    /**
     * 图片 patch 装配到世界中且尺寸有效时才能应用图片（见 applyBitmap）；首次调用时装配
     */
    public boolean isReady() {
        // The contains check keeps repeated isReady calls from adding the same patch twice.
        if (!mLayeredPatches.contains(patch)) {
            attachPatch();
        }
        return hasValidBound();
    }

    /**
     * Returns false and changes nothing when the bound is empty or the bitmap is null or recycled.
     */
    public boolean applyBitmap(Bitmap image) {
        if (!hasValidBound()) {
            Log.e(TAG, "## Frame failed: " + DebugInfo.getInfo() + " => Patches not assembled or photo rect not valid.");
            return false;
        }

        if (image == null || image.isRecycled()) {
            Log.e(TAG, "## Frame failed: " + DebugInfo.getInfo() + " => Given photo is null or recycled.");
            return false;
        }

        this.patch.setImage(image);
        this.patch.setDelegatedImage(image);

        // For example, an 800x600 bitmap gives a ratio of 1.333.
        float imageRatio = (float) image.getWidth() / (float) image.getHeight();
        this.clipToRatio(imageRatio);

        return true;
    }

    /**
     * A wider image keeps the width and changes the height; otherwise the height is kept and the
     * width changes. For a 600x600 view and a ratio of 1.5, toAddHeight = 400 - 600 = -200, so the
     * bottom edge moves up by 200. For a ratio of 0.5, toAddWidth = 300 - 600 = -300. Equal ratios
     * (exact float equality) leave both bounds untouched.
     */
    public void clipToRatio(float imageRatio) {
        final float viewWidth = patch.getIntrinsicWidth();
        final float viewHeight = patch.getIntrinsicHeight();

        final float viewRatio = viewWidth / viewHeight;

        if (viewRatio != imageRatio) {
            if (imageRatio > viewRatio) {
                // The cast to int truncates, so the new size can be up to one pixel short of the
                // exact ratio.
                int toAddHeight = (int) (viewWidth / imageRatio) - patch.getIntrinsicHeight();
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left,
                    patch.getIntrinsicBound().top,
                    patch.getIntrinsicBound().right,
                    patch.getIntrinsicBound().bottom + toAddHeight));

                // The root patch gets the same delta so that the world bound stays in step with
                // the image patch.
                mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left,
                    mRootPatch.getIntrinsicBound().top,
                    mRootPatch.getIntrinsicBound().right,
                    mRootPatch.getIntrinsicBound().bottom + toAddHeight));
            } else {
                int toAddWidth  = (int) (viewHeight * imageRatio) - patch.getIntrinsicWidth();
                patch.clipIntrinsicBound(new Rect(patch.getIntrinsicBound().left,
                    patch.getIntrinsicBound().top,
                    patch.getIntrinsicBound().right + toAddWidth,
                    patch.getIntrinsicBound().bottom));

                mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left,
                    mRootPatch.getIntrinsicBound().top,
                    mRootPatch.getIntrinsicBound().right + toAddWidth,
                    mRootPatch.getIntrinsicBound().bottom));
            }
        }
    }

    /**
     * build and create both return a new SimpleFrame built from this factory's settings.
     */
    public static class Factory extends PatchedWorld.Builder {

        private long patchId = -1;

        @Override
        public PatchedWorld build() {
            return create();
        }

        public SimpleFrame create() {
            return new SimpleFrame(this);
        }
    }
}
