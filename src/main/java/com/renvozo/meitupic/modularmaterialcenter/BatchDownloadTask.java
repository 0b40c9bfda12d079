/*
 * Runs a batch download for a FragmentMaterialShow host. It either queues the materials the caller
 * chose or gathers every compatible material that is not yet downloaded from the host's adapter,
 * hands them to MaterialDownloadManager, and asks the host to run openDownloadCenter on its
 * activity. It writes straight into the host's package-private flags and the static
 * downloadStateMap. It finishes by posting message 3 to the host's handler, which refreshes the
 * buttons, the adapter and the progress panel.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.os.Message;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.LinkedList;
import java.util.List;

class BatchDownloadTask extends TaskDialog {
    final FragmentMaterialShow host;
    final List selectedEntities;

    BatchDownloadTask(FragmentMaterialShow host, Context context, boolean isCancelable, List attachment) {
        super(context, isCancelable);
        this.host = host;
        this.selectedEntities = attachment;
    }

    @Override
    public void doWork() {
        // Only the filter category reports the batch-entry analytics event here, keyed by the sub
        // category id. Other categories report through reportDownloadEntry, and only when
        // something was collected.
        if (host.category != null && host.category.getCategoryId() == Category.FILTER.getCategoryId()) {
            EventReporter.reportEventWithParam(AnalyticsEvents.sourcedownloadentrance, "特效分类特效包下载", String.valueOf(host.subCategoryId));
        }
        // A null list means "download everything eligible": the collector is handed to the
        // adapter's setHeaderFullSpan, whose accept calls fill entities with un-downloaded, paused
        // or deleted materials that fit the app version.
        if (selectedEntities == null) {
            List<MaterialEntity> entities = new LinkedList<>();
            host.adapter.setHeaderFullSpan(new CompatibleMaterialCollector(this, entities));
            if (entities.size() > 0) {
                host.reportDownloadEntry();
            }
            MaterialDownloadManager.getInstance().addAll(entities);
            host.runOnActivity(
                    () -> host.openDownloadCenter());
        } else {
            MaterialDownloadManager.getInstance().addAll(selectedEntities);
            host.runOnActivity(
                    () -> host.openDownloadCenter());
        }
        // The flag is mirrored into the static map under categoryKey, so a fragment recreated for
        // the same category reads it back in onCreate; with a null key nothing is stored.
        host.batchDownloading = true;
        if (host.categoryKey != null) {
            FragmentMaterialShow.downloadStateMap.put(host.categoryKey, host.batchDownloading);
        }
        host.downloadInProgress = true;
        host.cancelled = false;
        host.batchFailed = false;
        // Code 3 is the only one FragmentMessageHandler acts on; it refreshes the buttons, the
        // adapter and the panel with threshold 0, so any pending download shows the panel.
        Message message = new Message();
        message.what = 3;
        host.handler.sendMessage(message);
    }
}
