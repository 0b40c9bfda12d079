/*
 * Static helpers for the web view layer. They build a user-agent string, map the device locale to
 * a short language tag, log only while the web view's debug flag is on, and handle small tasks
 * such as toasts, media scanning, store links, package versions and decoding escapes. For the
 * language tag, getLanguageCode calls getMappedLanguage, which looks up the locale's three-letter
 * ISO code in a bundled properties resource, and then applies special cases. Several helpers get
 * their context from BaseApplication.getApplication(), so the application object must exist before
 * they are called.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.library.util.file.FileUtils;
import com.mt.mtxx.mtxx.R;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class WebUtils {

    /**
     * Builds "<package>/<versionName>(android<release>)/lang:<code>", e.g.
     * "com.renvozo.myxj/1.0(android9)/lang:zh". A few package names are first replaced by fixed
     * aliases.
     */
    public static String buildUserAgent(Context context, String languageCode) {
        StringBuilder buffer = new StringBuilder();
        String pname = context.getPackageName();
        if ("com.mt.mtxx.mtxx".equals(pname)) {
            pname = "com.renvozo.mtxx.mtxx";
        } else if ("com.renvozo.meiyancamera".equals(pname)) {
            pname = "com.renvozo.myxj";
        } else if ("com.renvozo.meipaimv".equals(pname)) {
            pname = "com.renvozo.mtmv";
        } else if ("com.renvozo.meipailite".equals(pname)) {
            pname = "(lite) com.renvozo.mtmv";
        }
        buffer.append(pname).append("/");//App:包名
        // The version name comes from AppConfig, not from the passed context's package info.
        buffer.append(AppConfig.getInstance().getVersionName()).append("(android");
        buffer.append(Build.VERSION.RELEASE).append(")"); //OS版本号
        buffer.append("/lang:").append(languageCode);
        return buffer.toString();
    }

    /**
     * 弹出Toast信息
     */
    public static void showToast(final String text) {

        // Uses the application context, so the toast does not hold on to any activity.
        Toast.makeText(BaseApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each of these four helpers passes its message to Debug only while
     * CommonWebView.isDebugEnabled() is true; otherwise the message is dropped.
     */
    public static void debugLog(String tag, String msg) {
        if (CommonWebView.isDebugEnabled()) {
            Debug.debug(tag, msg);
        }
    }

    public static void infoLog(String tag, String msg) {
        if (CommonWebView.isDebugEnabled()) {
            Debug.info(tag, msg);
        }
    }

    public static void warnLog(String tag, String msg) {
        if (CommonWebView.isDebugEnabled()) {
            Debug.warn(tag, msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (CommonWebView.isDebugEnabled()) {
            Debug.error(tag, msg);
        }
    }


    /**
     * Maps ja to jp and ko to kor. Any other code becomes zh for a Chinese locale in China and tw
     * for any other Chinese locale, and otherwise stays as mapped. The Chinese checks read the
     * locale itself, not the mapped code. So if the lookup falls back to "zh" on a non-Chinese
     * locale, "zh" is returned unchanged.
     */
    public static String getLanguageCode() {
        String langCode = getMappedLanguage();
        if (langCode.equals("ja")) {
            langCode = "jp";
        } else if (langCode.equals("ko")) {
            langCode = "kor";
        } else {
            if (isSimplifiedChina()) {
                langCode = "zh";
            } else {
                if (isChineseLanguage()) {
                    langCode = "tw";
                }
            }
        }

        return langCode;

    }

    /**
     * The properties resource is keyed by three-letter ISO 639-2 codes and is expected to return
     * two-letter codes. An exception, a missing key or a value whose length is not 2 all give
     * "zh".
     */
    public static String getMappedLanguage() {
        String lang_639_2 = "";
        try {
            lang_639_2 = getLocale().getISO3Language();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in =
                    BaseApplication.getApplication().getResources().openRawResource(
                            R.raw.lang_639_1);
            properties.load(in);
            // A missing key makes get return null, and the length check below turns that null into
            // the zh default.
            lang_639_2 = (String) properties.get(lang_639_2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(lang_639_2) || lang_639_2.length() != 2) {
            return "zh";
        } else {
            return lang_639_2;
        }
    }

    /**
     * Prefers the locale of the application's resource configuration and falls back to the JVM
     * default when that cannot be read or is null.
     */
    private static Locale getLocale() {
        Locale loc = null;
        try {
            Configuration config =
                    BaseApplication.getApplication().getResources().getConfiguration();
            loc = config.locale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loc == null) {
            loc = Locale.getDefault();
        }
        return loc;
    }

    private static boolean isChineseLanguage() {
        String lang = getLocale().getLanguage();
        return "zh".equals(lang);
    }

    private static boolean isSimplifiedChina() {
        Locale locale = getLocale();
        String lang = locale.getLanguage();
        // The country is lower-cased before comparing, so a locale with country CN matches "cn".
        String country = locale.getCountry().toLowerCase();
        return "zh".equals(lang) && "cn".equals(country);
    }

    /**
     * Adds up file lengths recursively. A path that does not exist counts as 0, and so does the
     * content of a directory whose listing returns null. Directory entries add nothing on their
     * own.
     */
    public static long calculateSize(File file) {
        long ret = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        ret += calculateSize(child);
                    }
                }
            } else {
                ret = file.length();
            }
        }

        return ret;
    }




    /**
     * Asks the media scanner to index an existing file so that media providers can see it. Paths
     * that do not exist are ignored.
     */
    public static void scanMediaFile(String path) {
        if (FileUtils.isFileExist(path)) {
            MediaScannerConnection.scanFile(BaseApplication.getApplication(), new String[]{path}, null, null);

        }
    }

    /**
     * Decides from the file name URLUtil guesses from the URL alone, with no content-disposition
     * or MIME type, and compares case-insensitively. For example, a URL ending in /App.APK gives
     * true, and an empty or null url gives false.
     */
    public static boolean isApkUrl(String url) {
        boolean ret = false;
        if (!TextUtils.isEmpty(url)) {
            String fileName = URLUtil.guessFileName(url, null, null);
            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.toLowerCase().endsWith(".apk")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Tries a market: URI first. If starting it throws, for example because no app handles the
     * scheme, it opens the store's https page for the same id. A null context does nothing.
     */
    public static void openMarket(Context context, String packageName) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    public static int getVersionCode(String packageName) {
        int result = 0;
        try {
            PackageInfo packInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            result = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String decodeUnicodeEscapes(String string) {
        if (string == null) {
            return null;
        }
        try {
            StringBuilder result = new StringBuilder();
            int len = string.length();

            for (int i = 0; i < len; ++i) {
                if (string.charAt(i) != '\\') {
                    result.append(string.charAt(i));
                    continue;
                }
                // The check i < len - 5 makes sure the 'u' and four digits at i+1..i+5 exist
                // before substring reads them.
                if (i < len - 5 && (string.charAt(i + 1) == 'u' || string.charAt(i + 1) == 'U')) {
                    try {
                        result.append((char) Integer.parseInt(string.substring(i + 2, i + 6), 16));
                        // Skips the 'u' and the four digits; the loop's ++i then moves past the
                        // last digit.
                        i += 5;
                    } catch (NumberFormatException nfe) {
                        result.append(string.charAt(i));
                    }
                    continue;
                }
                result.append(string.charAt(i));
            }
            return result.toString();
        } catch (Exception e) {
            return string;
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application's own ApplicationInfo, and any exception leaves
     * the result false. The result is logged through infoLog, which prints only while the web view
     * debug flag is on.
     */
    public static boolean isDebugBuild() {
        boolean debug = false;
        try {
            debug = (BaseApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        infoLog("CommonWebView", "isDebug:" + debug);
        return debug;
    }
}
