/*
 * Builds the common parameters, the access header and the signature attached to community HTTP
 * requests. Device and app values are read once into static fields when the class loads. Only
 * language can be reloaded, through refreshLanguage, and gid is fetched lazily. addParams and
 * addParamsReplacing run the same sequence: base parameters, then the Access-Token header, then
 * the signature. The signature must come last because it is computed from the parameters and
 * header already on the request. getBaseParams returns a smaller, similar set as a map.
 */
package com.renvozo.meitupic.framework.util2;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.navigation.ConfigConstants;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.secret.SigEntity;
import com.renvozo.util.LocaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 社区请求公共参数
 */
public class CommunityParams {
    /**
     * Filled lazily by getGid; stays empty until analytics reports a value.
     */
    private static String gid;
    /**
     * These device and build values are read once when the class loads and are never reassigned.
     */
    private static String imei = DensityUtil.getImei();
    private static String mac = DensityUtil.getMacAddress();
    private static String deviceType = DensityUtil.getDeviceType();
    private static String model = DensityUtil.getDeviceModel();
    private static String osName = DensityUtil.getOsName();
    private static String channelId = AppConfig.getInstance().getChannelId();
    private static String appVersion = AppConfig.getInstance().getVersionCodeString();
    private static String language = LocaleHelper.getLanguageCode();
    private static String androidId = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);

    /**
     * Call this after the app locale changes; requests built afterwards carry the new
     * client_language.
     */
    public static void refreshLanguage() {
        language = LocaleHelper.getLanguageCode();
    }

    public static String getMac() {
        return mac;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getGid() {
        // While the analytics id is still empty, every call asks again, so a gid that appears
        // later is picked up and cached.
        if (TextUtils.isEmpty(gid)) {
            gid = AnalyticsFacade.getGid();
        }
        return gid;
    }

    public static String getOperatorName() {
        String result;
        try {
            // Returns the carrier name, or an empty string when the telephony lookup throws.
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getBaseApplication().getSystemService(Context.TELEPHONY_SERVICE);
            result = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String getSimSerialNumber() {
        String result = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getBaseApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Both the null case and any exception leave the result at the empty string, so
            // callers never get null.
            if (telephonyManager.getSimSerialNumber() == null) {
                return result;
            } else {
                result = telephonyManager.getSimSerialNumber();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void addParams(HttpRequest request) {
        // Order matters: addSignature reads the parameters and the Access-Token header that the
        // two earlier steps add.
        addBaseParams(request);
        addAccessToken(request);
        addSignature(request);
    }

    public static void addParamsReplacing(HttpRequest request) {
        // Base parameters go through replaceParam here. The signature step still picks add or
        // replace on its own, from whether file parameters exist.
        addBaseParamsReplacing(request);
        addAccessToken(request);
        addSignature(request);
    }

    private static void addBaseParams(HttpRequest request) {
        // client_id, mac, gid and ab_codes are sent only when non-empty; every other key is added
        // as read.
        String client_id = AccountHelper.getAccountToken();

        if (!TextUtils.isEmpty(client_id)) {
            request.addParam("client_id", client_id);
        }
        request.addParam("version", appVersion);
        request.addParam("imei", imei);
        if (!TextUtils.isEmpty(mac)) {
            request.addParam("mac", mac);
        }
        request.addParam("client_language", language);
        request.addParam("client_os", osName);
        request.addParam("client_model", model);
        request.addParam("client_network", String.valueOf(NetworkUtils.getNetworkType(BaseApplication.getApplication())));
        request.addParam("client_channel_id", channelId);
        request.addParam("android_id", androidId);
        request.addParam("client_operator", getOperatorName());
        // Fixed protocol value, not the app version sent under "version".
        request.addParam("community_version", "2.0.0");
        String gid = getGid();
        if (!TextUtils.isEmpty(gid)) {
            request.addParam("gid", gid);
        }

        if (!TextUtils.isEmpty(AbTestManager.abTestId)) {
            request.addParam("ab_codes", AbTestManager.abTestId);
        }
    }

    /**
     * Mirrors addBaseParams key for key; a parameter added to one should be added to the other.
     */
    private static void addBaseParamsReplacing(HttpRequest request) {
        String client_id = AccountHelper.getAccountToken();

        if (!TextUtils.isEmpty(client_id)) {
            request.replaceParam("client_id", client_id);
        }
        request.replaceParam("version", appVersion);
        request.replaceParam("imei", imei);
        if (!TextUtils.isEmpty(mac)) {
            request.replaceParam("mac", mac);
        }
        request.replaceParam("client_language", language);
        request.replaceParam("client_os", osName);
        request.replaceParam("client_model", model);
        request.replaceParam("client_network", String.valueOf(NetworkUtils.getNetworkType(BaseApplication.getApplication())));
        request.replaceParam("client_channel_id", channelId);
        request.replaceParam("android_id", androidId);
        request.replaceParam("client_operator", getOperatorName());
        request.replaceParam("community_version", "2.0.0");
        String gid = getGid();
        if (!TextUtils.isEmpty(gid)) {
            request.replaceParam("gid", gid);
        }

        if (!TextUtils.isEmpty(AbTestManager.abTestId)) {
            request.replaceParam("ab_codes", AbTestManager.abTestId);
        }
    }

    /**
     * 获取基本参数
     */
    public static HashMap<String, Object> getBaseParams() {
        // Unlike addBaseParams, client_id is put even when empty, client_network stays a number
        // rather than a string, and community_version, gid and ab_codes are left out.
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("client_id", AccountHelper.getAccountToken());
        params.put("version", appVersion);
        params.put("imei", imei);
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        params.put("client_language", language);
        params.put("client_os", osName);
        params.put("client_model", model);
        params.put("client_channel_id", channelId);
        params.put("client_network", NetworkUtils.getNetworkType(BaseApplication.getApplication()));
        params.put("android_id", androidId);
        params.put("client_operator", getOperatorName());

        return params;
    }

    private static void addAccessToken(HttpRequest request) {
        String access_token = AccountHelper.getAccountKey();
        // With no account key, no header is added, so the signature then covers the parameters
        // alone.
        if (!TextUtils.isEmpty(access_token)) {
            request.addHeader("Access-Token", access_token);
        }
    }

    /**
     * Signs the stripped URL path together with the values, not the keys, of all parameters, then
     * the Access-Token header, then any file parameters, in that order.
     */
    private static void addSignature(HttpRequest request) {
        String uri = stripVersionPrefix(request.getUrl());

        List<Object> list = new ArrayList<Object>();

        ConcurrentHashMap<?, ?> stringParams = request.getParams();
        if (stringParams != null && !stringParams.isEmpty()) {
            // Values are taken in the map's iteration order.
            for (Map.Entry<?, ?> entry : stringParams.entrySet()) {
                list.add(entry.getValue());
            }
        }

        ConcurrentHashMap<?, ?> headers = request.getHeaders();
        if (headers != null) {
            if (headers.get("Access-Token") != null) {
                //根据Access-Token进行签名
                list.add((String) headers.get("Access-Token"));
            }
        }
        // When file parameters exist, the sig fields are written with replaceParam instead of
        // addParam.
        boolean isReplaceMode = false;
        ConcurrentHashMap<?, ?> fileParams = request.getFileParams();
        if (fileParams != null && !fileParams.isEmpty()) {
            //有文件参数时，签名参数改用替换方式写入
            isReplaceMode = true;
            for (Map.Entry<?, ?> entry : fileParams.entrySet()) {
                list.add(entry.getValue());
            }
        }

        String[] keys = new String[list.size()];
        list.toArray(keys);
        // The signature is built from the path, the collected values and ConfigConstants.configId.
        SigEntity sigResult = SigEntity.generatorSig(uri, keys, ConfigConstants.configId);

        //区分是添加还是替换
        if (isReplaceMode) {
            request.replaceParam("sig", sigResult.sig);
            request.replaceParam("sigVersion", sigResult.sigVersion);
            request.replaceParam("sigTime", sigResult.sigTime);
        } else {
            request.addParam("sig", sigResult.sig);
            request.addParam("sigVersion", sigResult.sigVersion);
            request.addParam("sigTime", sigResult.sigTime);
        }
    }

    private static String stripVersionPrefix(String url) {
        String stringURI;
        Uri uri = Uri.parse(url);
        stringURI = uri.getPath();
        if (stringURI.startsWith("/v")) {
            stringURI = stringURI.substring(stringURI.indexOf("/", 2) + 1);
        } else if (stringURI.startsWith("/")) {
            stringURI = stringURI.substring(stringURI.indexOf("/") + 1);
        }
        return stringURI;
    }
}
