/*
 * Handles the ScriptModel of a downloadMaterial request by looking up each requested id among the
 * fragment's loaded entities. Those it finds are queued with MaterialDownloadManager, then the
 * fragment's openMaterialManager is posted to the UI thread and their progress is pushed to the
 * page.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.net.Uri;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.modularmaterialcenter.script.ModelCallback;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModel;
import com.renvozo.webview.core.CommonWebView;

import java.util.ArrayList;
import java.util.List;

class MaterialDownloadCallback implements ModelCallback {
    final MaterialCenterWebFragment fragment;
    final Uri uri;
    final CommonWebView view;

    MaterialDownloadCallback(MaterialCenterWebFragment fragment, Uri uri, CommonWebView view) {
        this.fragment = fragment;
        this.uri = uri;
        this.view = view;
    }

    @Override
    public void onModelReceived(ScriptModel model) {
        final String handler = uri.getQueryParameter("handler");
        long categoryId = model.categoryId;
        List<Long> materialIds = model.materialIds;
        // Needs a positive category id, a non-null id list and a handler query parameter; the
        // handler value only gates the work.
        if (categoryId > 0 && materialIds != null && handler != null) {
            // Locks the same map that postData handling refills, so lookups never see a
            // half-rebuilt set.
            synchronized (fragment.materialsById) {
                List<MaterialEntity> reDownloadList = null;
                for(Long materialId: materialIds) {
                    if (materialId > 0) {
                        MaterialEntity entity = fragment.materialsById.get(materialId);
                        // Only ids already loaded by a postData request are downloaded; other ids
                        // and non-positive ones are skipped. For example, ids [3, 0, 9] with only
                        // 3 loaded queue just entity 3.
                        if (entity != null) {
                            if (reDownloadList == null) {
                                reDownloadList = new ArrayList<>();
                            }
                            reDownloadList.add(entity);
                        }
                    }
                }
                // When no id matched, nothing is queued, opened or sent to the page.
                if (reDownloadList != null) {
                    MaterialDownloadManager.getInstance().addAll(reDownloadList);
                    fragment.runOnActivity(DownloadCallbackRunnable.create(this));
                    fragment.dispatchDownloadProgress(view, reDownloadList);
                }
            }
        }
    }
}
