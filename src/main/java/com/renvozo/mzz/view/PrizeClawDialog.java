/*
 * Shows a prize claw prompt that a normal back press or an outside touch does not cancel, with a
 * claim button and a cancel button, and drives the login flow that leads to the prize claw web
 * page. Each button posts a ClawTimeBean on the EventBus (time 0 for claim, 1 for cancel) before
 * acting. Claim opens the web page for a logged-in user or starts login otherwise. The
 * constructors register the dialog on the EventBus, so later LoginParams and ShareParams events
 * run handleLoginResult, which reports analytics, shows a toast through showLoginResult and opens
 * the page. Registration lasts until unregisterEvents is called.
 */
package com.renvozo.mzz.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.R;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.model.ShareParams;
import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.prizeclaw.model.ClawTimeBean;
import com.renvozo.net.UrlConfig;
import com.renvozo.webview.utils.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrizeClawDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Host activity, used only to start login; the event handlers work on the activity carried by
     * each event instead.
     */
    private Activity       activity;
    /**
     * Tag sent with every TagCodeHolder from showLoginResult; protected so subclasses can set
     * their own.
     */
    protected String       tag  = "default_tag";
    /**
     * Stays null with the one-argument constructor, in which case cancel skips the callback.
     */
    private   DismissListener listener  = null;

    public PrizeClawDialog(Activity context) {
        super(context, R.style.dialogNoBg);
        EventBus.getDefault().register(this);
        activity = context;
    }

    public PrizeClawDialog(Activity context ,DismissListener listener) {
        super(context, R.style.dialogNoBg);
        EventBus.getDefault().register(this);
        activity = context;
        this.listener = listener;
    }

    /**********************************************
     ********** View
     **********************************************/

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prize_claw_dialog);
        setCanceledOnTouchOutside(false);
        // Returning true consumes back-key events whose repeat count is zero, so a normal back
        // press does not cancel the dialog; with touch-outside cancel also off, it closes through
        // its buttons or the event handlers.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
            }
        });

        bindClickListeners();
    }

    /**
     * 查找View、绑定点击事件
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_claw_prize).setOnClickListener(this);
        findViewById(R.id.prize_claw_cancle).setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_claw_prize) {
            // Posted before the login check, so subscribers hear of the claim even when login is
            // started instead of the page.
            ClawTimeBean t = new ClawTimeBean();
            t.setTime(0);
            EventBus.getDefault().post(t);
            if (!AccountHelper.isLogin()) {
                // With no login and no host activity nothing else happens, and the dialog stays
                // open.
                if (activity != null) {
                    AccountApi.startLogin(activity);
                    dismiss();
                }
            } else {
                openPrizeClawPage();
                dismiss();
            }
        } else if (id == R.id.prize_claw_cancle) {
            // The listener runs before the time 1 event is posted and before dismissal.
            if(listener!=null) {
                listener.onCancelled();
            }
            ClawTimeBean t = new ClawTimeBean();
            t.setTime(1);
            EventBus.getDefault().post(t);
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LoginParams params) {
        if (params != null) {
            // Shadows the field: the result is handled for the activity in the event, not the
            // dialog's host.
            final Activity activity = params.activity;
            if (activity != null) {
                // Result handling and dismissal wait 200 ms; the Handler binds to the main looper
                // because this subscriber runs on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult(activity, false);
                        dismiss();
                    }
                }, 200);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShareParams params) {
        if (params != null) {
            final Activity activity = params.activity;
            if (activity != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult(activity, true);
                        dismiss();
                    }
                }, 200);
            }
        }
    }

    /**
     * With share true it reports registration success, shows code 4, finishes the given activity
     * and opens the page at once. With share false it reports login success and first verifies
     * credentials: onResponse shows code 4 and finishes the activity without opening the page,
     * while onObject syncs and saves the user and uid, shows code 0, finishes the activity and
     * then opens the page.
     */
    public void handleLoginResult(final Activity activity, boolean share) {
        AbTestManager.loadAbTestConfig();
        if (share) {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_REGISTER_SUCCESS, "分类", AccountHelper.getRequestCategory(27));
            showLoginResult(4);
            if (activity != null) {
                activity.finish();
            }
            openPrizeClawPage();
        } else {
            EventReporter.reportEventWithParam(AnalyticsEvents.ACCOUNT_LOGIN_SUCCESS, "分类", AccountHelper.getRequestCategory(27));
            new com.renvozo.mtcommunity.common.network.api.AccountApi().verifyCredentials(new ApiResponseCallback<UserBean>() {
                @Override
                public void onResponse(ResponseBean responseBean) {
                    super.onResponse(responseBean);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginResult(4);
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }

                @Override
                public void onObject(final UserBean user, boolean fromCache) {
                    super.onObject(user, fromCache);
                    AccountHelper.syncUserToAccount(user);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user and uid are stored before openPrizeClawPage reads the
                            // account token for its intent.
                            CommunityDatabase.getInstance().saveUser(user);
                            AccountHelper.saveCurrentUid(user.getUid(), true);
                            showLoginResult(0);
                            if (activity != null) {
                                activity.finish();
                            }
                            openPrizeClawPage();
                        }
                    });
                }
            });
        }
    }

    /**
     * Codes 0 and 4 both show the success toast and 1 the failure toast; any other code shows
     * none. A TagCodeHolder carrying 27 and the tag is posted for every code, so code 4 gives a
     * success toast plus a holder with 4.
     */
    protected void showLoginResult(int resultCode) {
        switch (resultCode) {
            case 0: {
                ToastUtils.show(ResourcesUtils.getString(R.string.login_success));
            }
            break;
            case 1: {
                ToastUtils.show(ResourcesUtils.getString(R.string.login_fail));
            }
            break;
            case 4: {
                ToastUtils.show(ResourcesUtils.getString(R.string.login_success));
            }
        }
        TagCodeHolder tagCodeHolder = new TagCodeHolder(resultCode);
        tagCodeHolder.setCodeAndTag(27, tag);
        EventBus.getDefault().post(tagCodeHolder);
    }


    /**
     * The analytics gid is appended to the login URL with "&gid=", so it joins that URL's query
     * string. The title extra is a string resource id, not text, and the current account token
     * travels as the Access-Token extra.
     */
    final void openPrizeClawPage() {
        String token = AccountHelper.getAccountToken();
        Intent i = new Intent(getContext(), PrizeClawWebViewActivity.class);
        i.putExtra("EXTRA_ONLINE_HTML_FILE", UrlConfig.getLoginUrl() + "&gid="
                + AnalyticsFacade.getGid());
        i.putExtra("tag_key_title_content", R.string.meitu_app_prize_claw);
        i.putExtra("EXTRA_IS_NEED_SHOW_SHARE_ICON", true);
        i.putExtra("Access-Token", token);
        // Started from the dialog's context rather than from the host activity field.
        getContext().startActivity(i);
    }

    /**
     * The owner has to call this when done with the dialog, since dismissing it does not
     * unregister it.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Notified only when the cancel button is pressed; other ways of dismissing do not call it.
     */
    public interface DismissListener{
       void onCancelled();
    }
}
