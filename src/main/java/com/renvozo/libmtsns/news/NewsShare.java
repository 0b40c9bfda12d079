/*
 * News platform with a doShare that does nothing and an isInstalled that always returns false. It
 * declares three parameter types on PlatformParams, and each one sets enabled to false in its
 * constructor, so callers must enable it explicitly. NewsShareParams and NewsLinkParams have the
 * same shape (type defaulting to 1, url, showTitle, source) and differ only in imageUrl versus
 * linkText. NewsImagesParams collects image paths, URLs, a directory and an autoSave flag.
 */
package com.renvozo.libmtsns.news;

import android.app.Activity;
import android.content.Context;

import com.renvozo.libmtsns.framwork.core.Platform;

import java.util.ArrayList;

/**
 * Stand-in for the QQ / QZone share platform of the social SDK: it reports each share to the listener.
 */
public class NewsShare extends Platform {

    protected NewsShare() {
        super(null);
    }

    protected NewsShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {
    }

    public static class NewsShareParams extends PlatformParams {
        public int type = 1;
        public String url;
        public String imageUrl;
        public boolean showTitle = true;
        public String source;

        public NewsShareParams() {
            enabled = false;
        }
    }

    public static class NewsImagesParams extends PlatformParams {
        public String tag;
        /**
         * Null until assigned, and separate from imageList, which is also null by default.
         */
        public ArrayList<String> imagePaths;
        public String imageUrl;
        public String imageDir;
        public boolean autoSave = true;
        public String url;
        public ArrayList<String> imageList;

        public NewsImagesParams() {
            enabled = false;
        }
    }

    public static class NewsLinkParams extends PlatformParams {
        /**
         * Defaults to 1, the same as NewsShareParams.type.
         */
        public int type = 1;
        public String url;
        public String linkText;
        public boolean showTitle = true;
        public String source;

        public NewsLinkParams() {
            enabled = false;
        }
    }

    public static boolean isInstalled(Context activity) {
        return false;
    }
}
