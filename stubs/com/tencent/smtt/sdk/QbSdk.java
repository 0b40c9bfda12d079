// Stand-in for Tencent X5 (TBS) QbSdk. The X5 core (native) can't be had: initialisation always
// ends with "no X5" and every web view renders with the system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.utils.TbsLogClient;

public class QbSdk {

    private static TbsLogClient logClient;
    private static TbsListener tbsListener;
    private static boolean forceSystem;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Ready);
    }

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    public static void forceSysWebView() {
        forceSystem = true;
    }

    public static void unForceSysWebView() {
        forceSystem = false;
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }

    /** Answers on the main thread, as the SDK does: the core is "initialised" without X5. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (logClient != null) {
            logClient.i("QbSdk", "no x5 core, system webview in use (forced: " + forceSystem + ")");
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            });
        }
    }
}
