/*
 * Describes a composition as a root patch, whose intrinsic size is the world size, plus a list of
 * layered patches whose head is the lowest layer and whose tail is the frontmost. The Builder sets
 * a default size, an extend mode and an optional root; the default size is the reset target for
 * the root and the reference that coincidePatchesWithWorld rescales from. Every read or change of
 * the layered list locks the list object itself. resolvePatchesAndWorldBoundary sizes image
 * patches, places each patch against its anchor or margins and, in vertical mode, fits the root
 * height to the lowest patch.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Rect;

import com.renvozo.library.uxkit.util.weather.Weather;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 由根 Patch（世界的底板）与按层排列的 Patch 组成的世界，边框、海报与拼图都以它描述
 */
public class PatchedWorld {
    /** 世界尺寸固定 */
    public static final int EXTEND_MODE_FIXED = 0;
    /** 世界尺寸固定，Patch 可移出根 Patch 的范围 */
    public static final int EXTEND_MODE_FREE = 1;
    /** 世界高度随最下方的 Patch 延伸 */
    public static final int EXTEND_MODE_VERTICAL = 3;

    protected VisualPatch mRootPatch;
    /**
     * Also the lock object; getLayeredPatches hands out this live list, so outside code iterating
     * it must synchronize on it too.
     */
    protected final LinkedList<VisualPatch> mLayeredPatches = new LinkedList<>();

    /**
     * Reference size, replaced by coincidePatchesWithWorld after each rescale; zero or less
     * disables that rescale.
     */
    private int defaultWidth;
    private int defaultHeight;
    private final int worldExtendMode;

    public PatchedWorld(Builder builder) {
        defaultWidth = builder.width;
        defaultHeight = builder.height;
        worldExtendMode = builder.worldExtendMode;
        mRootPatch = builder.rootPatch != null ? builder.rootPatch
                : new VisualPatch.VisualPatchBuilder(defaultWidth, defaultHeight, defaultWidth, defaultHeight).build();
    }

    public VisualPatch getRootPatch() {
        return mRootPatch;
    }

    public LinkedList<VisualPatch> getLayeredPatches() {
        return mLayeredPatches;
    }

    public int getWorldWidth() {
        return mRootPatch.getIntrinsicWidth();
    }

    public int getWorldHeight() {
        return mRootPatch.getIntrinsicHeight();
    }

    public int getWorldExtendMode() {
        return worldExtendMode;
    }

    public boolean allowPatchMoveOutsideRootPatchBound() {
        return worldExtendMode == EXTEND_MODE_FREE;
    }

    /**
     * 位置最靠下的层 Patch，没有层 Patch 时为根 Patch
     */
    public VisualPatch getWorldBottomPatch() {
        VisualPatch bottom = mRootPatch;
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                // The first layered patch always replaces the root; later ones win only with a
                // strictly lower bottom edge, e.g. bottoms 300, 500, 500 pick the first 500.
                if (bottom == mRootPatch || patch.getIntrinsicBound().bottom > bottom.getIntrinsicBound().bottom) {
                    bottom = patch;
                }
            }
        }
        return bottom;
    }

    public void addPatch(VisualPatch patch) {
        addPatch(patch, false);
    }

    /**
     * 按 Patch 的层策略加入：BOTTOM 放在最下层，其余依次叠在上面
     *
     * @param bringToFront 加入后移到最上层
     */
    public void addPatch(VisualPatch patch, boolean bringToFront) {
        synchronized (mLayeredPatches) {
            // A BOTTOM patch goes to the list head unless bringToFront is set, so of two BOTTOM
            // patches the one added later lies beneath.
            if (patch.getLayerPolicy() == LayerPolicy.BOTTOM && !bringToFront) {
                mLayeredPatches.addFirst(patch);
            } else {
                mLayeredPatches.addLast(patch);
            }
        }
    }

    public void clearLayeredPatches() {
        synchronized (mLayeredPatches) {
            mLayeredPatches.clear();
        }
    }

    public void bringLayeredPatchToFront(VisualPatch patch) {
        synchronized (mLayeredPatches) {
            // A patch not already in the list is ignored, not added.
            if (mLayeredPatches.remove(patch)) {
                mLayeredPatches.addLast(patch);
            }
        }
    }

    /**
     * 根 Patch 恢复为构建时的尺寸
     */
    public void resetRootPatchToDefaultBound() {
        // Only the root is clipped; layered patch bounds are not touched here.
        mRootPatch.clipIntrinsicBound(new Rect(0, 0, defaultWidth, defaultHeight));
    }

    /**
     * 给定编号的照片 Patch，没有时返回 null
     */
    public PosterPhotoPatch getPhotoPatchByPatchIndex(int patchIndex) {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                // Matches on patch index, not photo index; the first match in layer order is
                // returned.
                if (patch instanceof PosterPhotoPatch && patch.getPatchIndex() == patchIndex) {
                    return (PosterPhotoPatch) patch;
                }
            }
        }
        return null;
    }

    /**
     * 去掉照片序号不小于 photoAmount 的照片 Patch 及锚定在它们上的 Patch
     */
    public void removePhotoPatchesBeyond(int photoAmount) {
        synchronized (mLayeredPatches) {
            // Patch indices of removed photos, checked in the second pass against each remaining
            // patch's anchor address; e.g. photoAmount 2 keeps photo indices 0 and 1.
            LinkedList<Integer> removed = new LinkedList<>();
            Iterator<VisualPatch> iterator = mLayeredPatches.iterator();
            while (iterator.hasNext()) {
                VisualPatch patch = iterator.next();
                if (patch instanceof PosterPhotoPatch && ((PosterPhotoPatch) patch).getPhotoIndex() >= photoAmount) {
                    removed.add(patch.getPatchIndex());
                    iterator.remove();
                }
            }
            iterator = mLayeredPatches.iterator();
            while (iterator.hasNext()) {
                VisualPatch patch = iterator.next();
                // The second pass runs once every photo is gone, so list order does not matter;
                // photo patches anchored to a removed photo are kept.
                if (!(patch instanceof PosterPhotoPatch) && removed.contains(patch.getAnchorPatchAddress())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 按缩放类型确定图片 Patch 的高度，按锚点或边距定位各 Patch；
     * 高度可延伸的世界随最下方的 Patch 调整高度
     */
    public void resolvePatchesAndWorldBoundary() {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (patch instanceof ImagePatch) {
                    ((ImagePatch) patch).resolveDimensionsByScaleType();
                }
                // Each patch is placed in list order right after its own sizing, so an anchor
                // later in the list has not been resolved yet when it is used.
                VisualPatch anchor = null;
                for (VisualPatch candidate : mLayeredPatches) {
                    if (candidate != patch && candidate.getPatchIndex() == patch.getAnchorPatchAddress()) {
                        anchor = candidate;
                        break;
                    }
                }
                // With no matching patch, anchor is null and false is passed, so margins decide
                // the position.
                patch.resolvePositionByAnchorOrMargins(anchor, anchor != null);
            }
        }
        // Vertical mode sets the root bottom to the lowest patch's bottom plus its bottom margin,
        // keeping left, top and right; e.g. bottom 1200 with margin 40 gives 1240, which can also
        // shrink the root.
        if (worldExtendMode == EXTEND_MODE_VERTICAL) {
            VisualPatch bottom = getWorldBottomPatch();
            if (bottom != mRootPatch) {
                Rect rootBound = mRootPatch.getIntrinsicBound();
                mRootPatch.setBoundaryWithLinkedFieldsCorrected(rootBound.left, rootBound.top, rootBound.right,
                        bottom.getIntrinsicBound().bottom + bottom.getMarginBottom());
            }
        }
    }

    /**
     * 根 Patch 尺寸改变后，把通过过滤器的 Patch（filter 为 null 时全部）按同样比例缩放到新的世界中
     */
    public void coincidePatchesWithWorld(PatchFilter filter) {
        final int width = mRootPatch.getIntrinsicWidth();
        final int height = mRootPatch.getIntrinsicHeight();
        // Returns when the default size is zero or negative, which also avoids dividing by zero,
        // or when the root size has not changed.
        if (defaultWidth <= 0 || defaultHeight <= 0 || (width == defaultWidth && height == defaultHeight)) {
            return;
        }
        // E.g. default 1000x1000 and root now 1500x750 give 1.5 and 0.75, mapping bound
        // (100,200,300,400) to (150,150,450,300); products are truncated to int.
        final float scaleX = (float) width / defaultWidth;
        final float scaleY = (float) height / defaultHeight;
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (filter == null || filter.accept(patch)) {
                    Rect bound = patch.getIntrinsicBound();
                    patch.setBoundaryWithLinkedFieldsCorrected((int) (bound.left * scaleX), (int) (bound.top * scaleY),
                            (int) (bound.right * scaleX), (int) (bound.bottom * scaleY));
                }
            }
        }
        // The root size becomes the new reference, so patches rejected by the filter are not
        // rescaled for this change by a later call.
        defaultWidth = width;
        defaultHeight = height;
    }

    public void updateTextPatchByLocationInfo(Context context, Weather weather) {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (patch instanceof TextPatch) {
                    ((TextPatch) patch).parseLocationInfoAndSetText(context, weather);
                }
            }
        }
    }

    public void updateImagePatchByLocationInfo(Context context, Weather weather) {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (patch instanceof ImagePatch) {
                    ((ImagePatch) patch).parseLocationInfoAndSetImage(context, weather);
                }
            }
        }
    }

    /**
     * 加载根 Patch 与各层 Patch 管理的图片与 Drawable
     */
    public void loadAndChildPatchManagedBitmapAndDrawables(Context context) {
        // The root is not in the layered list, so it is loaded separately and outside the lock.
        mRootPatch.loadManagedBitmapAndDrawables(context);
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                patch.loadManagedBitmapAndDrawables(context);
            }
        }
    }

    /**
     * 释放各层 Patch 管理的图片；世界仍属于它的素材，再次选中时重新加载，所以保留各层的 Drawable
     */
    public void unloadChildPatchManagedBitmapAndDrawables() {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                // Snapshot taken before the release so the same non-background drawables can be
                // added back after it, leaving them in place for a later reload.
                List<BasePatchDrawable> layers = new ArrayList<>(patch.getNonBackgroundPatchDrawables());
                patch.releaseManagedBitmapAndDrawables();
                for (BasePatchDrawable layer : layers) {
                    patch.addNonBackgroundPatchDrawable(layer);
                }
            }
        }
    }

    /**
     * 以宽度匹配：世界宽度 rootWidth 缩放到 targetWidth，高度取到 bottomPatch 的底边
     *
     * @param outRect 缩放后的世界范围
     * @return 缩放比例
     */
    public static float calculateAndScaleRectToMatchWidthInRect(int rootWidth, int targetWidth, VisualPatch bottomPatch, Rect outRect) {
        // A zero or negative root width gives scale 1 instead of dividing by zero; e.g. root 1080
        // and target 540 give 0.5, and a bottom patch ending at 1900 with margin 100 yields a
        // 540x1000 rect.
        final float scale = rootWidth > 0 ? (float) targetWidth / rootWidth : 1f;
        final int bottom = bottomPatch == null ? 0 : bottomPatch.getIntrinsicBound().bottom + bottomPatch.getMarginBottom();
        outRect.set(0, 0, targetWidth, (int) (bottom * scale));
        return scale;
    }

    public static class Builder {
        protected int width;
        protected int height;
        protected int worldExtendMode = EXTEND_MODE_FIXED;
        protected VisualPatch rootPatch;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWorldExtendMode(int worldExtendMode) {
            this.worldExtendMode = worldExtendMode;
            return this;
        }

        /**
         * 使用给定的根 Patch（背景颜色、图片等），不设置时为与世界等大的空白 Patch
         */
        public Builder setRootPatch(VisualPatch rootPatch) {
            this.rootPatch = rootPatch;
            return this;
        }

        public PatchedWorld build() {
            return new PatchedWorld(this);
        }
    }
}
