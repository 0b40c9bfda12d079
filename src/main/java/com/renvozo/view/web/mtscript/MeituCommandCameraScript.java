/*
 * Opens the camera when the web page asks. execute stores width, height and face in the class-wide
 * cachedParams, then starts the intent from createCaptureIntent with request code 6001.
 * createCaptureIntent picks the output file through outputUri and deletes any file already there.
 * It passes the file as a plain file URI below Android N, or as a FileProvider URI from N on.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;

/**
 * 打开相机。
 */
public class MeituCommandCameraScript extends MtCommandScript {

    /**
     * Overwritten on every execute, so the latest request's params always win.
     */
    private static CameraParams cachedParams;

    public class CameraParams {
        public int width = 0;
        public int height = 0;
        public int face = 0;
    }

    private static String widthKey = "width";
    private static String heightKey = "height";
    private static String faceKey = "face";

    @ExportedMethod
    public static MtCommandScript getMeituCommandCameraScriptInstance(Activity activity,
            CommonWebView webView, Uri uri) {
        return new MeituCommandCameraScript(activity, webView, uri);
    }

    public MeituCommandCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        cachedParams = readParams();

        final Intent cameraIntent = createCaptureIntent(null);
        Activity activity = getActivity();
        // With no activity nothing is launched, but cachedParams is still replaced and true is
        // returned.
        if (activity != null) {
            activity.startActivityForResult(cameraIntent, 6001);
        }

        return true;
    }

    @Override
    public boolean isDirectCommand() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Unlike the album script, values are not checked first. A missing or non-numeric value throws
     * inside parseInt, is logged and leaves that field at 0, while the other fields still parse.
     */
    private CameraParams readParams() {
        CameraParams params = new CameraParams();
        try {
            params.width = Integer.parseInt(getParam(widthKey));
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        try {
            params.height = Integer.parseInt(getParam(heightKey));
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        try {
            params.face = Integer.parseInt(getParam(faceKey));
        } catch (Exception e) {
            Debug.logThrowable(e);
        }

        return params;
    }

    /**
     * 创建照相机拍摄Intent。
     *
     * @param outputPath 照片输出路径
     * @return 相机拍摄Intent
     */
    public static Intent createCaptureIntent(final String outputPath) {
        Uri output = outputUri(outputPath);
        StorageUtils.deleteUri(output);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 file URIs may not be shared with other apps, so a content URI is built
        // through the FileProvider. Its authority is the package name plus ".fileProvider", and
        // that authority must match a provider declared in the manifest.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? output
                : FileProvider.getUriForFile(BaseApplication.getApplication(),
                        BaseApplication.getApplication().getPackageName() + ".fileProvider", new File(output.getPath())));
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return capture;
    }

    /**
     * A null path falls back to camera.jpg in the template directory; execute passes null, so
     * captures started from the page go there.
     */
    public static Uri outputUri(final String outputPath) {
        return Uri.fromFile(outputPath != null ? new File(outputPath)
                : new File(StorageDirs.getTemplateDirectory() + "/camera.jpg"));
    }
}
