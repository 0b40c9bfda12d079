/*
 * Logs the current user out on the main thread, optionally showing a toast first. Once the account
 * logout completes, it starts the activity answering the GO_HOME action from the application
 * context.
 */
package com.renvozo.mtcommunity.common.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.account.CompletionCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;

public class LogoutHelper {

    /**
     * 退出登录
     *
     * @param message 提示信息
     */
    public static void logoutWithMessage(final String message) {
        // When the throttle reports a repeat within its 1000 ms window the whole call is dropped,
        // so a burst of calls triggers one logout.
        if (!ClickThrottle.isRepeatedClickSecondary(1000)) {
            // Posting to the main Looper lets callers on any thread show the toast and start the
            // activity.
            new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(message);
                        }
                        // With no current user nothing more happens, not even navigation.
                        if (AccountHelper.isCurrentUserCreated()) {
                            AccountHelper.logout(new CompletionCallback() {
                                @Override
                                public void onComplete() {
                                    Intent intent = new Intent();
                                    intent.setAction("com.renvozo.intent.action.GO_HOME");
                                    // NEW_TASK is needed to start an activity from the application
                                    // context; CLEAR_TOP with SINGLE_TOP reuses an existing home
                                    // instance and closes activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    BaseApplication.getApplication().startActivity(intent);
                                }
                            });
                        }
                    }
                }
            );
        }
    }
}
