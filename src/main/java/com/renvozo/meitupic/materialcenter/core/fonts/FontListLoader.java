/*
 * Builds the font list by merging built-in fonts from an XML resource with online fonts parsed
 * from a JSON list cached in shared preferences. It then checks the font folder to set each online
 * font's download state. loadOnlineFonts parses the cached JSON and, when the network is up,
 * starts an asynchronous fetch that only replaces the cache for a later call, so with an empty
 * cache no online fonts appear. Online entries are filtered by app version, ordered by language
 * and kept in cacheLoader for isFontAvailable. Files in the font folder matching no current key
 * are deleted. prepareFonts is the entry point FontDownloadManager calls.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.utils.JsonValidator;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.resources.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载文字素材
 */
public class FontListLoader {
    private final static String TAG = FontListLoader.class.getSimpleName();

    /**
     * Holds the pending list request so a new load can cancel it; both callbacks reset it to null
     * when the request ends.
     */
    private static HttpRequest fontListRequest = null;

    /**
     * Cached app version code. A value of 0 means it has not been read yet, so the lookup is tried
     * again on each call while reading fails.
     */
    private static int appVersionCode = 0;

    /**
     * Last successfully parsed online list; it is replaced only when the cached JSON parses, and
     * isFontAvailable matches names against it.
     */
    private static List<FontInfo> cacheLoader = new ArrayList<FontInfo>();;
    
    /**
     * Returns null when there is no cached list or it fails to parse; otherwise it returns the
     * version-filtered, language-ordered online fonts.
     */
    private static List<FontInfo> loadOnlineFonts(final Context context) {
        List<FontInfo> fontList = null;
        List<Map<String, Object>> countries = new ArrayList<Map<String, Object>>();
        List<FontInfo> onlineFonts = new ArrayList<FontInfo>();
        JsonValidator jsonValidator = new JsonValidator();

        // Read before the refresh starts, so this call parses an earlier response, never the one
        // requested below.
        String onlineList = SharedPreferencesUtils.getString("setting", "sp_key_online_list", "");
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Cancels an earlier unfinished fetch so at most one list request is pending.
            if (fontListRequest != null) {
                fontListRequest.cancel();
            }

            // 后台刷新在线字体列表并缓存，下次加载时生效
            synchronized ("https://api.fonts.example/update/android_font.json") {
                // The cancelled request's callback may clear the field at any time, so this call
                // keeps its own request.
                final HttpRequest request = new HttpRequest();
                fontListRequest = request;
                request.setUrl((AppConfig.isApiTestMode()) ?
                    "https://api.test.fonts.example/update/android_font_test.json" :
                    "https://api.fonts.example/update/android_font.json");
                HttpClient.getInstance().requestAsync(request, new HttpCallback() {

                    @Override
                    public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                        // Only a 200 response replaces the cached list; any other status or an
                        // exception keeps the old JSON.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            SharedPreferencesUtils.putString("setting", "sp_key_online_list", body);
                        }
                        fontListRequest = null;
                    }

                    @Override
                    public void onException(HttpRequest request, Exception e) {
                        fontListRequest = null;
                    }

                });
            }
        }

        if (!TextUtils.isEmpty(onlineList)) {
            // JsonValidator fills countries with one map per font entry and returns "success" when
            // the text parsed.
            if (jsonValidator.parse(countries, onlineList).equals("success")) {
                for (Map<String, Object> country : countries) {
                    // Entries outside the app's version range come back as null and are skipped.
                    FontInfo fontInfo = parseFontEntry(context, country);
                    if (fontInfo != null) {
                        onlineFonts.add(fontInfo);
                    }
                }

                fontList = new ArrayList<>(sortFontsByLanguage(onlineFonts));
                // Runs against the new list, so files of fonts dropped from it are removed from
                // disk.
                deleteStaleFiles(fontList);

                cacheLoader = fontList;
            }
        }
        return fontList;
    }

    /**
     * Groups fonts by language tag and drops any other tag. When the app language value is 3 the
     * order is en, tw, zh; otherwise it is zh, tw, en. Each group keeps its input order.
     */
    private static List<FontInfo> sortFontsByLanguage(List<FontInfo> onlineFonts) {
        List<FontInfo> zhFonts = new ArrayList<>();
        List<FontInfo> enFonts = new ArrayList<>();
        List<FontInfo> twFonts = new ArrayList<>();
        List<FontInfo> fonts = new ArrayList<>();

        for (FontInfo fontInfo : onlineFonts) {
            if (fontInfo.getLanguage().equals("zh")) {
                zhFonts.add(fontInfo);
            } else if (fontInfo.getLanguage().equals("en")) {
                enFonts.add(fontInfo);
            } else if (fontInfo.getLanguage().equals("tw")) {
                twFonts.add(fontInfo);
            }
        }

        int lang = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        if (lang == 3) {
            fonts.addAll(enFonts);
            fonts.addAll(twFonts);
            fonts.addAll(zhFonts);
        } else {
            fonts.addAll(zhFonts);
            fonts.addAll(twFonts);
            fonts.addAll(enFonts);
        }
        return fonts;
    }

    /**
     * Deletes every file in the font folder whose stem is not a current font key. Names containing
     * "_temp.zip" or "_blue.png" lose 9 characters and other names lose 4, so "foo_temp.zip",
     * "foo_blue.png" and "foo.ttf" all give "foo".
     */
    private static void deleteStaleFiles(List<FontInfo> fontList) {
        String folder = FontDownloadManager.FONT_DIR;
        File file = new File(folder);

        File[] fontArray = file.listFiles();
        if (null != fontArray) {
            ArrayList<String> keyList = collectFontKeys(fontList);
            for (File f : fontArray) {
                String fName = f.getName();
                String fontName = null;
                if (fName.contains("_temp.zip") || fName.contains("_blue.png")) {
                    fontName = fName.substring(0, fName.length() - 9);
                } else {
                    fontName = fName.substring(0, fName.length() - 4);
                }
                if (!keyList.contains(fontName)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns null for a null list; otherwise it returns the keys in list order, with "" for
     * entries lacking a key.
     */
    private static ArrayList<String> collectFontKeys(List<FontInfo> fontList) {
        if (fontList == null) {
            return null;
        } else {
            ArrayList<String> keyList = new ArrayList<>();
            for (int i = 0; i < fontList.size(); i++) {
                keyList.add(fontList.get(i).getFontKey());
            }
            return keyList;
        }
    }

    /**
     * Built-in fonts come first, followed by the online fonts when there are any.
     */
    private static List<FontInfo> loadFontList(Context context) {
        List<FontInfo> list = new ArrayList<FontInfo>();
        List<FontInfo> onlineFonts = loadOnlineFonts(context);

        list.addAll(loadDefaultFonts(R.xml.asset_font_default));

        int lang = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        if (lang == 3) {
            if (onlineFonts != null) {
                list.addAll(onlineFonts);
            }
        } else {
            if (onlineFonts != null) {
                list.addAll(onlineFonts);
            }
        }

        return list;
    }

    /**
     * 解析内置字体列表
     *
     * @param id 要解析的xml
     */
    private static List<FontInfo> loadDefaultFonts(int id) {
        // Walks the XML event stream and makes one FontInfo per "font" start tag. Parse or I/O
        // errors are printed, and the fonts read so far are returned.
        List<FontInfo> fontList = new CopyOnWriteArrayList<FontInfo>();
        Resources resources = BaseApplication.getBaseApplication().getResources();
        XmlResourceParser xrp = resources.getXml(id);
        try {
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlPullParser.START_TAG && xrp.getName().equals("font")) {
                    FontInfo f = new FontInfo();

                    String fontId = xrp.getAttributeValue(null, "fontId");
                    if (!TextUtils.isEmpty(fontId)) {
                        f.setFontId(fontId);
                    }
                    String fontName = xrp.getAttributeValue(null, "fontName");
                    if (!TextUtils.isEmpty(fontName)) {
                        f.setFontName(fontName);
                    }
                    // Only online entries carry size and url; their state is left at the default
                    // until prepareFonts checks the disk.
                    boolean isOnline = xrp.getAttributeBooleanValue(null, "online", false);
                    f.setOnline(isOnline);
                    // 内置字体视为已下载
                    if (!isOnline) {
                        f.setDownloadState(1);
                    } else {
                        String fontSize = xrp.getAttributeValue(null, "size");
                        if (!TextUtils.isEmpty(fontSize)) {
                            f.setFontSize(fontSize);
                        }
                        String fontUrl = xrp.getAttributeValue(null, "url");
                        if (!TextUtils.isEmpty(fontUrl)) {
                            f.setFontUrl(fontUrl);
                        }
                    }
                    // Online paths are relative to FONT_DIR; built-in paths are used as given.
                    String fontPath = xrp.getAttributeValue(null, "fontPath");
                    if (!TextUtils.isEmpty(fontPath)) {
                        if (isOnline) {
                            f.setFontPath(FontDownloadManager.FONT_DIR + fontPath);
                        } else {
                            f.setFontPath(fontPath);
                        }
                    }
                    String thumbnail = xrp.getAttributeValue(null, "thumb");
                    if (!TextUtils.isEmpty(thumbnail)) {
                        // Resolves the thumb name to a drawable id in the app package and derives
                        // the other thumbnail names by suffix; for example "thumb_a" gives
                        // "thumb_a_activated", "thumb_a_gray" and "thumb_a_white".
                        f.setThumbnailId(resources.getIdentifier(thumbnail, "drawable", BaseApplication.getBaseApplication().getPackageName()));
                        f.setThumbnailBlue(thumbnail + "_activated");
                        f.setThumbnailGray(thumbnail + "_gray");
                        f.setThumbnailWhite(thumbnail + "_white");
                    }

                    String downloadStatisticsId = xrp.getAttributeValue(null, "downloadStatisticsId");
                    if (!TextUtils.isEmpty(downloadStatisticsId)) {
                        f.setDownloadStatisticsId(downloadStatisticsId);
                    }

                    String useStatisticsId = xrp.getAttributeValue(null, "useStatisticsId");
                    if (!TextUtils.isEmpty(useStatisticsId)) {
                        f.setUseStatisticsId(useStatisticsId);
                    }

                    fontList.add(f);
                }

                // Advances after every event, matched or not, or the loop would keep reading the
                // same one.
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        return fontList;
    }

    /**
     * Both bounds are exclusive. With app version 500, min 499 and max 501 pass, but min 500 fails
     * because compareVersions returns 0.
     */
    private static boolean isVersionSupported(Context context, int min, int max) {
        if (appVersionCode == 0) {
            try {
                appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return compareVersions(appVersionCode, min) > 0 && compareVersions(max, appVersionCode) > 0;
    }

    private static int compareVersions(int ver1, int ver2) {
        if (ver1 < ver2) {
            return -1;
        } else if (ver1 > ver2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns null when min or max version is missing or the app version falls outside them.
     * Numeric fields are cast straight to int, and a 0 value leaves the field unset.
     */
    private static FontInfo parseFontEntry(Context context, Map<String, Object> row) {
        FontInfo currItem = new FontInfo();

        String minVersion = (String) row.get("minversion");
        String maxVersion = (String) row.get("maxversion");
        if (minVersion == null || maxVersion == null || !isVersionSupported(context, Integer.parseInt(minVersion), Integer.parseInt(maxVersion))) {
            return null;
        }
        
        String lang = (String) row.get("lang");
        if (!TextUtils.isEmpty(lang)) {
            currItem.setLanguage(lang);
        }
        
        String fontName = (String) row.get("fontName");
        if (!TextUtils.isEmpty(fontName)) {
            currItem.setFontName(fontName);
        }

        int fontId = (int) row.get("fontId");
        if (fontId != 0) {
            currItem.setFontId(String.valueOf(fontId));
        }

        int order = (int) row.get("order");
        if (order != 0) {
            currItem.setOrder(order);
        }

        // onLine
        currItem.setOnline(true);

        int fontSize = (int) row.get("size");
        if (fontSize != 0) {
            currItem.setFontSize(formatFileSize(fontSize));
        }

        String fontUrl = (String) row.get("url");
        // A URL ending in /foo.zip gives key "foo" and path FONT_DIR + "foo_temp.zip", where the
        // downloaded zip is kept.
        String fileName = fontUrl.substring(fontUrl.lastIndexOf("/") + 1).replace(".zip", "");
        if (!TextUtils.isEmpty(fontUrl)) {
            currItem.setFontUrl(fontUrl);
            currItem.setFontKey(fileName);
            // zip 解压 路径
            currItem.setFontPath(FontDownloadManager.FONT_DIR + currItem.getFontKey() + "_temp.zip");
        }

        String fontThumbnailBlue = (String) row.get("thumbnail_blue");
        if (!TextUtils.isEmpty(fontThumbnailBlue)) {
            currItem.setThumbnailBlue(fontThumbnailBlue);
        }

        String fontThumbnailGray = (String) row.get("thumbnail_black");
        if (!TextUtils.isEmpty(fontThumbnailGray)) {
            currItem.setThumbnailGray(fontThumbnailGray);
        }

        String fontThumbnailWhite = (String) row.get("thumbnail_white");
        if (!TextUtils.isEmpty(fontThumbnailWhite)) {
            currItem.setThumbnailWhite(fontThumbnailWhite);
        }

        return currItem;
    }

    /**
     * Prefers <key>.ttf over <key>.otf in FONT_DIR and points fontPath at whichever exists. When
     * neither exists it returns false and leaves the path unchanged.
     */
    private static boolean resolveLocalFile(FontInfo font) {
        boolean fontExists = false;
        String dir = FontDownloadManager.FONT_DIR;
        String fontPath = dir + font.getFontKey() + ".ttf";
        String otfPath = dir + font.getFontKey() + ".otf";
        if (new File(fontPath).exists()) {
            font.setFontPath(fontPath);
            fontExists = true;
        } else if (new File(otfPath).exists()) {
            font.setFontPath(otfPath);
            fontExists = true;
        }

        return fontExists;
    }

    /**
     * 字体是否可用(内置或已下载)
     */
    public static boolean isFontAvailable(String fontName) {
        // Built-in names must match exactly. Otherwise a name equal to a cached font's name, or
        // contained in its description, is swapped for that font's key. The font counts as
        // available when <key>.ttf or <key>.otf exists in FONT_DIR, and an unmatched name is used
        // as the file stem itself.
        boolean fontDownloaded = false;

        String defaultFontName = "";// fontName转换成.ttf
        List<FontInfo> fontList = new ArrayList<FontInfo>();
        fontList.addAll(loadDefaultFonts(R.xml.asset_font_default));

        for (FontInfo font : fontList) {
            if (font.getFontName().equals(fontName)) {
                fontDownloaded = true;
                return fontDownloaded;
            }
        }

        // A null name or an empty cache means false at this point.
        if (fontName == null || cacheLoader == null || cacheLoader.size() == 0) {
            return fontDownloaded;
        } else {
            for (int i = 0; i < cacheLoader.size(); i++) {
                if (cacheLoader.get(i).getFontName().equals(fontName)
                        || cacheLoader.get(i).getFontDescription().toLowerCase().contains(fontName.toLowerCase())) {
                    defaultFontName = cacheLoader.get(i).getFontKey();
                    break;
                }
            }

            if (!defaultFontName.equals("")) {
                fontName = defaultFontName;
            }

            String fontPath = FontDownloadManager.FONT_DIR + fontName + ".ttf";
            String otfPath = FontDownloadManager.FONT_DIR + fontName + ".otf";
            if (!new File(otfPath).exists() && !new File(fontPath).exists()) {
                return fontDownloaded;
            } else {
                return true;
            }
        }
    }

    /**
     * Prepare fonts when start.
     * 
     * @param context context
     */
    public static List<FontInfo> prepareFonts(Context context) {
        // An online font with an existing .ttf or .otf gets state 1, and its PostScript name
        // becomes its description. A leftover <key>_temp.zip gives state 3 with progress 1, and
        // nothing on disk gives state 0. Built-in fonts get state 1.
        List<FontInfo> fontList = loadFontList(context);

        String dir = FontDownloadManager.FONT_DIR;
        for (FontInfo font : fontList) {
            if (font.isOnline()) {
                loadThumbnailPath(font);
                boolean fontExists = resolveLocalFile(font);
                if (!fontExists) {
                    String zipPath = dir + font.getFontKey() + "_temp.zip";
                    if (new File(zipPath).exists()) {
                        font.setDownloadState(3);
                        font.setDownloadProgress(1);
                    } else {
                        font.setDownloadState(0);
                    }
                } else {
                    font.setDownloadState(1);
                    TtfNameParser parser = new TtfNameParser();
                    // TtfNameParser swallows read errors; getPostScriptName then returns "" and
                    // the description stays empty.
                    parser.load(font.getFontPath());
                    font.setFontDescription(parser.getPostScriptName());
                }
            } else {
                font.setDownloadState(1);
            }
        }
        return fontList;
    }

    private static void loadThumbnailPath(FontInfo font) {
        String dir = FontDownloadManager.FONT_DIR;
        String blankThumb = dir + font.getFontKey() + "_blue.png";
        if (new File(blankThumb).exists()) {
            font.setFontLabel(blankThumb);
        }
    }

    /**
     * Finds the first font by exact name or by case-insensitive description substring and reports
     * whether its state is 1. It returns false for an empty name, a null list or no match.
     */
    public static boolean isFontDownloaded(final List<FontInfo> fontList, final String fontName) {
        if (TextUtils.isEmpty(fontName) || null == fontList) {
            return false;
        }
        for (FontInfo fInfo : fontList) {
            if (fInfo.getFontName().equals(fontName) || fInfo.getFontDescription().toLowerCase().contains(fontName.toLowerCase())) {
                return (fInfo.getDownloadState() == 1);
            }
        }

        return false;
    }

    /**
     * Megabytes are shown to one decimal, kilobytes truncated at the dot, and bytes as given:
     * 2621440 gives "2.5M", 1536 gives "1K" (1.5 cut to 1), and 500 gives "500B".
     */
    public static String formatFileSize(int length) {
        String result = null;
        int sub_index = 0;
        if (length >= 1024 * 1024) {
            DecimalFormat df = new DecimalFormat(".0");
            result = df.format((float)length / 1024 / 1024);
            result += "M";
        } else if (length >= 1024) {
            result = String.valueOf((float)length / 1024);
            sub_index = result.indexOf(".");
            result = result.substring(0, sub_index);
            result += "K";
        } else {
            result = String.valueOf(length);
            result += "B";
        }
        return result;
    }
}
