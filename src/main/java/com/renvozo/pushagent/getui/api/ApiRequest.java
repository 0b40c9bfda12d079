/*
 * Base for API calls: it collects shared request parameters and hands requests to the HttpClient
 * singleton. The constructor reads the access token from the OauthBean, plus the language, version
 * code and device details, once. Before each send, addCommonParams adds them to the RequestParams.
 * request then sends the parameters as a GET query string or as POST parameters, and uploadFiles
 * sends them as form fields with attached files. In every case the handler first gets
 * onStartRequest with the url's last two path segments, and then the client delivers the response
 * to it.
 */
package com.renvozo.pushagent.getui.api;

import android.text.TextUtils;

import com.renvozo.network.http.HttpClient;
import com.renvozo.network.config.TokenTimeouts;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.renvozo.secret.MtSecret;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest {
    public static String TAG = ApiRequest.class.getSimpleName();
    protected static String CLIENT_ID;
    protected static String APP_SECRET;
    protected String language;
    protected final int appVersion;
    protected String channel;
    private String deviceId;
    protected String deviceModel;
    protected String osVersion;

    static {
        CLIENT_ID = "10101011011101110110101011111100111011101010111111000110000001000100100011011010001000110000011011111000111001000001001011011111";
        APP_SECRET = "010110100100111101111001101111101101011001110010001010100000000100101101101110010101100001100110010100101101001010010011110110011000100111110010000011010100010011110000010110100101100011010010";
        // Each literal is replaced by what MtSecret.ToolMtEncode returns for it with false, and
        // CLIENT_ID in that form is what addCommonParams sends as client_id.
        CLIENT_ID = MtSecret.ToolMtEncode(ApiRequest.CLIENT_ID, false);
        APP_SECRET = MtSecret.ToolMtEncode(ApiRequest.APP_SECRET, false);
    }

    protected OauthBean oauthBean;
    protected String accessToken;

    /**
     * oauthBean may be null, which leaves accessToken null so no access_token is sent. Everything
     * read here is fixed for the object's lifetime, so a later language change needs a new
     * instance.
     */
    public ApiRequest(final OauthBean oauthBean) {
        super();
        this.oauthBean = oauthBean;
        if (this.oauthBean != null) {
            this.accessToken = this.oauthBean.getAccess_token();
        }
        int lang = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), false);
        // 0 means no app-level choice, so the system language is used; then 1 maps to zh, 2 to tw,
        // and any other code, such as 3, to en.
        if (lang == 0) {
            lang = LanguageUtil.getSystemLanguage();
        }
        switch (lang) {
            case 1:
                this.language = "zh";
                break;
            case 2:
                this.language = "tw";
                break;
            default:
                this.language = "en";
                break;
        }
        this.appVersion = AppConfig.getInstance().getVersionCode();
        this.deviceId = DensityUtil.getDeviceId();
        this.deviceModel = DensityUtil.getDeviceModel();
        this.osVersion = DensityUtil.getOsVersion();
    }

    /**
     * Any method other than exactly "GET", including "get" or null, takes the POST branch. Common
     * parameters are added to the caller's params object itself.
     */
    protected void request(String url, RequestParams params, String method,
            JsonResponseHandler responseHandler) {
        if (params != null) {
            this.addCommonParams(params);
        }
        if (responseHandler != null) {
            responseHandler.onStartRequest(this.extractPath(url));
        }
        if ("GET".equals(method)) {
            if (params != null) {
                url += "?" + params.toQueryString();
            }
            Debug.debug(ApiRequest.TAG, "### request GET: " + url);
            final HttpRequest request = new HttpRequest();
            request.setUrl(url);
            this.getClient().execute(request, responseHandler);
        } else {
            // toMap builds a HashMap, so a repeated key sends only its last value and order is
            // lost, while the GET query string keeps every pair in insertion order.
            HashMap<String, Object> paramsMap = null;
            if (params != null) {
                paramsMap = params.toMap();
                Debug.debug(ApiRequest.TAG, "### request POST: " + url + " paramsMap: "
                        + paramsMap.toString());
            }
            final HttpRequest request = new HttpRequest();
            request.setUrl(url);
            if (paramsMap != null) {
                for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                    // RequestParams stores every value as a String, so the cast holds; a null
                    // value is sent as an empty string.
                    request.addParam(entry.getKey(),
                            (entry.getValue() != null) ? ((String) entry.getValue()) : "");
                }
            }
            this.getClient().execute(request, responseHandler);
        }
    }

    /**
     * files must not be null because it is iterated unconditionally; an empty map sends only the
     * form fields.
     */
    protected void uploadFiles(final String url, final RequestParams params,
            final HashMap<String, File> files, final JsonResponseHandler responseHandler) {
        if (params != null) {
            this.addCommonParams(params);
        }
        if (responseHandler != null) {
            responseHandler.onStartRequest(this.extractPath(url));
        }
        HashMap<String, Object> paramsMap = null;
        if (params != null) {
            paramsMap = params.toMap();
        }
        final HttpRequest request = new HttpRequest();
        request.setUrl(url);

        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                request.addForm(entry.getKey(), (entry.getValue() != null) ? ((String) entry.getValue()) : "");
            }
        }
        for (final Map.Entry<String, File> entry : files.entrySet()) {
            request.addFile(entry.getKey(), entry.getValue());
        }
        // Uploads get 120000 ms, two minutes, for connect, read and write instead of the client's
        // default timeouts.
        final TokenTimeouts timeouts = new TokenTimeouts();
        timeouts.setConnectTimeout(120000L);
        timeouts.setReadTimeout(120000L);
        timeouts.setWriteTimeout(120000L);
        this.getClient().executeWithTimeouts(request, responseHandler, timeouts);
    }

    /**
     * access_token and lang are appended whenever they are set. The other keys are added only when
     * params lacks them, so a caller can override client_id, device_id, version, channel, model,
     * device or osversion by setting it first. version is skipped for a version code of 0 or less,
     * and model and device both carry deviceModel.
     */
    protected void addCommonParams(final RequestParams params) {
        if (!TextUtils.isEmpty(this.accessToken)) {
            params.addString("access_token", this.accessToken);
        }
        if (!TextUtils.isEmpty(this.language)) {
            params.addString("lang", this.language);
        }
        if (params.getValue("client_id") == null && ApiRequest.CLIENT_ID != null) {
            params.addString("client_id", ApiRequest.CLIENT_ID);
        }
        if (params.getValue("device_id") == null && this.deviceId != null) {
            params.addString("device_id", this.deviceId);
        }
        if (params.getValue("version") == null && this.appVersion > 0) {
            params.addInt("version", this.appVersion);
        }
        if (params.getValue("channel") == null && this.channel != null) {
            params.addString("channel", this.channel);
        }
        if (params.getValue("model") == null && this.deviceModel != null) {
            params.addString("model", this.deviceModel);
        }
        if (params.getValue("device") == null && this.deviceModel != null) {
            params.addString("device", this.deviceModel);
        }
        if (params.getValue("osversion") == null && this.osVersion != null) {
            params.addString("osversion", this.osVersion);
        }
    }

    private HttpClient getClient() {
        return HttpClient.getInstance();
    }

    // keeps the last two path segments of the url, e.g. "/a/b.json"
    private String extractPath(final String url) {
        String path = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                int endIndex = url.substring(0, url.lastIndexOf("/")).lastIndexOf("/");
                path = url.substring(endIndex, url.length());
            }
        } catch (Exception e) {
            Debug.printException(e);
        }

        return path;
    }
}
