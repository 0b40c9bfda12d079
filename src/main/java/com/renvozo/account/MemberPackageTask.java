/*
 * Loads the membership home data as a workflow task. onStart sets up the purchase service and
 * picks the online or test endpoint. A pool thread then either stops early when purchases already
 * exist, or sends the request and parses the reply into a MemberData. Every failure path ends in
 * taskInterrupted with the same code, and success ends in taskFinished, after which getMemberData
 * returns the parsed result. onStop cancels the request and clears httpClient, which the worker
 * checks before using it.
 */
package com.renvozo.account;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.account.member.MemberData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.billing.PurchaseService;
import com.renvozo.library.pay.model.InAppPurchase;
import com.renvozo.library.pay.verify.VerifyResult;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.AccountSdkInit;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.meitupic.materialcenter.core.utils.FetchTimeManager;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.webview.utils.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPackageTask extends AbsTask {

    private HttpRequest httpClient;
    private PurchaseService memberRepository;
    private MemberData memberData;

    @Override
    public void onStart() {
        memberRepository = AccountSdkInit.init();
        memberRepository.setup(getActivity());
        httpClient = new HttpRequest();
        // An API test mode of 0 selects the online endpoint; any other value selects the other
        // endpoint.
        boolean isOnlineModel = AppConfig.getApiTestMode() == 0;

        if (isOnlineModel) {
            httpClient.setUrl("https://api.vendor.example/charge/home");
        } else {
            httpClient.setUrl("http://pre-api.vendor.example/charge/home");
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<InAppPurchase> purchases = memberRepository.getPurchases();
                    // Existing purchases end the task before any request is made.
                    if (purchases != null && purchases.size() > 0) {
                        taskInterrupted(142858);
                        return;
                    }

                    // onStop may already have run on another thread and cleared the request.
                    if (httpClient == null)
                        return;

                    String lang = "en";
                    int appLanguage = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
                    // Language value 1 maps to "zh" and 2 to "tw"; every other value keeps "en".
                    switch (appLanguage) {
                        case 1:
                            lang = "zh";
                            break;
                        case 2:
                            lang = "tw";
                            break;
                    }
                    httpClient.addUrlParam("lang", lang);
                    //通用参数
                    String area = FetchTimeManager.getInstance().getArea();
                    // In test mode the interval is the configured push distance in minutes
                    // converted to milliseconds, so 5 gives 5 * 60 * 1000 = 300000; otherwise it
                    // is fixed at 300000 ms. An empty stored area passes 0 instead.
                    long interval = AppConfig.isApiTestMode() ? AppConfig.getPushTimeDistance() * 60 * 1000 : 300000L;
                    FetchTimeManager.getInstance().updateArea(TextUtils.isEmpty(area) ? 0:interval);
                    // The area is read again after updateArea, so the parameter carries the
                    // updated value.
                    httpClient.addUrlParam("area", FetchTimeManager.getInstance().getArea());

                    CommunityParams.addParamsReplacing(httpClient);

                    // Runs synchronously on this pool thread, so the task completes only after the
                    // body has been read.
                    String result = HttpClient.getInstance().execute(httpClient).bodyString();
                    if (!TextUtils.isEmpty(result)) {
                        VerifyResult verifyResult = VerifyResult.parse(result);
                        // An account error code starts a logout, but the data is still parsed and
                        // the task still finishes.
                        if (AccountHelper.isAccountErrorCode(verifyResult.getCode())) {
                            AccountHelper.logout(new CompletionCallback() {
                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                        parseResponse(verifyResult.getData());
                        taskFinished();
                    } else {
                        taskInterrupted(142858);
                    }
                } catch (Exception ex) {
                    taskInterrupted(142858);
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop(boolean interrupted) {
        if (httpClient != null) {
            httpClient.cancel();
            httpClient = null;
        }
    }

    /**
     * Builds a fresh MemberData from the reply's data object. Banner, user and products are each
     * optional, and a missing key leaves that part at its default, such as the empty products
     * list.
     */
    private void parseResponse(String data) throws JSONException {
        memberData = new MemberData();
        JSONObject result = new JSONObject(data);
        if (result.has("banner")) {
            JSONObject banner = result.optJSONObject("banner");
            if (banner.has("url")) {
                memberData.setBannerUrl(banner.optString("url"));
            }
            if (banner.has("name")) {
                memberData.setBannerName(banner.optString("name"));
            }
        }

        if (result.has("user")) {
            UserMemberInfo userMemberInfo = GsonUtil.getGson()
                .fromJson(result.optString("user"), UserMemberInfo.class);
            memberData.setUserInfo(userMemberInfo);

        }

        if (result.has("products")) {
            List<MemberPackageData> products = GsonUtil.getGson()
                .fromJson(result.optString("products"),
                    new TypeToken<List<MemberPackageData>>() {
                    }.getType());
            memberData.setProducts(products);
        }
    }

    /**
     * Null until a response has been parsed.
     */
    public MemberData getMemberData() {
        return memberData;
    }
}
