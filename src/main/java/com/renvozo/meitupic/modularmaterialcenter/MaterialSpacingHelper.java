/*
 * Computes pixel sizes for the material center's grids from dimension resources. A shared helper
 * gives the width of one of two columns and the height of a material cell. Nested item decorations
 * add spacing around cells in plain grids, sticker grids, mixed staggered lists and filter lists.
 * Each decoration reads its paddings once, when constructed, from the application's resources. The
 * decorations other than the filter one pick offsets in getItemOffsets from view type, span index
 * and the top and bottom row flags on MaterialListAdapter.NewBadgeViewHolder, and they leave zero
 * offsets for types they do not handle.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

public class MaterialSpacingHelper {

    private int columnWidth;

    private int bottomPadding;
    private int firstLineTop;
    private int lastLineBottom;

    private static MaterialSpacingHelper instance;

    /**
     * Built on first call, which also fixes every measurement. Later changes in what DensityUtil
     * or the resources report are not picked up.
     */
    public static MaterialSpacingHelper getInstance() {
        if (instance == null) {
            instance = new MaterialSpacingHelper();
        }
        return instance;
    }

    private MaterialSpacingHelper() {
        // Without an application object all four fields stay 0, and computeItemHeight then returns
        // 0 for any input.
        if (BaseApplication.getApplication() != null) {
            final Resources resources = BaseApplication.getApplication().getResources();
            this.columnWidth = computeColumnWidth(resources);
            this.firstLineTop = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_first_line_top_padding);
            this.bottomPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_bottom_padding);
            this.lastLineBottom = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_last_line_bottom_padding);
        }
    }

    /**
     * The screen width minus two border paddings and two inner paddings, split in half. A 1080 px
     * screen with border 20 and inner 10 gives (1080 - 60) / 2 = 510.
     */
    public static int computeColumnWidth(Resources resources) {
        final int columnSpacing = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_border_padding) * 2
                + resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_inner_padding) * 2;
        return (DensityUtil.getScreenWidth() - columnSpacing) / 2;
    }

    /**
     * Scales the item to the column width, keeping its aspect ratio, then adds the row's vertical
     * padding. A 400 x 300 item in a 510 px column is 510 / 1.333 = 382 px tall, plus firstLineTop
     * on the first row and lastLineBottom on the last row, or bottomPadding on other rows. A
     * height of 0 makes the ratio infinite or NaN, and the image part then becomes 0.
     */
    public int computeItemHeight(int width, int height, boolean isFirstLine, boolean isLastLine) {
        final float aspectRatio = ((float) width) / height;
        final int top = isFirstLine ? firstLineTop : 0;
        final int bottom = isLastLine ? lastLineBottom : bottomPadding;
        return top + (int) (columnWidth / aspectRatio) + bottom;
    }


    /**
     * Offsets for grids laid out by GridLayoutManager. View type 0 gets sticker padding on both
     * sides. Type 1 gets inner padding on both sides plus a top gap. Any other type gets none.
     */
    public static class MaterialGridDecoration extends RecyclerView.ItemDecoration {

        private int innerPadding;
        private int topPadding;
        private int stickerPadding;

        public MaterialGridDecoration() {
            Resources resources = BaseApplication.getApplication().getResources();
            this.innerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_inner_padding);
            this.topPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_top_padding);
            this.stickerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The default implementation zeroes outRect, so a type 0 or 1 cell under another
            // layout manager keeps zero offsets.
            super.getItemOffsets(outRect, view, parent, state);
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            final int type = holder.getItemViewType();
            switch (type) {
                case 0: {
                    if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                        outRect.set(stickerPadding, 0, stickerPadding, 0);
                    }
                    break;
                }
                case 1: {
                    if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                        outRect.set(innerPadding, topPadding, innerPadding, 0);
                    }
                    break;
                }
                default:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 贴纸Grid图片素材项的分隔
     */
    public static class StickerGridDecoration extends RecyclerView.ItemDecoration {

        private int firstLineTop;
        private int innerPadding;
        private int bottomPadding;
        private int lastLineBottom;

        /**
         * Like the other decorations, this needs the application object to exist when it is
         * constructed.
         */
        public StickerGridDecoration() {
            final Resources resources = BaseApplication.getApplication().getResources();
            this.firstLineTop = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_first_line_top_padding);
            this.innerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
            this.bottomPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_bottom_padding);
            this.lastLineBottom = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_last_line_bottom_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only cells laid out by StaggeredSpanSizeAbleGridLayoutManager get offsets, and among
            // them only view type 1.
            if (view.getLayoutParams() instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
                final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                final int type = holder.getItemViewType();
                switch (type) {
                    case 1: {

                        int top = 0;
                        int bottom = bottomPadding;

                        // Only NewBadgeViewHolder carries the row flags. Any other holder gets no
                        // top gap and the ordinary bottom padding.
                        if (holder instanceof MaterialListAdapter.NewBadgeViewHolder) {
                            final MaterialListAdapter.NewBadgeViewHolder materialHolder = (MaterialListAdapter.NewBadgeViewHolder) holder;
                            if (materialHolder.isTopRow) {
                                top = firstLineTop;
                            }
                            if (materialHolder.isBottomRow) {
                                bottom = lastLineBottom;
                            }
                        }

                        outRect.set(innerPadding, top, innerPadding, bottom);
                        break;
                    }
                    default:
                        outRect.set(0, 0, 0, 0);
                        break;
                }
            }
        }

    }

    /**
     * 图片和贴纸混排的交错布局分隔
     */
    public static class StaggeredMaterialDecoration extends RecyclerView.ItemDecoration {

        // 贴纸最后一列的span索引
        private int spanCount = 3;
        // 图片最后一列的span索引
        private int secondSpanCount = 2;
        // 两侧的边距
        private int borderPadding;
        // 列间距
        private int innerPadding;
        // 图片的边距
        private int firstLineTop;
        private int bottomPadding;
        private int lastLineBottom;
        // 贴纸的边距
        private int stickerFirstLineTop;
        private int stickerBorderPadding;
        private int twoThirdsPadding;
        private int stickerBottomPadding;
        private int stickerLastLineBottom;

        /**
         * Members get their own border and inner paddings. Stickers reuse whichever border padding
         * was chosen.
         */
        public StaggeredMaterialDecoration(boolean isMember) {
            final Resources resources = BaseApplication.getApplication().getResources();
            if (isMember) {
                borderPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_member_border_padding);
                innerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_member_inner_padding);
            } else {
                borderPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_border_padding);
                innerPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_inner_padding);
            }
            this.firstLineTop = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_first_line_top_padding);
            this.bottomPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_bottom_padding);
            this.lastLineBottom = resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_last_line_bottom_padding);
            this.stickerFirstLineTop = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_first_line_top_padding);

            stickerBorderPadding = borderPadding;
            // Integer math. A border of 30 gives 30 / 3 * 2 = 20, and a border of 32 gives 10 * 2
            // = 20.
            twoThirdsPadding = stickerBorderPadding / 3 * 2;
            this.stickerBottomPadding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_bottom_padding);
            this.stickerLastLineBottom = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_last_line_bottom_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
                final StaggeredSpanSizeAbleGridLayoutManager.LayoutParams params = (StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) layoutParams;
                final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                final int spanIndex = params.getSpanIndex();
                switch (holder.getItemViewType()) {
                    case 0: {
                        int top = 0;
                        int bottom = bottomPadding;

                        if (holder instanceof MaterialListAdapter.NewBadgeViewHolder) {
                            final MaterialListAdapter.NewBadgeViewHolder materialHolder = (MaterialListAdapter.NewBadgeViewHolder) holder;
                            if (materialHolder.isTopRow) {
                                top = firstLineTop;
                            }
                            if (materialHolder.isBottomRow) {
                                bottom = lastLineBottom;
                            }
                        }

                        // Image rows: span 0 takes the border on the left, span 2 or beyond takes
                        // it on the right, and a middle span takes inner padding on both sides.
                        // Two neighbouring images are therefore 2 × innerPadding apart.
                        if (spanIndex == 0) {
                            outRect.set(borderPadding, top, innerPadding, bottom);
                        } else if (spanIndex >= secondSpanCount) {
                            outRect.set(innerPadding, top, borderPadding, bottom);
                        } else {
                            outRect.set(innerPadding, top, innerPadding, bottom);
                        }
                        break;
                    }
                    case 1: {
                        int top = 0;
                        int bottom = stickerBottomPadding;

                        if (holder instanceof MaterialListAdapter.NewBadgeViewHolder) {
                            final MaterialListAdapter.NewBadgeViewHolder materialHolder = (MaterialListAdapter.NewBadgeViewHolder) holder;
                            if (materialHolder.isTopRow) {
                                top = stickerFirstLineTop;
                            }
                            if (materialHolder.isBottomRow) {
                                bottom = stickerLastLineBottom;
                            }
                        }

                        // With border 30 and twoThirds 20, spans 0 to 3 get (left, right) offsets
                        // of (30, 0), (20, 10), (10, 20) and (0, 30). Every column then loses 30
                        // px in total, so the columns stay equal in width, and each gap between
                        // columns is 20 px.
                        if (spanIndex == 0) {
                            outRect.set(stickerBorderPadding, top, 0, bottom);
                        } else if (spanIndex >= spanCount) {
                            outRect.set(0, top, stickerBorderPadding, bottom);
                        } else {
                            if (spanIndex == 1) {
                                outRect.set(twoThirdsPadding, top, stickerBorderPadding - twoThirdsPadding, bottom);
                            } else {
                                outRect.set(stickerBorderPadding - twoThirdsPadding, top, twoThirdsPadding, bottom);
                            }
                        }


                        break;
                    }
                    default:
                        outRect.set(0, 0, 0, 0);
                        break;
                }
            }
        }
    }


    /**
     * Every cell gets the same padding on the left, top and right and none at the bottom. The next
     * row's top padding makes the vertical gap, and neighbouring cells sit 2 × padding apart.
     */
    public static class FilterMaterialDecoration extends RecyclerView.ItemDecoration {

        private int padding;

        public FilterMaterialDecoration() {
            super();
            this.padding = BaseApplication.getApplication().getResources()
                    .getDimensionPixelSize(R.dimen.meitu_material_center__filter_material_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(padding, padding, padding, 0);
        }

    }
}
