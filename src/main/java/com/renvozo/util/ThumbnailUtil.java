/*
 * Chooses a thumbnail edge size from the system screen width when the class loads. It also builds
 * thumbnail URLs by adding a "!thumb" suffix, with the requested size scaled into a density
 * bucket.
 */
package com.renvozo.util;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * 栏目缩略图尺寸
 */
public class ThumbnailUtil {

    /**
     * These values come from the system Resources, not from the app's own configuration.
     */
    private final static float density = Resources.getSystem().getDisplayMetrics().density;
    private final static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int[] thumbnailSizes = new int[] {Math.min(screenWidth, 1080), 100};// 写死上限为1080
    /**
     * It is public and not final, so other code can change it after the static block runs.
     */
    public static int thumbnailSize = 240;
    private final static int baseThumbnailSize;
    static {
        // For example, a 1080-pixel-wide screen is over 1000 but not over 1100, so it gets 360.
        if (screenWidth > 1100) {
            thumbnailSize = 480;
        } else if (screenWidth > 1000) {
            thumbnailSize = 360;
        } else {
            thumbnailSize = 240;
        }
        baseThumbnailSize = (int) (thumbnailSize * 1.0f);
    }

    /**
     * 拼接出缩略图url
     *
     * @param uri  uri
     * @param size jp的size，这个size指边长
     * @return 缩略图uri
     */
    public static String buildThumbnailUrl(String uri, int size) {
        // A null or empty uri gives an empty string, not a URL.
        if (TextUtils.isEmpty(uri)) {
            return "";
        }

        // For example, size 100 at density 2.75 falls in the 3f bucket, which gives 300 and the
        // suffix "!thumb300x300".
        size = (int) (size * getDensityScale());

        StringBuilder builder = new StringBuilder(uri);
        builder.append("!thumb")
                .append(String.valueOf(size)).append("x").append(String.valueOf(size));
        return builder.toString();
    }

    private static float getDensityScale() {
        // The density buckets are: under 1.7 gives 1.5, under 2.5 gives 2, under 3.5 gives 3, and
        // anything higher gives 4.
        return density < 1.7f ? 1.5f :
                density < 2.5f ? 2f :
                        density < 3.5f ? 3f :
                                4f;
    }
}
