/*
 * Handles pushes and device tokens delivered by the push SDK. Received and clicked pushes both
 * pass through isPushAllowed, which maps the push URI's host to a PushProtocol and may refuse
 * feedback or community pushes. Received pushes go to Notifier.handlePushClick, and clicked ones
 * open a view intent built by Notifier. onReceiveToken compares the new token and uniqueKey with
 * what PushPrefs recorded after the last successful upload. uploadToken sends any change through
 * TokenUpgrader and records it only when the server replies with code 0.
 */
package com.renvozo.externalpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.renvozo.externalpush.api.ExternalPushApi;
import com.renvozo.externalpush.api.TokenUpgrader;
import com.renvozo.externalpush.bean.PushExtra;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.renvozo.pushagent.getui.oauth.OauthPrefs;
import com.renvozo.pushagent.util.FrequencyLimiter;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.meitupic.framework.account.AccountHelper;

/**
 * 外部推送的Receiver
 */
public class ExternalPushReceiver extends MeituPushReceiver {

    /**
     * Device id and current uid joined by an underscore, e.g. "abc_42". It is fixed at
     * construction and compared with the key saved after the last successful token upload.
     */
    private String uniqueKey;


    public ExternalPushReceiver() {
        uniqueKey = DensityUtil.getDeviceId() + "_" + AccountHelper.getCurrentUidString();
    }

    @Override
    protected void onPush(Context context, PushInfo pushInfo, PushChannel channel) {

        Debug.d("ExternalPushReceiver", "ExternalPushReceiver onPush pushInfo:" + pushInfo.id + "  channel: " + channel);
        if (AppConfig.isApiTestMode()) {
            ToastUtils.showToast("channel: " + channel);
        }
        if (!isPushAllowed(pushInfo)) {
            return;
        }
        Notifier.handlePushClick(context, pushInfo, channel);
    }

    @Override
    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel channel) {
        Debug.d("ExternalPushReceiver", "ExternalPushReceiver onClickedPush pushInfo:" + pushInfo.id + "  channel: " + channel);
        if (AppConfig.isApiTestMode()) {
            ToastUtils.showToast("channel: " + channel);
        }
        // Notifications are cleared and the click is reported below even when the push is not
        // allowed; only the activity launch depends on the check.
        MeituPush.clearNotification();
        if (isPushAllowed(pushInfo)) {
            // pushInfo.uri is overwritten with appendExtraParams' result before the intent is
            // built from it, and the same changed pushInfo goes to the click reports below.
            pushInfo.uri = Notifier.appendExtraParams(pushInfo.uri, pushInfo.extra, pushInfo.url);
            Intent intent = Notifier.createViewIntent(pushInfo.uri, pushInfo, channel);
            // Required because context need not be an Activity, and Android will not start an
            // activity from a non-Activity context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        MeituPush.requestMsgClick(pushInfo, channel);
        ExternalPushApi.reportPushClick(pushInfo);
    }


    /**
     * Starts from true for a non-null push and only narrows. A null push is refused, and an
     * OPEN_FEEDBACK push with feedBackType "1" follows TimeFormatter.isFeedbackAvailable. A
     * community push is refused whenever community is disabled; this check runs last, so it
     * overrides the feedback result.
     */
    private boolean isPushAllowed(PushInfo pushInfo) {
        boolean isAllowed = false;
        if (pushInfo != null) {
            isAllowed = true;
            Uri uri = Uri.parse(pushInfo.uri);
            PushProtocol protocol = PushProtocol.setHost(uri.getHost());
            // 反馈推送的控制
            String feedbackType = uri.getQueryParameter("feedBackType");

            // Runs as a side effect of the check, so the extra's debug value reaches ModuleBridge
            // both when the push arrives and when it is clicked.
            if (protocol == PushProtocol.OPEN_FEEDBACK) {
                // 在线问答
                PushExtra extra = parseExtra(pushInfo);
                if (extra != null) {
                    ModuleBridge.execute(extra.getDebug());
                }
            }
            if (protocol == PushProtocol.OPEN_FEEDBACK && "1".equals(feedbackType)) {
                // 反馈
                isAllowed = TimeFormatter.isFeedbackAvailable();
            }
            if (!AppConfig.isCommunityEnabled() && isCommunityProtocol(protocol)) {
                // 社区相关的push
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    private static boolean isCommunityProtocol(PushProtocol protocol) {
        return protocol == PushProtocol.COMMUNITY_PROTOCOL;
    }

    /**
     * Returns null for a null push or when Gson cannot parse the extra JSON; the parse error is
     * only printed.
     */
    private static PushExtra parseExtra(PushInfo pushInfo) {
        PushExtra extra = null;
        try {
            extra = pushInfo == null ? null : GsonProvider.getGson().fromJson(pushInfo.extra, PushExtra.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }

    @Override
    protected void onReceiveToken(final Context context, String cid, final PushChannel channel) {
        Debug.d("ExternalPushReceiver", "onReceiveCID cid:" + cid);
        // Token callbacks that FrequencyLimiter judges too frequent for 2000L are dropped before
        // any comparison.
        if (FrequencyLimiter.isTooFrequent(2000L)) {
            return;
        }
        final String deviceToken = cid;
        final String oldToken = PushPrefs.getOldToken(context);

        String addTokenInfo = PushPrefs.getAddTokenInfo();

        boolean isMatchAccount = uniqueKey.equals(addTokenInfo);
        boolean hadAddToken = deviceToken.equals(oldToken);

        // 账号一致，且Token一致，说明Token已经上报
        if (isMatchAccount && hadAddToken) {
            return;
        }

        final String account = OauthPrefs.getAccount(context);

        // Always the negation of isMatchAccount, so every case except same account and same token
        // uploads. For example, saved key "abc_1" and current "abc_2" upload even when the token
        // is unchanged.
        boolean isChangeAccount = !uniqueKey.equals(addTokenInfo);

        // 账号已经改变, 不管hadAddToken
        if (isChangeAccount) {

            uploadToken(context, oldToken, deviceToken, account, channel);
            return;
        }

        // 账号没有改变，Token改变
        if (!hadAddToken) {
            uploadToken(context, oldToken, deviceToken, account, channel);
            return;
        }
    }

    private void uploadToken(final Context context, String oldToken, final String deviceToken, String account, final PushChannel channel) {
        new TokenUpgrader(new OauthBean())
                .upgradeToken(
                        oldToken,
                        deviceToken,
                        account,
                        new JsonResponseHandler<JsonObject>() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  JsonObject response) {
                                super.onSuccess(statusCode, response);

                                Debug.d(logTag, "updateToken "
                                        + "请求结果：" + response.toString());
                                // Only a reply with code 0 records the channel, token and
                                // uniqueKey. Any other reply keeps the old values, so the next
                                // token callback tries the upload again.
                                if (response.has("code")) {
                                    if (response.get("code").getAsInt() == 0) {
                                        ExternalPushUtils.saveChannel(channel);
                                        PushPrefs.saveDeviceToken(context, deviceToken);
                                        Debug.d(logTag, "onReceiveCID-cid:" + PushPrefs.getDeviceToken(context));
                                        // Saving the new token as the old one makes the next
                                        // onReceiveToken with this token and account return early.
                                        PushPrefs.saveOldToken(BaseApplication.getApplication(), deviceToken);
                                        PushPrefs.saveAddTokenInfo(uniqueKey);
                                    }
                                }
                            }
                        });
    }
}
