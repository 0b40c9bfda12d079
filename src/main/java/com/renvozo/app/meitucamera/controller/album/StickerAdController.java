/*
 * Tracks which items of a sticker list belong to a special topic and drives a popup that lists the
 * stickers of one topic. initData groups item indices by nonzero topic id into topicItems, records
 * the first index of each topic in topicPositions and every topic index in adPositions.
 * updateSelection moves a topic's recorded position to the selected item. resolveAdSlot reads
 * these tables for a list index, while showPopup, hidePopupIfOther and dismissPopup toggle the
 * popup around currentPosition.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.app.meitucamera.widget.StickerPopupWindow;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class StickerAdController extends AbsUIController {

    /**
     * 专题中的素材集合（专题id-图片位置(0开始）-素材）
     */
    private LongSparseArray<SparseArray<MaterialEntity>> topicItems = new LongSparseArray<>();
    /**
     * 专题在图片布局中的位置（专题id-位置(0开始）)
     */
    private LongSparseArray<Integer> topicPositions = new LongSparseArray<>();
    /**
     * 专题素材在图片布局中的所有位置
     */
    private List<Integer> adPositions = new ArrayList<>();

    /**
     * -100 means the popup is tied to no index; list indices start at 0, so it never matches one.
     */
    private int currentPosition = -100;

    private StickerPopupWindow popupWindow;

    public StickerAdController(Activity activity, StickerPopupWindow.ItemClickListener listener) {
        super(activity);
        popupWindow = new StickerPopupWindow(getActivity(), listener);
    }

    /**
     * 同专题中在线且未下载完成的素材交给下载服务处理
     */
    public void countTopicItems(MaterialEntity entity) {
        // A topic id of 0 means no topic, so nothing is counted; a topic that initData never saw
        // is skipped as well.
        if (entity.getSpecialTopicId() != 0) {
            final int specialIdIndex =
                    topicItems.indexOfKey(entity.getSpecialTopicId());
            if (specialIdIndex >= 0) {
                for (int i = 0; i < topicItems.valueAt(specialIdIndex).size(); i++) {
                    final MaterialEntity itemEntity =
                            topicItems.valueAt(specialIdIndex).valueAt(i);
                    if (itemEntity.isOnline() && itemEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                        MaterialDownloadManager.getInstance().countEntity(itemEntity);
                    }
                }
            }
        }
    }

    public void release() {
        popupWindow.release();
        clearData();
    }

    private void clearData() {
        topicItems.clear();
        topicPositions.clear();
        adPositions.clear();
    }


    /**
     * Marks the selected sticker in the popup. Every list index whose item has the same material
     * id becomes the recorded position of the entity's topic, because append replaces an existing
     * key.
     */
    public void updateSelection(MaterialEntity entity) {
        popupWindow.selectSticker(entity);
        for (int i = 0; i < topicItems.size(); i++) {
            SparseArray<MaterialEntity> entities = topicItems.valueAt(i);
            for (int j = 0; j < entities.size(); j++) {
                if (entities.valueAt(j).getMaterialId() == entity.getMaterialId()) {
                    topicPositions.append(entity.getSpecialTopicId(), entities.keyAt(j));
                }
            }
        }
    }

    //初始化ad数据
    public void initData(List<MaterialEntity> items) {
        // A null or empty list returns early and keeps the previous tables.
        if (items == null || items.size() == 0) {
            Debug.log("AR_AD", "initData#初始化数据异常，返回");
            return;
        }
        clearData();
        for (int i = 0; i < items.size(); i++) {
            final MaterialEntity itemEntity = items.get(i);
            final long key = itemEntity.getSpecialTopicId();
            if (key != 0) {
                Debug.log("AR_AD", "有专区素材");
                final int specialIdIndex = topicItems.indexOfKey(key);
                adPositions.add(i);
                if (specialIdIndex >= 0) {
                    topicItems.valueAt(specialIdIndex).append(i, itemEntity);
                } else {
                    final SparseArray<MaterialEntity> entities = new SparseArray<>();
                    entities.append(i, itemEntity);
                    topicItems.append(itemEntity.getSpecialTopicId(), entities);
                    // Only the first index of a topic becomes its position: topic 7 at indices 2
                    // and 5 gives topicItems {7: {2, 5}}, topicPositions {7: 2} and adPositions
                    // [2, 5].
                    topicPositions.append(key, i);
                }
            }
        }
        Debug.log("AR_AD", "initData#初始化数据完成 \n\n" + topicItems.toString());
    }

    /**
     * Returns 9 for a topic index that is not its topic's recorded position, and -1 otherwise. In
     * the example above, 5 gives 9 while 2 and 3 give -1. After updateSelection picks the item at
     * 5, index 2 gives 9 and 5 gives -1.
     */
    public int resolveAdSlot(int position) {
        if (isAdPosition(position)) {
            for (int i = 0; i < topicPositions.size(); i++) {
                final int pos = topicPositions.valueAt(i);
                if (pos == position) {
                    return -1;
                }
            }
            return 9;
        }
        return -1;
    }

    private boolean isAdPosition(int position) {
        return adPositions.contains(position);
    }

    public void showPopup(View anchor, int position) {
        // Loads the stickers of the topic that holds this index into the popup; if no topic holds
        // it, the popup keeps its previous stickers.
        for (int i = 0; i < topicItems.size(); i++) {
            final SparseArray<MaterialEntity> entities = topicItems.valueAt(i);
            if (entities.indexOfKey(position) >= 0) {
                Debug.log("AR_AD", "show#找到该素材并更新数据");
                popupWindow.setStickers(entities);
            }
        }
        // Acts as a toggle. A popup that is showing is closed, and reopened only for a new index;
        // a hidden popup always opens. Tapping index 3 twice opens the popup, then closes it and
        // resets currentPosition to -100.
        boolean shouldShow = (currentPosition != position);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            shouldShow = true;
        }
        if (shouldShow) {
            currentPosition = position;
            // A y offset of twice the anchor height puts the popup's top one anchor height above
            // the anchor's top.
            popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
        } else {
            currentPosition = -100;
        }
    }

    /**
     * Closes the popup only when it belongs to another index, and then clears currentPosition.
     */
    public void hidePopupIfOther(int position) {
        if (position != currentPosition && popupWindow.isShowing()) {
            popupWindow.dismiss();
            currentPosition = -100;
        }
    }

    /**
     * Unlike hidePopupIfOther, it leaves currentPosition as it is; the next showPopup at that
     * index still opens the popup, because it is then hidden.
     */
    public void dismissPopup(){
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
}
