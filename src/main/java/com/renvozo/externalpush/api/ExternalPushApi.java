/*
 * Static entry points that pass calls on to the push SDK. They initialize it with test, flavor,
 * device and GID options, bind the user id, language and device ids, hand intents to it, and
 * record a message click. requestMsgClick also reports the click to the community API through
 * reportPushClick when the push carries a sender and a feed id.
 */
package com.renvozo.externalpush.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.analytics.click.ClickEventStore;
import com.renvozo.externalpush.ExternalPushUtils;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.net.UrlConfig;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.resource.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方Push相关API
 *
 */
public class ExternalPushApi {

    @ExportedMethod
    public static boolean handleIntent(Intent intent) {
        return MeituPush.handleIntent(intent);
    }

    @ExportedMethod
    public static void requestMsgClick(Object pushInfo, Object channelInfo) {
        // The parameters are typed Object and cast here, so anything other than PushInfo and
        // PushChannel throws ClassCastException. A null pushInfo passes the cast and is then
        // ignored by reportPushClick.
        PushInfo pushInfoReal = (PushInfo) pushInfo;
        MeituPush.requestMsgClick(pushInfoReal, (PushChannel) channelInfo);
        reportPushClick(pushInfoReal);
    }

    public static void reportPushClick(PushInfo pushInfo) {
        if (pushInfo == null) {
            return;
        }
        String extra = pushInfo.extra;
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        // A report is sent only when extra is JSON containing from_uid and the uri has an id query
        // parameter. A missing from_uid or malformed JSON throws inside the try and is only
        // printed, so nothing is sent. Example: extra {"from_uid":"42"} with a uri ending ?id=7
        // posts from_uid=42 and feed_id=7.
        try {
            JSONObject extraJsonObj = new JSONObject(extra);
            String fromUid = extraJsonObj.getString("from_uid");
            Uri url = Uri.parse(pushInfo.uri);
            String feedId = url.getQueryParameter("id");
            if (!TextUtils.isEmpty(feedId)) {
                HttpRequest request = new HttpRequest();
                request.addForm("from_uid", fromUid);
                request.addForm("feed_id", feedId);
                request.setUrl(UrlConfig.getApiUrl() + "user/push_click.json");
                CommunityParams.addParams(request);
                // Both callbacks are empty, so the response and any failure are ignored.
                HttpClient.getInstance().requestAsync(request, new HttpCallback() {
                    @Override
                    public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                    }

                    @Override
                    public void onException(HttpRequest request, Exception err) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ExportedMethod
    public static void unbindUid() {
        MeituPush.unbindUid();
    }

    @ExportedMethod
    public static void bindUid(long uid) {
        MeituPush.bindUid(uid);
    }

    @ExportedMethod
    public static void setAppLang(String lang) {
        MeituPush.bindAppLang(lang);
    }

    @ExportedMethod
    public static void bindIMEI() {
        // The IMEI and the analytics GID are bound together in one call.
        MeituPush.bindIMEI(DensityUtil.getImei());
        MeituPush.bindGID(AnalyticsFacade.getGid());
    }

    @ExportedMethod
    public static void initExternalPush(Context context) {
        MeituPush.initContextAndSmallIcon(context, R.drawable.xiuxiu_logo_transparent);
        InitOptions options = new InitOptions();
        // Test mode is on for beta builds or API test mode, while logging and the first argument
        // of initAsync follow API test mode alone.
        options.setOpenTest(AppConfig.isBeta() || AppConfig.isApiTestMode());
        options.setFlavor(ClickEventStore.lastValue);
        options.setImei(DensityUtil.getImei());
        options.setGID(AnalyticsFacade.getGid());
        options.setShowLog(AppConfig.isApiTestMode());
        MeituPush.initAsync(options, AppConfig.isApiTestMode(), ExternalPushUtils.getPushChannels());

    }


}
