/*
 * Keeps the sticker module's category tree in step with the server. onCopy merges incoming online
 * lists into the local ones, writes the changes through MaterialCenterDatabase in one SQL batch,
 * and rebuilds the first category's shown list with onSortData. updateMaterialDownload and
 * updateSubCategoryDownload then apply single download events to that shown list in place and
 * report each change, with its position, to a MaterialDataListener.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class StickerModuleEntity extends SubModuleEntity {

    /**
     * Applies one material's download change to the first shown sub-category of the first
     * category, which onSortData fills with the default sub-category when there is one.
     * Non-sticker materials are ignored. For sticker materials the listener always hears
     * onMaterialUpdated first, then at most one of removed, refreshed or added.
     */
    public void updateMaterialDownload(MaterialEntity addMaterial, MaterialDataManager.MaterialDataListener listener) {
        if (Category.STICKER.getCategoryId() == addMaterial.getCategoryId()) {
            listener.onMaterialUpdated(addMaterial.getCategoryId(), addMaterial);
            if (getCategories().size() > 0) {
                List<SubCategoryEntity> subCategoryEntities =
                        getCategories().get(0).getShowCategoryMaterials();
                if (subCategoryEntities.size() > 0) {
                    SubCategoryEntity subCategory = subCategoryEntities.get(0);
                    int i = 0;
                    for (MaterialEntity material : subCategory.getMaterials()) {
                        // Only the first material that accepts the update is handled. The method
                        // returns straight after, so removing from the list inside the for-each
                        // loop never resumes the iterator.
                        if (material.updateDownloadEntity(addMaterial)) {
                            if (addMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                                subCategory.getMaterials().remove(i);
                                // Listener positions are sub-category index 0 and the material's
                                // index before it was removed.
                                listener.onMaterialRemoved(addMaterial.getCategoryId(), 0, i, material);
                            } else {
                                listener.onMaterialRefreshed(addMaterial.getCategoryId(), 0, i, material);
                            }
                            return;
                        }
                        i++;
                    }
                    // No existing entry matched. Only a finished download is inserted, at the
                    // position findInsertPosition picks; a result of -1 (unknown type) skips the
                    // insert.
                    if (addMaterial.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        i = findInsertPosition(subCategory, addMaterial);
                        if (i >= 0) {
                            subCategory.getMaterials().add(i, addMaterial);
                            listener.onMaterialAdded(addMaterial.getCategoryId(), 0, i, addMaterial);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a sub-category download change first to every category's full list, so the stored
     * entities stay current. It then applies it to the first category's shown list, where it
     * decides whether the entry is removed, reported in place, or newly inserted.
     */
    public void updateSubCategoryDownload(SubCategoryEntity addSubCategory, MaterialDataManager.MaterialDataListener listener) {
        if (Category.STICKER.getCategoryId() == addSubCategory.getCategoryId() && getCategories().size() > 0) {
            for (CategoryEntity category : getCategories()) {
                for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                    // Stops at the first match within each category; later categories are still
                    // scanned.
                    if (subCategory.updateDownloadEntity(addSubCategory)) {
                        break;
                    }
                }
            }
            List<SubCategoryEntity> categoryEntities =
                    getCategories().get(0).getShowCategoryMaterials();
            int i = 0;
            for (SubCategoryEntity subCategory : categoryEntities) {
                if (subCategory.updateDownloadEntity(addSubCategory)) {
                    if (subCategory.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                        // Before the row leaves the shown list, its materials take the
                        // sub-category's downloaded time, a downloaded state and progress 100.
                        for (MaterialEntity material : subCategory.getMaterials()) {
                            material.setDownloadedTime(subCategory.getDownloadedTime());
                            material.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
                            material.setDownloadProgress(100);
                        }
                        categoryEntities.remove(i);
                        listener.onSubCategoryRemoved(subCategory.getCategoryId(), subCategory.getSubCategoryId(), i, subCategory);
                    } else {
                        if (subCategory.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            for (MaterialEntity material : subCategory.getMaterials()) {
                                material.setDownloadedTime(subCategory.getDownloadedTime());
                                material.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED);
                                material.setDownloadProgress(100);
                            }
                        }
                        // The entry is already shown, so it is reported as added at its current
                        // index without being moved.
                        listener.onSubCategoryAdded(subCategory.getCategoryId(), subCategory.getSubCategoryId(), i, subCategory);
                    }
                    return;
                }
                i++;
            }

            // Not shown yet: a downloaded sub-category goes after the leading run of default and
            // recommendType 1 entries. Example: shown [default, rec1, rec1, local] gives i = 3, so
            // it lands just before the first local entry.
            if (addSubCategory.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                i = 0;
                for (SubCategoryEntity subCategory : categoryEntities) {
                    if (subCategory.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId() || subCategory.getRecommendType() == 1) {
                        ++i;
                    } else {
                        break;
                    }
                }
                categoryEntities.add(i, addSubCategory);
                listener.onSubCategoryRefreshed(addSubCategory.getCategoryId(), addSubCategory.getSubCategoryId(), i, addSubCategory);
            }
        }
    }

    @Override
    public void onCopy(Object o) {
        // mergeFrom runs before the superclass copy, so it compares this entity's lists as they
        // stand against the incoming ones. onSortData then rebuilds the shown list from the merged
        // result.
        mergeFrom(o);
        super.onCopy(o);
        onSortData();
    }

    /**
     * Merges an incoming StickerModuleEntity into this one and persists the outcome; other source
     * types are ignored. Items the server sends again replace their local copies, and recommended
     * items it no longer sends are expired or demoted.
     */
    private void mergeFrom(Object resource) {
        if (resource instanceof StickerModuleEntity) {
            List<MaterialEntity> localSingleMaterials = new ArrayList<MaterialEntity>();
            List<SubCategoryEntity> onlineSubCategories = new ArrayList<SubCategoryEntity>();
            List<MaterialEntity> updatedMaterials = new ArrayList<MaterialEntity>();
            List<SubCategoryEntity> updatedSubCategories = new ArrayList<SubCategoryEntity>();
            // 执行SQL的批处理
            ArrayList<String> actions = new ArrayList<String>();

            // Pass 1 takes out of the local lists the online recommended and time-limited
            // materials of the default sub-category. It also takes out every other sub-category
            // with a recommendType above 0. These are kept as candidates for expiry.
            for (CategoryEntity category : getCategories()) {
                Iterator subCategoryIterator = category.getAllCategoryMaterials().iterator();
                while (subCategoryIterator.hasNext()) {
                    SubCategoryEntity subCategory = (SubCategoryEntity) subCategoryIterator.next();
                    if (subCategory.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
                        Iterator iterator = subCategory.getSourceMaterials().iterator();
                        while (iterator.hasNext()) {
                            MaterialEntity material = (MaterialEntity) iterator.next();
                            if (material.isOnline() && (material.getMaterialType() == MaterialEntity.TYPE_RECOMMEND || material.getMaterialType() == MaterialEntity.TYPE_TIME_LIMIT)) {
                                iterator.remove();
                                localSingleMaterials.add(material);
                            }
                        }
                    } else {
                        if (subCategory.getRecommendType() > 0) {
                            subCategoryIterator.remove();
                            onlineSubCategories.add(subCategory);
                        }
                    }
                }
            }

            // Pass 2 reads the server's lists. All default materials count as updated and are
            // struck from the candidates. Other sub-categories are reset to status 0, flagged new
            // if they were not among the local recommended ones, and struck as well. Matching
            // relies on the entities' equals.
            for (Object object : ((StickerModuleEntity) resource).getCategories()) {
                CategoryEntity category = (CategoryEntity) object;
                for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                    if (subCategory.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
                        updatedMaterials.addAll(subCategory.getSourceMaterials());
                        localSingleMaterials.removeAll(subCategory.getSourceMaterials());
                    } else {
                        subCategory.setStatus(0);
                        updatedSubCategories.add(subCategory);
                        if (!onlineSubCategories.contains(subCategory)) {
                            subCategory.setNew(true);
                        }
                        onlineSubCategories.remove(subCategory);
                    }
                }
            }

            // Leftover candidates are items the server stopped sending. Undownloaded ones are
            // expired by id; downloaded ones are kept as default materials. Example: ids 5 and 9
            // undownloaded and 12 downloaded give IN(5,9), and 12 stays as TYPE_DEFAULT.
            if (localSingleMaterials.size() > 0) {
                StringBuilder expiredExtraIds = null;
                for (MaterialEntity material : localSingleMaterials) {
                    if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD) {
                        if (expiredExtraIds == null) {
                            expiredExtraIds = new StringBuilder(material.getMaterialId() + "");
                        } else {
                            expiredExtraIds.append(",").append(material.getMaterialId());
                        }
                    } else {
                        material.setMaterialType(MaterialEntity.TYPE_DEFAULT);
                        updatedMaterials.add(material);
                    }
                }

                if (expiredExtraIds != null) {
                    actions.add("UPDATE MATERIAL SET STATUS=1 WHERE MATERIAL_ID IN(" + expiredExtraIds.toString() + ")");
                }
            }

            // Same rule for sub-categories: undownloaded ones are expired by id, and downloaded
            // ones are kept with recommendType reset to 0.
            if (onlineSubCategories.size() > 0) {
                StringBuilder CategoryExpiredExtraIds = null;
                for (SubCategoryEntity subCategoryEntity : onlineSubCategories) {
                    if (subCategoryEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD) {
                        if (CategoryExpiredExtraIds == null) {
                            CategoryExpiredExtraIds = new StringBuilder(subCategoryEntity.getSubCategoryId() + "");
                        } else {
                            CategoryExpiredExtraIds = CategoryExpiredExtraIds.append(",").append(subCategoryEntity.getSubCategoryId());
                        }
                    } else {
                        subCategoryEntity.setRecommendType(0);
                        updatedSubCategories.add(subCategoryEntity);
                    }
                }

                if (CategoryExpiredExtraIds != null) {
                    actions.add("UPDATE SUBCATEGORY SET STATUS=1 WHERE SUB_CATEGORY_ID IN(" + CategoryExpiredExtraIds.toString() + ")");
                }
            }

            // removeAll followed by addAll swaps in the updated objects without duplicates and
            // places them at the end. Updated sub-categories are applied to every category's full
            // list.
            for (CategoryEntity category : getCategories()) {
                for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                    if (subCategory.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
                        subCategory.getSourceMaterials().removeAll(updatedMaterials);
                        subCategory.getSourceMaterials().addAll(updatedMaterials);
                    }
                }

                if (updatedSubCategories.size() > 0) {
                    category.getAllCategoryMaterials().removeAll(updatedSubCategories);
                    category.getAllCategoryMaterials().addAll(updatedSubCategories);
                }
            }

            // Statements are built for each updated sub-category and each of its source materials,
            // then for each updated material. They follow the expiry UPDATEs already queued.
            for (SubCategoryEntity subCategory : updatedSubCategories) {
                actions.addAll(MaterialCenterDatabase.getInstance().buildSubCategoryStatements(subCategory));
                for (MaterialEntity material : subCategory.getSourceMaterials()) {
                    actions.addAll(MaterialCenterDatabase.getInstance().buildMaterialStatements(material));
                }
            }

            for (MaterialEntity material : updatedMaterials) {
                actions.addAll(MaterialCenterDatabase.getInstance().buildMaterialStatements(material));
            }

            if (actions.size() > 0) {
                MaterialCenterDatabase.getInstance().execSql(actions.toArray(new String[actions.size()]));
            }
        }
    }

    @Override
    public void onSortData() {
        super.onSortData();
        if (getCategories().size() > 0) {
            CategoryEntity category = getCategories().get(0);
            List<SubCategoryEntity> categoryEntities =
                    category.getShowCategoryMaterials();
            // The shown list is cleared and rebuilt from the full list on every call.
            categoryEntities.clear();
            List<MaterialEntity> localSingleMaterials = new ArrayList<MaterialEntity>();
            List<SubCategoryEntity> onlineSubCategories = new ArrayList<SubCategoryEntity>();
            List<SubCategoryEntity> localSubCategories = new ArrayList<SubCategoryEntity>();
            for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                if (subCategory.getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
                    categoryEntities.add(subCategory);
                } else if (subCategory.getSourceMaterials().size() > 0) {
                    if (subCategory.getRecommendType() == 1) {
                        // Deleted recommendType 1 entries are hidden, while deleted entries of
                        // other types still reach the last branch.
                        if (subCategory.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                            onlineSubCategories.add(subCategory);
                        }
                    } else if (subCategory.getRecommendType() == 2) {
                        // A recommendType 2 entry contributes its non-deleted singly recommended
                        // materials, and shows itself only once it is downloaded.
                        for (MaterialEntity material : subCategory.getSourceMaterials()) {
                            if (material.getSingleRecommend() == 1 && material.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DELETED) {
                                localSingleMaterials.add(material);
                            }
                        }
                        if (subCategory.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            localSubCategories.add(subCategory);
                        }
                    } else {
                        localSubCategories.add(subCategory);
                    }
                }
            }

            try {
                // Single materials sort by material sort value, highest first.
                Collections.sort(localSingleMaterials, new Comparator<MaterialEntity>() {
                    @Override
                    public int compare(MaterialEntity first, MaterialEntity second) {
                        return second.getMaterialSort() - first.getMaterialSort();
                    }
                });
                Collections.sort(onlineSubCategories, OnlineSortComparator.getInstance());
                Collections.sort(localSubCategories, DownloadedTimeComparator.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(BaseApplication.getApplication(), e);
            }

            categoryEntities.addAll(onlineSubCategories);
            categoryEntities.addAll(localSubCategories);

            // Single materials go in at index 1 when the first entry holds two or more materials,
            // otherwise at its end: sizes 5, 1 and 0 give indices 1, 1 and 0.
            if (categoryEntities.size() > 0) {
                int basePos = categoryEntities.get(0).getMaterials().size();
                categoryEntities.get(0).getMaterials().addAll(
                        basePos >= 2 ? 1 : basePos,
                        localSingleMaterials);
            }
        }
    }

    /**
     * Finds where a newly downloaded material goes in the grouped list, or returns -1 for an
     * unknown group. Groups appear in order 0 to 5. The material goes right after the last item of
     * the nearest lower group, and within its group keeps materialSort descending when it is
     * recommended or singly recommended.
     */
    private int findInsertPosition(SubCategoryEntity subCategory, MaterialEntity material) {
        // 六组排序位置
        int[] positions = new int[]{0, -1, -1, -1, -1, -1};
        // Each slot ends up as the last index holding that group, or -1 if there is none. Slot 0
        // starts at 0, so group 0 counts as present at the top even without offline items.
        int insertGroup = getSortGroup(material);
        if (insertGroup < 0) {
            return -1;
        }
        for (int i = 0; i < subCategory.getMaterials().size(); i++) {
            MaterialEntity addMaterial = subCategory.getMaterials().get(i);
            if (!addMaterial.isOnline()) {
                positions[0] = i;
            } else if (addMaterial.getSingleRecommend() == 1) {
                positions[1] = i;
            } else {
                // Mirrors getSortGroup; materials of unknown type record no position.
                switch (addMaterial.getMaterialType()) {
                    case MaterialEntity.TYPE_RECOMMEND:
                        positions[2] = i;
                        break;
                    case MaterialEntity.TYPE_DEFAULT:
                        positions[5] = i;
                        break;
                    case MaterialEntity.TYPE_TIME_LIMIT:
                        positions[3] = i;
                        break;
                    case MaterialEntity.TYPE_VIP:
                        positions[4] = i;
                        break;
                }
            }
        }
        int insertPosition = positions[insertGroup];
        int insertIndex = 0;
        // Group 0 always inserts at 0; other groups go right after the closest lower group found.
        if (insertGroup != 0) {
            insertIndex = -1;
            for (int i = insertGroup - 1; i >= 0; i--) {
                if (positions[i] >= 0) {
                    insertIndex = positions[i] + 1;
                    break;
                }
            }
            if (insertIndex < 0) {
                return -1;
            }
        }
        // Within a non-empty recommended or singly recommended group, step past items with a
        // higher sort value. Example: in [offline, single 9, single 4, default], adding single 6
        // starts at index 1, passes 9, stops at 4, and goes in at 2.
        if (insertPosition >= 0 && (material.getMaterialType() == MaterialEntity.TYPE_RECOMMEND || material.getSingleRecommend() == 1)) {
            while (insertIndex <= insertPosition) {
                if (subCategory.getMaterials().get(insertIndex).getMaterialSort() > material.getMaterialSort()) {
                    insertIndex++;
                } else {
                    break;
                }
            }
        }

        return insertIndex;
    }

    // 排序分组：非在线为0，单独推荐为1，其余按素材类型分为2到5，未知类型为-1
    private int getSortGroup(MaterialEntity material) {
        // The checks run in this order, so an offline material is group 0 even if it is singly
        // recommended.
        if (!material.isOnline()) {
            return 0;
        } else if (material.getSingleRecommend() == 1) {
            return 1;
        } else {
            switch (material.getMaterialType()) {
                case MaterialEntity.TYPE_RECOMMEND:
                    return 2;
                case MaterialEntity.TYPE_DEFAULT:
                    return 5;
                case MaterialEntity.TYPE_TIME_LIMIT:
                    return 3;
                case MaterialEntity.TYPE_VIP:
                    return 4;
            }
        }
        return -1;
    }
}
