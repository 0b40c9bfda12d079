/*
 * Wraps a Glide RequestManager picked by the with overloads and keeps the context next to it. load
 * starts a Drawable ImageRequest on that manager, and asFile and asBitmap hand back Glide's own
 * builders. pauseRequests, resumeRequests and releaseMemory act on the manager's requests, and
 * releaseMemory also acts on Glide's memory cache.
 */
package com.renvozo.library.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Glide 4 的图片加载入口：with(...) 取得与页面生命周期绑定的加载器，load(...) 得到可继续配置的请求。
 */
public class ImageLoader {

    private final Context context;
    private final RequestManager requestManager;

    private ImageLoader(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context, Glide.with(context));
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity, Glide.with(activity));
    }

    public static ImageLoader with(FragmentActivity activity) {
        return new ImageLoader(activity, Glide.with(activity));
    }

    public static ImageLoader with(Fragment fragment) {
        // The fragment's context is kept for load, which hands it to Glide.get, so the fragment
        // should be attached when this is called.
        return new ImageLoader(fragment.getContext(), Glide.with(fragment));
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(view.getContext(), Glide.with(view));
    }

    public static ImageLoader withContext(Context context) {
        return with(context);
    }

    public static ImageLoader withActivity(Activity activity) {
        return with(activity);
    }

    public ImageRequest<Drawable> load(Object model) {
        return new ImageRequest<>(Glide.get(context), requestManager, Drawable.class, context).load(model);
    }

    /**
     * These return plain RequestBuilders, so the ImageRequest helpers such as withDefaults are not
     * available on them.
     */
    public RequestBuilder<File> asFile() {
        return requestManager.asFile();
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return requestManager.asBitmap();
    }

    public void pauseRequests() {
        requestManager.pauseRequests();
    }

    public void resumeRequests() {
        requestManager.resumeRequests();
    }

    /**
     * 释放此页面加载的图片：清除已完成的请求（页面回到前台时重新加载），再清空内存缓存
     */
    public void releaseMemory() {
        requestManager.pauseAllRequests();
        // Clears Glide's memory cache for the whole process, not only this page's images, and
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }
}
