/*
 * Extends Glide's RequestBuilder and overrides its chainable option methods only to narrow their
 * return type to ImageRequest. A chain such as load(url).placeholder(id).resize(200) therefore
 * keeps the extra helpers withDefaults, circleCrop(boolean), resize, animate and intoTarget. Each
 * cast is valid only while the parent method returns an object of this class.
 */
package com.renvozo.library.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 一次图片请求：Glide 的 RequestBuilder，链式配置后仍是 ImageRequest。
 */
public class ImageRequest<T> extends RequestBuilder<T> {

    /**
     * Package-private; ImageLoader.load builds one from the Glide instance, request manager and
     * context of its own with call.
     */
    ImageRequest(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * 默认配置：原图与结果都写入磁盘缓存
     */
    public ImageRequest<T> withDefaults() {
        return diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public ImageRequest<T> circleCrop(boolean circle) {
        // With false the request is returned unchanged, so an earlier transformation stays in
        // place.
        return circle ? (ImageRequest<T>) circleCrop() : this;
    }

    public ImageRequest<T> resize(int size) {
        // Sets both target width and height to size, so resize(200) asks Glide for a 200 x 200
        // result.
        return override(size);
    }

    /**
     * true: 淡入显示；false: 不做动画
     */
    @SuppressWarnings("unchecked")
    public ImageRequest<T> animate(boolean animate) {
        if (animate) {
            // The cross-fade options are typed for Drawable while T is generic, so the raw cast
            // skips the compile-time check. It matches because ImageLoader.load only creates
            // ImageRequest<Drawable>.
            return transition((TransitionOptions<?, ? super T>) (TransitionOptions) DrawableTransitionOptions.withCrossFade());
        }
        return (ImageRequest<T>) dontAnimate();
    }

    public <Y extends Target<T>> Y intoTarget(Y target) {
        // Returns the same target it was given, so the caller can keep a handle on it.
        return into(target);
    }

    @Override
    public ImageRequest<T> load(Object model) {
        // Narrowed like the other overrides, so the chain that ImageLoader.load starts is already
        // typed as ImageRequest.
        return (ImageRequest<T>) super.load(model);
    }

    @Override
    public ImageRequest<T> placeholder(int resourceId) {
        return (ImageRequest<T>) super.placeholder(resourceId);
    }

    @Override
    public ImageRequest<T> placeholder(Drawable drawable) {
        return (ImageRequest<T>) super.placeholder(drawable);
    }

    @Override
    public ImageRequest<T> error(int resourceId) {
        return (ImageRequest<T>) super.error(resourceId);
    }

    @Override
    public ImageRequest<T> error(Drawable drawable) {
        return (ImageRequest<T>) super.error(drawable);
    }

    @Override
    public ImageRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequest<T>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequest<T> skipMemoryCache(boolean skip) {
        return (ImageRequest<T>) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequest<T> signature(Key signature) {
        return (ImageRequest<T>) super.signature(signature);
    }

    @Override
    public ImageRequest<T> transform(Transformation<Bitmap> transformation) {
        return (ImageRequest<T>) super.transform(transformation);
    }

    @Override
    public ImageRequest<T> override(int size) {
        return (ImageRequest<T>) super.override(size);
    }

    @Override
    public ImageRequest<T> override(int width, int height) {
        return (ImageRequest<T>) super.override(width, height);
    }

    @Override
    public ImageRequest<T> apply(BaseRequestOptions<?> options) {
        return (ImageRequest<T>) super.apply(options);
    }

    @Override
    public ImageRequest<T> transition(TransitionOptions<?, ? super T> options) {
        return (ImageRequest<T>) super.transition(options);
    }

    @Override
    public ImageRequest<T> listener(RequestListener<T> listener) {
        // listener replaces any listeners set before, while addListener below keeps them and adds
        // one more.
        return (ImageRequest<T>) super.listener(listener);
    }

    @Override
    public ImageRequest<T> addListener(RequestListener<T> listener) {
        return (ImageRequest<T>) super.addListener(listener);
    }
}
