/*
 * Shows the downloaded materials of one category as a selectable grid and deletes the chosen ones.
 * onCreate resolves the Category from the "typeId" argument, and onViewCreated builds the adapter
 * in initRecyclerView and enables it through setUserVisible. Later, onEntityChanged fills the
 * adapter from a CategoryEntityProvider and marks the data as loaded. Selection counts go from the
 * adapter's helper to the shared callback as a message plus total and selected progress.
 * deleteSelected asks for confirmation and starts DeleteMaterialsTask, which removes the files off
 * the main thread and then prunes the adapter and refreshes the empty state.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.Callback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialSpacingHelper;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.mt.apptools.AppTools;

import java.util.ArrayList;
import java.util.List;

public class MaterialManagerFragment extends BaseCategoryFragment implements Callback {
    /** 该列表的素材类别 ID */
    private long categoryId;
    /**
     * Empty-state view. updateEmptyState shows it only once data has loaded and the adapter has no
     * materials, and addMaterial hides it again.
     */
    private View noMaterialTip;
    /** 去素材中心 按钮 */
    private View goCenterButton;
    /**
     * Resolved in onCreate from categoryId. getListType compares it by identity, and
     * onEntityChanged passes it to the provider.
     */
    private Category category;
    /**
     * Created in initRecyclerView. Its concrete type depends on whether the category is the filter
     * category.
     */
    private MaterialManageAdapterBase adapter;
    private RecyclerView recyclerView;

    /**
     * Stays false until onEntityChanged has run, so the empty tip is not shown before the first
     * data arrives.
     */
    private boolean dataLoaded = false;


    /**
     * 创建素材管理页
     * @param typeId Module Id
     * @param tip 标题
     * @param fromMaterialCenter 是否是从素材中心进入的管理页
     */
    public static MaterialManagerFragment newInstance(long typeId, String tip, boolean fromMaterialCenter) {
        // The arguments go into a Bundle so they survive fragment re-creation. onCreate and
        // getCornerRadius read "typeId" back, falling back to the ID of Category.NON_EXIST.
        MaterialManagerFragment view = new MaterialManagerFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("typeId", typeId);
        arguments.putString("extra_title", tip);
        arguments.putBoolean("fromMaterialCenter", fromMaterialCenter);
        view.setArguments(arguments);
        return view;
    }

    @Override
    public void setCallback(ActivityMaterialManager.MaterialCenterController controller) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that categoryId and category are already set when the base
        // class's onCreate runs.
        categoryId = getArguments().getLong("typeId", Category.NON_EXIST.getCategoryId());
        category = Category.getCategory(categoryId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_material_center__fragment_mateiral_manager, container, false);
        view.setBackgroundDrawable(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noMaterialTip = view.findViewById(R.id.v_material_manage_no_material_tip);
        goCenterButton = view.findViewById(R.id.btn_go_center);
        // INVISIBLE hides the button but keeps its layout space; nothing in this class shows it
        // again.
        goCenterButton.setVisibility(View.INVISIBLE);
        // initRecyclerView must run first, because setUserVisible uses the adapter it creates
        // without a null check.
        initRecyclerView(view);
        setUserVisible(true);
        // Only an enabled page announces select mode and computes its empty state.
        if (this.getEnabled()) {
            if(callback != null){
                callback.onSelectModeChanged(true);
            }
            updateEmptyState();
        }
    }

    /** @param view 父布局 */
    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // 配置列表数据，适配器以及相关的修饰
        if (categoryId == Category.FILTER.getCategoryId()) {
            adapter = new FilterMaterialManageAdapter(getActivity());
        }
        else {
            adapter = new MaterialManageAdapter(getActivity(), recyclerView, categoryId);
            recyclerView.addItemDecoration(new MaterialSpacingHelper.MaterialGridDecoration());
            // 边框类素材使用素材管理专用的边距，其余素材使用贴纸边距；贴纸、魔法笔素材的背景设为白色
            long id = categoryId;
            // Frame categories, and the puzzle poster IDs from 1 to 9 inclusive, get the manager's
            // own spacing; all other categories get the sticker spacing.
            if (id == Category.FRAME_POSTER.getCategoryId() || id == Category.FRAME_COLOR.getCategoryId() || id == Category.FRAME_SIMPLE.getCategoryId()
                    || id >= Category.NEW_PUZZLE_POSTER_1.getCategoryId() && id <= Category.NEW_PUZZLE_POSTER_9.getCategoryId()) {
                // 设置列表项的 padding
                Resources res = getActivity().getResources();
                // Side padding is the border dimension minus the item's inner padding dimension.
                // For example, 16px and 4px give the list 12px on the left and right.
                int padding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_border_padding)
                        - res.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_inner_padding);
                // Only this branch sets a bottom padding on the list.
                int bottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_last_line_bottom_padding);
                recyclerView.setPadding(padding, 0, padding, bottomPadding);
            }
            else {
                Resources resources = getActivity().getResources();
                int padding = resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_border_padding)
                        - resources.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
                recyclerView.setPadding(padding, 0, padding, 0);
                // Only sticker and magic-pen lists turn the manager_content view white.
                if (id == Category.STICKER.getCategoryId() || id == Category.MAGIC_PEN.getCategoryId()) {
                    int color = getActivity().getResources().getColor(R.color.white);
                    view.findViewById(R.id.manager_content).setBackgroundColor(color);
                }
            }
        }
        recyclerView.setAdapter(adapter);
        // The layout manager comes from the adapter chosen above, so filter and other categories
        // can lay out differently.
        recyclerView.setLayoutManager(adapter.createLayoutManager());
        // Item animations are off, so add, remove and change notifications redraw rows without
        // animation.
        recyclerView.setItemAnimator(null);

        adapter.setHelper(new MaterialExpandableAdapter.AdapterHelper(){
            @Override
            public void onImageReady(String absolutePathFileName, ImageView vImageView){
                // Passes each thumbnail path and target view to the inherited loadImage.
                loadImage(absolutePathFileName, vImageView, true);
            }

            @Override
            public void onRangeChanged(int materialTotalCount, int materialSelectedCount){
                // Same messages as updateChosenCount, but ignored while the page is disabled. The
                // strings are read from the application's resources, which does not need the
                // fragment to be attached.
                if (MaterialManagerFragment.this.getEnabled()) {
                    if (materialSelectedCount == 0) {
                        if (callback!=null) {
                            callback.onMessage(BaseApplication.getApplication().getResources().getString(R.string.meitu_material_center__material_choose));
                            callback.onProgressChanged(materialTotalCount, materialSelectedCount);
                        }
                    } else {
                        String text = String.format(BaseApplication.getApplication().getResources().getString(R.string.meitu_material_center__material_haschosenNum),materialSelectedCount);
                        if(callback != null){
                            callback.onMessage(text);
                            callback.onProgressChanged(materialTotalCount, materialSelectedCount);
                        }
                    }
                }
            }
        });
    }


    /**
     * With zero chosen, the prompt string is shown. Otherwise the count is formatted into the
     * has-chosen string; for example, 3 selected gives that text with 3 in it. Both cases also
     * forward total and chosen as progress. getString needs the fragment to be attached.
     */
    private void updateChosenCount(int total, int chosen) {
        if(chosen == 0){
            if(callback != null){
                callback.onMessage(getString(R.string.meitu_material_center__material_choose));
                callback.onProgressChanged(total, chosen);
            }
        }else{
            String text = String.format(getString(R.string.meitu_material_center__material_haschosenNum), chosen);
            if(callback != null){
                callback.onMessage(text);
                callback.onProgressChanged(total, chosen);
            }
        }
    }

    @Override
    protected RecycleViewCacheFragment.FetcherType getFetcherType() {
        return RecycleViewCacheFragment.FetcherType.SD_FETCHER;
    }

    @Override protected int getCornerRadius() {
        // Reads the argument again instead of the categoryId field, so the result does not depend
        // on onCreate having run.
        long categoryId = getArguments().getLong("typeId", Category.NON_EXIST.getCategoryId());
        if (categoryId == Category.FILTER.getCategoryId()){
           return getResources().getDimensionPixelSize(R.dimen.meitu_material_center__material_manage_item_material_pic_bg_corner);
        }
        return 0;
    }

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        // Sticker and magic-pen lists always use MATERIALS_4C. Other lists use MATERIALS_3C when
        // DensityUtil.getScreenWidth() is below 720 and MATERIALS_4C otherwise; for example, 640
        // gives MATERIALS_3C and 1080 gives MATERIALS_4C.
        return ((category == Category.STICKER) || (category == Category.MAGIC_PEN))
                ? RecycleViewCacheFragment.ListType.MATERIALS_4C
                : (DensityUtil.getScreenWidth() < 720) ? RecycleViewCacheFragment.ListType.MATERIALS_3C : RecycleViewCacheFragment.ListType.MATERIALS_4C;
    }


    /**
     * 根据是否有素材切换空提示与列表的显示，并刷新标题文字
     */
    public void updateEmptyState() {
        // Returns without touching views or the callback when getAliveActivity() returns null.
        if (getAliveActivity() == null) {
            return;
        }
        final boolean hasItems = this.hasItems();
        // Before data has loaded, the list stays visible even when empty, so the tip cannot flash
        // during loading.
        if (dataLoaded && !hasItems) {
            noMaterialTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            noMaterialTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            // The callback receives hasItems as its loading flag on every call, including when the
            // list is empty.
            callback.onLoadingChanged(hasItems);
        }

        if (callback != null) {
            // A disabled adapter always shows the choose prompt, and an enabled one shows the real
            // selected count. This relies on initRecyclerView having created the adapter.
            if (!adapter.isEnabled()) {
                callback.onMessage(getString(R.string.meitu_material_center__material_choose));
            }
            else {
                updateChosenCount(adapter.getMaterialCount(), adapter.getSelectedCount());
            }
        }
    }

    @Override
    public boolean hasItems() {
        // False while initRecyclerView has not yet created the adapter.
        return adapter != null && adapter.getMaterialCount() > 0;
    }

    @Override
    public void setUserVisible(boolean b) {
        // Forwards the flag to the adapter without a null check, so calls must come after
        // initRecyclerView.
        this.adapter.setEnabled(b);
    }

    /**
     * 确认后使用异步任务删除当前选中的所有素材
     */
    @Override
    public void deleteSelected() {
        // The selection is captured now, and this same list goes to the task if the user confirms.
        final List<MaterialEntity> selected = adapter.getSelectedMaterials();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices skip that
            // check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) {
                // With nothing selected, a single-button notice is shown instead of the
                // confirmation.
                if (selected == null || selected.size() <= 0) {
                    new AlertDialogBuilder(activity)
                            .setMessage(getString(R.string.meitu_material_center__material_chooseDelete))
                            .setPositiveButton(getString(R.string.ok), null)
                            .setCancelable(false)
                            .setStyle(1)
                            .show();
                }
                else {
                    AppTools.showTwoButtonDialog(activity, getString(R.string.delete), getString(R.string.meitu_material_center__material_RUdelete),
                            getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs on the thread pool executor, so it does not queue
                                    // behind other AsyncTasks on the default serial executor.
                                    new DeleteMaterialsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selected);
                                    dialog.dismiss();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }

    @Override
    public void setAllSelected(boolean all) {
        if (adapter != null) {
            adapter.selectAll(all);
        }
    }

    @Override
    public boolean addMaterial(MaterialEntity entity) {
        boolean added = false;
        // Only downloaded materials of this page's category are accepted; anything else returns
        // false with no UI change.
        if (entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                && entity.getCategoryId() == categoryId
                && entity.getCategoryId() == categoryId
                && adapter != null) {
            // Hides the tip before adding, since the list is about to hold at least this entity.
            noMaterialTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (getEnabled()) {
                if (callback != null) {
                    callback.onLoadingChanged(true);
                }
            }
            added = adapter.addMaterial(entity);
        }
        return added;
    }

    @Override
    public void onEntityChanged(CategoryEntityProvider provider) {
        if (this.adapter != null) {
            // A null provider or a missing entity yields an empty list, so the adapter is cleared
            // rather than left showing old data.
            CategoryEntity entity = (provider == null) ? null : provider.getCategoryEntityByCategory(category);
            List allSubCategory = entity != null ? entity.getAllCategoryMaterials() : new ArrayList<>();
            this.adapter.setSubCategories(allSubCategory);
            this.adapter.notifyDataSetChanged();
            this.adapter.refresh();
            // Set before onDone so that updateEmptyState may show the empty tip.
            dataLoaded = true;
            // A disabled page keeps the loaded data but does not update its empty state until
            // onDone is called.
            if (getEnabled()) {
                onDone();
            }
        }
    }

    @Override
    public void onDone() {
        // Recomputes the tip, the list visibility and the callback message.
        updateEmptyState();
    }

    /**
     * 在后台删除选中的素材，完成后刷新列表
     */
    private class DeleteMaterialsTask extends AsyncTask<List<MaterialEntity>, Void, Boolean> {

        /**
         * Created in onPreExecute only when the activity is still usable, so it may be null when
         * the task finishes.
         */
        private LoadingDialog progressDialog;

        @Override
        protected Boolean doInBackground(List<MaterialEntity>... materials) {
            return deleteMaterials(materials);
        }

        @Override
        protected void onPostExecute(Boolean deleteOK) {
            // onPostExecute runs on the main thread, where onDeleteFinished may touch the adapter
            // and views.
            onDeleteFinished(deleteOK);
        }

        @SafeVarargs
        protected final Boolean deleteMaterials(List<MaterialEntity>... materials) {
            // Only the first list is deleted. For each name the helper hands to the listener, a
            // sourcedelete event is reported with its type and name.
            if (materials == null) {
                return false;
            }
            return MaterialCenterHelper.deleteMaterialFiles(materials[0], true,
                    new MaterialCenterHelper.DeleteListener() {
                        @Override
                        public void onMaterialDeleted(String type, String materialName) {
                            EventReporter.reportEventWithParam(AnalyticsEvents.sourcedelete, type, materialName);
                        }
                    });
        }

        /**
         * 删除完后的操作
         * @param deleteOK 是否删除成功
         */
        protected void onDeleteFinished(Boolean deleteOK) {
            super.onPostExecute(deleteOK);

            // A failed or null result leaves the list untouched; only the dialog is dismissed.
            if (deleteOK != null && deleteOK && adapter != null) {
                int total = adapter.getMaterialCount();
                int selected = adapter.getSelectedCount();

                if (callback != null && selected > 0) {
                    // The deleted materials go to the callback before they are removed from the
                    // adapter, while getSelectedMaterials still returns them.
                    callback.onDataLoaded(adapter.getSelectedMaterials());
                }

                // When every material was selected, the adapter is cleared in one step. For
                // example, 5 of 5 selected clears everything, while 2 of 5 removes just those two
                // and resets the selection.
                if (total == selected) {
                    adapter.clearAll();
                    adapter.notifyDataSetChanged();
                }
                else {
                    adapter.deleteSelectedMaterials();
                    setAllSelected(false);
                }

                adapter.refresh();

                // While the controller is in select mode, the empty state is left as it is.
                if (callback == null || !callback.isSelectMode()) {
                    updateEmptyState();
                }
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = MaterialManagerFragment.this.getActivity();
            // No dialog is shown for a finishing or destroyed activity. The delete still runs, and
            // onDeleteFinished handles the null dialog.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }

            progressDialog = new LoadingDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
