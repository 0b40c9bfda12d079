/*
 * Static helpers that connect the app to the account SDK, local preferences and the community
 * database. Login state comes from the SDK (AccountApi, AccountConfig), while the current uid and
 * its "profile created" flag live in the "XX_KEY_HAS_CREATE" preference file. saveCurrentUid
 * writes that pair and logout resets it. The login entry points first check whether a logged-in
 * user still lacks a created profile and, if so, open the creation page instead of a login screen.
 * A separate skip record (a timestamp plus a count) tracks how often and when the user declined to
 * log in.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.account.CompletionCallback;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.R;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.Weixin.WeixinShare;
import com.renvozo.libmtsns.framwork.PlatformLoader;
import com.renvozo.libmtsns.framwork.core.ShareContent;
import com.renvozo.libmtsns.framwork.util.ResourceUtil;
import com.renvozo.libmtsns.extra.ExtraShare;
import com.renvozo.libmtsns.news.NewsShare;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.mtcommunity.accounts.login.AccountLoginActivity;
import com.renvozo.mtcommunity.accounts.login.AccountsInfoActivity;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.location.CountryCodeUtil;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 账号辅助类
 */
public class AccountHelper {
    /**账号清除标志**/
    private static final int ACCOUNT_FROZEN = 200001;
    private static final int ACCOUNT_DESTROYED = 200002;
    private static final int ACCOUNT_LOGOUT = 200003;

    /**
     * 是否非法
     */
    public static boolean isAccountErrorCode(int code) {
        // True only for the three codes declared above; any other value, including 0 or negatives,
        // returns false.
        return code == ACCOUNT_FROZEN || code == ACCOUNT_DESTROYED || code == ACCOUNT_LOGOUT;
    }

    /**
     * 是否登录
     */
    public static boolean isLogin() {
        return AccountApi.isLoggedIn();
    }

    /**
     * 获取当前账号ID
     *
     * @return 用户id
     */
    public static long getAccountUid() {
        // The SDK user id is parsed as a decimal long, and a null or empty id becomes 0. Because
        // the id is fetched twice, the check and the parse read it separately.
        return Long.valueOf(TextUtils.isEmpty(AccountApi.getUserId()) ? String.valueOf(0L) : AccountApi.getUserId());
    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        AccountConfig.clearCache();
    }

    /**
     * 获取当前用户token
     */
    public static String getAccountToken() {
        return AccountConfig.getAccessToken();
    }

    /**
     * 本地记录的当前用户是否已完成用户信息的创建。
     *
     * @return 是否创建信息
     */
    public static boolean isCurrentUserCreated() {
        // Both conditions read the same stored uid. A stored uid of 0 (logged out) short-circuits
        // to false without reading any per-uid flag.
        return getCurrentUid() > 0 && isUidCreated(getCurrentUid());
    }

    /**
     * @return 当前用户uid，如果未初始化返回0
     */
    public static long getCurrentUid() {
        // Returns 0 when nothing was stored or after logout, because saveCurrentUid stores 0
        // whenever isLogin is false.
        return SharedPreferencesUtils.getLong("XX_KEY_HAS_CREATE", "key_of_current_uid", 0L);
    }

    /**
     * 获取当前用户uid(优先从本地缓存获取，在通过SDK获取)
     */
    public static String getCurrentUidString() {
        // The uid stored locally takes precedence. The SDK id is consulted only when the local
        // value is 0, and null is returned if both are 0.
        long uid = AccountHelper.getCurrentUid();
        if (uid == 0) {
            uid = AccountHelper.getAccountUid();
        }

        return uid != 0 ? String.valueOf(uid) : null;
    }

    private static boolean isUidCreated(long uid) {
        // The flag key is the uid in decimal, stored in the same file as key_of_current_uid. For
        // example, uid 123 reads key "123", which saveCurrentUid(123, true) sets to true.
        return SharedPreferencesUtils.getBoolean("XX_KEY_HAS_CREATE", String.valueOf(uid), false);
    }

    /**
     * 获取当前帐号标识
     *
     * @return 帐号标识
     */
    public static String getAccountKey() {
        return AccountApi.getAccountKey();
    }

    /**
     * 跳过登录相关缓存在SharedPreference
     * KEY_OF_SKIP_TIME 用户跳过登录的时间戳-1为无效值
     * KEY_OF_SKIP_ORDER 跳过登录的次数
     */
    private static final String KEY_OF_SKIP_TIME = "KEY_OF_SKIP_TIME";
    private static final String KEY_OF_SKIP_ORDER = "KEY_OF_SKIP_ORDER";
    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in int before widening to long.
     */
    private static final long TIME_ONE_WEEK = 7 * 24 * 3600 * 1000;

    /**
     * 是否有跳过登录的记录并且有效(1周内)
     *
     * @return 是否有效
     */
    public static boolean isLoginSkipActive() {
        // A stored time of -1 means no skip is on record. clearLoginSkip writes that value.
        long skipTime = SharedPrefs.getLong(BaseApplication.getApplication(), KEY_OF_SKIP_TIME);
        if (skipTime != -1) {
            int skipOrder = SharedPrefs.getInt(BaseApplication.getApplication(), KEY_OF_SKIP_ORDER, 0);
            //只跳过一次时记录一周内有效, 其他情况下无有效期
            return skipOrder != 1 || System.currentTimeMillis() - skipTime <= TIME_ONE_WEEK;
        } else {
            return false;
        }
    }

    /**
     * 记录登录跳过的时间和次数
     */
    private static void saveSkipState(long time, int order) {
        // Time and count are written as two separate puts, so a reader between them can see a new
        // time with the old count.
        SharedPrefs.putLong(BaseApplication.getApplication(), KEY_OF_SKIP_TIME, time);
        SharedPrefs.putInt(BaseApplication.getApplication(), KEY_OF_SKIP_ORDER, order);
    }

    /**
     * 在跳过登录之后调用
     */
    public static void recordLoginSkip() {
        int skipOrder = SharedPrefs.getInt(BaseApplication.getApplication(), KEY_OF_SKIP_ORDER, 0);
        // Each call increments the count and restarts the timestamp. After the second skip, the
        // count becomes 2 and the one-week limit in isLoginSkipActive no longer applies.
        saveSkipState(System.currentTimeMillis(), skipOrder + 1);
    }

    /**
     * 撤销跳过登录的状态
     */
    public static void clearLoginSkip() {
        saveSkipState(-1, 0);
    }

    /**
     * 调用第三方平台, QQ 或微博未安装时给出提示
     *
     * @param activity 界面
     * @param type 平台
     */
    public static void shareToPlatform(final Activity activity, AccountSdkPlatform type, final ShareContent shareContent) {
        // A null activity or platform does nothing. Platform types without a case below fall
        // through the switch silently.
        if (null == activity || null == type) {
            return;
        }
        switch (type) {
            case WECHAT: {
                // The platform instance is created per call and passed the share content before
                // its options are set.
                WeixinShare weixinShare = (WeixinShare) PlatformLoader.createPlatform(activity, WeixinShare.class);
                weixinShare.share(shareContent);
                weixinShare.setOptions(new WeixinShare.WeixinBaseParams());
                break;
            }
            case QQ: {
                // A lookup result of exactly 1 is treated as installed; any other result shows the
                // "not installed" toast instead of sharing.
                boolean isInstalled = ResourceUtil.getResourceId(activity, "com.tencent.mobileqq") == 1;
                if (isInstalled) {
                    NewsShare newsShare = (NewsShare) PlatformLoader.createPlatform(activity, NewsShare.class);
                    newsShare.share(shareContent);
                    newsShare.release();
                } else {
                    // The toast is posted through runOnUiThread so this method can be called from
                    // a background thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.share_uninstalled_qq);
                        }
                    });
                }
                break;
            }
            case FACEBOOK:
                // The Facebook share runs on a new plain thread. doShare is attempted only when
                // isSupported reports true after the content is set, and release is called in both
                // cases.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlatformFacebook facebook = (PlatformFacebook) PlatformLoader.createPlatform(activity, PlatformFacebook.class);
                        facebook.share(shareContent);
                        boolean r = facebook.isSupported();

                        if (r) {
                            facebook.doShare();
                        }
                        facebook.release();
                    }
                }).start();
                break;
            case SINA: {
                // Uses the same installed check and toast fallback as the QQ branch, with the
                // Weibo package name and the ExtraShare platform.
                boolean isInstalled = ResourceUtil.getResourceId(activity, "com.sina.weibo") == 1;
                if (isInstalled) {
                    ExtraShare newsShare = (ExtraShare) PlatformLoader.createPlatform(activity, ExtraShare.class);
                    newsShare.share(shareContent);
                    newsShare.release();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.share_uninstalled_sina);
                        }
                    });
                }
                break;
            }
        }
    }


    /**
     * Nothing is saved while no uid is stored (uid 0). The key is "user_birthday" followed by the
     * uid, so each user's value is kept separately.
     */
    public static void saveUserBirthday(long timeMillions) {
        long uid = getCurrentUid();
        if (uid != 0) {
            SharedPreferencesUtils.putLong("XX_KEY_HAS_CREATE", "user_birthday" + String.valueOf(uid), timeMillions);
        }
    }

    /** 获取表示调取登录请求的对应分类*/
    public static String getRequestCategory(int requestCode) {
        // Any code not listed keeps this default. 14 and 15 map to it explicitly. Example: code
        // 25, used by startDefaultLogin, yields "社区".
        String category = "其他";
        switch (requestCode) {
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 25:
            case 26:
                category = "社区";
                break;
            case 8:
            case 9:
            case 20:
                category = "设置页";
                break;
            case 11:
            case 12:
                category = "应用定制";
                break;
            case 14:
            case 15:
                category = "其他";
                break;
            case 16:
            case 17:
            case 18:
                category = "云特效";
                break;
            case 19:
                category = "谷歌会员";
                break;
            case 21:
                category = "h5活动";
                break;
            case 22:
                category = "美妆";
                break;
            case 23:
                category = "涂鸦笔";
                break;
            case 24:
                category = "修容笔";
                break;
            case 27:
                category = "新用户激励抓娃娃";
                break;
        }
        return category;
    }

    /**
     * A null user is ignored. Otherwise the fields are copied into the SDK profile exactly as
     * assigned below: uid into name, avatar URL into email, screen name into phone.
     */
    public static void syncUserToAccount(UserBean user) {
        if (user != null) {
            AccountApi.UserProfile userProfile = new AccountApi.UserProfile();
            userProfile.setName(String.valueOf(user.getUid()));
            userProfile.setEmail(user.getAvatar_url());
            userProfile.setPhone(user.getScreen_name());
            AccountApi.setLoginInfo(userProfile);
        }
    }

    /**
     * The module binding follows the arguments. Only a login with a positive uid binds; every
     * other call, including isLogin true with uid 0, unbinds.
     */
    public static void saveCurrentUid(long uid, boolean isLogin) {
        // 绑定或解绑用户标识
        if (isLogin && uid > 0) {
            ModuleBridge.bindUid(uid);
        } else {
            ModuleBridge.unbindUid();
        }

        // 保存到本地
        SharedPreferencesUtils.putLong("XX_KEY_HAS_CREATE", "key_of_current_uid", isLogin ? uid : 0);
        // The created flag is keyed by the given uid even on logout. saveCurrentUid(0, false)
        // therefore writes false under key "0" and leaves other users' flags untouched.
        SharedPreferencesUtils.putBoolean("XX_KEY_HAS_CREATE", String.valueOf(uid), isLogin);
    }

    public static void logout(final CompletionCallback callback) {
        // All logout work runs on the shared thread pool, so the callback and the EventBus post
        // both happen off the caller's thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 在用户登出时清除登录跳过记录
                clearLoginSkip();
                CommunityBridge.stopFeedService(BaseApplication.getApplication());

                // Resets the stored uid to 0 and unbinds the module. This happens before the SDK
                // cache and the database are cleared, so getCurrentUser returns null from this
                // point on.
                saveCurrentUid(0, false);

                ModuleBridge.onUserLogout();

                clearCache();

                //清除私聊
                CommunityDatabase.getInstance().clearChatMsgs();
                CommunityDatabase.getInstance().clearConversations();
                //清除搜索人的
                CommunityDatabase.getInstance().clearSearchUsers();
                //清除用户和动态
                CommunityDatabase.getInstance().clearAll();
                // The A/B configuration is refreshed and then reloaded after the account data is
                // gone.
                AbTestManager.refreshAbTestConfig();
                AbTestManager.loadAbTestConfig();
                //清除云特效登录信息
                CloudFilterBridge.pushUid(null,null);
                //通知登出事件
                TagCodeHolder event = new TagCodeHolder(2);
                // Listeners receive a TagCodeHolder with code 2, posted after every local clear-up
                // step above has run.
                EventBus.getDefault().post(event);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

    }

    /**
     * 当前用户已创建用户信息时，从数据库取该用户信息返回
     *
     * @return 当前用户信息。
     */
    public static UserBean getCurrentUser() {
        // Returns null until saveCurrentUid has marked the current uid as created, even if a row
        // for that uid exists.
        return isCurrentUserCreated() ? CommunityDatabase.getInstance().getUser(getCurrentUid()) : null;
    }

    /**
     * 从数据库取当前用户信息
     *
     * @return 当前用户信息
     */
    public static UserBean getCurrentUserCache() {
        // Skips the created check. With no stored uid, this queries the database for uid 0.
        return CommunityDatabase.getInstance().getUser(getCurrentUid());
    }

    /**
     * @param requestCode - Activity向账号模块请求时的请求代码
     * @param requestTag - Activity向账号模块请求时的请求描述标记
     */
    public static void startLogin(Activity activity,
                                  int requestCode,
                                  String requestTag) {
        // Defaults to full screen; the overload below also disables the skip button.
        startLogin(activity, requestCode, requestTag, true);
    }

    public static void startNewLogin(Activity activity,
                                     int requestCode,
                                     String requestTag) {
        // Same defaults as startLogin, routed through startNewLoginActivity.
        startNewLogin(activity, requestCode, requestTag, true);
    }

    /**
     *
     * @param requestCode - Activity向账号模块请求时的请求代码
     * @param requestTag - Activity向账号模块请求时的请求描述标记
     * @param isFullScreen - 是否全屏的标志
     */
    public static void startLogin(Activity activity,
                                  int requestCode,
                                  String requestTag,
                                  boolean isFullScreen) {
        startLoginActivity(activity, requestCode, requestTag, isFullScreen, false);
    }

    public static void startNewLogin(Activity activity,
                                     int requestCode,
                                     String requestTag,
                                     boolean isFullScreen) {
        startNewLoginActivity(activity, requestCode, requestTag, isFullScreen, false);
    }

    /**
     * @param requestCode - Activity向账号模块请求时的请求代码
     * @param requestTag - Activity向账号模块请求时的请求描述标记
     * @param isFullScreen - 是否全屏的标志
     * @param needShowSkip - 是否显示 '跳过登录' 按钮的标志
     */
    public static void startLoginActivity(final Activity activity,
                                          final int requestCode,
                                          final String requestTag,
                                          final boolean isFullScreen,
                                          final boolean needShowSkip) {
        // A user who is logged in but has no created profile goes to the creation page with the
        // same request code and tag. No login event is reported in that case.
        if (isLogin() && !isCurrentUserCreated()) {//已登录但未创建用户信息时先进入创建页
            startAccountCreate(activity, requestCode, requestTag);
        } else {
            // Removes the login manager from EventBus so it stops receiving events while this
            // activity-based login runs; startLoginWithTitle registers it again.
            unregisterLoginListener();
            EventReporter
                    .reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_UP, "分类", getRequestCategory(requestCode));
            Intent intent = new Intent();
            intent.putExtra("account_request_code", requestCode);
            intent.putExtra("request_tag", requestTag);
            intent.putExtra("IS_FULL_SCREEN", isFullScreen);
            intent.putExtra("NEED_SHOW_SKIP", needShowSkip);
            // The intent extras carry the request code and tag back to AccountLoginActivity. The
            // screen opens with a quick fade in place of the default transition.
            intent.setClass(activity, AccountLoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(
                    R.anim.uxkit_anim__fade_in_quick,
                    R.anim.uxkit_anim__fade_out_quick
            );
        }
    }

    public static void startNewLoginActivity(final Activity activity,
                                          final int requestCode,
                                          final String requestTag,
                                          final boolean isFullScreen,
                                          final boolean needShowSkip) {
        // Follows the same steps and extras as startLoginActivity, including the profile-creation
        // redirect and the listener removal.
        if (isLogin() && !isCurrentUserCreated()) {//已登录但未创建用户信息时先进入创建页
            startAccountCreate(activity, requestCode, requestTag);
        } else {
            unregisterLoginListener();
            EventReporter
                    .reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_UP, "分类", getRequestCategory(requestCode));
            Intent intent = new Intent();
            intent.putExtra("account_request_code", requestCode);
            intent.putExtra("request_tag", requestTag);
            intent.putExtra("IS_FULL_SCREEN", isFullScreen);
            intent.putExtra("NEED_SHOW_SKIP", needShowSkip);
            intent.setClass(activity, AccountLoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(
                    R.anim.uxkit_anim__fade_in_quick,
                    R.anim.uxkit_anim__fade_out_quick
            );
        }
    }

    /**
     * 启动登录
     *
     * @param activity 调用登录的对应界面
     * @param activityType 调用登录的对应界面类型
     */
    public static void startDefaultLogin(final Activity activity, final int activityType) {
        // Uses request code 25, which getRequestCategory maps to "社区", and always enables the SDK
        // data-bean login path.
        startLoginWithTitle(activity, 25, "default_tag", true,
                activityType);
    }

    public static void startLoginWithType(final Activity activity,
                                          final int requestCode,
                                          final String requestTag, final int activityType) {
        // Always passes watchLogin true, so the SDK login starts with the title chosen from
        // activityType.
        startLoginWithTitle(activity, requestCode, requestTag, true, activityType);
    }

    private static void unregisterLoginListener() {
        AccountsLoginManager loginManager = AccountsLoginManager.getInstance();
        // Checking registration first avoids the exception EventBus throws when unregistering a
        // subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(loginManager)) {
            EventBus.getDefault().unregister(loginManager);
        }
    }
    /**
     * 进入sdk登陆界面，可按界面类型设置标题
     *
     * @param requestCode - Activity向账号模块请求时的请求代码
     * @param requestTag - Activity向账号模块请求时的请求描述标记
     * @param activity - 当前的Activity
     */
    public static void startLoginWithTitle(final Activity activity,
                                           final int requestCode,
                                           final String requestTag,
                                           boolean watchLogin,
                                           final int activityType) {
        // The creation page receives activityType here, so the page that asked for login is
        // remembered through profile creation.
        if (isLogin() && !isCurrentUserCreated()) {//已登录但未创建用户信息时先进入创建页
            startAccountCreate(activity, requestCode, requestTag, activityType);
        } else {
            EventReporter
                    .reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_UP, "分类", getRequestCategory(requestCode));

            // The singleton manager gets the request details before it is registered, so events
            // arriving after registration see the current tag, code, type and activity.
            AccountsLoginManager loginManager = AccountsLoginManager.getInstance();
            loginManager.setRequestTag(requestTag);
            loginManager.setRequestCode(requestCode);
            loginManager.setActivityType(activityType);
            loginManager.setActivity(activity);
            // Registration is guarded because EventBus rejects registering the same subscriber
            // twice.
            if (!EventBus.getDefault().isRegistered(loginManager)) {
                EventBus.getDefault().register(loginManager);
            }
            // 根据国家码设置是否为海外帐号
            String content = CountryCodeUtil.getCountryCode();
            if (!TextUtils.isEmpty(content)) {
                // Any country code other than "CN" marks the account as overseas. An empty code
                // leaves the SDK's current overseas setting unchanged.
                AccountApi.setOverseas(!Locale.CHINA.getCountry().equals(content));
            }
            final boolean isDebug = AccountConfig.isDebugEnabled();

            if (watchLogin) {
                AccountSdkLoginDataBean baseBean = new AccountSdkLoginDataBean();
                // Type 1 is used in debug builds and 0 otherwise. The tick color is an opaque ARGB
                // value.
                baseBean.setType(isDebug ? 1 : 0);
                baseBean.setTickColor(0xFFFD4965);

                // Only types 1 to 7 set a title; any other type, including the 0 passed by
                // startAccountCreate's short overload, leaves the SDK default.
                switch (activityType) {
                    case 1:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_see_notice));
                        break;
                    case 2:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_follow));
                        break;
                    case 3:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_comment));
                        break;
                    case 4:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_like));
                        break;
                    case 5:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_publish));
                        break;
                    case 6:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_privatechat));
                        break;
                    case 7:
                        baseBean.setTitle(activity.getString(R.string.meitu_account_login_to_black_list));
                        break;
                }

                AccountApi.loginWithData(activity, baseBean);
            } else {
                if (isDebug) {
                    // The SDK's own login screen opens, using a code-based entry in debug and the
                    // plain entry otherwise.
                    AccountApi.startLoginWithCode(activity, "");
                } else {
                    AccountApi.startLogin(activity);
                }
            }
        }
    }

    public static void startAccountCreate(Context context, int requestCode, String requestTag) {
        // Uses activity type 0, which selects no special title.
        startAccountCreate(context, requestCode, requestTag, 0);
    }

    public static void startAccountCreate(Context context, int requestCode, String requestTag, int activityType) {
        // The creation event is reported before launch, with the same category mapping used by the
        // login entry points.
        EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_FIL, "分类", getRequestCategory(requestCode));
        Intent intent = new Intent(context, AccountsInfoActivity.class);
        if (!(context instanceof Activity)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // "tag_create" selects the creation mode of AccountsInfoActivity; startAccountShow uses
        // "tag_show" for the same screen.
        intent.putExtra("current_tag", "tag_create");
        //记录调用登录界面的是哪个页面
        intent.putExtra("KEY_ACTIVITY_TYPE", activityType);
        intent.putExtra("account_request_code", requestCode);
        intent.putExtra("request_tag", requestTag);
        context.startActivity(intent);
    }

    public static void startAccountShow(Activity activity, long uid) {
        Intent intent = new Intent();
        intent.putExtra("current_tag", "tag_show");
        // The uid is passed as a long under "show_uid". No login or profile checks happen here, so
        // any uid, including 0, is forwarded.
        intent.putExtra("show_uid", uid);
        intent.setClass(activity, AccountsInfoActivity.class);
        activity.startActivity(intent);
    }

}
