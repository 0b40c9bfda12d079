/*
 * Binds materials from a MaterialDataSource into a staggered grid. Each group becomes a full-span
 * header, and each child becomes a tile with span size 2 for normal materials or 1 for stickers
 * and magic pens. Counts, view types and binding all read dataSource directly, so setDataSource
 * must be called first. Download updates enter through updateMaterial, which locates the tile,
 * copies download fields into the stored entity, and either pushes progress straight into the bar
 * registered for that material id or posts a rebind. Weak references to created views let posted
 * runnables find and rebind visible tiles, and two click listeners gate on readOnly before
 * forwarding to the ItemActionListener.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.DownloadingProgressBarWithText;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialListAdapter extends PreloadRecycleAdapter {

	/**
	 * Attached only to sticker preview images; it forwards the raw view to onItemClick.
	 */
	private ExternalClickListener externalClickListener = new ExternalClickListener();
	/**
	 * Attached to normal tiles' image and action button and to sticker progress text. It relies on
	 * the material and holder tags set during binding.
	 */
	private ItemClickListener itemClickListener = new ItemClickListener();
	//用于viewholder回收的资料中,将material和progressbar对应起来
	private HashMap<Long, ProgressBar> progressBars = new HashMap<>();
	/**
	 * Filled by findMaterialById as [group, child] for the material updateMaterial last located.
	 * It is reused across calls, so it is only meaningful right after a successful lookup.
	 */
	private int[] lastPosition = new int[2];
	private MaterialDataSource<String, MaterialEntity> dataSource;
	/**
	 * Number of normal-type holders created so far. Each creation raises the recycled pool cap for
	 * type 0 to this count, so the pool can keep every holder made.
	 */
	private int normalCount;
	/**
	 * Same as normalCount, but for view type 1 (stickers and magic pens).
	 */
	private int stickerCount;

	/**
	 * Weak, so views can still be collected. Entries are never removed, so iterations skip
	 * references that have been cleared.
	 */
	private List<WeakReference<View>> itemViews = new ArrayList<>();
	/**
	 * Set through setPreloadEnabled; it selects the titled header layout instead of the plain
	 * spacer in createTitleHolder.
	 */
	private boolean isSpecialTopic = false;
	/**
	 * When true, bindings hide download controls and both click listeners ignore clicks.
	 */
	private boolean readOnly = false;

	@Override
	public void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean fullSpan) {
		bindTitle((EmptyViewHolder) holder, groupPosition, fullSpan);
	}

	@Override
	public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean fullSpan) {
		bindItem((NewBadgeViewHolder) holder, groupPosition, childPosition, fullSpan);
	}

	@Override
	public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
		return createTitleHolder(parent, viewType);
	}

	@Override
	public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
		return createMaterialViewHolder(parent, viewType);
	}

	public MaterialListAdapter(Context context, RecyclerView view, ItemActionListener listener,
			boolean readOnly) {
		super(context, view, listener);
		this.readOnly = readOnly;
		this.context = context;
	}

	@Override
	public void setPreloadEnabled(boolean enabled) {
		this.isSpecialTopic = enabled;
	}

	@Override
	public int getPreloadDistance() {
		return 4;
	}

	public void setCategory(CategoryEntityProvider category) {
		dataSource.setCategory(category);
	}

	/**
	 * Returns false for a null or unknown material. If the incoming object is a different
	 * instance, only download time, status and progress are copied, so the list keeps its own
	 * entity. Example: a downloading update at progress 40 whose bar is registered sets that bar
	 * to 40 without a rebind. An update with status downloaded instead schedules refreshItem at
	 * the position findMaterialById wrote into lastPosition.
	 */
	public boolean updateMaterial(MaterialEntity material) {
		if (material == null) {
			return false;
		}
		MaterialEntity m = dataSource.findMaterialById(material.getMaterialId(), lastPosition);
		if (m == null) {
			return false;
		}

		//保持原有数据的时候，更新下载信息
		if (m != material) {
			m.setDownloadedTime(material.getDownloadedTime());
			m.setDownloadStatus(material.getDownloadStatus());
			m.setDownloadProgress(material.getDownloadProgress());
		}

		//下载中情况比较特殊, 直接更新Progressbar
		if (m.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
			// Looked up by id, not by position, so it works even when the tile's holder has been
			// recycled to another slot, as long as bindProgressBar registered it.
			ProgressBar progressBar = progressBars.get(material.getMaterialId());
			if (progressBar != null) {
				Debug.i(BaseExpandableRecycleListAdapter.TAG, "progress:" + material.getDownloadProgress());
				if (progressBar instanceof DownloadingProgressBarWithText) {
					((DownloadingProgressBarWithText) progressBar)
							.setDownloadingProgress(material.getDownloadProgress());
				} else {
					progressBar.setProgress(material.getDownloadProgress());
					// A plain bar that is not visible is rebound, letting updateDownloadButton
					// switch the tile into its downloading look.
					if (progressBar.getVisibility() != View.VISIBLE) {
						refreshItem(lastPosition[0], lastPosition[1]);
					}
				}
			}
		} else {
			refreshItem(lastPosition[0], lastPosition[1]);
		}
		return true;
	}

	//延迟重新绑定该位置上可见的item
	private void refreshItem(final int groupPosition, final int childPosition) {
		if (recyclerView != null) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					// Runs on a later UI pass. It rebinds only the first tracked view whose
					// adapter position equals lastOff, then stops scanning.
					int lastOff = MaterialListAdapter.this.getChildSpanSize(groupPosition, childPosition);
					for (WeakReference<View> ref : itemViews) {
						View v = ref.get();
						if (v == null) {
							continue;
						}
						if (recyclerView.getChildAdapterPosition(v) == lastOff) {
							RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
							if (holder != null) {
								NewBadgeViewHolder nh = (NewBadgeViewHolder) holder;
								bindItem(nh, groupPosition, childPosition, nh.isFullSpan);
							}
							break;
						}
					}
				}
			});
		}
	}

	@Override
	public void preload() {
		if (recyclerView != null) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					for (WeakReference<View> ref : itemViews) {
						View v = ref.get();
						if (v == null) {
							continue;
						}
						RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
						if (holder != null) {
							NewBadgeViewHolder nh = (NewBadgeViewHolder) holder;
							int p = recyclerView.getChildAdapterPosition(v);
							if (p != RecyclerView.NO_POSITION) {
								bindViewHolder(nh, p);
							}
						}
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public <ResultType> ResultType setHeaderFullSpan(ResultVisitor visitor) {
		return (ResultType) dataSource.visit(visitor);
	}

	public boolean isDataReady() {
		// Reports the data source's new-material flag, and false before setDataSource is called.
		return (dataSource == null) ? false : dataSource.hasNewMaterials();
	}

	/**
	 * View type 1 inflates the sticker layout with span size 1; any other type inflates the normal
	 * layout with span size 2. Each new view is tracked weakly for later rebinding, and the pool
	 * cap for its type grows by one.
	 */
	public NewBadgeViewHolder createMaterialViewHolder(ViewGroup parent, int viewType) {
		NewBadgeViewHolder holder = null;
		View v = null;
		switch (viewType) {
			case 1:
				v = LayoutInflater.from(context)
						.inflate(R.layout.meitu_material_center__list_item_material_sticker, parent, false);
				setSpanSize(v, 1);
				recyclerView.getRecycledViewPool().setMaxRecycledViews(1, ++stickerCount);
				itemViews.add(new WeakReference<>(v));
				holder = new StickerViewHolder(v);
				break;

			default:
				v = LayoutInflater.from(context)
						.inflate(R.layout.meitu_material_center__list_item_material_normal, parent, false);
				setSpanSize(v, 2);
				recyclerView.getRecycledViewPool().setMaxRecycledViews(0, ++normalCount);
				itemViews.add(new WeakReference<>(v));
				holder = new MaterialViewHolder(v);
				break;
		}
		return holder;
	}

	public RecyclerView.LayoutManager createLayoutManager() {
		StaggeredSpanSizeAbleGridLayoutManager glm =
				new StaggeredSpanSizeAbleGridLayoutManager(4, 1) {

					@Override
					public void onLayoutChildren(RecyclerView.Recycler recycler,
							RecyclerView.State state) {
						// An IndexOutOfBoundsException thrown during layout is caught and printed,
						// so the layout pass ends instead of propagating it.
						try {
							super.onLayoutChildren(recycler, state);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				};
		glm.setGapStrategy(0);
		glm.setReverseLayout(false);
		return glm;
	}

	/**
	 * Only layout params from the staggered manager are changed; any other params are left as they
	 * are.
	 */
	private void setFullSpan(RecyclerView.ViewHolder holder, boolean full) {
		final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
			((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) lp).setFullSpan(full);
		}
	}

	/**
	 * Unchecked cast: the view must already carry the staggered manager's layout params, or this
	 * throws ClassCastException.
	 */
	private void setSpanSize(View view, int spanSize) {
		((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) view.getLayoutParams()).spanSize = spanSize;
	}

	/**
	 * Headers are always full span. The plain layout acts only as a spacer, while the
	 * special-topic layout also shows the group name.
	 */
	public EmptyViewHolder createTitleHolder(ViewGroup parent, int viewType) {
		EmptyViewHolder holder = null;
		if (!isSpecialTopic) {
			View topMarginView = LayoutInflater.from(context)
					.inflate(R.layout.meitu_material_center__list_item_empty, parent, false);
			holder = new EmptyViewHolder(topMarginView);
		} else {
			View specialTopicTitleView = LayoutInflater.from(context).inflate(
					R.layout.meitu_material_center__item_special_topic_title, parent,
					false);
			holder = new TitleViewHolder(specialTopicTitleView);

		}
		setFullSpan(holder, true);
		return holder;
	}

	/**
	 * Dispatches on view type. The instanceof checks skip binding when the holder class does not
	 * match that type.
	 */
	public void bindItem(NewBadgeViewHolder holder, int groupPosition, int childPosition,
			boolean fullSpan) {
		switch (holder.getItemViewType()) {
			case 1:
				if (holder instanceof StickerViewHolder) {
					StickerViewHolder stickerHolder = (StickerViewHolder) holder;
					bindStickerItem(stickerHolder, groupPosition, childPosition, fullSpan);
				}
				break;
			default:
				if (holder instanceof MaterialViewHolder) {
					MaterialViewHolder normalHolder = (MaterialViewHolder) holder;
					bindNormalItem(normalHolder, groupPosition, childPosition, fullSpan);
				}
				break;
		}
	}

	@Override
	public int getBaseChildViewType(int groupPosition, int childPosition) {
		// Type comes from the child's own category id, so one group can mix sticker-sized and
		// normal tiles.
		return getCategoryType(dataSource.getChild(groupPosition, childPosition).getCategoryId());
	}

	//贴纸和魔幻笔为1, 其余为0
	private int getCategoryType(final long categoryId) {
		return (Category.STICKER.getCategoryId() == categoryId
				|| Category.MAGIC_PEN.getCategoryId() == categoryId
				? 1 : 0);
	}

	/**
	 * Only titled headers are bound. The first group hides its top margin, and later groups show
	 * it.
	 */
	public void bindTitle(EmptyViewHolder holder, int groupPosition, boolean fullSpan) {
		if (holder instanceof TitleViewHolder) {
			TitleViewHolder titleHolder = (TitleViewHolder) holder;
			if (groupPosition == 0) {
				titleHolder.topMarginView.setVisibility(View.GONE);
			} else {
				titleHolder.topMarginView.setVisibility(View.VISIBLE);
			}
			final String name = dataSource.getGroup(groupPosition);
			titleHolder.nameView.setText(name);
		}
	}

	@Override
	public int getGroupChildCount(int groupPosition) {
		return dataSource.getChildCount(groupPosition);
	}

	@Override
	public int getRealItemCount() {
		return dataSource.getGroupCount();
	}

	/**
	 * Returns null unless the data source is one of the two types that expose a current
	 * sub-category.
	 */
	public SubCategoryEntity getSubCategory() {
		if (dataSource instanceof MaterialListProvider) {
			return ((MaterialListProvider) dataSource).getSubCategory();
		} else if (dataSource instanceof CategoryMaterialDataSource) {
			return ((CategoryMaterialDataSource) dataSource).getCurrentSubCategory();
		} else {
			return null;
		}
	}

	@Override
	public long getHeaderItemId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildItemId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Offsets group ids by the header count; with two headers, group 0 gets id 2.
		return getHeaderCount() + groupPosition;
	}

	/**
	 * The first two children count as the top row. Height, download controls and the preview image
	 * are redone only when the holder moves to a different material id (controls also when the
	 * status changed). Rebinding the same material skips that work, while tags, the name and the
	 * badge are set on every bind.
	 */
	private void bindNormalItem(MaterialViewHolder holder, int groupPosition, int childPosition,
			boolean fullSpan) {
		holder.isFullSpan = fullSpan;
		if (childPosition < 2) {
			holder.isTopRow = true;
		} else {
			holder.isTopRow = false;
		}

		int childCount = dataSource.getChildCount(groupPosition);
		// The last row counts as bottom row. With 5 children the cut-off is 4, so only index 4;
		// with 4 children it is 2. A full-span tile always counts as bottom row.
		if (fullSpan || childPosition >= (childCount - 1 - (childCount - 1)
				% 2)) {
			holder.isBottomRow = true;
		} else {
			holder.isBottomRow = false;
		}

		final ViewGroup.LayoutParams lp = holder.picView.getLayoutParams();
		if (lp != null) {
			MaterialEntity entity = dataSource.getChild(groupPosition, childPosition);
			final long mid = entity.getMaterialId();
			if (holder.materialId != mid) {
				lp.height = MaterialSpacingHelper.getInstance()
						.computeItemHeight(entity.getPreviewWidth(),
								entity.getPreviewHeight(), holder.isTopRow, holder.isBottomRow);
				// The item view is given the same height as the picture, so the staggered row
				// takes the computed tile height.
				holder.itemView.getLayoutParams().height = lp.height;
				holder.itemView.invalidate();
			}

			// Only filter materials show their name.
			if (entity.getCategoryId() == Category.FILTER.getCategoryId()) {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(entity.getMaterialName());
			} else {
				holder.nameView.setVisibility(View.GONE);
			}

			bindProgressBar(entity, holder.progressBar);

			if (holder.materialId != mid
					|| holder.downloadStatus != entity.getDownloadStatus()) {
				updateDownloadButton(holder.actionButton, holder.progressBar, entity);
				holder.downloadStatus = entity.getDownloadStatus();
			}

			// Click handlers read these tags to recover the material and holder behind a clicked
			// view.
			holder.actionButton.setTag(R.id.tag_material_show_material, entity);
			holder.actionButton.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
			holder.actionButton.setTag(R.id.tag_material_show_griditem, holder);

			holder.picView.setTag(R.id.tag_material_show_material, entity);
			holder.picView.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
			holder.picView.setTag(R.id.tag_material_show_griditem, holder);

			if (holder.materialId != mid && listener != null) {
				listener.loadImage(entity.getPreviewUrl(), holder.picView);
			}
			// Stored after the comparisons above, so the next bind of the same material skips
			// height and image work.
			holder.materialId = mid;
			updateBadge(holder, entity);
		}

		//只显示预览图，按钮区域整体不可见
		if (readOnly) {
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}
	}

	//状态 0、3、-1 显示下载按钮, 1 为下载中, 2 为已下载
	private void updateDownloadButton(Button button, ProgressBar progressBar,
			MaterialEntity material) {
		// A status outside the three branches leaves the button and bar as they were.
		final int status = material.getDownloadStatus();
		if (status == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD || status == DownloadEntity.DOWNLOAD_STATUS_PAUSE || status == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
			if (button.getVisibility() != View.VISIBLE) {
				button.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
			button.setClickable(true);
		} else if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
			if (button.getVisibility() != View.GONE) {
				button.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(material.getDownloadProgress());
		} else if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
			if (button.getVisibility() != View.INVISIBLE) {
				button.setVisibility(View.INVISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * showDownload is skipped when getStatus already returns 0, and showApply when it returns 2.
	 * The downloading status always pushes the current progress.
	 */
	private void updateProgressText(DownloadingProgressBarWithText progressBar,
			MaterialEntity material) {

		final int status = material.getDownloadStatus();

		if (status != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING && status != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
			if (progressBar.getStatus() != 0) {
				progressBar.showDownload();
			}
		} else if (status == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
			progressBar.setDownloadingProgress(material.getDownloadProgress());
		} else if (progressBar.getStatus() != 2) {
			progressBar.showApply();
		}
	}

	/**
	 * The bar's tag holds the material id it last served. Its old map entry is removed only if
	 * that entry still points at this bar, since another recycled bar may already own that id.
	 * Example: a bar moving from id 7 to id 9 drops 7 and registers 9, so updateMaterial finds it
	 * under 9.
	 */
	private void bindProgressBar(MaterialEntity entity, ProgressBar progressBar) {
		Object progress = progressBar.getTag();
		if (progress != null) {
			ProgressBar progressBarM = progressBars.get((Long) progress);
			if (progressBarM == progressBar) {
				progressBars.remove((Long) progress);
			}
		}
		progressBar.setTag(entity.getMaterialId());
		progressBars.put(entity.getMaterialId(), progressBar);
	}

	public void setDataSource(MaterialDataSource<String, MaterialEntity> dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Preview clicks go to the external listener, while download and apply clicks come through the
	 * progress text.
	 */
	private class StickerViewHolder extends NewBadgeViewHolder {

		private ImageView picView;
		private DownloadingProgressBarWithText progressText;
		private RelativeLayout layoutView;
		public long materialId;

		private StickerViewHolder(View itemView) {
			super(itemView);
			picView = (ImageView) itemView.findViewById(R.id.gridItem_pic);
			picView.setOnClickListener(externalClickListener);

			progressText = (DownloadingProgressBarWithText) itemView.findViewById(R.id.gridItem_bar);
			progressText.setOnClickListener(itemClickListener);

			layoutView = (RelativeLayout) itemView.findViewById(R.id.download_bar_layout);
		}
	}

	/**
	 * The first four children count as the top row. Unlike normal tiles, every bind refreshes the
	 * progress text and the layout tag, which is "use" once downloaded and "download" otherwise.
	 * The preview reloads only when the material id changes.
	 */
	private void bindStickerItem(StickerViewHolder holder, int groupPosition, int childPosition,
			boolean fullSpan) {
		holder.isFullSpan = fullSpan;
		final MaterialEntity entity = dataSource.getChild(groupPosition, childPosition);
		final long mid = entity.getMaterialId();

		if (childPosition < 4) {
			holder.isTopRow = true;
		} else {
			holder.isTopRow = false;
		}

		int childCount = dataSource.getChildCount(groupPosition);
		// With 10 children the cut-off is 8, so indices 8 and 9 count as bottom row.
		if (fullSpan || childPosition >= (childCount - 1 - (childCount - 1)
				% 4)) {
			holder.isBottomRow = true;
		} else {
			holder.isBottomRow = false;
		}

		bindProgressBar(entity, holder.progressText);
		updateProgressText(holder.progressText, entity);

		holder.downloadStatus = entity.getDownloadStatus();
		holder.progressText.setTag(R.id.tag_material_show_material, entity);
		holder.progressText.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
		holder.progressText.setTag(R.id.tag_material_show_griditem, holder);

		holder.picView.setTag(R.id.tag_material_show_material, entity);
		holder.picView.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
		holder.picView.setTag(R.id.tag_material_show_griditem, holder);

		if (DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED == entity.getDownloadStatus()) {
			holder.layoutView.setTag("use");
		} else {
			holder.layoutView.setTag("download");
		}

		if (holder.materialId != mid && listener != null) {
			listener.loadImage(entity.getPreviewUrl(), holder.picView);
		}
		holder.materialId = mid;
		updateBadge(holder, entity);

		//只显示预览图，按钮区域整体不可见
		if (readOnly) {
			holder.layoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * Recommend and time-limit badges always show. Default, inline and VIP types show the new
	 * badge only while flagged new, and any other type hides the badge.
	 */
	private void updateBadge(NewBadgeViewHolder holder, MaterialEntity entity) {
		int type = entity.getMaterialType();
		boolean visible = false;
		switch (type) {
			case MaterialEntity.TYPE_RECOMMEND:
				holder.badgeView.setBackgroundResource(R.drawable.material_recommend);
				holder.badgeView.setTag("recommend");
				visible = true;
				break;

			case MaterialEntity.TYPE_TIME_LIMIT:
				holder.badgeView.setBackgroundResource(R.drawable.material_limit);
				holder.badgeView.setTag("limit");
				visible = true;
				break;

			case MaterialEntity.TYPE_DEFAULT:
			case MaterialEntity.TYPE_INLINE:
			case MaterialEntity.TYPE_VIP:
				if (entity.isMaterialCenterNew()) {

					holder.badgeView.setBackgroundResource(R.drawable.material_new);
					holder.badgeView.setTag("new");
					visible = true;
				}

				break;
		}
		if (visible) {
			holder.badgeView.setVisibility(View.VISIBLE);
		} else {
			holder.badgeView.setVisibility(View.GONE);
		}
	}

	private class MaterialViewHolder extends NewBadgeViewHolder {

		public View rootView;
		private ImageView picView;
		private Button actionButton;
		private ProgressBar progressBar;
		public TextView nameView;
		public long materialId;

		/**
		 * Both the picture and the action button share the item click listener, which reads the
		 * tags set in bindNormalItem.
		 */
		private MaterialViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			picView = (ImageView) this.rootView.findViewById(R.id.img_material_manage_gridItem_pic);
			picView.setOnClickListener(itemClickListener);
			actionButton = (Button) this.rootView.findViewById(R.id.gridItem_btn);
			actionButton.setOnClickListener(itemClickListener);
			progressBar = (ProgressBar) this.rootView.findViewById(R.id.gridItem_bar);
			nameView = (TextView) this.rootView.findViewById(R.id.material_name);
		}
	}

	public static class NewBadgeViewHolder extends RecyclerView.ViewHolder {

		public boolean isTopRow;
		public boolean isBottomRow;
		public boolean isFullSpan;
		/**
		 * Compared with the entity's status in bindNormalItem; download controls are refreshed
		 * whenever the two differ.
		 */
		public int downloadStatus = -1001;
		private TextView badgeView;

		private NewBadgeViewHolder(View itemView) {
			super(itemView);
			badgeView = (TextView) itemView.findViewById(R.id.text_view_new);
		}

	}

	private static class TitleViewHolder extends EmptyViewHolder {

		private TextView nameView;
		private TextView descriptionView;
		private View topMarginView;

		/**
		 * The description view is hidden here and never bound elsewhere in this adapter.
		 */
		private TitleViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_material_manage_module_name);
			descriptionView = (TextView) itemView
					.findViewById(R.id.tv_material_manage_module_description);
			descriptionView.setVisibility(View.GONE);

			topMarginView = itemView.findViewById(R.id.v_material_center_module_item_top_margin);
		}
	}

	static class EmptyViewHolder extends RecyclerView.ViewHolder {

		private EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Forwards only when the adapter is not read-only and a listener is set.
	 */
	private class ExternalClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!readOnly && listener != null) {
				listener.onItemClick(v);
			}
		}
	}

	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!readOnly) {
				final MaterialEntity material = (MaterialEntity) v
						.getTag(R.id.tag_material_show_material);

				// The new flag is cleared first, and a rebind is posted, so updateBadge removes
				// the badge on the next pass.
				if (material.isMaterialCenterNew()) {

					material.setMaterialCenterNew(false);
					final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v
							.getTag(R.id.tag_material_show_griditem);
					try {
						if (recyclerView != null) {
							recyclerView.post(new Runnable() {
								@Override
								public void run() {
									bindViewHolder(holder, holder.getAdapterPosition());
								}
							});
						}
					} catch (Exception e) {
						Debug.e(e);
					}
				}

				// Tiles not yet downloaded go to onCoverClick and downloaded ones go to
				// onPreviewClick. Clicks while downloading trigger neither.
				if (material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
						&& material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING) {
					if (listener != null) {
						listener.onCoverClick(v);
					}
				} else {
					if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED && listener != null) {
						listener.onPreviewClick(v);
					}
				}
			}
		}
	}

}
