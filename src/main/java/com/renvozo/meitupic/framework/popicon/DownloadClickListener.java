/*
 * Positive-button handler of the update alert that starts the update for one UpdateData. Each
 * click first passes the shared 600 ms rapid-click guard, then notifies the optional callback. It
 * then does one of three things: shows a network-error toast, opens the app's store page on the
 * Google channel, or starts a direct download of the offer URL. Non-urgent dialogs are dismissed
 * afterwards, while urgent ones stay open because the builder turned auto-dismiss off for them.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.framework.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.dialog.PushDialogs.PushDialogCallback;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.UpdateData;
import com.mt.apptools.AppTools;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    private final PushDialogCallback listener;
    private final UpdateData data;
    private final Context context;

    private DownloadClickListener(PushDialogCallback listener, UpdateData data, Context context) {
        this.listener = listener;
        this.data = data;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(PushDialogCallback listener, UpdateData data, Context context) {
        return new DownloadClickListener(listener, data, context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Debug.debug(PushUpdateManager.TAG, "onclick ok");
        // A click within 600 ms of the previous isRapidClick call from any caller is ignored
        // completely, including the callback.
        if (!PushUpdateManager.isRapidClick()) {
            if (listener != null) {
                listener.onPositiveClick();
            }

            // The callback has already run even when there is no URL to act on.
            if (TextUtils.isEmpty(data.url)) {
                return;
            }

            // Being offline only blocks http(s) URLs; other URLs fall through. Returning here
            // skips the dismiss, so even a non-urgent dialog stays open for a retry.
            if (!NetworkUtils.isNetworkAvailable(context) && URLUtil.isNetworkUrl(data.url)) {
                try {
                    ToastUtils.showToast(R.string.feedback_error_network);
                } catch (Exception e) {
                    Debug.error(e);
                }
                return;
            } else if (AppConfig.isGoogleChannel()) {
                try {
                    String packageName = context.getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        AppTools.openAppInMarket(context, packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppTools.startDownload(context, data.url, AppTools.getDownloadPath());
            }

            // Urgent dialogs stay on screen after the click so the user cannot get past them.
            if (!data.isUrgent) {
                dialog.dismiss();
            }
        }
    }
}
