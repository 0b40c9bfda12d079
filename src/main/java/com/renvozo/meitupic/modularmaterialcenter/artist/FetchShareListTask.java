/*
 * Runnable submitted to the thread pool when no cached entry matches a click. It shows the loading
 * dialog and sends an asynchronous request for the album's share list, and the reply goes to the
 * fragment's shareRequestCallback.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtxx.config.AppConfig;

final class FetchShareListTask implements Runnable {
    private final ShareDialogFragment dialog;

    private FetchShareListTask(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(ShareDialogFragment dialog) {
        return new FetchShareListTask(dialog);
    }

    @Override
    public void run() {
        dialog.showLoading();
        // The request is kept on the fragment so that the back-key listener can cancel it and both
        // callback methods can reset it to null.
        dialog.shareRequest = new HttpRequest();
        dialog.shareRequest.setUrl(AppConfig.buildApiUrl("tool/share/lists.json"));
        dialog.shareRequest.addParam("busi_type", String.valueOf(101));
        dialog.shareRequest.addParam("sticker_id", String.valueOf(dialog.albumId));
        CommunityParams.addParams(dialog.shareRequest);
        HttpClient.getInstance().requestAsync(dialog.shareRequest, dialog.shareRequestCallback);
    }
}
