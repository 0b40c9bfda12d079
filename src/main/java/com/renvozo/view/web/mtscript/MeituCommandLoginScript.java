/*
 * Lets a web page ask the app to log the user in, then reports the outcome back to the page as a
 * JavaScript message. execute reads a Model from the request. It either answers at once when the
 * account already satisfies the request, or opens a login screen through showLogin. showLogin
 * registers this object on the EventBus, and the login flow later posts a TagCodeHolder tagged
 * with this class name. onEventMainThread turns that event into a result for notifyLoginResult,
 * and releaseResources then unregisters. The verifyMode field carries the request's verifyUserInfo
 * flag from showLogin to that event handler.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.account.AbsUserBean;
import com.renvozo.account.CompletionCallback;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.AccountsLoginHelper;
import com.renvozo.meitupic.framework.marker.MarkerInterface;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mzz.view.PrizeClawWebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeituCommandLoginScript extends MtCommandScript {

    /**
     * Legacy login helper. It is created lazily, only on the non-type-1 path of showLogin, reused
     * by later calls of the same instance, and released and cleared in releaseResources.
     */
    private AccountsLoginHelper loginDialog;

    /**
     * Copied from verifyUserInfo in showLogin and read when the login result event arrives, where
     * it decides whether result type 4 counts as a successful login.
     */
    private boolean verifyMode;

    public MeituCommandLoginScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @ExportedMethod
    public static MtCommandScript getMeituCommandLoginScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandLoginScript(activity, webView, uri);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public static class Model implements UnProguard {
        // 登录的必须验证用户信息
        public boolean verifyUserInfo;
        // 是不是退出登录重新登录
        public boolean force;
        // 是否跳过
        public boolean skip;
        // 登录类型 type 1: 新的模块化登录
        public int type = 1;
    }

    @Override
    public boolean execute() {
        ModelScriptHandler<Model> handler = new ModelScriptHandler<Model>(Model.class) {
            @Override
            protected void handle(Model model) {
                Activity activity = getActivity();
                if ( activity != null) {
                    final boolean force = model.force;
                    final boolean verifyUserInfo = model.verifyUserInfo;
                    final boolean skip = model.skip;
                    // The order of checks matters: force always logs out first and then shows
                    // login whatever the current state is, while the later branches reply
                    // immediately and open no UI.
                    if (force) {
                        AccountHelper.logout(new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                // showLogin starts an activity or a dialog, so it is posted to the
                                // UI thread rather than run directly inside the logout callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLogin(verifyUserInfo,skip,model.type);
                                    }
                                });
                            }
                        });

                    } else if (verifyUserInfo && AccountHelper.isCurrentUserCreated()) {
                        // Verification was requested and the current user is already created, so
                        // the reply is at once loginedOrigin 1 with isNewRegister false.
                        notifyLoginResult(1, false, false);
                    } else if (!verifyUserInfo && AccountHelper.isLogin()) {
                        // Without verification, being logged in is enough for the same immediate
                        // reply.
                        notifyLoginResult(1, false, false);
                    } else if (skip && AccountHelper.isLoginSkipActive()) {
                        // Skip requested while a skip is already active: the reply is
                        // loginedOrigin 3, which carries no isNewRegister field.
                        notifyLoginResult(3, false, false);
                    } else {
                        showLogin(verifyUserInfo,skip,model.type);
                    }
                }
            }
        };
        // execute returns true right after handing the handler over, before any login outcome is
        // known.
        requestParams(handler);

        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Only the legacy dialog path creates a helper, so it can be null here.
        if (loginDialog != null) {
            loginDialog.release();
            loginDialog = null;
        }
        // Unregistering stops later TagCodeHolder events from reaching this instance; event types
        // with no matching branch in onEventMainThread never get here and keep the subscription.
        EventBus.getDefault().unregister(MeituCommandLoginScript.this);
    }

    // 注册登录或者注册结束回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TagCodeHolder codeHolder) {
        // Other login flows post the same event type, so only events carrying the tag passed in
        // showLogin are handled.
        if (!"MeituCommandLoginScript".equals(codeHolder.getTag())) {
            return;
        }

        // In both modes type 0 is success with a bind request, types 1 and 5 close silently, and
        // type 7 replies loginedOrigin 0. Only non-verify mode also treats type 4 as success. Any
        // other type is ignored and leaves the subscription registered.
        if (verifyMode) {
            if (codeHolder.getType() == 0) {
                notifyLoginResult(2, true, codeHolder.isFlag());
                releaseResources();
            } else if (codeHolder.getType() == 1
                    || codeHolder.getType() == 5) {
                releaseResources();
            } else if (codeHolder.getType() == 7) {
                notifyLoginResult(0, false, codeHolder.isFlag());
                releaseResources();
            }
        } else {
            if (codeHolder.getType() == 4
                    || codeHolder.getType() == 0) {
                notifyLoginResult(2, true, codeHolder.isFlag());
                releaseResources();
            } else if (codeHolder.getType() == 1
                    || codeHolder.getType() == 5) {
                releaseResources();
            } else if (codeHolder.getType() == 7) {
                notifyLoginResult(0, false, codeHolder.isFlag());
                releaseResources();
            }
        }
    }

    /**
     * Builds a JavaScript object literal describing the current account and posts it to the page's
     * MTJs.postMessage under this request's handler code. It does nothing when the activity is
     * gone. Example with cached user id 42, name Ann, avatar a, a created user and logincode 1:
     * {user:{id:'42',nickname:'Ann',avator:'a'},isVerified:true,loginedOrigin:1,isNewRegister:false}.
     */
    private void notifyLoginResult(int logincode, boolean bindPhone, boolean isVerifyed) {
        Activity docContext = getActivity();
        if (null != docContext) {

            // The bind request runs on the thread pool so it does not hold up the main thread that
            // delivers login events.
            if (bindPhone && docContext instanceof MarkerInterface) {
                // 登入成功后请求绑定
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        CloudFilterBridge.requestBindTask();
                    }
                });
            }

            StringBuilder builder = new StringBuilder();
            builder.append("{");

            AbsUserBean cacheAbsUserBean = AccountHelper.getCurrentUserCache();

            // With no cached user the whole user block is left out, leaving only isVerified and
            // loginedOrigin.
            if (null != cacheAbsUserBean) {
                builder.append("user:{");
                // The id comes from getUserId, which yields digits or an empty string, so it is
                // not escaped like the other fields.
                builder.append("id:'").append(getUserId()).append("',");
                builder.append("nickname:'").append(escapeJs(cacheAbsUserBean.getScreen_name())).append("',");
                builder.append("avator:'").append(escapeJs(cacheAbsUserBean.getAvatar_url())).append("'");
                builder.append("},");
            }

            builder.append("isVerified:").append(AccountHelper.isCurrentUserCreated()).append(",");
            builder.append("loginedOrigin:").append(logincode);

            // isNewRegister is sent only for loginedOrigin 1 and 2; origins 0 and 3 omit it.
            if (logincode == 2 || logincode == 1) {
                builder.append(",isNewRegister:").append(isVerifyed);
            }

            builder.append("}");
            String host = getHandlerCode();
            CommonWebView webView = getWebView();
            // The handler code is inserted unquoted, as a raw JavaScript expression inside the
            // message object.
            String url = "javascript:MTJs.postMessage({handler: "+host+", data: "+builder.toString()+"});";
            webView.loadUrl(url);
        }

    }

    // 转义单引号等字符，避免拼接的 JS 被破坏或注入
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example O'Neil becomes O\'Neil.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 显示登录
     *
     * @param verifyUserInfo 是否需要完善注册信息字段的登录
     */
    private void showLogin(boolean verifyUserInfo,boolean skip,int type) {
        Activity docContext = getActivity();
        if (null != docContext) {
            // verifyMode is set before registering so the first result event already sees the mode
            // of this request.
            verifyMode = verifyUserInfo;
            EventBus.getDefault().register(this);

            // Type 1 opens the new login activity and any other type uses the legacy
            // AccountsLoginHelper. Both pass this class name as the tag that onEventMainThread
            // filters on, and the request code depends on verifyUserInfo and on the host
            // activity's type.
            if (type == 1){
                //新的登录页
                if (docContext instanceof MarkerInterface) {
                    AccountHelper.startNewLoginActivity(docContext, verifyUserInfo ? 17 : 16,"MeituCommandLoginScript",true,skip);
                } else {
                    AccountHelper.startNewLoginActivity(docContext, verifyUserInfo ? 15 : 14,"MeituCommandLoginScript",true,skip);
                }
            }else {
                if (loginDialog == null) {
                    loginDialog = new AccountsLoginHelper(docContext);
                }
                if (docContext instanceof MarkerInterface) {
                    loginDialog.startLogin(verifyUserInfo ? 17 : 16,"MeituCommandLoginScript");
                } else if (docContext instanceof PrizeClawWebViewActivity) {
                    // Only the legacy path from this activity reports a login analytics event
                    // before opening the dialog.
                    EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_UP, "分类", AccountHelper.getRequestCategory(27));
                    loginDialog.startLogin(verifyUserInfo ? 15 : 27,"MeituCommandLoginScript");
                } else {
                    loginDialog.startLogin(verifyUserInfo ? 15 : 14,"MeituCommandLoginScript");
                }
            }
        }
    }

    /**
     * Prefers the current uid and falls back to the account uid; if both are 0 the result is an
     * empty string. For example, current 0 and account 7 gives "7".
     */
    private static String getUserId() {
        String userId = "";

        long id = AccountHelper.getCurrentUid();

        if (id == 0) {
            id = AccountHelper.getAccountUid();
        }

        if (id != 0) {
            userId = String.valueOf(id);
        }

        return userId;
    }


}
