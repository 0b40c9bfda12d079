package com.renvozo.library.analytics.util;

import android.net.Uri;

/**
 * Stand-in for the analytics SDK's uri parser: a uri with a scheme is a route, in its full form.
 */
public class UriParser {

    public static String parse(Uri uri) {
        return uri == null || uri.getScheme() == null ? null : uri.toString();
    }
}
