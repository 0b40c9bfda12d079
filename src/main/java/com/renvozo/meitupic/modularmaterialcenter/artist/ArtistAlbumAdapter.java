/*
 * Shows one expandable group whose children are an artist's albums, each row with a preview image,
 * name, use count, download button and divider. setData keeps the sub-category list of the first
 * category in a UserLinksEntity. getRealItemCount then reports one group when that list is
 * non-empty, and getGroupChildCount reports the list size, so a child index maps straight onto the
 * list. The four overrides cast the holders and delegate to the typed create and bind methods.
 * Taps on a row or its download button go through one shared listener, which reads the
 * SubCategoryEntity from the view tag and passes it to AlbumActionListener.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.ArtistDownloadButton;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.HeaderFooterExpandableAdapter;

import java.util.List;

public class ArtistAlbumAdapter extends HeaderFooterExpandableAdapter {
    /**
     * May be null; the click listener checks it before forwarding anything.
     */
    private AlbumActionListener callback;
    /**
     * Stays null until setData finds a non-empty category list; the count methods treat null as no
     * items.
     */
    private List<SubCategoryEntity> subCategories;
    private Context context;

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isExpand) {
        bindGroup((AlbumGroupViewHolder) holder, groupPosition, isExpand);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isExpand) {
        bindChild((AlbumChildViewHolder) holder, groupPosition, childPosition, isExpand);
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        return newGroupViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return newChildViewHolder(parent, viewType);
    }

    /**
     * The context is used both for inflating rows and for starting image loads.
     */
    public ArtistAlbumAdapter(Context context, AlbumActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public AlbumChildViewHolder newChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__artist_album_child_item, parent, false);
        return new AlbumChildViewHolder(view);
    }

    public AlbumGroupViewHolder newGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__artist_album_group_item, parent, false);
        return new AlbumGroupViewHolder(view);
    }

    /**
     * Indexes the list by childPosition alone because every child belongs to the single group.
     * Both the row and the download button are tagged with the entity so the shared click listener
     * can recover it.
     */
    public void bindChild(final AlbumChildViewHolder holder, int groupPosition, int childPosition, boolean isExpand) {
        SubCategoryEntity categoryEntity = subCategories.get(childPosition);
        if (categoryEntity != null) {
            holder.itemView.setTag(categoryEntity);
            holder.downloadButton.setTag(categoryEntity);
            holder.nameText.setText(categoryEntity.getName());
            holder.usedText.setText(categoryEntity.getUseCount());

            String url = categoryEntity.getPreviewUrl();
            // Only reload the preview when the bound url has changed
            Object idObject = holder.previewImage.getTag(R.id.meitu_material_center__artist_id);
            // The url lives under a keyed tag, separate from the plain tag used for clicks. For
            // example, a recycled holder tagged with url A and bound to an entry with url B starts
            // a new load and stores B. Binding B again skips the load. A null preview url leaves
            // the keyed tag null, so it reloads on every bind.
            if(idObject == null || (idObject instanceof String && !idObject.equals(url))) {
                holder.previewImage.setTag(R.id.meitu_material_center__artist_id, url);
                // The bar stays up until onResourceReady hides it; on failure it remains visible.
                holder.loadingBar.setVisibility(View.VISIBLE);
                ImageLoader.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                            isFirstResource) {
                            holder.loadingBar.setVisibility(View.VISIBLE);
                            // Returning false lets Glide go on with its default failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                            dataSource, boolean isFirstResource) {
                            holder.loadingBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the drawable into the
                            // ImageView.
                            return false;
                        }
                    })
                    .into(holder.previewImage);
            }

            // Both branches are needed because holders are recycled: a holder that once showed the
            // last row must get its divider back.
            if(childPosition == subCategories.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Any status other than downloading or downloaded shows the plain download state.
            switch (categoryEntity.getDownloadStatus()) {
                case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                    if(holder.downloadButton.getStatus() != 1) {
                        holder.downloadButton.showDownloading();
                    }
                    break;
                case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED:
                    holder.downloadButton.showDownloaded();
                    break;
                default:
                    holder.downloadButton.showDownload();
                    break;
            }
        }
    }

    public void bindGroup(final AlbumGroupViewHolder holder, int groupPosition, boolean isExpand) {
    }

    @Override
    public int getGroupChildCount(int groupPosition) {
        // groupPosition is ignored since the whole list forms one group.
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public int getRealItemCount() {
        // Yields one group or none; with an empty or missing list, only headers and footers
        // remain.
        return subCategories != null && subCategories.size() > 0 ? 1 : 0;
    }

    /**
     * Only the first category is read. Null data or an empty category list leaves the previous
     * list in place, but the adapter is still notified and refreshed.
     */
    public void setData(UserLinksEntity data) {
        if (data != null) {
            List<CategoryEntity> categoryEntities = data.getCategories();
            if (categoryEntities != null && categoryEntities.size() > 0) {
                subCategories = categoryEntities.get(0).getAllCategoryMaterials();
            }
        }

        notifyDataSetChanged();
        refresh();
    }

    public List<SubCategoryEntity> getSubCategories() {
        return subCategories;
    }

    @Override
    public long getHeaderItemId(int position) {
        // Header ids are their positions, for example 0 and 1 with two headers.
        return position;
    }

    @Override
    public long getChildItemId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; they equal the child position.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Offsetting by the header count keeps group ids clear of header ids: with two headers,
        // group 0 gets id 2.
        return getHeaderCount() + groupPosition;
    }

    /**
     * Shared by every row and download button. ClickThrottle drops repeated taps, and the view id
     * decides between download and open.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickThrottle.isRepeatedClick()) {
                Object tag = v.getTag();
                if (tag instanceof SubCategoryEntity && callback != null) {
                    int id = v.getId();
                    if (id == R.id.album_download) {
                        callback.onAlbumDownload((SubCategoryEntity) tag);
                    } else {
                        callback.onAlbumClick((SubCategoryEntity) tag);
                    }
                }
            }
        }
    };

    /**
     * Receives the tapped album's entity; the throttled listener calls these.
     */
    public interface AlbumActionListener{
        void onAlbumClick(SubCategoryEntity categoryEntity);
        void onAlbumDownload(SubCategoryEntity categoryEntity);
    }

    public class AlbumGroupViewHolder extends RecyclerView.ViewHolder {
        public AlbumGroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The constructor wires the shared listener to both the whole row and the download button.
     */
    public class AlbumChildViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ArtistDownloadButton downloadButton;
        private TextView nameText;
        private TextView usedText;
        private View divider;
        private ProgressBar loadingBar;

        public AlbumChildViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.album_preview);
            downloadButton = itemView.findViewById(R.id.album_download);
            nameText = itemView.findViewById(R.id.album_name);
            usedText = itemView.findViewById(R.id.album_used);
            divider = itemView.findViewById(R.id.divider);
            loadingBar = itemView.findViewById(R.id.pb_loading);

            downloadButton.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);
        }
    }
}
