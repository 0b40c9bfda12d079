/*
 * For the default sticker subcategory, regroups the list after the inherited reprocessing: offline
 * materials come first, then online recommend, downloaded time-limit, VIP and default materials,
 * each group sorted in descending order. Other subcategories get a copy of sourceMaterials.
 * getMaterials() falls back to sourceMaterials while the materials field is empty.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerSubCategory extends InsertPositionSubCategory {

    @Override
    protected int getInsertBuildInLocation() {
        return 1;
    }

    @Override
    public List<MaterialEntity> getMaterials() {
        // Whenever materials is empty, callers get the source list itself rather than a copy, so
        // changes made through it reach sourceMaterials.
        return materials.size() <= 0 ? sourceMaterials : materials;
    }

    /**
     * 用于筛选、排序、组装离线素材/在线素材 形成最后的素材列表
     */
    @Override
    public synchronized void reprocessMaterialData() {
        super.reprocessMaterialData();
        if (getSubCategoryId() == Category.STICKER.getDefaultSubCategoryId()) {
            List<MaterialEntity> storeNewAndPreviewList = new ArrayList<>();
            List<MaterialEntity> storeNewAndUsedList = new ArrayList<>();
            List<MaterialEntity> onlineStrategyList = new ArrayList<>();
            List<MaterialEntity> onlineTypeOneList = new ArrayList<>();
            List<MaterialEntity> offlineList = new ArrayList<>();

            // Reads the materials field directly, so the sourceMaterials fallback of
            // getMaterials() does not apply here; online materials of any other type are dropped.
            for (MaterialEntity materialEntity : materials) {
                if (!materialEntity.isOnline()) {
                    offlineList.add(materialEntity);
                    continue;
                }

                switch (materialEntity.getMaterialType()) {
                    case MaterialEntity.TYPE_RECOMMEND: {
                        storeNewAndPreviewList.add(materialEntity);
                        break;
                    }
                    case MaterialEntity.TYPE_DEFAULT: {
                        onlineTypeOneList.add(materialEntity);
                        break;
                    }
                    case MaterialEntity.TYPE_TIME_LIMIT: {
                        // 下载状态为0的素材不加入列表
                        if (materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD) {
                            storeNewAndUsedList.add(materialEntity);
                        }
                        break;
                    }
                    case MaterialEntity.TYPE_VIP: {
                        onlineStrategyList.add(materialEntity);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Recommend entries sort by material sort value and the rest by downloaded time,
            // largest first; an exception in one sort skips the later sorts, is printed and
            // reported through MobclickAgent, and assembly still goes on.
            try {
                Collections.sort(storeNewAndPreviewList, MaterialSortComparator.getInstance());
                Collections.sort(onlineTypeOneList, DownloadTimeComparator.getInstance());
                Collections.sort(storeNewAndUsedList, DownloadTimeAltComparator.getInstance());
                Collections.sort(onlineStrategyList, DownloadTimeThirdComparator.getInstance());
            } catch (Exception exception) {
                exception.printStackTrace();
                MobclickAgent.reportError(BaseApplication.getApplication(), exception);
            }

            // The order of these calls sets the final layout, so offline A, recommend R, VIP V and
            // default D come out as A, R, V, D.
            materials.clear();
            materials.addAll(offlineList);
            materials.addAll(storeNewAndPreviewList);
            materials.addAll(storeNewAndUsedList);
            materials.addAll(onlineStrategyList);
            materials.addAll(onlineTypeOneList);
        } else {
            // Discards the result of the inherited reprocessing and shows every source material.
            materials.clear();
            materials.addAll(sourceMaterials);
        }
    }
}
