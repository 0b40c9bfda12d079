/*
 * Holds one AR sticker sub-category row, keyed by category and sub-category id, and reorders its
 * materials after loading. reprocessMaterialData first lets the superclass process the list and
 * then removes materials marked with feature 1 unless both ARM checks pass. It then pulls
 * special-topic materials out and puts each topic back as a contiguous group. Each topic's first
 * material is placed by its AR district place if it is a CameraSticker, and appended otherwise.
 * The rest of the topic follows that first material, and compareByArDistrictPlace sets the order
 * in which the first materials are placed.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.support.annotation.Keep;
import android.support.v4.util.LongSparseArray;

import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.utils.FaceDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@MaterialType(id = 39, tableName = "AR_STICKER_CATEGORY", alias = "ASC")
@Keep
public class SubCategoryCameraARSticker extends InsertPositionSubCategory {
    public static final String COLUMN_ICON = "COLUMN_ICON";
    public static final String COLUMN_SUB_CATEGORY_ID = "SUB_CATEGORY_ID";
    public static final String COLUMN_AR_DISTRICT_PLACE = "AR_DISTRICT_PLACE";
    /**
     * Together with subCategoryId this forms a two-column primary key.
     */
    @ColumnInfo(columnName = "CATEGORY_ID", alias = "categoryId", primaryKey = true)
    private Long categoryId;

    @ColumnInfo(columnName = COLUMN_SUB_CATEGORY_ID, alias = "subCategoryId", primaryKey = true)
    private Long subCategoryId;
    @ColumnInfo(version = 44, columnName = SubCategoryCameraARSticker.COLUMN_ICON, alias = "icon")
    private String iconUrl;

    /**
     * Target index in the material list for a topic's head sticker; a value past the end of the
     * list is clamped to the list size during reprocessing.
     */
    @ColumnInfo(version = 44, columnName = SubCategoryCameraARSticker.COLUMN_AR_DISTRICT_PLACE, alias = "ar_district_place")
    private Integer arDistrictPlace;

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getArDistrictPlace() {
        return arDistrictPlace;
    }

    @Override
    protected int getInsertBuildInLocation() {
        // Only the camera-sticker category reports 4 here; every other category keeps 0.
        if (getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
            return 4;
        }
        return 0;
    }

    @Override
    public void reprocessMaterialData(int materialRequestFlags) {
        super.reprocessMaterialData(materialRequestFlags);
        // Feature-1 materials survive only when both checks are true; if either is false they are
        // removed below.
        boolean isNeedFilterInnerMaterial = FaceDetector.getInstance().isArmSupport();
        boolean isNeedFilterAdvMaterial = FaceDetector.getInstance().isArmV7Ahead();
        // Request flag 32 turns off topic grouping, so every remaining material then stays where
        // the superclass left it.
        boolean isNeedShowInDifferentPositions = materialRequestFlags != 32;
        LongSparseArray<List<MaterialEntity>> arrayList = new LongSparseArray<>(); // 存储每个专题下的素材集合
        List<CameraSticker> arDistrictPlaceMaterialList = new ArrayList<>();
        Iterator<MaterialEntity> iterator = getMaterials().iterator();
        while (iterator.hasNext()) {
            MaterialEntity materialEntity = iterator.next();
            if (materialEntity != null) {
                if (!(isNeedFilterInnerMaterial && isNeedFilterAdvMaterial) && materialEntity.hasFeature(1)) {
                    iterator.remove();
                    continue;
                }
                materialEntity.initExtraFieldsIfNeed();
                if (isNeedShowInDifferentPositions && materialEntity.getSpecialTopicId() != 0) {
                    // The first material seen for a topic becomes its head; only a CameraSticker
                    // head joins the district-place list, and any other head is appended in the
                    // group pass below.
                    if (arrayList.indexOfKey(materialEntity.getSpecialTopicId()) >= 0) {
                        List<MaterialEntity> sticker = arrayList.get(materialEntity.getSpecialTopicId());
                        sticker.add(materialEntity);
                    } else {
                        List<MaterialEntity> stickerList = new ArrayList<>();
                        stickerList.add(materialEntity);
                        arrayList.append(materialEntity.getSpecialTopicId(), stickerList);
                        if (materialEntity instanceof CameraSticker) {
                            arDistrictPlaceMaterialList.add((CameraSticker) materialEntity);
                        }
                    }
                    // Every grouped material leaves the list here, the head included, so the later
                    // passes can reinsert it at a chosen index.
                    iterator.remove();
                }
            }
        }
        // Heads are inserted in ascending district place, so smaller places are filled first.
        // Example: list [A,B,C], heads X(place 1) and Y(place 5): X goes to index 1, giving
        // [A,X,B,C], and Y's 5 exceeds the size 4, so Y is appended.
        Collections.sort(arDistrictPlaceMaterialList, SubCategoryCameraARSticker::compareByArDistrictPlace);
        for (int i = 0; i < arDistrictPlaceMaterialList.size(); i++) {
            CameraSticker sticker = arDistrictPlaceMaterialList.get(i);
            int arrayIndex = sticker.getArDistrictPlace() > getMaterials().size() ? getMaterials().size() : sticker.getArDistrictPlace();
            getMaterials().add(arrayIndex, sticker);
        }
        arDistrictPlaceMaterialList.clear();
        // LongSparseArray yields groups in ascending topic id. indexOf is looked up again for each
        // group because earlier insertions shift the indices.
        for (int j = 0; j < arrayList.size(); j++) {
            List<MaterialEntity> list = arrayList.valueAt(j);
            // The topic head was reinserted above, or is appended here if it was not, so its index
            // anchors the group. The i + 1 offset keeps the remaining members in their original order.
            MaterialEntity head = list.remove(0);
            int baseStickerIndex = getMaterials().indexOf(head);
            if (baseStickerIndex < 0) {
                baseStickerIndex = getMaterials().size();
                getMaterials().add(head);
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    getMaterials().add(baseStickerIndex + i + 1, list.get(i));
                }
            }
        }
        arrayList.clear();
    }

    @Override
    protected boolean shouldReprocessMaterialsAccordingToMaterialType() {
        return false;
    }

    /**
     * Sorts ascending by AR district place; the getters are unboxed, so both stickers need a
     * non-null place.
     */
    static int compareByArDistrictPlace(CameraSticker lhs, CameraSticker rhs) {
        return lhs.getArDistrictPlace() - rhs.getArDistrictPlace();
    }
}
