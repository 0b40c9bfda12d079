/*
 * Visitor used by BatchDownloadTask when no explicit list is given. Each material the adapter
 * passes to accept is checked for an unfinished download status and for an app version code within
 * its min/max bounds. Matches are appended to the caller-owned list given to the constructor.
 * getResult returns null and accept never asks to stop, so that list is the only output.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.mt.apptools.AppTools;

import java.util.List;

/**
 * Collects the not yet downloaded materials that fit the app's version.
 */
class CompatibleMaterialCollector extends PreloadRecycleAdapter.ResultVisitor {
    final BatchDownloadTask task;
    final List collected;
    boolean hasCandidates = false;

    CompatibleMaterialCollector(BatchDownloadTask task, List collected) {
        this.task = task;
        this.collected = collected;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean accept(MaterialEntity material) {
        // Un-downloaded, paused and deleted entries qualify; downloading and downloaded ones are
        // skipped.
        if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD
                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_PAUSE
                || material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DELETED) {
            int min = material.getMinVersion();
            int max = material.getMaxVersion();
            int current = AppTools.getAppVersionCode(BaseApplication.getBaseApplication());
            // The range test is strict on both ends unless min and max are equal: with min 100 and
            // max 200, codes 101 to 199 pass while 100 and 200 fail; with min = max = 150, only
            // code 150 passes.
            if ((current < max && current > min) || current == min && current == max) {
                if (!hasCandidates) {
                    hasCandidates = true;
                }
                collected.add(material);
            }
        }
        // Returning false keeps the visit going over every material, so all candidates are
        // collected.
        return false;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
