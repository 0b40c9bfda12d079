/*
 * Finds where an offline material should go in the current material list, using the online
 * materials already in getMaterials() as anchors. An online material of the same type gives its
 * own index; otherwise the slot after the nearest fallback-type anchor is used; otherwise the
 * build-in location is used. Subclasses mainly differ in what getInsertBuildInLocation() returns.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

public abstract class InsertPositionSubCategory extends SubCategoryEntity {

    /**
     * 获得素材的插入位置
     * 若列表中有同类型的在线素材，则返回该素材的位置（类型为0时，位置会按 sourceMaterials 中排在它前面的已下载同类素材后移）
     * 否则按类型优先级返回相近类型在线素材之后的位置
     * 都没有时，若列表长度不小于内置素材插入位置则返回该位置，否则返回-1表示未插入
     *
     * @param offlineMaterial 要插入的素材
     */
    public int getInsertPosition(MaterialEntity offlineMaterial) {

        // -1 means not placed.
        int insertPosition = -1;

        // Each holds the last index of an online anchor of that type seen before any same-type
        // match, or -1 if there is none.
        int position128 = -1;
        int position1 = -1;
        int position2 = -1;
        int position0 = -1;

        for (int i = 0; i < getMaterials().size(); ++i) {
            MaterialEntity material = getMaterials().get(i);
            if (!material.isOnline()) {
                continue;
            }
            // The first online same-type material ends the search.
            if (material.getMaterialType() == offlineMaterial.getMaterialType()) {
                if (offlineMaterial.getMaterialType() == MaterialEntity.TYPE_RECOMMEND) {
                    // Adds one for each downloaded online recommend entry found in sourceMaterials
                    // before the material's id, so a match at 2 with two such entries ahead
                    // returns 4.
                    for (MaterialEntity materialFullList : sourceMaterials) {
                        if (!materialFullList.isOnline() || materialFullList.getMaterialType() != MaterialEntity.TYPE_RECOMMEND) {
                            continue;
                        }
                        if (materialFullList.getMaterialId() == offlineMaterial.getMaterialId()) {
                            return i;
                        }
                        if (materialFullList.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                            //已下载的同类素材占位，位置后移
                            ++i;
                        }
                    }
                }
                return i;
            } else {
                switch (material.getMaterialType()) {
                    case MaterialEntity.TYPE_RECOMMEND: {
                        position0 = i;
                        break;
                    }
                    case MaterialEntity.TYPE_DEFAULT: {
                        position1 = i;
                        break;
                    }
                    case MaterialEntity.TYPE_TIME_LIMIT: {
                        position2 = i;
                        break;
                    }
                    case MaterialEntity.TYPE_VIP: {
                        position128 = i;
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // There are no breaks, so the cases fall through as a fallback chain from default to VIP
        // to time-limit to recommend, starting at the material's own type; the first anchor found
        // gives the slot after it, so a last time-limit anchor at 5 gives 6.
        switch (offlineMaterial.getMaterialType()) {
            case MaterialEntity.TYPE_DEFAULT: {
                insertPosition = position1 >= 0 ? position1 + 1 : -1;
            }
            case MaterialEntity.TYPE_VIP: {
                if (insertPosition == -1) {
                    insertPosition = position128 >= 0 ? position128 + 1 : -1;
                }
            }
            case MaterialEntity.TYPE_TIME_LIMIT: {
                if (insertPosition == -1) {
                    insertPosition = position2 >= 0 ? position2 + 1 : -1;
                }
            }
            case MaterialEntity.TYPE_RECOMMEND: {
                if (insertPosition == -1) {
                    insertPosition = position0 >= 0 ? position0 + 1 : -1;
                }
                break;
            }
            default:
                break;
        }

        //natural position
        if (insertPosition == -1 && getMaterials().size() >= getRealInsertBuildInLocation()) {
            insertPosition = getRealInsertBuildInLocation();
        }

        return insertPosition;
    }
}
