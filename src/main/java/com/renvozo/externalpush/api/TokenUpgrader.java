/*
 * Sends a signed POST that replaces an old push token with a new one. The request carries the
 * build number, the app version code, the current push channel id and the user id when one is
 * given.
 */
package com.renvozo.externalpush.api;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.api.ApiRequest;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.renvozo.pushkit.sdk.MeituPush;
import com.mt.apptools.AppTools;

/**
 * token API 更新版本接口
 *
 */
public class TokenUpgrader extends ApiRequest {


    public TokenUpgrader(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * uid is added only when non-empty, and istest=1 only in API test mode. Signing runs once all
     * parameters are added, and the result goes to handler through the inherited request method.
     */
    public void upgradeToken(String oldToken,String token, String uid, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.addInt("softid", AppConfig.getBuildNumber());
        params.addString("old_token",oldToken);
        params.addString("token", token);
        params.addInt("version", AppTools.getAppVersionCode(BaseApplication.getApplication()));
        if (!TextUtils.isEmpty(uid)) {
            params.addString("uid", uid);
        }
        params.addInt("cid", MeituPush.getPushChannel().getPushChannelId());

        if (AppConfig.isApiTestMode()) {
            params.addInt("istest", 1);
        }

        RequestSigner.sign(params);
        request("https://api.data.example/index/token_upgrade", params, "POST", handler);
    }

}
