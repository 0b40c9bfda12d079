/*
 * Opens the system picker for images when the web page asks. execute reads width, height and face
 * from the command into AlbumParams and keeps them on the script. It then starts a GET_CONTENT
 * activity for any image type, and the picked image comes back to the activity's onActivityResult
 * under request code 5001.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

/**
 * 网页端请求打开相册。
 */
public class MeituCommandAlbumScript extends MtCommandScript {

    /**
     * Held by this command alone: each request from the page is a new script, so a later request
     * opens the picker again. Once set, a second execute of the same script returns at once.
     */
    private AlbumParams cachedParams;

    /**
     * Parameter names read from the command.
     */
    private static String widthKey = "width";
    private static String heightKey = "height";
    private static String faceKey = "face";

    public class AlbumParams {
        public int width = 0;
        public int height = 0;
        public int face = 0;
    }

    @ExportedMethod
    public static MtCommandScript getMeituCommandAlbumScriptInstance(Activity activity,
            CommonWebView webView, Uri uri) {
        return new MeituCommandAlbumScript(activity, webView, uri);
    }

    public MeituCommandAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        if (cachedParams != null) {
            return true;
        }

        cachedParams = readParams();

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Activity activity = getActivity();
        // Without an attached activity nothing opens, yet execute still returns true and the
        // params stay cached, so this script will not try again.
        if (activity != null) {
            activity.startActivityForResult(intent, 5001);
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
     * Each field is parsed in its own try, so a bad value leaves only that field at 0 and logs the
     * throwable; for example, width "abc" fails while height "300" still parses. Empty or missing
     * values stay 0 without an exception.
     */
    private AlbumParams readParams() {
        AlbumParams params = new AlbumParams();
        try {
            String width = getParam(widthKey);
            if (!TextUtils.isEmpty(width)) {
                params.width = Integer.parseInt(width);
            }
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        try {
            String height = getParam(heightKey);
            if (!TextUtils.isEmpty(height)) {
                params.height = Integer.parseInt(height);
            }
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        try {
            String face = getParam(faceKey);
            if (!TextUtils.isEmpty(face)) {
                params.face = Integer.parseInt(face);
            }
        } catch (Exception e) {
            Debug.logThrowable(e);
        }

        return params;
    }
}
