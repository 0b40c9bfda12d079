/*
 * Builds and immediately shows an alert dialog from push data, with a layout chosen by the number
 * of button labels. No labels gives a plain OK that only closes. One label gives a non-cancelable
 * button that reports a negative click. Two labels give a positive button that acts on the URL
 * according to openType, and a negative button that cancels. A static click timestamp, shared by
 * every dialog created here, ignores taps that come within 600 ms of the previous one.
 */
package com.renvozo.meitupic.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.framework.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.PushData;
import com.mt.apptools.AppTools;

/**
 * 推送包创建 Dialog
 */
public class PushDialogs {
    private static String TAG = "push";
    /**
     * Shared across all dialogs and read and written only inside the synchronized isDoubleClick.
     */
    private static long lastClickTime = 0;

    /**
     * For callers that need no click notifications.
     */
    public static class NoOpCallback implements PushDialogCallback {
        @Override
        public void onPositiveClick() {
        }

        @Override
        public void onNegativeClick() {
        }
    }

    public interface PushDialogCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Returns null when pushData is null or has more than two button labels, because no branch
     * builds a dialog in those cases.
     */
    public static Dialog create(final Context context, final PushData pushData, final PushDialogCallback callback) {
        if (pushData == null) {
            Debug.logError("when create PushDialog, pushData is empty!");
            return null;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(pushData.title);
        builder.setMessage(pushData.content);

        Dialog dialog = null;
        // A null or empty button list gives an OK button with no callback, and the dialog stays
        // cancelable.
        if (pushData.button == null || pushData.button.size() <= 0) {
            // 没有定义button文字
            Debug.log(TAG, "no btnText info~!");
            builder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();

        } else if (pushData.button.size() == 1) {
            // 有且只有一个button文字
            builder.setPositiveButton(pushData.button.get(0), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debug.log(TAG, "onclick single");
                    // A debounced tap returns before dismiss, so the dialog stays open for another
                    // tap.
                    if (PushDialogs.isDoubleClick()) {
                        return;
                    }
                    dialog.dismiss();
                    // The only button reports onNegativeClick, not onPositiveClick.
                    if (callback != null) {
                        callback.onNegativeClick();
                    }
                }
            });
            // The back key cannot close it, so the button is the only way out.
            builder.setCancelable(false);
            dialog = builder.create();

        } else if (pushData.button.size() == 2) {
            // 有且只有两个button文字
            builder.setPositiveButton(pushData.button.get(0), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debug.log(TAG, "onclick ok");
                    if (PushDialogs.isDoubleClick()) {
                        return;
                    }
                    // The positive callback runs before the URL is handled, even when the network
                    // check below ends the handler early.
                    if (callback != null) {
                        callback.onPositiveClick();
                    }
                    if (!TextUtils.isEmpty(pushData.url)) {
                        // openType 3 installs an app, 1 opens the in-app web page, and 2 and every
                        // other value hand the URL to an ACTION_VIEW intent.
                        if (pushData.openType == 3) {
                            // 地址不能为空，并且有网络，否则不进行后续操作
                            if (!NetworkUtils.isNetworkAvailable(context) && URLUtil.isNetworkUrl(pushData.url)) {
                                // Reached only when offline with an http or https URL; a
                                // non-network URL continues even offline. Returning here skips
                                // dismiss, so the dialog stays open.
                                try {
                                    ToastUtils.showToast(R.string.feedback_error_network);
                                } catch (Exception exp) {
                                    Debug.logException(exp);
                                }
                                return;
                            }

                            // Google-channel builds open the store listing by appName instead of
                            // downloading the URL; with an empty appName nothing is launched, but
                            // the dialog still closes.
                            if (AppConfig.isGoogleChannel()) {
                                if (!TextUtils.isEmpty(pushData.appName)) {
                                    // google开启播放商店内的推送广告应用
                                    AppTools.openAppInMarket(context, pushData.appName);
                                }
                            } else {
                                // 非google渠道
                                AppTools.startDownload(context, pushData.url, AppTools.getDownloadPath());
                            }
                        } else if (pushData.openType == 1) {
                            // 地址不能为空，并且有网络，否则不进行后续操作
                            if (!NetworkUtils.isNetworkAvailable(context) && URLUtil.isNetworkUrl(pushData.url)) {
                                try {
                                    ToastUtils.showToast(R.string.feedback_error_network);
                                } catch (Exception exp) {
                                    Debug.logException(exp);
                                }
                                return;
                            }

                            // The page URL goes to WebviewH5Activity through the
                            // EXTRA_ONLINE_HTML_FILE extra.
                            Intent intentH5 = new Intent(context, WebviewH5Activity.class);
                            intentH5.putExtra("EXTRA_ONLINE_HTML_FILE", pushData.url);
                            context.startActivity(intentH5);
                        } else if (pushData.openType == 2) {
                            // 调用系统浏览器
                            Uri mUri = Uri.parse(pushData.url);
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                            // When no activity can handle the URI, nothing is launched and the
                            // dialog still closes.
                            if (mIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(mIntent);
                            }
                        } else {
                            Uri mUri = Uri.parse(pushData.url);
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                            if (mIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(mIntent);
                            }
                        }
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(pushData.button.get(1), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel is used instead of dismiss, so any cancel listener fires; no
                    // PushDialogCallback method is called.
                    dialog.cancel();
                }
            });
            dialog = builder.create();
        }

        if (dialog != null) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * A tap at 1000 ms after one at 1400 ms is not possible, but a tap at 1400 ms after one at
     * 1000 ms gives 400 < 600, so it counts as a double click. The timestamp is still updated to
     * 1400, so steady rapid tapping keeps being ignored. Because the timestamp starts at 0, the
     * first tap is never a double click.
     */
    private static synchronized boolean isDoubleClick() {
        boolean isDoubleClick = false;
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 600) {
            isDoubleClick = true;
        }
        lastClickTime = System.currentTimeMillis();
        return isDoubleClick;
    }
}
