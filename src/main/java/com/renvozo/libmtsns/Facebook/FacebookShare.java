package com.renvozo.libmtsns.Facebook;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.PlatformStub.StubParams;
import com.renvozo.libmtsns.framwork.core.PlatformStub.StubParams.StubParamsBuilder;
import com.renvozo.libmtsns.framwork.core.ShareImage;

/**
 * Has only a no-argument constructor, so PlatformLoader.createPlatform returns null for this
 * class.
 */
public class FacebookShare extends Platform {
    protected FacebookShare() {
        super(null);
    }

    @Override
    public void doShare() {
    }

    public static boolean isInstalled(Context activity) {
        return false;
    }

    /**
     * Self-typed generics let builder setters return the concrete builder for chaining.
     */
    public static class FacebookBaseParams<TParams extends FacebookBaseParams, TBuilder extends StubParamsBuilder>
            extends StubParams<TParams, TBuilder> {
        public boolean allowShare = true;

        public FacebookBaseParams() {
            super();
            // Set after super() so every Facebook params object starts disabled, overriding the
            // PlatformParams default of true.
            enabled = false;
        }
    }

    public static class LinkParams<TParams extends LinkParams, TBuilder extends StubParamsBuilder>
            extends FacebookBaseParams<TParams, TBuilder> {
        public String url;
        public String text;
    }

    public static class ImageParams<TParams extends ImageParams, TBuilder extends StubParamsBuilder>
            extends FacebookBaseParams<TParams, TBuilder> {
        @Deprecated
        public Bitmap image;
    }

    public static final class PhotoParams extends ImageParams<PhotoParams, PhotoParams.PhotoParamsBuilder> {
        public static class PhotoParamsBuilder extends StubParamsBuilder<PhotoParams, PhotoParamsBuilder> {
            public PhotoParamsBuilder(ShareImage shareImage) {
                // build() returns this same PhotoParams instance.
                super(new PhotoParams());

                this.setImage(shareImage);
            }

            public PhotoParamsBuilder setImage(ShareImage shareImage) {
                return this;
            }
        }
    }

    public static final class TextParams extends LinkParams<TextParams, TextParams.TextParamsBuilder> {
        public static class TextParamsBuilder extends StubParamsBuilder<TextParams, TextParamsBuilder> {
            public TextParamsBuilder(String text) {
                super(new TextParams());

                // params is assigned by super(), so it is non-null here.
                params.text = text;
            }

            public TextParamsBuilder setText(String text) {
                return this;
            }
        }
    }
}
