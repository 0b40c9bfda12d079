/*
 * A popup holding a horizontal RecyclerView of camera stickers, with an arrow image shifted to
 * point at the anchor view. Stickers are kept in a SparseArray: its keys are the caller's data
 * indices and its index order gives the adapter positions. StickerAdapter binds each item's
 * selection stroke, download state, badges and thumbnail. StickerClickHandler sends clicks to
 * ItemClickListener with the key. The constructor registers with EventBus so items refresh on
 * material events, and release unregisters and clears the data.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.StickerSelectorFragment;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class      StickerPopupWindow extends PopupWindow
{
    private ImageView transparentView;
    /**
     * Package-private so that StickerClickHandler can map clicked views to positions.
     */
    RecyclerView stickerList;
    public StickerAdapter adapter;
    /**
     * Key = caller's data index, index = adapter position. For example, keys {3, 7} appear at
     * positions 0 and 1.
     */
    SparseArray<CameraSticker> stickers = new SparseArray<CameraSticker>();

    /**
     * 素材边缘 与 item 间隔
     */
    private static final int edgeMargin = DensityUtil.dip2px(12f);

    /**
     * recyclerview item spacing
     */
    private static final int itemSpacing = (int) TypedValue.applyDimension(TypedValue
            .COMPLEX_UNIT_DIP, 2.5f, BaseApplication.getApplication().getResources().getDisplayMetrics());

    private Drawable   placeholderDrawable;
    private RoundedCorners thumbnailTransform;
    private Context    context;
    /**
     * Initialized before the constructor body runs. It shares one handler, bound to this popup,
     * among all item views.
     */
    private View.OnClickListener      itemClickListener = StickerClickHandler.create(this);
    ItemClickListener          listener;

    public StickerPopupWindow(Context context, ItemClickListener listener)
    {
        // Registration starts on construction, so release must be called to unregister this popup.
        EventBus.getDefault().register(this);
        this.listener = listener;
        setBackgroundDrawable(new ColorDrawable());
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout
                .meitu_camera__material_popupwindow, null);
        transparentView = (ImageView) view.findViewById(R.id.iv_material_trans);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Must run before the adapter is attached, because binding uses the placeholder and the
        // corner transform.
        initResources();
        stickerList =  (RecyclerView) view.findViewById(R.id.rv_material_list);
        adapter = new StickerPopupWindow.StickerAdapter();
        stickerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false));
        stickerList.setAdapter(adapter);
        // Every item gets itemSpacing on its left. showAsDropDown adds the same spacing per item
        // when it estimates the list width.
        stickerList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                    .State state)
            {
                outRect.left = itemSpacing;
            }
        });
    }

    /**
     * Refreshes each item whose material id matches the event. The loop index is the adapter
     * position, so only those rows rebind. Events for non-sticker materials are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaterialEntity materialEntity)
    {
        if (materialEntity instanceof CameraSticker)
        {
            for (int i = 0; i < stickers.size(); i++)
            {
                CameraSticker s = stickers.valueAt(i);
                if (s.getMaterialId() == materialEntity.getMaterialId())
                {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Selects the sticker with a matching material id and rebinds the whole list. When nothing
     * matches, the selection stays as it was.
     */
    public void selectSticker(final MaterialEntity materialEntity)
    {
        for (int i = 0; i < stickers.size(); i++)
        {
            CameraSticker s = stickers.valueAt(i);
            if (s.getMaterialId() == materialEntity.getMaterialId())
            {
                adapter.selectedPosition = stickers.indexOfValue(s);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * After this call, clicks find a null listener and do nothing, and the adapter reports zero
     * items on its next query.
     */
    public void release()
    {
        EventBus.getDefault().unregister(this);
        stickers.clear();
        context = null;
        listener = null;
    }

    private void initResources()
    {
        placeholderDrawable = ContextCompat.getDrawable(BaseApplication.getApplication(),
                R.drawable.meitu_camera__sticker_default);
        // Rounds thumbnail corners with a 60 dp radius, converted to pixels using the current
        // display density.
        thumbnailTransform = new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
                BaseApplication.getApplication().getResources().getDisplayMetrics()));
    }

    /**
     * Copies the caller's keys and entries in index order. Every value must be a CameraSticker or
     * the cast throws. The selection is reset, because old positions no longer apply.
     */
    public void setStickers(SparseArray<MaterialEntity> stickerList)
    {
        stickers.clear();
        for (int i = 0; i < stickerList.size(); i++)
        {
            CameraSticker s = (CameraSticker) stickerList.valueAt(i);
            stickers.append(stickerList.keyAt(i), s);
        }
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only shown when there is more than one sticker to choose from.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff)
    {
        if (stickers.size() > 1)
        {
            int transHeight = BaseApplication.getApplication().getResources()
                    .getDimensionPixelOffset(R.dimen.meitu_camera__ar_ad_trans_height);
            int transWidth = BaseApplication.getApplication().getResources()
                    .getDimensionPixelOffset(R.dimen.meitu_camera__ar_ad_trans_width);
            int itemWidth = BaseApplication.getApplication().getResources()
                    .getDimensionPixelOffset(R.dimen.meitu_camera__ar_sticker_icon_width);
            // Worked example: edgeMargin 36, spacing 8, item 150 and 6 stickers give max_width 36
            // + 158 * 6 = 984. With the anchor's left edge at 300, distance is 1284, which is
            // wider than a 1080 px screen. transX is then 984 - 780 = 204 plus the centring term:
            // anchor 120, 5 dp = 15 and arrow 30 give 52 - 15 = 37, so 241. Without overflow it
            // would be 37.
            int max_width = edgeMargin + (itemSpacing + itemWidth) * stickers.size();
            int distance = max_width + anchor.getLeft();
            // Move the arrow so that it keeps pointing at the anchor when the list is pushed left by the screen edge
            int transX = distance > DensityUtil.getScreenWidth() ? max_width - (DensityUtil.getScreenWidth
                            () - anchor.getLeft()) +
                            (anchor.getWidth() - DensityUtil.dip2px(5)) / 2 - transWidth / 2 :
                    (anchor.getWidth() - DensityUtil.dip2px(5)) / 2 - transWidth / 2;
            transparentView.setTranslationX(transX);
            // Lifts the popup by the arrow height plus 7.5 dp from where the drop-down would
            // normally sit.
            super.showAsDropDown(anchor, xoff, yoff - transHeight -
                    (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, 7.5f, BaseApplication.getApplication().
                                    getResources().getDisplayMetrics()));
        }
    }

    /**
     * Picks the image source. A downloaded online sticker or an offline sticker loads its local
     * thumbnail path without disk caching. An online sticker that is not downloaded loads its
     * preview URL, if it has one. An online sticker with neither leaves the view unchanged. When
     * bSetOrigin is false, the downloaded branch keeps the current image as placeholder until the
     * new one arrives, and the other branches set no placeholder.
     */
    private void loadThumbnail(ImageView imageView, MaterialEntity materialEntity,boolean bSetOrigin) {
        if (materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && materialEntity.isOnline())
        {
            if (bSetOrigin)
            {
                ImageLoader.with(context).load(materialEntity.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbnailTransform).placeholder(placeholderDrawable).error(placeholderDrawable).into(imageView);
            } else
            {
                ImageLoader.with(context).load(materialEntity.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbnailTransform).placeholder(imageView.getDrawable()).error(placeholderDrawable).into(imageView);
            }
        } else if (materialEntity.isOnline() && !TextUtils.isEmpty(materialEntity.getPreviewUrl()))
        {//有真正预览图地址的优先显示
            if (bSetOrigin)
            {
                ImageLoader.with(context).load(materialEntity.getPreviewUrl()).transform(thumbnailTransform).placeholder(placeholderDrawable).error(placeholderDrawable).into(imageView);
            } else
            {
                ImageLoader.with(context).load(materialEntity.getPreviewUrl()).transform(thumbnailTransform).error(placeholderDrawable).into(imageView);
            }
        } else if (!materialEntity.isOnline())
        {
            if (bSetOrigin)
            {
                ImageLoader.with(context).load(materialEntity.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbnailTransform).placeholder(placeholderDrawable).error(placeholderDrawable).into(imageView);
            } else
            {
                ImageLoader.with(context).load(materialEntity.getThumbnailPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(thumbnailTransform).error(placeholderDrawable).into(imageView);
            }
        }
    }

    class StickerAdapter extends RecyclerView.Adapter
    {

        /**
         * Adapter position of the selected sticker, or -1 for none.
         */
        public int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The cast holds because every holder is built by createStickerViewHolder.
            bindSticker((StickerSelectorFragment.BaseStickerHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createStickerViewHolder(parent, viewType);
        }

        /**
         * Its second parameter receives the view type from onCreateViewHolder, not a position.
         */
        public StickerSelectorFragment.BaseStickerHolder createStickerViewHolder(ViewGroup parent, int position)
        {
            View root = View.inflate(parent.getContext(), R.layout.meitu_camera__recyclerview_item_sticker, null);
            StickerSelectorFragment.BaseStickerHolder holder = new StickerSelectorFragment.BaseStickerHolder(root, itemClickListener);
            holder.strokeView = (ImageView) root.findViewById(R.id.stroke_iv);
            holder.picView = (ImageView) root.findViewById(R.id.pic_iv);
            holder.downloadProgressView = (CircleProgressBar) root.findViewById(R.id.download_progress_view);
            holder.downloadProgressView.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
            holder.downloadProgressView.setSurroundingPathType(2);
            holder.downloadIcon = (ImageView) root.findViewById(R.id.download_iv);
            holder.newIcon = (ImageView) root.findViewById(R.id.is_new);
            holder.randomIcon = (ImageView) root.findViewById(R.id.random_iv);
            holder.musicIcon = (ImageView) root.findViewById(R.id.has_music_iv);

            // Groups the download icon and the progress view under one SubViewAnimator.
            // bindSticker passes one of them, or null, to its show method.
            holder.downloadStateWrapper = new SubViewAnimator(holder.toString());
            holder.downloadStateWrapper.wrapUi(R.id.download_iv, holder.downloadIcon).wrapUi(R.id.download_progress_view, holder.downloadProgressView);
            return holder;
        }

        public void bindSticker(StickerSelectorFragment.BaseStickerHolder holder, int dataIndex)
        {
            // Ignores positions past the end, which can be asked for while the data is changing.
            if (stickers == null || dataIndex >= stickers.size())
            {
                return;
            }

            CameraSticker s = stickers.valueAt(dataIndex);
            if (holder.itemView != null)
                holder.itemView.setTag(R.id.tag_material_show_materialid, s.getMaterialId());

            //贴纸选中相关ui
            if (dataIndex == selectedPosition)
            {
                holder.strokeView.setVisibility(View.VISIBLE);
            } else
            {
                holder.strokeView.setVisibility(View.INVISIBLE);
            }

            // Only online stickers that are not yet downloaded get download UI. Statuses -1, 0 and
            // 3 share the download-icon case and 1 shows progress. Any other value leaves these
            // views as they were.
            if (s.isOnline() && s.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
            {
                //下载相关ui
                switch (s.getDownloadStatus())
                {
                    case -1:
                    case 0:
                    case 3:
                        holder.downloadIcon.setBackgroundResource(R.drawable.meitu_camera__sticker_download);
                        holder.downloadStateWrapper.show(holder.downloadIcon);
                        holder.randomIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.downloadProgressView.setProgress(s.getDownloadProgress());
                        holder.downloadStateWrapper.show(holder.downloadProgressView);
                        holder.randomIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            } else
            {

                // Downloaded or offline stickers show the switch icon for couple packages, the
                // random icon for multiple-AR packages, or neither. show(null) is passed in every
                // case.
                if (s.isCouplePackage())
                {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.randomIcon.setVisibility(View.VISIBLE);
                    holder.randomIcon.setBackgroundResource(R.drawable
                            .meitu_camera__sticker_switch);
                    holder.downloadStateWrapper.show(null);
                } else if (s.isMultipleARPackage())
                {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.randomIcon.setVisibility(View.VISIBLE);
                    holder.randomIcon.setBackgroundResource(R.drawable
                            .meitu_camera__sticker_random);
                    holder.downloadStateWrapper.show(null);
                } else
                {
                    holder.downloadStateWrapper.show(null);
                    holder.randomIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (s.hasMusic())
            {
                holder.musicIcon.setBackgroundResource(R.drawable
                        .meitu_camera__sticker_has_music);
                holder.musicIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.musicIcon.setVisibility(View.INVISIBLE);
            }

            //ui：New
            if (s.isOnline() && s.isMaterialCenterNew())
            {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }

            //ui:图片如何换
            if (s.isOnline() && s.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
            {
                loadThumbnail(holder.picView, s, false);
            } else
            {
                loadThumbnail(holder.picView, s, true);
            }
        }

        @Override
        public int getItemCount()
        {
            return stickers != null ? stickers.size() : 0;
        }
    }

    /**
     * Receives the SparseArray key of the clicked sticker, which is the caller's data index.
     */
    public interface ItemClickListener
    {
        void onStickerClick(int position);
    }

}
