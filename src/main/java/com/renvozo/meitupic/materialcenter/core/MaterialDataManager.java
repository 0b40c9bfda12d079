/*
 * Holds one sub-module's category tree and keeps a listener-driven screen in step with refreshes,
 * user sorting and download events. setModule builds the module entity (a sticker subtype for the
 * sticker sub-module), registers on the default EventBus and queues a MaterialRefreshTask on the
 * ThreadPool, which fills that entity and reports through the listener. Main-thread EventBus
 * handlers then react to refresh requests, category changes and sub-category or material download
 * updates, patching show lists and firing fine-grained listener callbacks. Nearly every method
 * locks on subModuleEntity, which the refresh task also locks, so setModule must run before any
 * other method.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.event.CategoryChangeEvent;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.entities.InsertPositionSubCategory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialDataManager {
    /**
     * Receives every data and UI callback; package-private so MaterialRefreshTask can call it
     * directly.
     */
    MaterialDataListener listener;

    /**
     * Null until setModule runs, and it is the monitor shared with MaterialRefreshTask, so any
     * synchronized block on it before setModule throws NullPointerException.
     */
    SubModuleEntity subModuleEntity;

    /**
     * Category id of the last refresh started because a downloaded material was missing from every
     * sub-category; it stops the same category being refreshed again for each following miss.
     * Long.MIN_VALUE means no such refresh yet.
     */
    private long lastRefreshCategoryId = Long.MIN_VALUE;

    private LoadingDialog loadingDialog;

    private Context context;

    /**
     * Used by MaterialRefreshTask on a first load of one particular sub-module; on success it
     * pushes the sticker category's show list to the listener.
     */
    DataRequest stickerCallback = new DataRequest<StickerModuleEntity>() {

        @Override
        protected void onSuccess(StickerModuleEntity data) {
            // Takes the first category's show list, so the entity must already hold at least one
            // category.
            listener.updateShowList(false, Category.STICKER.getCategoryId(),
                    subModuleEntity.getCategories().get(0).getShowCategoryMaterials());
        }

        // Errors produce no listener callback.
        @Override
        protected void onError(int errorCode) {

        }
    };

    /**
     * Context is used only to build the loading dialog; nothing loads until setModule.
     */
    public MaterialDataManager(Context context, MaterialDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces any previous entity, so data loaded for an earlier module is dropped and the new
     * entity starts with no categories, which MaterialRefreshTask treats as a first load.
     */
    public void setModule(SubModule module) {
        if (module == SubModule.STICKER) {
            subModuleEntity = new StickerModuleEntity();
        } else {
            subModuleEntity = new SubModuleEntity();
        }
        subModuleEntity.setModuleId(module.getModuleId());
        subModuleEntity.setSubModuleId(module.getSubModuleId());
        // The isRegistered check lets setModule run more than once without EventBus rejecting a
        // duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The sub-module id is passed as the default sub-category id for the task; with no
        // category types nothing loads and no loading indicator appears.
        refreshCategories(module.getSubModuleId(), module.getSubCategoryTypes());
    }

    /**
     * Unregisters first, so download events raised by the downloads started next no longer reach
     * this manager.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MaterialCenterHelper.startDownload(subModuleEntity.getSubModuleId());
    }

    /**
     * Returns sort lists for one category, one per sub-category whose prepared list has touch
     * items. Returns null when the category is absent or has no sub-categories, but an empty list
     * when sub-categories exist and none has items.
     */
    public synchronized ArrayList<SortCategory> getSortCategories(Category category) {
        // Takes the manager monitor and then the entity monitor; the other methods take only the
        // entity monitor.
        synchronized (subModuleEntity) {
            ArrayList<SortCategory> sortCategories = null;
            for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                if (categoryEntity.getCategoryId() == category.getCategoryId()) {
                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                        if (sortCategories == null) {
                            sortCategories = new ArrayList<>();
                        }
                        SortCategory sortCategory = subCategoryEntity.getPrepareSortList();
                        if (sortCategory.touchItems.size() > 0) {
                            sortCategories.add(sortCategory);
                        }
                    }
                    // Category ids are unique here, so scanning stops at the first match.
                    break;
                }
            }
            return sortCategories;
        }
    }

    /**
     * Searches every sub-category or only the shown ones, depending on all, and returns the owning
     * category id; 0 means no match.
     */
    public long findCategoryIdBySubCategory(long subCategoryId, boolean all) {
        synchronized (subModuleEntity) {
            for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                List<SubCategoryEntity> subCategoryEntities = all ? categoryEntity.getAllCategoryMaterials() : categoryEntity.getShowCategoryMaterials();
                for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
                    if (subCategoryEntity.getSubCategoryId() == subCategoryId) {
                        return categoryEntity.getCategoryId();
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * The all flag also chooses whether each sub-category searches all its materials or only shown
     * ones; null means no match.
     */
    public MaterialEntity findMaterial(long materialId, boolean all) {
        synchronized (subModuleEntity) {
            for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                List<SubCategoryEntity> subCategoryEntities = all ? categoryEntity.getAllCategoryMaterials() : categoryEntity.getShowCategoryMaterials();
                for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
                    MaterialEntity entity = subCategoryEntity.getMaterialEntity(materialId, all);
                    if (entity != null) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies a user sort to one category: rebuilds its show list in the order of all
     * sub-categories, hands each the SortCategory with the same id, and keeps only sub-categories
     * left with materials.
     */
    public void updateSortList(Category category, List<SortCategory> sortCategories) {
        synchronized (subModuleEntity) {
            for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                if (categoryEntity.getCategoryId() == category.getCategoryId()) {
                    // Cleared before the rebuild, so the show list ends in the order of
                    // getAllCategoryMaterials whatever order sortCategories uses.
                    categoryEntity.getShowCategoryMaterials().clear();
                    int index = 0;
                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                        for (SortCategory sortCategory : sortCategories) {
                            if (sortCategory.categoryId == subCategoryEntity.getSubCategoryId()) {
                                subCategoryEntity.processSortList(sortCategory);
                                break;
                            }
                        }
                        if (subCategoryEntity.getMaterials().size() > 0) {
                            // Only clears the flag: a sub-category marked new with no new material
                            // left gets setNew(false) and onSubCategoryAdded fires; an unmarked
                            // one is never made new here.
                            if (subCategoryEntity.isNew()) {
                                boolean isNew = false;
                                for (MaterialEntity material : subCategoryEntity.getMaterials()) {
                                    if (material.isNew()) {
                                        isNew = true;
                                        break;
                                    }
                                }
                                if (subCategoryEntity.isNew() != isNew) {
                                    subCategoryEntity.setNew(isNew);
                                    listener.onSubCategoryAdded(subCategoryEntity.getCategoryId(), subCategoryEntity.getSubCategoryId(), index, subCategoryEntity);
                                }
                            }
                            categoryEntity.getShowCategoryMaterials().add(subCategoryEntity);
                        }
                        // Counts every sub-category, hidden ones too, so the index reported above
                        // is a position in the all list, not the show list.
                        index++;
                    }
                    // Pushes the whole rebuilt list after any per-sub-category callbacks.
                    listener.updateShowList(false, category.getCategoryId(), categoryEntity.getShowCategoryMaterials());
                    break;
                }
            }
        }
    }

    /**
     * Does nothing for an empty array; otherwise shows the loading indicator first, and the task
     * hides it when done.
     */
    private void refreshCategories(long defSubCategoryId, Category... categories) {
        if (categories.length > 0) {
            showLoading(true);
            // Runs on a pool thread; the task locks subModuleEntity while loading, so main-thread
            // handlers that lock it wait until it finishes.
            ThreadPool.getInstance().execute(MaterialRefreshTask.create(this, defSubCategoryId, categories));
        }
    }

    /**
     * Accepts the request only for this sub-module; -1 makes the task query the category's own id
     * instead of a default sub-category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Category category) {
        if (subModuleEntity.getSubModuleId() == category.getSubModuleId()) {
            Debug.d("MaterialCenter", "素材管理收到" + category.name() + "更新请求，异步开始更新");
            refreshCategories(-1, category);
        }
    }

    /**
     * A category change resets that category's new-count to zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CategoryChangeEvent event) {
        listener.onCategoryNewCount(Category.getCategory(event.getCategoryId()), 0);
    }

    /**
     * The listener decides first: when shouldShowLoading returns true it handles the indicator
     * itself and the dialog is left alone. Otherwise the dialog is built once, kept cancelable and
     * reused, shown again after a 500 ms delay.
     */
    void showLoading(boolean show) {
        if (!listener.shouldShowLoading(show)) {
            if (show) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setCancelable(true);
                }
                loadingDialog.reshowDelayed(500L);
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sub-category download events matter only to the sticker module, which updates itself and
     * calls the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubCategoryEntity entity) {
        synchronized (subModuleEntity) {
            if (subModuleEntity instanceof StickerModuleEntity) {
                ((StickerModuleEntity) subModuleEntity).updateSubCategoryDownload(entity, listener);
            }
        }
    }

    /**
     * Applies a material's new download state to the screen. Sticker modules delegate to their
     * entity; otherwise the category holding the material is found and the case depends on whether
     * it shows several sub-categories and whether the material is in the show list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaterialEntity material) {
        synchronized (subModuleEntity) {
        if (!(subModuleEntity instanceof StickerModuleEntity)) {
            next_category:
            for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                if (categoryEntity.getCategoryId() == material.getCategoryId()) {
                    // Fires for the matching category before any lookup, whatever case follows.
                    listener.onMaterialUpdated(material.getCategoryId(), material);
                    if (categoryEntity.getCategory().hasMultiSubCategory()) {//多子分类展示
                        // Besides finding the material's place, updateDownloadEntity lets the
                        // sub-category store the new download data.
                        MaterialRecord record = findMaterialPosition(categoryEntity.getShowCategoryMaterials(), material, false);
                        if (record != null) {//存在于显示列表中
                            Debug.d("MaterialCenter", "从展示列表中获取到待刷新素材:" + material.getMaterialId());
                            // Deletion: the matching entry in the all list is reprocessed, and the
                            // sizes before and after decide how the screen is told.
                            if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {//素材被删除
                                Debug.d("MaterialCenter", "素材被删除");
                                SubCategoryEntity subCategoryEntity = categoryEntity.getShowCategoryMaterials().get(record.sortIndex);
                                int oldSize = subCategoryEntity.getMaterials().size();
                                int newSize = 0;
                                for (SubCategoryEntity categoryEntity1 : categoryEntity.getAllCategoryMaterials()) {
                                    if (categoryEntity1.getSubCategoryId() == subCategoryEntity.getSubCategoryId()) {
                                        categoryEntity1.reprocessMaterialData();
                                        newSize = categoryEntity1.getMaterials().size();
                                    }
                                }
                                // Nothing left in that sub-category: drop it from the show list
                                // and push the whole list.
                                if (newSize == 0) {
                                    Debug.d("MaterialCenter", "素材删除后，子分类"+subCategoryEntity.getSubCategoryId()+"不再展示,通知全局刷新");
                                    categoryEntity.getShowCategoryMaterials().remove(record.sortIndex);
                                    listener.updateShowList(false, material.getCategoryId(), categoryEntity.getShowCategoryMaterials());
                                    break next_category;
                                } else {
                                    // The sub-category shrank, e.g. 4 to 3 materials: report one
                                    // removal. If the size did not change, control falls through
                                    // to a single-item refresh.
                                    if (newSize != oldSize) {
                                        Debug.d("MaterialCenter", "素材删除后，子分类"+subCategoryEntity.getSubCategoryId()+"还存在,通知列表刷新");
                                        listener.onMaterialRemoved(material.getCategoryId(), record.sortIndex, record.groupId, record.material);
                                        break next_category;
                                    }
                                }
                            }
                            Debug.d("MaterialCenter", "单个素材刷新");
                            listener.onMaterialRefreshed(material.getCategoryId(), record.sortIndex, record.groupId, record.material);
                        } else {
                            // Not shown: only when the show list is a separate list object and the
                            // material has just finished downloading is it looked up among all
                            // sub-categories.
                            if (categoryEntity.getAllCategoryMaterials() != categoryEntity.getShowCategoryMaterials() && material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                                record = findMaterialPosition(categoryEntity.getAllCategoryMaterials(), material, true);
                                if (record == null) {//全局分类未找到，需要重新拉取全局分类
                                    long categoryId = categoryEntity.getCategory().getCategoryId();
                                    // Missing everywhere: reload this category, but not twice in a
                                    // row for the same category; a later miss here is ignored
                                    // until a miss in another category changes
                                    // lastRefreshCategoryId.
                                    if (categoryId == lastRefreshCategoryId) {
                                        break next_category;
                                    } else {
                                        lastRefreshCategoryId = categoryId;
                                        refreshCategories(-1, categoryEntity.getCategory());
                                        break next_category;
                                    }
                                } else {//全局分类中找到该数据，保存下载数据到展示列表，并通知刷新界面
                                    // Found in the all list: rebuild the show list from scratch,
                                    // reprocessing each sub-category so the new download can make
                                    // it visible.
                                    categoryEntity.getShowCategoryMaterials().clear();
                                    int index = 0;
                                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                                        int oldSize = subCategoryEntity.getMaterials().size();
                                        subCategoryEntity.reprocessMaterialData();
                                        int newSize = subCategoryEntity.getMaterials().size();
                                        if (newSize > 0) {
                                            // A sub-category that already had materials and grew,
                                            // e.g. 3 to 4, and was not new is marked new and
                                            // reported; one that was empty before is added to the
                                            // show list without that callback.
                                            if (oldSize > 0 && newSize > oldSize && !subCategoryEntity.isNew()) {//新添加的分类
                                                subCategoryEntity.setNew(true);
                                                listener.onSubCategoryAdded(material.getCategoryId(), subCategoryEntity.getSubCategoryId(), index, subCategoryEntity);
                                            }
                                            categoryEntity.getShowCategoryMaterials().add(subCategoryEntity);
                                        }
                                        // Counts hidden sub-categories too, so the reported index
                                        // refers to the all list.
                                        index++;
                                    }
                                    Debug.d("MaterialCenter", "数据在展示列表没有找到，更新展示列表，通知界面刷新,"+categoryEntity.getShowCategoryMaterials().size());
                                    listener.updateShowList(false, material.getCategoryId(), categoryEntity.getShowCategoryMaterials());
                                    break next_category;
                                }
                            }
                        }
                    } else {
                        // The result of this call is discarded; only what updateDownloadEntity
                        // changes for all materials remains, before the next call looks among
                        // shown materials.
                        findMaterialPosition(categoryEntity.getShowCategoryMaterials(), material, true);
                        //当前展示列表,查找当前正在下载材料所在的位置
                        MaterialRecord record2 = findMaterialPosition(categoryEntity.getShowCategoryMaterials(), material, false);
                        if (record2 != null) {//存在于显示列表中
                            if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {//素材被删除
                                SubModule subModule = SubModule.getSubModule(material.getSubModuleId());
                                // For a sub-module whose module id is 15 a deleted material stays
                                // listed and is only refreshed; otherwise it is taken out of its
                                // group and reported removed.
                                if (subModule != null && subModule.getModuleId() == 15) {
                                    listener.onMaterialRefreshed(material.getCategoryId(), record2.sortIndex, record2.groupId, record2.material);
                                } else {//删除条目
                                    categoryEntity.getShowCategoryMaterials().get(record2.sortIndex).getMaterials().remove(record2.groupId);
                                    listener.onMaterialRemoved(material.getCategoryId(), record2.sortIndex, record2.groupId, record2.material);
                                }
                            } else {//单个素材刷新
                                listener.onMaterialRefreshed(material.getCategoryId(), record2.sortIndex, record2.groupId, record2.material);
                            }
                        } else {
                            // A newly downloaded material not yet shown is inserted only when the
                            // first shown sub-category is an InsertPositionSubCategory and gives a
                            // position of 0 or more; sortIndex is reported as 0 for that reason.
                            if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                                SubCategoryEntity subCategoryEntity = null;
                                if (categoryEntity.getShowCategoryMaterials().size() > 0) {
                                    subCategoryEntity = categoryEntity.getShowCategoryMaterials().get(0);
                                }
                                if (subCategoryEntity != null && subCategoryEntity instanceof InsertPositionSubCategory) {//素材添加条目
                                    int pos = ((InsertPositionSubCategory) subCategoryEntity).getInsertPosition(material);
                                    if (pos >= 0) {
                                        subCategoryEntity.getMaterials().add(pos, material);
                                        listener.onMaterialAdded(material.getCategoryId(), 0, pos, material);
                                    }
                                }
                            }
                        }
                    }
                    // Stops after the first category whose id matches the material's.
                    break;
                }
            }
        } else {
            ((StickerModuleEntity) subModuleEntity).updateMaterialDownload(material, listener);
        }
        }
    }

    /**
     * Asks each sub-category in order for a record of the material; the first non-null record gets
     * sortIndex set to that sub-category's index, e.g. a match in the third entry gives 2. A null
     * list or no match returns null.
     */
    private MaterialRecord findMaterialPosition(List<SubCategoryEntity> subCategoryEntityList, MaterialEntity material, boolean all) {
        MaterialRecord record = null;
        if (subCategoryEntityList != null) {
            for (int i = 0; i < subCategoryEntityList.size(); i++) {
                SubCategoryEntity subCategoryEntity = subCategoryEntityList.get(i);
                record = subCategoryEntity.updateDownloadEntity(all, material);
                if (record != null) {
                    record.sortIndex = i;
                    break;
                }
            }
        }
        return record;
    }

    /**
     * Callbacks from the main-thread event handlers and, through MaterialRefreshTask, from a pool
     * thread, so implementations may be called off the main thread.
     */
    public interface MaterialDataListener {

        void onError(int errorCode);

        /**
         * initData is true only for the report of a first load.
         */
        boolean updateShowList(boolean initData, long categoryId, List<SubCategoryEntity> subCategoryEntities);

        void onShowListChanged(List<SubCategoryEntity> showList);

        void onMaterialAdded(long categoryId, int sortIndex, int groupIndex, MaterialEntity material);

        void onSubCategoryAdded(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity);

        void onMaterialUpdated(long categoryId, MaterialEntity material);

        void onMaterialRefreshed(long categoryId, int sortIndex, int groupIndex, MaterialEntity material);

        void onSubCategoryRefreshed(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity);

        void onMaterialRemoved(long categoryId, int sortIndex, int groupIndex, MaterialEntity material);

        void onSubCategoryRemoved(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity);

        void onCategoryNewCount(Category category, int count);

        void onDataLoaded(boolean firstLoad);

        /**
         * Returning true means the implementation handles the loading indicator and no dialog is
         * shown.
         */
        boolean shouldShowLoading(boolean show);
    }
}
