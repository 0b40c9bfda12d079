/*
 * Shows the material center's filter sub-categories as a list of cover cards, and opens a
 * materials screen for the card that is tapped. A caller passes a CategoryEntityProvider to
 * showCategory. It finds the filter sub-module and category, flags sub-categories that have new
 * materials, appends them to subCategories and attaches a FilterCategoryAdapter. The adapter binds
 * covers, names, tags and a downloaded tip from that shared list. Download events from EventBus
 * mark a sub-category's materials downloaded and rebind its row. When enterFrom is 1, the list's
 * view state is saved to a static cache when the view is destroyed and restored the next time the
 * view is built.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.event.MaterialPackageDownloadEvent;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.materialcenter.download.ParcelableStateCache;
import com.renvozo.mtxx.config.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterCategoryFragment extends Fragment
{
	/**
	 * Argument key that holds the enterFrom value; onCreate reads it back.
	 */
	private static final String ENTER_FROM_VALUE_FOR_SHOW = "ENTER_FROM_VALUE_FOR_SHOW";

	/**
	 * Key for the list's saved view state in the static ParcelableStateCache; onDestroyView writes
	 * it and initViews reads it.
	 */
	private static final String PARCELABLE_CACHE_KEY = "FilterMaterial";

	/**
	 * The value stored here controls two things: whether list state is cached (only for 1) and
	 * which extras are sent on tap (0 gets one pair, any other value the same pair as 1).
	 */
	public static FilterCategoryFragment newInstance(int enterFrom)
	{
		FilterCategoryFragment fragment = new FilterCategoryFragment();
		Bundle args = new Bundle();
		args.putInt(ENTER_FROM_VALUE_FOR_SHOW, enterFrom);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if(args != null)
		{
			// If the arguments or the key are missing, enterFrom stays 0.
			enterFrom = args.getInt(ENTER_FROM_VALUE_FOR_SHOW, 0);
		}

		// Registration lasts for the fragment's whole life, not just its view's, so download
		// events still update subCategories while the view is gone; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView()
	{
		// State is saved before super.onDestroyView, while the RecyclerView still holds its
		// position; this happens only for enterFrom 1, matching the restore in initViews.
		if(recyclerView != null && enterFrom == 1)
		{
			SparseArray<Parcelable> cache = new SparseArray<Parcelable>();
			recyclerView.saveHierarchyState(cache);

			ParcelableStateCache.parcelableCache.put(PARCELABLE_CACHE_KEY, cache);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private int enterFrom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.meitu_material_center__fragment_material_category, container, false);
		v.setBackgroundDrawable(null);
		initViews(v);
		return v;
	}

	RecyclerView recyclerView;

	private void initViews(View v)
	{
		recyclerView = v.findViewById(R.id.filter_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new MaterialSpacingHelper.FilterMaterialDecoration());
		if(enterFrom == 1)
		{
			@SuppressWarnings("unchecked")
			SparseArray<Parcelable> cache = ParcelableStateCache.parcelableCache.get(PARCELABLE_CACHE_KEY);
			if(cache != null)
			{
				// The restore is posted rather than run now, so it happens after this method and
				// onCreateView return; it applies the state the previous view saved in
				// onDestroyView.
				recyclerView.post(RestoreStateRunnable.of(this, cache));
			}
		}
		unnetworkView = v.findViewById(R.id.unnetwork);
	}

	private View unnetworkView;

	/**
	 * A null provider means no data: the list is hidden and the no-network view shown. A non-null
	 * provider that yields no filter sub-categories changes neither view. Found entries are
	 * appended to subCategories rather than swapped in, and each call builds a new adapter.
	 */
	public void showCategory(CategoryEntityProvider categoryEntityProvider)
	{
		if(categoryEntityProvider != null)
		{
			List<SubCategoryEntity> subCategories = findFilterSubCategories(categoryEntityProvider);
			if(subCategories != null && subCategories.size() > 0)
			{
				for(SubCategoryEntity subCategoryEntity : subCategories)
				{
					// Each entry's new flag is recomputed from its materials before display,
					// because bindItem chooses the NEW tag from that flag.
					updateNewMaterialFlag(subCategoryEntity);
				}
				this.subCategories.addAll(subCategories);
				setupAdapter();
				if(recyclerView != null)
				{
					recyclerView.setVisibility(View.VISIBLE);
				}
				if(unnetworkView != null)
				{
					unnetworkView.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if(recyclerView != null)
			{
				recyclerView.setVisibility(View.GONE);
			}
			if(unnetworkView != null)
			{
				unnetworkView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The flag turns true as soon as one non-null material reports isMaterialCenterNew; a null or
	 * empty list gives false.
	 */
	private void updateNewMaterialFlag(SubCategoryEntity subCategoryEntity)
	{
		Boolean hasNew = false;
		List<MaterialEntity> materials = subCategoryEntity.getMaterials();
		if(materials != null)
		{
			for(int i = 0; i < materials.size(); i++)
			{
				MaterialEntity materialEntity = materials.get(i);
				if(materialEntity != null)
				{
					if(materialEntity.isMaterialCenterNew())
					{
						hasNew = true;
						break;
					}
				}
			}
		}
		subCategoryEntity.setHasNewMaterial(hasNew);
	}

	/**
	 * Shared by showCategory, the adapter's count and binding, and the download event handler;
	 * positions in this list match adapter positions.
	 */
	private List<SubCategoryEntity> subCategories = new ArrayList<SubCategoryEntity>();

	/**
	 * getItemCount reads subCategories directly, so the adapter holds no data of its own; nothing
	 * is attached if the view is not built yet.
	 */
	private void setupAdapter()
	{
		if(recyclerView != null)
		{
			adapter = new FilterCategoryAdapter(getActivity());
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Walks the modules, then their sub-modules for the filter sub-module id, then that
	 * sub-module's categories for the filter category id, and returns the category's
	 * sub-categories. Returns null when any level is missing. The first break leaves only the
	 * inner loop, so the match in the last module that holds the id wins.
	 */
	private List<SubCategoryEntity> findFilterSubCategories(CategoryEntityProvider provider)
	{
		List<SubCategoryEntity> result = null;
		List<ModuleEntity> modules = provider.getModuleEntities();
		SubModuleEntity target = null;
		if(modules != null)
		{
			for(ModuleEntity moduleEntity : modules)
			{
				List<SubModuleEntity> subModules = moduleEntity.getSubModules();
				if(subModules != null)
				{
					for(SubModuleEntity subEntity : subModules)
					{
						if(subEntity.getSubModuleId() == SubModule.FILTER.getSubModuleId())
						{
							target = subEntity;
							break;
						}
					}
				}
			}
		}

		List<CategoryEntity> categories = null;
		if(target != null)
		{
			categories = target.getCategories();
		}
		if(categories != null)
		{
			CategoryEntity filterCategoryEntity = null;
			for(CategoryEntity categoryEntity : categories)
			{
				if(categoryEntity.getCategoryId() == Category.FILTER.getCategoryId())
				{
					filterCategoryEntity = categoryEntity;
					break;
				}
			}
			if(filterCategoryEntity != null)
			{
				result = filterCategoryEntity.getAllCategoryMaterials();
			}
		}
		return result;
	}

	/**
	 * A 150 ms cross-fade used when cover images load.
	 */
	private final com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions requestOptions = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions()
			.crossFade(150);

	private FilterCategoryAdapter adapter;

	public class FilterCategoryAdapter extends RecyclerView.Adapter
	{

		private Context context;

		public FilterCategoryAdapter(Context context)
		{
			this.context = context;
			int padding = BaseApplication.getApplication().getResources()
					.getDimensionPixelSize(R.dimen.meitu_material_center__filter_material_padding);
			// Keeps cards at a 367:180 width-to-height ratio, using the screen width minus padding
			// on both sides; e.g. a 1080 px screen with 30 px padding gives (1080 - 60) / 367 *
			// 180 = 500.27, truncated to 500.
			itemHeight = (int) ((DensityUtil.getScreenWidth() - (padding * 2)) / 367.0f * 180.0f);
			// Glide rounds each cover's corners with an 8 px radius.
			cornerTransform = new RoundedCorners(8);
		}

		public class FilterCategoryViewHolder extends RecyclerView.ViewHolder
		{
			public TextView tagText;
			public TextView nameText;
			public View divider;
			public ImageView coverImage;
			public TextView downloadedTip;

			/**
			 * Set in bindItem, so the click listener acts on the entry this recycled holder
			 * currently shows.
			 */
			public SubCategoryEntity subCategory;

			public FilterCategoryViewHolder(View view)
			{
				super(view);
				coverImage = view.findViewById(R.id.filter_cover);
				nameText = view.findViewById(R.id.filter_name_cn_tw);
				divider = view.findViewById(R.id.divider);
				downloadedTip = view.findViewById(R.id.downloaded_tip);
				tagText = view.findViewById(R.id.filter_tig);
				view.setOnClickListener(new ItemClickListener());
			}

			private class ItemClickListener implements View.OnClickListener
			{
				@Override
				public void onClick(View v)
				{
					if(subCategory != null)
					{
						//To remove NEW tag
						if(subCategory.hasNewMaterial())
						{
							// Only the in-memory flag is cleared. The tag is hidden only when it
							// reads NEW, because the recommended and time-limited labels use the
							// same view.
							subCategory.setHasNewMaterial(false);
							if(tagText != null
									&& tagText.getText()
									.equals("NEW"))
							{
								tagText.setVisibility(View.GONE);
							}
						}

						Intent intent = new Intent(context, ActivityMaterialsView.class);
						intent.putExtra("extra_title", subCategory.getName());
						intent.putExtra("intent_extra_sub_module_id",
								SubModule.FILTER.getSubModuleId());
						intent.putExtra("intent_extra_sub_category_id", subCategory.getSubCategoryId());
						if(enterFrom == 0)
						{
							intent.putExtra("key_enter_from_value_for_show_type",
									0);
							intent.putExtra("key_enter_from_value_for_statistics",
									65536);
						}
						else
						{
							intent.putExtra("key_enter_from_value_for_show_type",
									1);
							intent.putExtra("key_enter_from_value_for_statistics",
									65537);
						}
						// onActivityResult matches request code 123 and passes a successful result
						// up to the host activity.
						startActivityForResult(intent, 123);
					}
				}
			}
		}

		private int itemHeight;

		private RoundedCorners cornerTransform;

		@Override
		public int getItemCount()
		{
			return subCategories.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			FilterCategoryViewHolder filterViewHolder = (FilterCategoryViewHolder) holder;
			bindItem(filterViewHolder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createFilterViewHolder(parent, viewType);
		}

		public FilterCategoryViewHolder createFilterViewHolder(ViewGroup parent, int viewType)
		{
			return new FilterCategoryViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.meitu_material_center__filter_sub_category_item_layout, parent, false));
		}

		public void bindItem(FilterCategoryViewHolder viewHolder, int position)
		{
			// The height is set again on every bind because holders are recycled; it overrides the
			// height in the inflated layout.
			adjustItemHeight(viewHolder);

			SubCategoryEntity subCategoryEntity = subCategories.get(position);

			viewHolder.subCategory = subCategoryEntity;
			ImageLoader.with(context)
					.load(subCategoryEntity.getListImageUrl())
					.placeholder(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
					.error(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
					.transform(cornerTransform).transition(requestOptions).into(viewHolder.coverImage);

			// Locale.equals needs an exact language and country, so only zh_CN and zh_TW show the
			// name. Other locales, including other Chinese regions, get an empty name and no
			// divider.
			Locale locale = LocaleHelper.getLocale();
			if(!locale.equals(Locale.SIMPLIFIED_CHINESE) && !locale.equals(Locale.TRADITIONAL_CHINESE))
			{
				viewHolder.nameText.setText(null);
				viewHolder.divider.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.nameText.setText(subCategoryEntity.getName());
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
			if(allMaterialsDownloaded(subCategoryEntity))
			{
				viewHolder.downloadedTip.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.downloadedTip.setVisibility(View.GONE);
			}
			// Every entry must be a SubCategoryFilter, or this cast throws ClassCastException.
			SubCategoryFilter subCategoryFilter = (SubCategoryFilter)subCategoryEntity;
			int type = subCategoryFilter.getType();
			// Types 2 and 0 always show their own tag. Any other type shows NEW only when
			// hasNewMaterial is set, and otherwise hides the tag.
			switch(type)
			{
				case 2:
					viewHolder.tagText.setText(getString(R.string.meitu_material_center__filter_material_time_limited));
					viewHolder.tagText.setVisibility(View.VISIBLE);
					break;
				case 0:
					viewHolder.tagText.setText(getString(R.string.meitu_material_center__filter_material_recommended));
					viewHolder.tagText.setVisibility(View.VISIBLE);
					break;
				default:
					if(subCategoryEntity.hasNewMaterial())
					{
						viewHolder.tagText.setText("NEW");
						viewHolder.tagText.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.tagText.setVisibility(View.GONE);
					}
					break;
			}
		}

		private void adjustItemHeight(FilterCategoryAdapter.FilterCategoryViewHolder viewHolder)
		{
			// Items without layout params keep their inflated height.
			if(viewHolder.itemView.getLayoutParams() != null)
			{
				viewHolder.itemView.getLayoutParams().height = itemHeight;
				viewHolder.itemView.invalidate();
			}
		}

		/**
		 * Returns true unless some non-null material is not in the downloaded state; a null or
		 * empty material list counts as all downloaded, so the tip shows.
		 */
		private Boolean allMaterialsDownloaded(SubCategoryEntity subCategoryEntity)
		{
			Boolean result = true;
			List<MaterialEntity> materials = subCategoryEntity.getMaterials();
			if(materials != null)
			{
				for(int i = 0; i < materials.size(); i++)
				{
					MaterialEntity materialEntity = materials.get(i);
					if(materialEntity != null)
					{
						if(materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED)
						{
							result = false;
							break;
						}
					}
				}
			}
			return result;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result that carries data from the materials screen is forwarded; the
		// host activity returns that same data to its own caller and closes.
		if(requestCode == 123
				&& data != null && resultCode == Activity.RESULT_OK)
		{
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	/**
	 * Runs on the main thread, so it can change subCategories and the adapter safely from UI code.
	 * On success, every material of the first sub-category with the event's id is marked
	 * downloaded, and only that row is rebound so bindItem shows the downloaded tip. Failed events
	 * and unknown ids change nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MaterialPackageDownloadEvent materialDownloadEvent)
	{
		long subCategoryId = materialDownloadEvent.getSubCategoryId();
		if(materialDownloadEvent.isSuccess() && subCategories != null)
		{
			for(int i = 0; i < subCategories.size(); i++)
			{
				SubCategoryEntity subCategoryEntity = subCategories.get(i);
				if(subCategoryEntity.getSubCategoryId() == subCategoryId)
				{
					List<MaterialEntity> list = subCategoryEntity.getMaterials();
					if(list != null)
					{
						for(MaterialEntity materialEntity : list)
						{
							materialEntity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
						}
					}
					if(adapter != null)
					{
						adapter.notifyItemChanged(i);
					}
					break;
				}
			}
		}
	}
}
