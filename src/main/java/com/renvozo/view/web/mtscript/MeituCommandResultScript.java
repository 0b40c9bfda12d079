/*
 * Takes an image URL from a web page, records it and a generated local share path in shared
 * preferences, and starts downloading the image to that path. The page's parameters reach handle
 * through a ModelScriptHandler given to requestParams. saveSharePath is static, so the path can be
 * written without an instance.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renvozo.app.MTXXApplication;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.web.ImageDownloader;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.Date;

public class MeituCommandResultScript extends MtCommandScript {

    /**
     * Prefix of the generated file names: share_ followed by the current epoch milliseconds and
     * .jpg.
     */
    static String sharePrefix = "share_";

    private static String sharePathKey= "app_share_path";

    public MeituCommandResultScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }
    
    @ExportedMethod
    public static MtCommandScript getMeituCommandResultScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituCommandResultScript(activity,webView,uri);
    }

    public static class Model implements UnProguard {
        public String url;
    }
    /**
     * Last URL received; it is set inside handle and also stored under imgUrl in the shareScript
     * preferences.
     */
    String imageUrl;

    @Override
    public boolean execute() {
        ModelScriptHandler<Model> handler = new ModelScriptHandler<Model>(Model.class) {
            @Override
            protected void handle(Model model) {
                Activity activity = getActivity();
                if (null != activity) {
                    imageUrl = model.url;
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("shareScript", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("imgUrl",imageUrl).apply();

                    // The stored-channel folder and a millisecond timestamp form the target path;
                    // folder /x gives /x/share_<millis>.jpg. Separate requests get distinct names
                    // unless they fall within the same millisecond.
                    String shareFolderPath = AppConfig.getInstance().getStoredChannel(activity);
                    String shareFileName = sharePrefix + new Date().getTime()+".jpg";

                    String shareFilePath = shareFolderPath+ "/"+shareFileName;
                    // The path is recorded before the download call is made.
                    MeituCommandResultScript.saveSharePath(shareFilePath);
                    ImageDownloader.download(MTXXApplication.getBaseApplication(), imageUrl,shareFilePath);

                }
            }
        };
        requestParams(handler);

        return true;
    }

    /**
     * Writes asynchronously with apply into the setting preferences under app_share_path,
     * replacing any earlier path.
     */
    public static void saveSharePath(String sharePath) {
        SharedPreferences sharedPreferences = MTXXApplication.getBaseApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(sharePathKey,sharePath).apply();
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
