/*
 * Holds the parameter types for a Facebook platform built on Platform; doShare does nothing and
 * isInstalled always returns false. The parameters form a generic chain: FacebookBaseParams adds
 * allowShare and starts disabled, LinkParams adds a url, and ImageParams adds bitmaps. The final
 * PhotoParams and TextParams each have a builder based on StubParamsBuilder that fills fields and
 * returns itself so calls can be chained. Each builder creates its own params object in its
 * constructor, and build hands back that same object.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.PlatformStub.StubParams;
import com.renvozo.libmtsns.framwork.core.PlatformStub.StubParams.StubParamsBuilder;
import com.renvozo.libmtsns.framwork.core.ShareImage;

/**
 * Stand-in for the Facebook share platform of the social SDK: it reports each share to the
 * listener.
 */
public class FacebookShare extends Platform {
    /**
     * PlatformLoader looks up only the constructor that takes an Activity, so it never reaches
     * this one.
     */
    protected FacebookShare() {
        super(null);
    }

    /**
     * The constructor is protected, but PlatformLoader can still call it because it calls
     * setAccessible(true) first.
     */
    protected FacebookShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {
    }

    public static boolean isInstalled(Context activity) {
        return false;
    }

    public static class FacebookBaseParams<TParams extends FacebookBaseParams, TBuilder extends StubParamsBuilder>
            extends StubParams<TParams, TBuilder> {
        public boolean allowShare = true;

        public FacebookBaseParams() {
            super();
            // Replaces the enabled = true default from PlatformOptions, so every Facebook params
            // object starts disabled until a caller sets enabled.
            enabled = false;
        }
    }

    public static class LinkParams<TParams extends LinkParams, TBuilder extends StubParamsBuilder>
            extends FacebookBaseParams<TParams, TBuilder> {
        public String url;
    }

    public static class ImageParams<TParams extends ImageParams, TBuilder extends StubParamsBuilder>
            extends FacebookBaseParams<TParams, TBuilder> {
        /**
         * PhotoParams.Builder writes only bitmap, so this field stays null unless it is set
         * directly.
         */
        @Deprecated
        public Bitmap image;
        public Bitmap bitmap;
    }

    public static final class PhotoParams extends ImageParams<PhotoParams, PhotoParams.Builder> {
        public static class Builder extends StubParamsBuilder<PhotoParams, Builder> {
            public Builder(ShareImage shareImage) {
                super(new PhotoParams());

                // The constructor goes through setImage, so building a builder and later replacing
                // its image follow the same path.
                this.setImage(shareImage);
            }

            public Builder setImage(ShareImage shareImage) {
                // A null shareImage throws NullPointerException here, while a ShareImage holding a
                // null bitmap leaves bitmap null.
                params.bitmap = shareImage.getBitmap();
                return this;
            }
        }
    }

    public static final class TextParams extends LinkParams<TextParams, TextParams.Builder> {
        public static class Builder extends StubParamsBuilder<TextParams, Builder> {
            public Builder(String url) {
                super(new TextParams());

                params.url = url;
            }

            public Builder setMessage(String text) {
                // text is inherited from PlatformParams.
                params.text = text;
                return this;
            }
        }
    }
}
