/*
 * Rebuilds the visible material list from sourceMaterials, optionally filtering by online state,
 * download status and type, then moves offline materials to the front in their original order.
 * Because getInsertBuildInLocation() returns Integer.MAX_VALUE, no cap applies, and
 * mRealInsertBuildInLocation ends up as the number of materials moved.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastInsertSubCategory extends InsertPositionSubCategory {

    @Override
    protected int getInsertBuildInLocation() {
        return Integer.MAX_VALUE;
    }

    /**
     * 用于筛选、排序、组装离线素材/在线素材 形成最后的素材列表
     *
     * @param filterFlag 素材筛选类型：为64时按素材类型及下载状态过滤素材
     */
    @Override
    public synchronized void reprocessMaterialData(int filterFlag) {
        // 64 maps to 0, which enables the filtering below; any other value maps to 1, and the
        // source is then copied unfiltered.
        filterFlag = filterFlag == 64 ? 0 : 1;

        getMaterials().clear();

        //先移除带有特性2的素材
        List<MaterialEntity> onIgnoredMaterialList = new ArrayList<>();
        // Entries are collected first and removed afterwards, because removing while iterating
        // sourceMaterials can throw ConcurrentModificationException; the removal changes
        // sourceMaterials itself.
        for (MaterialEntity materialEntity : sourceMaterials) {
            if (materialEntity.hasFeature(2)) {
                onIgnoredMaterialList.add(materialEntity);
            }
        }
        //用于迭代的时候删除素材
        for (MaterialEntity materialEntity : onIgnoredMaterialList) {
            sourceMaterials.remove(materialEntity);
        }

        //素材过滤
        if (filterFlag == 0 && shouldReprocessMaterialsAccordingToMaterialType()) {
            // Keeps offline, downloaded or recommend-type entries; the pass below then drops
            // deleted or user-dismissed ones.
            for (MaterialEntity materialEntity : sourceMaterials) {
                if (!materialEntity.isOnline() || materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                        || materialEntity.getMaterialType() == MaterialEntity.TYPE_RECOMMEND) {
                    materialEntity.initExtraFieldsIfNeed();
                    getMaterials().add(materialEntity);
                }
            }

            Iterator<MaterialEntity> iterator = getMaterials().iterator();
            while (iterator.hasNext()) {
                MaterialEntity materialEntity = iterator.next();
                if (materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED || materialEntity.isUserDismiss()) {
                    iterator.remove();
                }
            }
        } else {
            getMaterials().addAll(sourceMaterials);
        }

        //将离线素材依次移到列表前部，最多移动 getInsertBuildInLocation() 个
        if (getMaterials().size() > 0) {
            int missIgnoredBuildIn;
            // The count is reset only when the list is non-empty, so an empty list leaves the
            // previous count in place.
            mRealInsertBuildInLocation = 0;

            missIgnoredBuildIn = getInsertBuildInLocation();
            if (missIgnoredBuildIn > 0) {
                // After remove(i) and the add at the front slot, the entries in between shift
                // right by one, so i+1 is still the next unvisited item: [onA, offB, onC, offD]
                // becomes [offB, offD, onA, onC].
                for (int i = 0; i < getMaterials().size(); i++) {
                    MaterialEntity materialEntity = getMaterials().get(i);
                    //跳过在线素材
                    if (materialEntity.isOnline()) {
                        continue;
                    }
                    //将离线素材移动到离线素材位
                    MaterialEntity offlineItem = getMaterials().get(i);
                    getMaterials().remove(i);
                    getMaterials().add(mRealInsertBuildInLocation++, offlineItem);

                    if (mRealInsertBuildInLocation >= missIgnoredBuildIn) {
                        break;
                    }
                }
            }
        }
    }
}
