/*
 * Checks whether the app with the fixed package name is installed and sends one or several image
 * files to it through explicit share intents. Both share methods test installation first; when the
 * app is missing they call the listener's onShareSuccess and send nothing, leaving any install
 * prompt to the caller through shouldShowInstallDialog and openInstallPage. File paths become
 * content URIs through a FileProvider whose authority comes from this app's package name.
 */
package com.mt.mtxx.mtxx.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享到视频应用：已安装时把图片发给它，未安装时通知监听者（onShareSuccess 后由调用方提示安装）
 */
public class ShareHelper {
    private static final String VIDEO_APP_PACKAGE = "com.renvozo.videoapp";

    private final Activity activity;

    public interface ShareListener {
        /**
         * The video app is not installed: the caller may offer to install it.
         */
        void onShareSuccess();

        void onShareCancel();

        void errorCall(String errorMessage);
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks the package up in the PackageManager; NameNotFoundException means it is not installed,
     * and a null context also gives false.
     */
    public static boolean isMeipaiInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(VIDEO_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstalled() {
        return isMeipaiInstalled(activity);
    }

    public boolean isAvailable() {
        return isMeipaiInstalled(activity);
    }

    /**
     * An install prompt is shown only on a live screen while the video app is missing.
     */
    public static boolean shouldShowInstallDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && !isMeipaiInstalled(activity);
    }

    public static void openInstallPage(Activity activity) {
        // Goes through openUrl, so on a device with no app for market links nothing happens.
        openUrl(activity, "market://details?id=" + VIDEO_APP_PACKAGE);
    }

    public static void openUrl(Activity activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an intent that nothing resolves would throw ActivityNotFoundException, so
            // the intent is started only when some activity handles it.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Sends the picture with text to the video app.
     */
    public void share(String path, String text, ShareListener listener, int type, boolean autoShare) {
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareSuccess();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(VIDEO_APP_PACKAGE);
        intent.setType("image/*");
        // Without this flag the receiving app could not open the content URI, which belongs to
        // this app's FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(path));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /**
     * Sends several pictures (paths joined with ",") to the video app.
     */
    public void share(String paths, ShareListener listener) {
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareSuccess();
            }
            return;
        }
        // Checked after installation, so an empty string with the app missing still reports
        // onShareSuccess, not onShareCancel.
        if (TextUtils.isEmpty(paths)) {
            if (listener != null) {
                listener.onShareCancel();
            }
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Each comma-separated piece becomes one URI; for example "a.jpg,b.jpg" gives two stream
        // entries, and split drops trailing empty pieces.
        for (String path : paths.split(",")) {
            uris.add(toUri(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(VIDEO_APP_PACKAGE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(intent);
    }

    private Uri toUri(String path) {
        // The authority must match a FileProvider declared in the manifest; getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(path));
    }
}
