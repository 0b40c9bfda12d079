/*
 * Collects every list position that has been on screen while a RecyclerView of stickers scrolls,
 * then on reportExposure turns those positions into material IDs and reports one exposure event
 * per sticker. onScrolled feeds updateVisibleRange, which adds the visible span to a set;
 * setMaterials supplies the list that positions index into, and reportExposure clears the recorded
 * positions after sending.
 */
package com.renvozo.app.meitucamera.statistics;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 贴纸可见性上报
 */
public class MaterialScrollListener extends RecyclerView.OnScrollListener {

    private long lastScrollTime;

    /**
     * Ends of the last recorded visible span; both return to 0 after each report.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;

    /**
     * A set, so a position seen in several scrolls is reported once per reporting round.
     */
    private Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Own copy filled by setMaterials; cleared, refilled and read only while synchronized on this
     * list.
     */
    private List<MaterialEntity> materials = new ArrayList<>();

    // 贴纸索引偏移
    private int materialOffset;

    /**
     * A null list leaves the copy empty, so later reports find no material and send nothing.
     */
    public void setMaterials(List<MaterialEntity> materials) {
        synchronized (this.materials) {
            this.materials.clear();
            if (materials != null) {
                this.materials.addAll(materials);
            }
        }
    }

    /**
     * 上报贴纸可见性
     */
    public void reportExposure() {
        List<Integer> vp = getSortedVisiblePositions();
        if (vp == null || vp.size() == 0) {
            return;
        }

        // 逐个上报记录过的可见位置上的贴纸ID
        for (int i = 0; i < vp.size(); i++) {
            // 统计贴纸id
            HashMap<String, String> params = new HashMap<>();
            int position = vp.get(i);
            params.put("位置ID", String.valueOf(position));
            // 位置索引减去偏移后换算成贴纸列表中的索引
            position -= materialOffset;
            // Stays 0 when the shifted index falls outside the list or the entry is null, and 0
            // means no event is sent; with an offset of 2, position 5 reads materials index 3,
            // while position 1 becomes -1 and is skipped.
            long materialId = 0;
            synchronized (materials) {
                if (position >= 0 && position <= materials.size() - 1) {
                    MaterialEntity materialEntity = materials.get(position);
                    if (materialEntity != null) {
                        materialId = materialEntity.getMaterialId();
                    }
                }
            }
            if (materialId != 0) {
                params.put("动态贴纸", String.valueOf(materialId));
                EventReporter.dispatchEvent(CameraStatEvents.CAMERA_AR_EFFECT_SHOW, params);
            }
        }

        // 重置可见性范围
        resetVisibleRange();
    }

    /**
     * Copies and sorts the set so reports go out in ascending position order.
     */
    private List<Integer> getSortedVisiblePositions() {
        List<Integer> result = new ArrayList<>(visiblePositions.size());
        result.addAll(visiblePositions);
        Collections.sort(result);
        return result;
    }

    private void resetVisibleRange() {
        visiblePositions.clear();
        firstVisiblePosition = 0;
        lastVisiblePosition = 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        long current = System.currentTimeMillis();
        if (current - lastScrollTime >= 0) {
            lastScrollTime = current;
            // 更新第一个和最后一个可见的View的位置
            updateVisibleRange(recyclerView);
        }
    }

    private void updateVisibleRange(RecyclerView recyclerView) {
        int first = 0;
        int last = 0;

        // With a LinearLayoutManager, an empty list gives -1 for both ends, so position -1 is
        // recorded and later skipped because it maps to a negative index.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            first = lm.findFirstVisibleItemPosition();
            last = lm.findLastVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // For a staggered grid, the first span's first position and the last span's last
            // position are taken as the range ends.
            first = lm.findFirstVisibleItemPositions(null)[0];
            int[] lastPositions = lm.findLastVisibleItemPositions(null);
            last = lastPositions[lastPositions.length - 1];
        }

        // An unchanged span is skipped; any change adds every position from first to last, and
        // positions already recorded are ignored by the set.
        if (firstVisiblePosition != first || lastVisiblePosition != last) {//头尾有改变时将中间的值全部加入缓存中
            firstVisiblePosition = first;
            lastVisiblePosition = last;
            Debug.d("MaterialListOnScrollListener", "first: " + first + " ;last: " + last);

            for (int i = first; i <= last; i++) {
                // 记录所有显示过的位置
                visiblePositions.add(i);
            }
        } else {
            Debug.d("MaterialListOnScrollListener", "visible range not changed, skip");
        }
    }


}
