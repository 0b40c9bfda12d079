/*
 * Loads one sub-module's category data off the main thread and writes it into the owning
 * MaterialDataManager. run holds the owner's subModuleEntity monitor throughout: it fills a fresh
 * CategoryData, copies it into the entity, then for each requested category reports its show list,
 * new-count and updated list through the owner's listener before hiding the loading indicator.
 * After a first load with a positive id it may also start an online fetch.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.SubCategoryDownloader;

final class MaterialRefreshTask implements Runnable {

    private final MaterialDataManager owner;

    /**
     * The default sub-category id from setModule, or -1 for refreshes started by events.
     */
    private final long categoryId;

    private final Category[] categories;

    private MaterialRefreshTask(MaterialDataManager owner, long categoryId, Category[] categories) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.categories = categories;
    }

    public static Runnable create(MaterialDataManager owner, long categoryId, Category[] categories) {
        return new MaterialRefreshTask(owner, categoryId, categories);
    }

    @Override
    public void run() {
        synchronized (owner.subModuleEntity) {
            // The entity is empty only before its first successful copy, so this is read before
            // copy() fills it.
            boolean isFirst = owner.subModuleEntity.getCategories().size() <= 0;//标记首次加载
            CategoryData categoryData = new CategoryData();
            // A negative id falls back to the first requested category's id; refreshCategories
            // never queues an empty array, so index 0 exists.
            long subCategoryId = categoryId >= 0 ? categoryId : categories[0].getCategoryId();
            // 0 means success; any other code goes to onError and nothing is copied.
            int errorCode = MaterialCenterHelper.fillMaterialData(categoryData, 64, subCategoryId);
            if (errorCode == 0) {
                owner.subModuleEntity.copy(categoryData);
                for (Category category : categories) {
                    for (CategoryEntity categoryEntity : owner.subModuleEntity.getCategories()) {
                        if (categoryEntity.getCategoryId() == category.getCategoryId()) {
                            owner.listener.onShowListChanged(categoryEntity.getShowCategoryMaterials());
                            // The sticker category skips new-counts and new-flag correction.
                            if (categoryEntity.getCategoryId() != Category.STICKER.getCategoryId()) {
                                int newCount = categoryEntity.getNewCount();//最新上线子分类总数
                                if (newCount > 0) {
                                    owner.listener.onCategoryNewCount(category, newCount);
                                }

                                Debug.d("MaterialCenter", category.name() + "分类初始数据包含" + (categoryEntity.getAllCategoryMaterials() == null ? 0 : categoryEntity.getAllCategoryMaterials().size()) + "个分类");

                                if (categoryEntity.getAllCategoryMaterials() != null) {
                                    for (SubCategoryEntity subCategoryEntity : categoryEntity.getAllCategoryMaterials()) {
                                        if (subCategoryEntity.getMaterials().size() > 0) {
                                            // Only on a first load, a sub-category marked new
                                            // keeps the flag only if at least one of its materials
                                            // is new.
                                            if (isFirst && subCategoryEntity.isNew()) {
                                                boolean isNew = false;
                                                for (MaterialEntity material : subCategoryEntity.getMaterials()) {
                                                    if (material.isNew()) {
                                                        isNew = true;
                                                        break;
                                                    }
                                                }
                                                if (subCategoryEntity.isNew() != isNew) {
                                                    subCategoryEntity.setNew(isNew);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // For sticker modules every category's downloads are reset and the
                            // data re-sorted, once per matched requested category.
                            if (owner.subModuleEntity instanceof StickerModuleEntity) {
                                for (CategoryEntity categoryEntity2 : owner.subModuleEntity.getCategories()) {
                                    SubCategoryDownloader.reset().resetUnqueuedStatus(categoryEntity2.getAllCategoryMaterials());
                                }
                                owner.subModuleEntity.onSortData();
                            }

                            Debug.d("MaterialCenter", category.name() + "分类展示数据包含" + categoryEntity.getShowCategoryMaterials().size() + "个分类");

                            // Sent after the re-sort, so sticker lists arrive in sorted order.
                            owner.listener.updateShowList(isFirst, category.getCategoryId(), categoryEntity.getShowCategoryMaterials());
                        }
                    }
                }
                owner.listener.onDataLoaded(isFirst);
            } else {
                owner.listener.onError(errorCode);
            }
            // Runs after success and error alike, from the pool thread.
            owner.showLoading(false);
            // The default id is looked up as a sub-module id; a -1 from event refreshes never
            // reaches this.
            if(isFirst && categoryId > 0){
                SubModule subModule = SubModule.getSubModule(categoryId);
                if(subModule != null && subModule.isNeedFetchOnlineData()) {
                    // Sub-module 111 reports the loaded entity through the owner's
                    // stickerCallback; others start an asynchronous material load.
                    if (subModule.getSubModuleId() == 111L) {
                        owner.stickerCallback.handleResult(owner.subModuleEntity, null);
                    } else {
                        MaterialCenterHelper.loadMaterialsAsync(null, 8, categoryId, null);
                    }
                }
            }
        }
    }
}
