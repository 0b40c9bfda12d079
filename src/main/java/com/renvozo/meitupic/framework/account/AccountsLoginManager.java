/*
 * Handles the account SDK's login and registration results, which arrive as EventBus events on the
 * main thread. After a login, credentials are checked with the community API; the outcome then
 * saves the user and finishes the activity, opens the profile-filling screen, or shows an error.
 * After a registration, a result is posted at once or the same profile screen opens. Results go
 * out as a TagCodeHolder event carrying the request code and tag set earlier through the setters.
 * One loading dialog and one web-view dialog are shared state across the callbacks.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.resources.R;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountUser;
import com.renvozo.library.account.model.AccountInfo;
import com.renvozo.library.account.model.ErrorInfo;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.model.PlatformInfo;
import com.renvozo.library.account.model.ShareParams;
import com.renvozo.library.account.parser.PlatformParser;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.account.util.AccountParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.mtcommunity.accounts.login.AccountsInfoActivity;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.network.api.AccountApi;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户注册或登录的管理类
 */
public class AccountsLoginManager {
    /**
     * Created lazily by getInstance; one manager serves every flow, so the request code, tag,
     * activity and dialogs below are shared between flows.
     */
    private static AccountsLoginManager instance;

    /**
     * Platform code chosen by recordRegisterPlatform and forwarded to the account info screen.
     */
    private String registerFrom;
    private int activityType;

    private static final String DEFAULT_TAG = "default_tag";
    /**
     * Held weakly so the long-lived singleton does not keep a finished activity alive; set through
     * setActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shown while credentials are verified after login; onObject treats it no longer showing as a
     * cancel by the user.
     */
    protected ProgressDialog loginDialog;
    /**
     * Shown between the ErrorInfo event that starts the SDK web view and the PlatformInfo event
     * that reports it shown.
     */
    protected ProgressDialog webViewDialog;

    /**
     * Set by the caller before login; -1 matches none of the codes in isSpecialRequest, and the
     * value is echoed in the TagCodeHolder and the info screen intent.
     */
    private int requestCode = -1;
    /**
     * Sent back with the request code in every posted result and in the info screen intent.
     */
    private String requestTag = DEFAULT_TAG;


    /**
     * Construction starts from uid 0 and an empty account cache.
     */
    private AccountsLoginManager() {
        init();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both creating one.
     */
    public static AccountsLoginManager getInstance() {
        if (instance == null) {
            synchronized (AccountsLoginManager.class) {
                if (instance == null) {
                    instance = new AccountsLoginManager();
                }
            }
        }
        return instance;
    }

    protected void init() {
        AccountHelper.saveCurrentUid(0, false);
        AccountHelper.clearCache();
    }

    //region 账户SDK登录相关回调处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginParams event) {
        // Login success: the title is parsed as the platform and recorded without a statistics
        // event, then the login branch of handleLoginResult runs.
        Debug.log("AccountsLoginManager", "account login success");
        if (null != event) {
            Activity activity = event.activity;
            Debug.log("AccountsLoginManager", event.title + "   platform");
            recordRegisterPlatform(event.title, false);
            handleLoginResult(activity, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareParams event) {
        // Registration success: the platform comes from appId here, and the register statistics
        // event is posted.
        Debug.log("AccountsLoginManager", "account register success");
        if (null != event) {
            Activity activity = event.activity;
            recordRegisterPlatform(event.appId, true);
            handleLoginResult(activity, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountInfo info) {
        // Runs when the SDK activity finishes; activityRef must already be set, because it is
        // dereferenced without a null check.
        Debug.log("AccountsLoginManager", "AccountSdkActivityFinishEvent");
        dismissLoadingDialog(activityRef.get());
        loginDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorInfo info) {
        // Reacts only after setActivity has been called; the dialog covers the wait until the web
        // view reports it is shown.
        Debug.log("AccountsLoginManager", "account webView start success");
        if (null != info && activityRef != null) {
            showWebViewDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlatformInfo info) {
        Debug.log("AccountsLoginManager", "account webView show success");
        if (null != info && activityRef != null) {
            dismissWebViewDialog();
        }
    }
    //endregion 账户SDK登录相关回调处理

    private void handleLoginResult(final Activity activity, final boolean isRegister) {
        // The A/B test configuration is reloaded for every login or registration result, before
        // any branching.
        AbTestManager.loadAbTestConfig();
        if (isRegister) {
            //账户注册成功
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_REGISTER_SUCCESS, "分类", AccountHelper.getRequestCategory(requestCode));
            // Special request codes skip the profile screen and post result 4 at once; the others
            // go to saveAccountUser, which opens the account info screen.
            if (isSpecialRequest()) {
                postLoginResult(4, true);
            } else {
                saveAccountUser(activity);
            }
            // Both dialog references are dropped because the activity that owns them is finishing.
            if (null != activity) {
                dismissWebViewDialog();
                activity.finish();
                loginDialog = null;
                webViewDialog = null;
            }
        } else {
            //账户登录成功
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_SUCCESS, "分类", AccountHelper.getRequestCategory(requestCode));
            // The loading dialog must be up before the request, because onObject completes the
            // login only while it is still showing.
            showLoadingDialog(activity);
            //获取当前用户信息
            new AccountApi().verifyCredentials(new ApiResponseCallback<UserBean>() {
                @Override
                public void onObject(UserBean userBean, boolean fromCache) {
                    super.onObject(userBean, fromCache);
                    // The user is written to the database even if the dialog was cancelled; only
                    // the account sync, the uid and the result depend on the dialog.
                    CommunityDatabase.getInstance().saveUser(userBean);
                    activity.runOnUiThread(() -> {
                        // The account and uid are saved and result 0 is posted only while the
                        // loading dialog is still up. If the user cancelled it, the account was
                        // already cleared, so only the dialog is dismissed.
                        if (loginDialog != null && loginDialog.isShowing()) {
                            AccountHelper.syncUserToAccount(userBean);
                            AccountHelper.saveCurrentUid(userBean.getUid(), true);
                            // Result 0 shows the login success toast and posts a TagCodeHolder
                            // with the request code and tag.
                            postLoginResult(0, isRegister);
                            dismissLoadingDialog(activity);
                            dismissWebViewDialog();

                            if (null != activity) {
                                activity.finish();
                                loginDialog = null;
                            }
                        } else {
                            dismissLoadingDialog(activity);
                        }
                    });
                }

                @Override
                public void onResponse(ResponseBean responseBean) {
                    super.onResponse(responseBean);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(activity);
                            // For special requests this branch posts result 4 and finishes,
                            // whatever the error code.
                            if (isSpecialRequest()) {
                                postLoginResult(4, isRegister);
                                if (null != activity) {
                                    activity.finish();
                                    loginDialog = null;
                                }
                            } else {
                                // An account without community user data, by either error code, is
                                // sent to the profile screen as after a registration.
                                if (responseBean.getError_code() == ResponseBean.ERROR_NOT_REGISTER || responseBean.getError_code() == ResponseBean.ERROR_NOT_USER_DATA) {
                                    saveAccountUser(activity);
                                    dismissWebViewDialog();
                                    if (null != activity) {
                                        activity.finish();
                                        loginDialog = null;
                                    }
                                } else {
                                    // Any other error drops the cached account and shows the
                                    // server message, or the network error text when the message
                                    // is empty.
                                    AccountHelper.clearCache();
                                    if (TextUtils.isEmpty(responseBean.getMsg())) {
                                        ToastUtils.show(R.string.feedback_error_network);
                                    } else {
                                        ToastUtils.show(responseBean.getMsg());
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void postLoginResult(int result, boolean isRegister) {
        // Results 0 and 4 show the same success toast and 1 shows the failure toast; any other
        // value is posted without a toast.
        switch (result) {
            case 0:
                ToastUtils.show(BaseApplication.getApplication().getString(R.string.login_success));
                break;
            case 1:
                ToastUtils.show(BaseApplication.getApplication().getString(R.string.login_fail));
                break;
            case 4:
                ToastUtils.show(BaseApplication.getApplication().getString(R.string.login_success));
                break;
            default:
                break;
        }

        // The event carries the register flag and the current request code and tag, whatever the
        // result.
        TagCodeHolder holder = new TagCodeHolder(result);
        holder.setFlag(isRegister);
        holder.setCodeAndTag(requestCode, requestTag);

        EventBus.getDefault().post(holder);
        loginDialog = null;
    }

    private void showLoadingDialog(final Activity activity) {
        try {
            if (null != activity  && !activity.isFinishing()) {
                loginDialog = new ProgressDialog(activity);
                // Cancelling with back is allowed but touching outside is not, so the wait ends
                // only by that cancel or by dismissal.
                loginDialog.setCancelable(true);
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing the cache here is why onObject, seeing the dialog gone, leaves
                        // the account unsaved.
                        AccountHelper.clearCache();
                    }
                });
                if (null != loginDialog && !loginDialog.isShowing()) {
                    loginDialog.setProgressStyle(0);
                    loginDialog.show();
                }
            }
        } catch (Exception e) {
            // Any failure while showing the dialog is printed and ignored, so the login flow goes
            // on without it.
            e.printStackTrace();
        }
    }

    private void showWebViewDialog() {
        // Uses the activity from setActivity, not one from the event; if it has been collected, no
        // dialog is shown.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            if (!activity.isFinishing()) {
                webViewDialog = new ProgressDialog(activity);
                webViewDialog.setCancelable(true);
                webViewDialog.setCanceledOnTouchOutside(false);
                if (null != webViewDialog && !webViewDialog.isShowing()) {
                    webViewDialog.setProgressStyle(0);
                    webViewDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the activity's nullness is checked and the dialog reference stays set, so callers clear
     * loginDialog themselves.
     */
    final void dismissLoadingDialog(final Activity activity) {
        try {
            if (null != activity) {
                if (loginDialog != null){
                    loginDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void dismissWebViewDialog() {
        // Returns early when the weak activity is gone, leaving webViewDialog set.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            if (null != webViewDialog) {
                webViewDialog.dismiss();
                webViewDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void recordRegisterPlatform(String source, boolean isSuccess) {
        // Kept when the source is empty or parses to a platform outside the five checked below.
        String platform = "1";
        /*
         * 记录注册平台编号
         * 默认编号为1
         * QQ登录，编号为4
         * 新浪登录，编号为3
         * 微信登录，编号为2
         * Facebook登录，编号为5
         * Google登录，编号为6
         */
        if (!TextUtils.isEmpty(source)) {
            AccountSdkPlatform platformObj = PlatformParser.parse(source);
            if (platformObj == AccountSdkPlatform.FACEBOOK) {
                platform = "5";
            } else if (platformObj == AccountSdkPlatform.QQ) {
                platform = "4";
            } else if (platformObj == AccountSdkPlatform.SINA) {
                platform = "3";
            } else if (platformObj == AccountSdkPlatform.WECHAT) {
                platform = "2";
            } else if (platformObj == AccountSdkPlatform.GOOGLE) {
                platform = "6";
            }
        }

        // Stored both in the field, for the info screen intent, and in preferences under
        // KEY_RESISTER_FROM, on login as well as on registration.
        registerFrom = platform;
        SharedPrefs.putString(BaseApplication.getApplication(), "KEY_RESISTER_FROM", registerFrom);
        // Only registration posts the statistic; a Google registration, for example, sends from
        // set to "6".
        if (isSuccess) {
            JsonObject jo = new JsonObject();
            jo.addProperty("from", platform);
            postStatistics("register", jo);
        }
    }

    private void postStatistics(String eventId, JsonObject jo) {
        StatisticsManager.getInstance().logEvent(eventId, jo);
    }

    final boolean isSpecialRequest() {
        // True for eight fixed codes, from 11 to 24; the default -1 is not one. For these codes,
        // registration and the onResponse branch post result 4 instead of opening the account info
        // screen.
        return
            requestCode == 11 ||
            requestCode == 12 ||
            requestCode == 14 ||
            requestCode == 16 ||
            requestCode == 18 ||
            requestCode == 22 ||
            requestCode == 23 ||
            requestCode == 24;
    }

    final void saveAccountUser(Activity activity) {
        // Resets the saved uid to 0 first; the UserBean below takes its uid from getCurrentUid
        // after this reset.
        AccountHelper.saveCurrentUid(0, false);
        //注册结果处理
        AccountUser accountUser = AccountParser.parseAccount(AccountConfig.getAppId());
        if (AccountParser.isValidAccount(accountUser)) {
            String token = accountUser.getToken();
            MTAccountBean bean = GsonProvider.getGson().fromJson(token, MTAccountBean.class);
            UserBean userBean = new UserBean();
            userBean.setUid(AccountHelper.getCurrentUid());
            if (null != bean) {
                // Avatar, name and gender are copied only when non-empty; the country, province
                // and city ids are copied as they are.
                if (!TextUtils.isEmpty(bean.getAvatar())) {
                    userBean.setAvatar_url(bean.getAvatar());
                }
                if (!TextUtils.isEmpty(bean.getScreen_name())) {
                    userBean.setScreen_name(bean.getScreen_name());
                }
                if (!TextUtils.isEmpty(bean.getGender())) {
                    userBean.setGender(bean.getGender());
                }
                userBean.setCountry_id(bean.getCountry());
                userBean.setProvince_id(bean.getProvince());
                userBean.setCity_id(bean.getCity());

                if (!TextUtils.isEmpty(bean.getBirthday())) {
                    // Expects year-month-day with three numeric parts; the month is lowered by one
                    // because Calendar months start at 0, so 1990-05-20 sets year 1990, month 4,
                    // day 20.
                    String[] birthArray = bean.getBirthday().split("-");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.parseInt(birthArray[0]), Integer.parseInt(birthArray[1]) - 1, Integer.parseInt(birthArray[2]));
                    // The calendar keeps the current time of day, which set(year, month, day)
                    // leaves unchanged, and the milliseconds are divided by 1000 to store seconds.
                    long mill = calendar.getTimeInMillis();
                    userBean.setBirthday(mill / 1000);
                }
                CommunityDatabase.getInstance().saveUser(userBean);
            }
        }
        // Runs whether or not a valid account was found, so the profile screen opens whenever an
        // activity is given.
        startAccountInfoActivity(activity);
    }

    private void startAccountInfoActivity(final Activity activity) {
        if (null != activity) {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_FIL, "分类", AccountHelper.getRequestCategory(requestCode));
            Intent intent = new Intent(activity, AccountsInfoActivity.class);
            intent.putExtra("current_tag", "tag_create");
            intent.putExtra("KEY_ACTIVITY_TYPE", activityType);
            // The platform extra is left out when no platform has been recorded yet.
            if (!TextUtils.isEmpty(registerFrom)) {
                intent.putExtra("statistics_register_from", registerFrom);
            }
            intent.putExtra("account_request_code", requestCode);
            intent.putExtra("request_tag", requestTag);
            activity.startActivity(intent);
        }
    }

    /**
     * Must be set before the flow starts; it decides isSpecialRequest and the analytics category.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setActivity(Activity activity) {
        // Replaces the reference for each flow; the events act on whichever activity was set last.
        this.activityRef = new WeakReference<>(activity);
    }
}
