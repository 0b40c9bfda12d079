/*
 * Builds the list of library names tried for webview injection: four fixed names, with the webview
 * library the system currently reports moved or added to the front. That name comes from
 * WebViewFactory by reflection, using a different call per SDK range. It is cut from the first
 * native library path down to the file name, or to the APK name when the path points inside an
 * APK. The list is built on first use and then returned from a cache.
 */
package com.renvozo.fastdns.hook;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.Reflector;

import java.util.Collection;
import java.util.LinkedList;

/**
 * webview library list
 */
class WebViewLibraryList {
    private static final String[] webviewLibraryNames;

    /**
     * Null until the first getWebViewLibraries call builds it; later calls return that same array.
     */
    private static volatile String[] cachedLibraries;

    static {
        String[] names = new String[4];
        names[0] = "libmttwebview.so";
        names[1] = "WebViewGoogle.apk";
        names[2] = "libwebviewchromium.so";
        names[3] = "libchromium_net.so";
        webviewLibraryNames = names;
        cachedLibraries = null;
    }

    public static String[] getWebViewLibraries() {
        if (cachedLibraries == null) {
            cachedLibraries = buildLibraryList();
        }
        return cachedLibraries;
    }

    public static String[] buildLibraryList() {
        LinkedList<String> libraries = new LinkedList<String>();
        addAllLibraries(libraries, webviewLibraryNames);
        String webviewLibrary = findLoadedWebviewLibrary();
        // The reported name goes first, so injectLibraries, which stops at the first success,
        // tries it before the fixed names; remove avoids a duplicate when it is one of them.
        if (webviewLibrary != null && !webviewLibrary.isEmpty()) {
            libraries.remove(webviewLibrary);
            libraries.addFirst(webviewLibrary);
        }
        return libraries.toArray(new String[libraries.size()]);
    }

    private static void addAllLibraries(Collection<String> collection, String[] libraries) {
        if (libraries == null || collection == null) {
            return;
        }
        for (String item : libraries) {
            collection.add(item);
        }
    }

    /**
     * Get the webview library in memory.
     */
    private static String findLoadedWebviewLibrary() {
        String[] libPaths = null;
        // Above 7.1 no lookup is done and below 5.0 libPaths stays null; both give an empty name.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                libPaths = getNativeLibPathsViaPackageInfo();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                libPaths = getNativeLibPathsViaReflection();
            }
        } else {
            libPaths = new String[0];
        }

        String name = extractLibraryName(libPaths);
        Logger.debug("Webview library in memory: %s", String.valueOf(name));
        return name;
    }

    /**
     * Uses only the first path. Example: /system/lib/libwebviewchromium.so gives
     * libwebviewchromium.so, while /data/app/pkg/base.apk!/lib/arm/libx.so gives base.apk, taken
     * from just after the "/" before ".apk!" up to end + 4. A plain path with no "/" gives an
     * empty name.
     */
    private static String extractLibraryName(final String[] nativeLibraryPaths) {
        String name = "";
        if (nativeLibraryPaths != null && nativeLibraryPaths.length != 0) {
            String libPath = nativeLibraryPaths[0];

            int end = libPath.indexOf(".apk!");
            if (end == -1) {
                final int index = libPath.lastIndexOf('/');

                if (index != -1) {
                    name = libPath.substring(index + 1).trim();
                }
            } else {
                final int start = lastIndexOfChar(libPath, '/', end) + 1;
                final int finish = end + 4;
                name = libPath.substring(start, finish).trim();
            }
        }
        return name;
    }

    /**
     * Searches backwards from startPos - 1 and returns the index found, or -1; e.g. "x/y.apk!"
     * with startPos 3 returns 1. A startPos outside the string returns -1 at once.
     */
    private static int lastIndexOfChar(final String str, final char searchChar, final int startPos) {
        if (str == null || str.length() <= startPos) {
            return -1;
        }

        int index = startPos - 1;

        while (true) {
            if (index >= 0) {
                if (str.charAt(index) != searchChar) {
                    index--;
                    continue;
                }
            } else {
                index = -1;
            }
            break;
        }
        return index;
    }

    private static String[] getNativeLibPathsViaReflection() {
        String[] paths;
        try {
            // Used on API 21 to 23, where the paths method is called with no arguments; any
            // failure gives an empty array.
            paths = (String[]) Reflector.forName("android.webkit.WebViewFactory")
                    .methodNamed("getWebViewNativeLibraryPaths").locate(null).invoke(new Object[0]);
        } catch (Throwable e) {
            Logger.error(e);
            paths = new String[0];
        }
        return paths;
    }

    private static String[] getNativeLibPathsViaPackageInfo() {
        String[] paths;
        try {
            // From 7.0 the paths come from the factory's stored PackageInfo, passed to the
            // one-argument variant; a null PackageInfo or any failure gives an empty array.
            PackageInfo info = (PackageInfo) Reflector.forName("android.webkit.WebViewFactory")
                    .field("sPackageInfo").get();
            if (info == null) {
                Logger.debug("Could not find PackageInfo!");
                paths = new String[0];
            } else {
                paths = (String[]) Reflector.forName("android.webkit.WebViewFactory")
                        .method("getWebViewNativeLibraryPaths", new Class[]{PackageInfo.class}).invoke(info);
            }
        } catch (Throwable e) {
            Logger.debug(e);
            paths = new String[0];
        }
        return paths;
    }
}
