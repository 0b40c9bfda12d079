/*
 * Runs the steps after account-SDK login or registration for one host activity and reports the
 * outcome over EventBus. The constructor resets the stored uid, clears the account cache and
 * registers an inner subscriber. That subscriber reacts to three event types on the main thread.
 * On login, credentials are checked with the server and the user is saved, or an unregistered
 * account is sent to profile setup. On registration, the account's token data is saved and the
 * profile screen opens. Each result is posted as a TagCodeHolder carrying the request code and
 * tag, and release() must be called to unregister and drop the activity.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.resources.R;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountUser;
import com.renvozo.library.account.model.AccountInfo;
import com.renvozo.library.account.model.LoginParams;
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
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.prefs.SharedPrefs;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the request code and tag of the current login request, so every result event and the
 * profile intent can carry them back to the caller.
 */
public class AccountsLoginHelper {
    /**
     * Host activity, cleared by release(); code reaches it through getActivity(), which also
     * returns null once the host is finishing or destroyed.
     */
    private Activity activity;
    /**
     * Platform code chosen by handleRegisterFrom and passed to AccountsInfoActivity as the
     * register source.
     */
    private String registerFrom;
    /**
     * Stays -1 until startLogin, setRequestCode, postLoginEvent or postLogoutEvent sets it;
     * isSpecialRequest tests it to pick the result path.
     */
    private int requestCode = -1;
    private String requestTag = "default_tag";

    /**
     * Kept as a separate subscriber object so the constructor and release() can register and
     * unregister it.
     */
    private EventHandler eventHandler = new EventHandler();

    /**
     * Replaced by a new dialog on each showProgress call; onObject saves the user only while this
     * dialog is still showing.
     */
    protected ProgressDialog progressDialog;
    /**
     * Created lazily by showLoadingMessage and reused for later calls.
     */
    private ProgressDialog loadingDialog;

    /**
     * Called from the constructor, so each new helper starts from a cleared account state before
     * any login event arrives; protected so subclasses can change the reset.
     */
    protected void initState() {
        //重置当前用户并清理账号状态
        AccountHelper.saveCurrentUid(0L, false);
        AccountHelper.clearCache();
    }

    public AccountsLoginHelper(Activity activity) {
        this.activity = activity;
        // Registers before initState, so login events can be received as soon as the helper
        // exists.
        EventBus.getDefault().register(eventHandler);
        initState();
    }

    /**
     * After this, getActivity() returns null, so runOnUi, showLoadingMessage and openAccountInfo
     * do nothing.
     */
    public void release() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activity = null;
        EventBus.getDefault().unregister(eventHandler);
    }

    /**
     * Stores the code and tag before launching the login UI, so the events handled later report
     * them; the debug build goes through the code-based entry with an empty code.
     */
    public void startLogin(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        if (AccountConfig.isDebugEnabled()) {
            AccountApi.startLoginWithCode(activity, "");
        } else {
            AccountApi.startLogin(activity);
        }
    }

    /**
     * Inner, non-static class so its handlers can read and change the helper's fields; every
     * handler runs on the main thread.
     */
    public class EventHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LoginParams event) {
            Debug.log("AccountsLoginHelper", "account login success");
            if (event != null) {
                Activity activity = event.activity;
                Debug.log("AccountsLoginHelper", event.title + "   platform");
                handleRegisterFrom(event.title, false);

                onLoginComplete(activity, false);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ShareParams event) {
            Debug.log("AccountsLoginHelper", "account register success");
            if (event != null) {
                Activity activity = event.activity;
                handleRegisterFrom(event.appId, true);
                dismissLoading();
                onLoginComplete(activity, true);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AccountInfo event) {
            Debug.log("AccountsLoginHelper", "AccountSdkActivityFinishEvent");
            if (getActivity() != null && !(activity instanceof AbsLoginActivity)) {
                postLoginEvent(requestCode, requestTag);
            }

        }
    }

    /**
     * Registration is handled locally: special request codes get result 4, and others save the
     * account and open profile setup. Login first calls verifyCredentials behind a progress
     * dialog. Its callbacks then decide among saving the user, profile setup, or a failure toast.
     * The activity passed in is the one from the event and is finished on the success paths.
     */
    private void onLoginComplete(final Activity activity, boolean register) {
        AbTestManager.loadAbTestConfig();
        if (register) {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_REGISTER_SUCCESS, "分类", AccountHelper.getRequestCategory(requestCode));
            dismissLoading();
            if (isSpecialRequest()) {
                showResult(4, register);
            } else {
                saveAccountInfo();
            }
            if (activity != null) {
                activity.finish();
            }
        } else {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_SUCCESS, "分类", AccountHelper.getRequestCategory(requestCode));
            showProgress(activity);
            // Fully qualified because the imported AccountApi is the SDK class used by startLogin.
            com.renvozo.mtcommunity.common.network.api.AccountApi accountApi = new com.renvozo.mtcommunity.common.network.api.AccountApi();
            accountApi.verifyCredentials(new ApiResponseCallback<UserBean>() {
                @Override
                public void onResponse(final ResponseBean bean) {
                    super.onResponse(bean);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(activity);

                            if (isSpecialRequest()) {
                                showResult(4, register);
                                if (activity != null) {
                                    activity.finish();
                                }
                            } else {
                                // These two codes mean the account has no community profile yet,
                                // so it is handled like a registration: save the token data and
                                // open profile setup.
                                if (bean.getError_code() == ResponseBean.ERROR_NOT_REGISTER || bean.getError_code() == ResponseBean.ERROR_NOT_USER_DATA) {
                                    saveAccountInfo();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                } else {
                                    // Any other error clears the cached account and shows the
                                    // server message, or a generic network error if that is empty;
                                    // the host is not finished here.
                                    AccountHelper.clearCache();
                                    if (TextUtils.isEmpty(bean.getMsg())) {
                                        ToastUtils.showToast(R.string.feedback_error_network);
                                    } else {
                                        ToastUtils.showToast(bean.getMsg());
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onObject(final UserBean info, boolean fromCache) {
                    super.onObject(info, fromCache);
                    AccountHelper.syncUserToAccount(info);
                    runOnUi(() -> {
                        if (progressDialog != null &&
                                progressDialog.isShowing()) {
                            CommunityDatabase.getInstance().saveUser(info);
                            // The true flag is used here, unlike the resets in initState and
                            // saveAccountInfo, which store 0 with false.
                            AccountHelper.saveCurrentUid(info.getUid(), true);

                            showResult(0, register);
                            hideProgress(activity);

                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            hideProgress(activity);
                        }
                    });
                }
            });
        }
    }

    /**
     * Results 0 and 4 toast login success, 1 toasts failure, and any other value shows no toast.
     * Every call still posts a TagCodeHolder with the register flag, code and tag, then closes the
     * host if it is an AbsLoginActivity.
     */
    private void showResult(int result, boolean register) {
        switch (result) {
            case 0:
                ToastUtils.showToast(BaseApplication.getApplication().getString(R.string.login_success));
                break;
            case 1:
                ToastUtils.showToast(BaseApplication.getApplication().getString(R.string.login_fail));
                break;
            case 4:
                ToastUtils.showToast(BaseApplication.getApplication().getString(R.string.login_success));
                break;
            default:
                break;
        }
        final TagCodeHolder tagCodeHolder = new TagCodeHolder(result);
        tagCodeHolder.setFlag(register);
        tagCodeHolder.setCodeAndTag(requestCode, requestTag);
        EventBus.getDefault().post(tagCodeHolder);

        if (getActivity() != null && activity instanceof AbsLoginActivity) {
            activity.finish();
        }

    }

    /**
     * Posted through runOnUi so it may be called from any thread; it does nothing once the host is
     * gone.
     */
    public void dismissLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The runnable is dropped without running when no live activity is available.
     */
    private void runOnUi(Runnable r) {
        Activity activity = this.getActivity();

        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * isDestroyed exists only from API 17 on, so older devices rely on the null and isFinishing
     * checks alone.
     */
    protected Activity getActivity() {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return null;
        } else {
            return activity;
        }
    }

    public void showLoading() {
        showLoadingMessage(null);
    }

    /**
     * The message is applied only when the dialog is not already showing, so a second call while
     * it is visible keeps the first message; any exception from creating or showing it is printed
     * and swallowed.
     */
    public void showLoadingMessage(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                    // Back press can cancel the dialog, but a touch outside it cannot.
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setMessage(message);
                    loadingDialog.setProgressStyle(0);
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling this dialog clears the account cache, which also makes the pending onObject skip
     * saving because the dialog is no longer showing.
     */
    private void showProgress(final Activity activity) {
        try {
            if (activity != null && !activity.isFinishing() && getActivity() != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AccountHelper.clearCache();
                    }
                });
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setProgressStyle(0);
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only while both the given activity and the host are still live; otherwise the
     * dialog is left as it is.
     */
    private void hideProgress(final Activity activity) {
        try {
            if (activity != null && !activity.isFinishing() && progressDialog != null
                    && getActivity() != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the parsed platform to a source code, with "1" for an empty id or an unmatched
     * platform; for example, an id parsing to QQ gives "4". The code is always written to
     * preferences, and a "register" statistic {"from": code} is logged only when isRegister is
     * true.
     */
    private void handleRegisterFrom(String appId, boolean isRegister) {
        String register_from = "1";
        if (!TextUtils.isEmpty(appId)) {
            AccountSdkPlatform platform = PlatformParser.parse(appId);
            if (platform == AccountSdkPlatform.FACEBOOK) {
                register_from = "5";
            } else if (platform == AccountSdkPlatform.QQ) {
                register_from = "4";
            } else if (platform == AccountSdkPlatform.SINA) {
                register_from = "3";
            } else if (platform == AccountSdkPlatform.WECHAT) {
                register_from = "2";
            } else if (platform == AccountSdkPlatform.GOOGLE) {
                register_from = "6";
            }
        }

        registerFrom = register_from;
        SharedPrefs.putString(BaseApplication.getApplication(), "KEY_RESISTER_FROM", registerFrom);
        if (isRegister) {
            JsonObject json = new JsonObject();
            json.addProperty("from", register_from);
            reportEvent("register", json);

        }
    }

    private void reportEvent(String event, JsonObject json) {
        StatisticsManager.getInstance().logEvent(event, json);
    }

    /**
     * Requests with these codes skip profile setup and receive result 4 instead.
     */
    final boolean isSpecialRequest() {
        return requestCode == 11 || requestCode == 12
                || requestCode == 14 || requestCode == 16
                || requestCode == 18 || requestCode == 22
                || requestCode == 23 || requestCode == 24;
    }

    /**
     * Resets the stored uid, then rebuilds a UserBean from the SDK account's token, which is
     * parsed as JSON into MTAccountBean. Only non-empty avatar, name, gender and birthday values
     * are copied, while the region ids are copied as they are. openAccountInfo runs even when the
     * account is invalid or the token does not parse.
     */
    final void saveAccountInfo() {
        AccountHelper.saveCurrentUid(0L, false);

        AccountUser account = AccountParser.parseAccount(AccountConfig.getAppId());
        if (AccountParser.isValidAccount(account)) {
            String access_token = account.getToken();
            MTAccountBean accountBean = GsonProvider.getGson()
                    .fromJson(access_token, MTAccountBean.class);
            UserBean info = new UserBean();
            info.setUid(AccountHelper.getCurrentUid());

            if (accountBean != null) {
                if (!TextUtils.isEmpty(accountBean.getAvatar())) {
                    info.setAvatar_url(accountBean.getAvatar());
                }

                if (!TextUtils.isEmpty(accountBean.getScreen_name())) {
                    info.setScreen_name(accountBean.getScreen_name());
                }

                if (!TextUtils.isEmpty(accountBean.getGender())) {
                    info.setGender(accountBean.getGender());
                }

                info.setCountry_id(accountBean.getCountry());
                info.setProvince_id(accountBean.getProvince());
                info.setCity_id(accountBean.getCity());

                if (!TextUtils.isEmpty(accountBean.getBirthday())) {
                    // Expects year-month-day separated by dashes; a month part of 5 becomes
                    // Calendar month index 4. The time of day comes from the current clock, and
                    // dividing by 1000 stores seconds.
                    String[] bir = accountBean.getBirthday().split("-");
                    Calendar calendar = Calendar.getInstance();
                    // Calendar 的月份从 0 开始
                    calendar.set(Integer.parseInt(bir[0]), Integer.parseInt(bir[1]) - 1, Integer.parseInt(bir[2]));
                    info.setBirthday(calendar.getTimeInMillis() / 1000);
                }

                com.renvozo.mtcommunity.common.database.CommunityDatabase.getInstance()
                        .saveUser(info);
            }
        }
        openAccountInfo();
    }

    /**
     * Opens profile setup in create mode with the register source, when set, and the request code
     * and tag, so that screen can report back; only an AbsLoginActivity host is closed afterwards.
     */
    private void openAccountInfo() {
        final Activity activity = getActivity();
        if (activity != null) {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_FIL, "分类", AccountHelper.getRequestCategory(requestCode));
            final Intent intent = new Intent(activity, AccountsInfoActivity.class);
            intent.putExtra("current_tag", "tag_create");
            if (!TextUtils.isEmpty(registerFrom)) {
                intent.putExtra("statistics_register_from", registerFrom);
            }
            intent.putExtra("account_request_code", requestCode);
            intent.putExtra("request_tag", requestTag);
            activity.startActivity(intent);

            if (activity instanceof AbsLoginActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Overwrites the stored code and tag, then posts result 5 without setting a register flag.
     */
    public void postLoginEvent(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        TagCodeHolder tagCodeHolder = new TagCodeHolder(5);
        tagCodeHolder.setCodeAndTag(this.requestCode, this.requestTag);
        EventBus.getDefault().post(tagCodeHolder);

    }

    /**
     * Records that login was skipped, then posts result 7 with the given code and tag.
     */
    public void postLogoutEvent(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_SKIP, "分类", AccountHelper.getRequestCategory(requestCode));
        AccountHelper.recordLoginSkip();

        TagCodeHolder tagCodeHolder = new TagCodeHolder(7);
        tagCodeHolder.setCodeAndTag(this.requestCode, this.requestTag);
        EventBus.getDefault().post(tagCodeHolder);

    }

    /**
     * Lets a caller set the code or tag that later events will carry, without starting a login.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
}
