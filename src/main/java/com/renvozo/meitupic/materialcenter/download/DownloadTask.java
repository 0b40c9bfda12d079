/*
 * Background job that prepares a material and then refreshes its row;
 * MaterialHelper.downloadMaterial creates it and hands it to the ThreadPool. For an online entity
 * it resets progress and status in memory and persists a reduced copy through
 * MaterialCenterHelper.updateDownloadStatus. Otherwise it unzips the material. Either branch posts
 * a notifyItemChanged for the given adapter position through fragment.runOnUi, then hides the
 * loading indicator.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class DownloadTask implements Runnable {  //封装下载类的实体的Task
    private final MaterialEntity entity;
    private final MaterialBaseFragment fragment;
    private final MaterialAdapter adapter;
    private final int position;

    private DownloadTask(final MaterialEntity entity, MaterialBaseFragment fragment, MaterialAdapter adapter, int position) {
        this.entity = entity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialEntity entity, MaterialBaseFragment fragment, MaterialAdapter adapter, int position) {
        return new DownloadTask(entity, fragment, adapter, position);
    }

    @Override
    public void run() {
        // 在线素材,准备数据要下载
        if (entity.isOnline()) {
            entity.setDownloadProgress(0);
            entity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
            // Only the material id, the sub-category id and the literal 0, -1, -1 constructor
            // arguments go into this copy, and this copy, not the mutated entity, is what gets
            // persisted.
            final MaterialEntity updatingEntity = new MaterialEntity(entity.getMaterialId(), entity.getSubCategoryId(),
                    0, -1, -1);
            MaterialCenterHelper.updateDownloadStatus(new MaterialEntity[]{updatingEntity});

            fragment.runOnUi(NotifyItemTask.create(adapter, position));
        } else {
            MaterialCenterHelper.unzipMaterial(entity);

            fragment.runOnUi(RefreshItemTask.create(adapter, position));
        }

        // Runs after either branch has posted its refresh, so the loading shown by
        // downloadMaterial is turned off once the work returns normally.
        fragment.shouldShowLoading(false);
    }
}
