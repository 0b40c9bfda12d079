/*
 * Lists camera filters in a horizontal RecyclerView and hands the chosen one to the camera's
 * effect controller, saving its ids in CameraPrefs.filterIdPref. updateShowList flattens loaded
 * subcategories into loadedFilters, and updateFilterList later copies them into filters and asks
 * for the saved selection to be restored. A tap on an online filter that is not downloaded starts
 * a download and keeps it in pendingFilter. onMaterialUpdated moves it to downloadedFilter once
 * downloaded, and applyDownloadedFilter then selects and applies it. The download controller is
 * attached in onCreateView and detached in onDestroyView, so the two must stay paired.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialDownloadController;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机滤镜面板：列出素材中心的相机滤镜，选中的滤镜交给实时滤镜渲染并记住
 */
public class FilterSelectorFragment extends CameraMaterialPanel {

    /**
     * Filled only by updateFilterList; the adapter reads it directly, so it must change only on
     * the UI thread followed by a refresh.
     */
    protected final List<MaterialEntity> filters = new ArrayList<>();
    private FilterAdapter adapter;
    private RecyclerView filterList;
    private MaterialDownloadController downloadController;
    /** 正在下载、下载完成后应用的滤镜 */
    private MaterialEntity pendingFilter;
    /** 下载完成、待应用的滤镜 */
    private MaterialEntity downloadedFilter;
    /** 读到的滤镜，在界面线程换进列表 */
    private List<MaterialEntity> loadedFilters;

    public static FilterSelectorFragment newInstance(boolean fromPreviewPage, int variant, boolean transparentBackground,
                                                     boolean isHorizontalPicture, boolean shouldBeTreatedAsRatio43,
                                                     boolean hueEffectLocked, int tempEffectMode) {
        FilterSelectorFragment fragment = new FilterSelectorFragment();
        // The panel's layout id travels in the arguments and is read back in onCreateView.
        fragment.setArguments(filterArguments(R.layout.meitu_camera__fragment_filter_selector));
        return fragment;
    }

    /**
     * 滤镜列表由本面板自己显示，不用素材基类的列表界面
     */
    static Bundle filterArguments(int layoutRes) {
        Bundle args = new Bundle();
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_FILTER.getSubModuleId());
        args.putBoolean("boolean_arg_key_has_material_list_ui", false);
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        // onCreateView inflates whatever layout id is stored under this key.
        args.putInt("key_filter_layout", layoutRes);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment built without filterArguments gets 0 from getInt here and has no layout to
        // inflate.
        View view = inflater.inflate(getArguments().getInt("key_filter_layout"), container, false);
        filterList = (RecyclerView) view.findViewById(R.id.rv_filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FilterAdapter();
        filterList.setAdapter(adapter);
        // 未下载的在线滤镜先下载，下载完成后应用（本面板没有素材基类的列表界面）
        downloadController = new MaterialDownloadController(SubModule.CAMERA_FILTER);
        // Attached with the activity here and detached with the same activity in onDestroyView.
        downloadController.attach(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        downloadController.detach(getActivity());
        super.onDestroyView();
    }

    @Override
    public boolean updateShowList(boolean fromCache, long categoryId, List<SubCategoryEntity> subCategories) {
        // The base class handles the update first and its result is returned unchanged.
        boolean result = super.updateShowList(fromCache, categoryId, subCategories);
        // A null list leaves the current filters in place.
        if (subCategories != null) {
            final List<MaterialEntity> loaded = new ArrayList<>();
            for (SubCategoryEntity subCategory : subCategories) {
                // Null subcategories and null material lists are skipped. For example,
                // subcategories holding 3 and 2 materials give 5 filters in that order.
                if (subCategory != null && subCategory.getMaterials() != null) {
                    loaded.addAll(subCategory.getMaterials());
                }
            }
            // Held until updateFilterList copies it on the UI thread.
            loadedFilters = loaded;
            runOnUi(FilterRefreshRunnable.create(this));
        }
        return result;
    }

    void updateFilterList() {
        // loadedFilters is cleared after the copy, so a second call with no new load changes
        // nothing.
        if (loadedFilters != null) {
            filters.clear();
            filters.addAll(loadedFilters);
            loadedFilters = null;
            refresh();
            runOnUi(FilterRestoreRunnable.create(this));
        }
    }

    /**
     * 面板再次打开或列表重新读到时，选中记住的滤镜
     */
    void restoreSelection() {
        // The saved filter is looked up only when nothing is selected yet. The second element of
        // the saved pair is the material id, as written by applyMaterial.
        if (getMaterial() == null) {
            long filterId = CameraPrefs.filterIdPref.getValue().second;
            for (MaterialEntity filter : filters) {
                if (filter.getMaterialId() == filterId) {
                    setMaterial(filter);
                    break;
                }
            }
        }
        // When no filter matches the saved id, position stays -1 and the list does not scroll.
        int position = getMaterial() != null ? filters.indexOf(getMaterial()) : -1;
        if (position >= 0 && filterList != null) {
            filterList.scrollToPosition(position);
        }
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown again, the saved or current selection is re-highlighted.
        if (!hidden) {
            runOnUi(FilterRestoreRunnable.create(this));
        }
    }

    /**
     * 没有素材基类的列表界面，基类用默认适配器
     */
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int selectedPosition) {
        return null;
    }

    @Override
    public SubCategoryAdapter createListAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        return null;
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        return new DefaultChecker() {
            @Override
            public boolean isMaterialEnabled(MaterialEntity material) {
                // Checking a material also applies it. Anything that is not a CameraFilter returns
                // false and changes nothing.
                return applyMaterial(material);
            }
        };
    }

    @Override
    public void onMaterialUpdated(long mid, MaterialEntity entity) {
        super.onMaterialUpdated(mid, entity);
        // Only a finished download of the filter last tapped is applied. Other updates and
        // unfinished states are ignored.
        if (entity != null && entity.equals(pendingFilter) && entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            pendingFilter = null;
            downloadedFilter = entity;
            runOnUi(FilterUpdateRunnable.create(this));
        }
    }

    void applyDownloadedFilter() {
        // Read and cleared before use, so a repeated run does not apply the same filter twice.
        MaterialEntity filter = downloadedFilter;
        downloadedFilter = null;
        if (filter != null) {
            getMaterialPresenter().selectMaterial(filter);
            applyMaterial(filter);
        }
    }

    View.OnClickListener newFilterClickListener() {
        return FilterClickListener.create(this);
    }

    /**
     * 未下载的在线滤镜先下载，其余的选中并应用
     */
    void onFilterItemClick(View view) {
        // NO_POSITION comes back when the list is missing or the view is no longer attached. The
        // size check covers a view whose position no longer fits filters.
        int position = filterList != null ? filterList.getChildAdapterPosition(view) : RecyclerView.NO_POSITION;
        if (position == RecyclerView.NO_POSITION || position >= filters.size()) {
            return;
        }
        MaterialEntity filter = filters.get(position);
        if (filter.isOnline() && filter.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
            // A filter already downloading is not requested again. pendingFilter is set only when
            // the download call returns true, and a later tap on another undownloaded filter
            // replaces it, so only the latest is applied.
            if (filter.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING && downloadController.download(getActivity(), filter, null)) {
                pendingFilter = filter;
            }
            return;
        }
        getMaterialPresenter().selectMaterial(filter);
        applyMaterial(filter);
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                // The default category comes from the camera filter category's default subcategory
                // id.
                return Category.CAMERA_FILTER.getDefaultSubCategoryId();
            }

            @Override
            public long getDefaultSubCategoryIdFor(long category) {
                return CameraPrefs.filterIdPref.getValue().second;
            }
        };
    }

    /**
     * 选中的滤镜交给相机的实时滤镜，并记住所选滤镜
     */
    @Override
    public boolean applyMaterial(MaterialEntity material) {
        if (!(material instanceof CameraFilter)) {
            return false;
        }
        // The selection is set before the controller call so that refresh highlights the new item.
        setMaterial(material);
        Activity activity = getActivity();
        // The live filter is applied only inside ActivityCamera with a camera fragment and
        // controller present. Elsewhere the choice is still saved.
        if (activity instanceof ActivityCamera && ((ActivityCamera) activity).getCameraFragment() != null) {
            ArStickerController controller = ((ActivityCamera) activity).getCameraFragment().getEffectController();
            if (controller != null) {
                controller.applyFilter((CameraFilter) material);
            }
        }
        // Saved as (subcategory id, material id). restoreSelection matches on the second value.
        CameraPrefs.filterIdPref.selectValue(Pair.create(material.getSubCategoryId(), material.getMaterialId()));
        refresh();
        return true;
    }

    @Override
    public MaterialEntity findMaterial() {
        return getMaterial();
    }

    @Override
    public void refresh() {
        // refresh can run before onCreateView builds the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_camera__recyclerview_item_filter, parent, false);
            return new FilterHolder(item);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            final MaterialEntity filter = filters.get(position);
            holder.name.setText(filter.getMaterialName());
            // Matched by material id rather than by reference, so a reloaded entity for the same
            // filter stays highlighted.
            holder.itemView.setSelected(getMaterial() != null && getMaterial().getMaterialId() == filter.getMaterialId());
            Glide.with(holder.thumbnail).load(filter.getThumbnailPath()).into(holder.thumbnail);
            // The listener looks up the position at click time, so recycled item views still map
            // to the right filter.
            holder.itemView.setOnClickListener(newFilterClickListener());
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_filter_thumbnail);
            name = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }
    }
}
