/*
 * Receives a loaded bitmap as a Glide target, Base64-encodes it on a worker thread and hands the
 * result to the page. The script is built by WebviewH5Fragment.buildCallbackScript and run on the
 * UI thread. The three fields must be set before the load completes, because onResourceReady reads
 * them without null checks.
 */
package com.renvozo.meitupic.framework.web;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.webview.core.CommonWebView;

/**
 * Base64ImageTarget 将图片转成base64丢给H5
 *
 */

class Base64ImageTarget extends SimpleTarget<Bitmap> {

    /**
     * Supplies both the script builder and the UI-thread hop; callbackName is inserted into the
     * script as-is.
     */
    WebviewH5Fragment fragment;
    String callbackName;
    CommonWebView commonWebView;

    @Override
    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Debug.log(WebviewH5Fragment.TAG, "开始转换base64");
                long t1 = System.currentTimeMillis();
                // If the bitmap is not usable, nothing is posted back, so the page receives no
                // callback at all for this load.
                if(BitmapUtils.isAvailable(resource)){
                    String base64 = BitmapUtils.toBase64(resource, 100);
                    Debug.log(WebviewH5Fragment.TAG, "转换base64完成");
                    long t2 = System.currentTimeMillis();
                    Debug.log(WebviewH5Fragment.TAG, "耗时： " + (t2 - t1));
                    Debug.log(WebviewH5Fragment.TAG, base64);
                    final String callbackData = fragment.buildCallbackScript(callbackName, base64);
                    Debug.log(WebviewH5Fragment.TAG, "callbackData: " + callbackData);

                    // The script is run only on the UI thread, and runOnUiThreadSafe drops it if
                    // the activity is already finishing or destroyed.
                    fragment.runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            commonWebView.executeJavascript(callbackData);
                        }
                    });
                }
            }
        });
    }
}
