/*
 * Builds and sends the two feedback requests: submitFeedback posts one message together with the
 * device details read from a FeedbackInfo, and fetchChats reads the conversation back one page at
 * a time. Both calls fill a RequestParams and pass it, with the JsonResponseHandler, to the
 * inherited request method, so results arrive through that handler's callbacks. The device token
 * stored in PushPrefs identifies the sender in both calls.
 */
package com.renvozo.feedback.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.api.ApiRequest;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;
import com.renvozo.pushagent.getui.oauth.OauthBean;

public class FeedbackApi extends ApiRequest {
    public FeedbackApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    public void submitFeedback(FeedbackInfo feedbackInfo, boolean isQuestion, JsonResponseHandler<Chat> jsonResponseHandler) {
        RequestParams requestParams = new RequestParams();
        String deviceToken = PushPrefs.getDeviceToken(BaseApplication.getApplication());
        // If no device token is stored, the current time in milliseconds is sent instead, so the
        // token field is never empty; only this method has that fallback.
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = String.valueOf(System.currentTimeMillis());
        }
        requestParams.addInt("cid", ExternalPushBridge.getChannelId());
        requestParams.addString("token", deviceToken);
        requestParams.addInt("softid", feedbackInfo.getSoftId());
        requestParams.addString("version", feedbackInfo.getVersion());
        requestParams.addString("device", feedbackInfo.getDevice());
        requestParams.addString("equipment", feedbackInfo.getEquipment());
        requestParams.addString("osversion", feedbackInfo.getOsVersion());
        requestParams.addString("contact", feedbackInfo.getContact());
        requestParams.addString("channel", feedbackInfo.getChannel());
        requestParams.addString("content", feedbackInfo.getContent());
        requestParams.addString("log", feedbackInfo.getLog());
        requestParams.addString("image", feedbackInfo.getImage());
        requestParams.addString("lang", feedbackInfo.getLang());
        requestParams.addInt("istest", feedbackInfo.getIstest());
        // qtype=1 marks the message as a question; otherwise the field is left out.
        if (isQuestion) {
            requestParams.addInt("qtype", 1);
        }
        // Order number, uid and access token are optional and are only sent when they are
        // non-empty.
        if (!TextUtils.isEmpty(feedbackInfo.getOrderNo())) {
            requestParams.addString("order_no", feedbackInfo.getOrderNo());
        }
        if (!TextUtils.isEmpty(feedbackInfo.getUid())) {
            requestParams.addString("uid", feedbackInfo.getUid());
        }
        if (!TextUtils.isEmpty(feedbackInfo.getAccessToken())) {
            requestParams.addString("access_token", feedbackInfo.getAccessToken());
        }
        String simCountryIso = null;
        // Reading the SIM country needs phone-state permission; without it the SecurityException
        // is logged and the request goes on without a country code.
        try {
            simCountryIso = ((TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (SecurityException e) {
            Debug.d(this.TAG, "没有READ_PHONE_STATE权限");
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(simCountryIso)) {
            // The code is upper-cased, so "cn" is sent as "CN".
            requestParams.addString("country_code", simCountryIso.toUpperCase());
        }
        // Signing happens after every field has been added; fetchChats sends its parameters
        // without calling the signer.
        RequestSigner.sign(requestParams);
        request("https://api.data.example/suggest/submit", requestParams, "POST", jsonResponseHandler);
    }

    public void fetchChats(float lastid, boolean isQuestion, JsonResponseHandler<Chat> jsonResponseHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.addString("token", PushPrefs.getDeviceToken(BaseApplication.getApplication()));
        requestParams.addInt("softid", AppConfig.getBuildNumber());
        // Asks for 20 items per page, the same full-page size that ListPageCallback compares
        // against.
        requestParams.addInt("pernum", 20);
        // A negative lastid, such as -1 for a first load, leaves the field out entirely.
        if (lastid >= 0.0f) {
            requestParams.addFloat("lastid", lastid);
        }
        if (isQuestion) {
            requestParams.addInt("qtype", 1);
        }
        request("https://api.data.example/suggest/data", requestParams, "GET", jsonResponseHandler);
    }
}
