/*
 * Reports sticker usage and download events to the tool/stats/report.json API by running each
 * Param through the shared download-queue machinery. The queue callbacks do nothing and every item
 * is accepted, so process only builds the request with reportStats and sends it through
 * HttpClient.requestAsync, ignoring the reply. Param values come from parseUsed or parseDownload.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.utils.gson.GsonProvider;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsArtist extends AbstractDownloadQueue<AnalyticsArtist.Param> {

    private static volatile AnalyticsArtist instance = null;

    /**
     * Double-checked creation on the volatile field yields one shared queue.
     */
    public static AbstractDownloadQueue<Param> getInstance() {
        if (instance == null) {
            synchronized (AnalyticsArtist.class) {
                if (instance == null) {
                    instance = new AnalyticsArtist();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onItemsStarted(List<Param> params) {
        // nothing to do
    }

    @Override
    protected void onItemsCancelled(List<Param> params) {
        // nothing to do
    }

    @Override
    protected void onItemFinished(Param o) {
        // nothing to do
    }

    @Override
    protected boolean shouldRun(Param o) {
        return true;
    }

    @Override
    protected void process(Param param) {
        // The task ends once requestAsync returns, so the item leaves pending without waiting for
        // a reply.
        HttpRequest request = reportStats(param);

        HttpClient.getInstance().requestAsync(request, new ApiResponseCallback<String>() {

            @Override
            public void onData(ResponseBean responseBean, String response, boolean isNewResponse) {
            }
        });

    }

    /**
     * Overwrites uid with the current account's id only when that id is positive, otherwise keeps
     * the uid the Param already had, then sends the whole Param as JSON in the param field.
     */
    public static HttpRequest reportStats(Param param) {
        HttpRequest request = new HttpRequest();
        request.setUrl(AppConfig.buildApiUrl("tool/stats/report.json"));
        request.addParam("path", "sticker");
        long uid = AccountHelper.getCurrentUid();
        if (uid > 0) {
            param.uid = uid;
        }
        request.addParam("param", GsonProvider.getGson().toJson(param));
        CommunityParams.addParamsReplacing(request);

        return request;
    }

    @Keep
    public static class Param {
        List<AlbumParam> sticker;
        String type;
        long uid;

        public static Param parseUsed(List<Long> materialIds, List<Long> subCategoryIds) {
            Param param = new Param();
            // Null or mismatched lists give a Param with no type and no sticker list. A pair with
            // a null on either side is skipped, e.g. ids [5, null, 7] with [1, 2, null] yield one
            // entry with id 5 and item_id 1.
            if (materialIds != null && subCategoryIds != null && materialIds.size() == subCategoryIds.size()) {
                param.type = "used";
                param.uid = AccountHelper.getCurrentUid();
                param.sticker = new ArrayList<AlbumParam>();
                for (int i = 0; i < materialIds.size(); i++) {
                    Long materialId = materialIds.get(i);
                    if (materialId == null) {
                        continue;
                    }
                    Long subCategoryId = subCategoryIds.get(i);
                    if (subCategoryId == null) {
                        continue;
                    }
                    AlbumParam albumParam = new AlbumParam();
                    albumParam.id = materialId;
                    albumParam.itemId = subCategoryId;
                    param.sticker.add(albumParam);
                }
            }
            return param;
        }

        public static Param parseDownload(long subCategoryId) {
            Param param = new Param();
            param.type = "download";
            param.uid = AccountHelper.getCurrentUid();
            param.sticker = new ArrayList<AlbumParam>();
            AlbumParam albumParam = new AlbumParam();
            // Here id carries the sub-category id and itemId stays 0, whereas parseUsed puts
            // material ids in id.
            albumParam.id = subCategoryId;
            param.sticker.add(albumParam);
            return param;
        }

        @Keep
        public static class AlbumParam {
            long id;
            @SerializedName("item_id")
            long itemId;
        }
    }
}
