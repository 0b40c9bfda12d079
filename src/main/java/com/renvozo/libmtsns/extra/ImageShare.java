/*
 * Image platform with no-op doShare, an isReady that always returns false and an isInstalled that
 * always returns false. Its image share params start disabled through a private base class.
 * ImageLinkParams extends PlatformOptions directly instead.
 */
package com.renvozo.libmtsns.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.framwork.core.Platform;

public class ImageShare extends Platform {
    protected ImageShare() {
        super(null);
    }

    protected ImageShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {

    }

    public boolean isReady() {
        return false;
    }

    private static class ImageBaseParams extends PlatformParams {
        public boolean autoScale = true;

        public ImageBaseParams() {
            // Subclasses such as ImageShareParams inherit this constructor and so also start
            // disabled.
            enabled = false;
        }
    }

    /**
     * Because it sits on PlatformOptions rather than PlatformParams, it has no title or text
     * fields and keeps enabled true.
     */
    public static class ImageLinkParams extends PlatformOptions {
        public boolean autoLink = true;
        public boolean withImage;
    }

    public static class ImageShareParams extends ImageBaseParams {
        public Bitmap image;
        public Bitmap bitmap;
        public String localImagePath;
        public boolean withImage;
    }

    public static boolean isInstalled(Context activity) {
        return false;
    }
}
