/*
 * Two steps of an attachment upload: requestUploadToken asks the feedback service for an upload
 * token, and uploadFile sends one local file to the storage host along with a token and a key. The
 * results of both come back through the given JsonResponseHandler.
 */
package com.renvozo.feedback.api;

import android.text.TextUtils;

import com.renvozo.feedback.bean.UploadTokenBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.api.ApiRequest;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.util.HashMap;

public class UploadApi extends ApiRequest {
    public UploadApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    public void requestUploadToken(int softId, String token, String contact, JsonResponseHandler<UploadTokenBean> responseHandler) {
        RequestParams params = new RequestParams();
        // An empty token falls back to the current time in milliseconds; softid comes from the
        // build number in AppConfig.
        if (TextUtils.isEmpty(token)) {
            token = String.valueOf(System.currentTimeMillis());
        }
        params.addString("token", token);
        params.addInt("softid", AppConfig.getBuildNumber());
        RequestSigner.sign(params);
        Debug.i(this.TAG, " url: https://api.data.example/suggest/gettoken token: " + params.getValue("token") + " softid: " + params.getValue("softid") + " timestamp: " + params.getValue("timestamp"));
        request("https://api.data.example/suggest/gettoken", params, "POST", responseHandler);
    }

    public void uploadFile(String host, String key, String path, JsonResponseHandler<UploadTokenBean> handler) {
        // A missing or empty path is reported to the handler's onError with a localized message,
        // and no request is made; with a null handler the method simply returns.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ErrorBean error = new ErrorBean();
            error.setError(BaseApplication.getApplication().getApplicationContext().getString(R.string.meitu_app__feedback_upload_error_path));
            if (handler != null) {
                handler.onError(error);
                return;
            }
            return;
        }
        HashMap<String, File> fileParams = new HashMap();
        fileParams.put("file", new File(path));
        RequestParams params = new RequestParams();
        // The host argument, when non-empty, is sent as the token field, and the file goes in the
        // multipart field named file.
        if (!TextUtils.isEmpty(host)) {
            params.addString("token", host);
        }
        params.addString("key", key);
        uploadFiles("https://up.qbox.me", params, fileParams, handler);
    }
}
