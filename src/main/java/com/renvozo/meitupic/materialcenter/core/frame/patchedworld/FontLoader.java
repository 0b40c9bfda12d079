/*
 * Maps a font name to a Typeface, trying several sources in turn. A null name returns the default
 * serif face. Exact system names (plain, bold and italic serif, plus the non-serif default and
 * bold) map to built-in faces. Any other name is looked up as the bundled asset fonts/<name>.ttf,
 * using a shared cache. If that fails, the name is looked up among the downloaded fonts, loading
 * that font list first if it is empty. When every source fails, the default serif face is
 * returned, so callers never receive null.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.fonts.FontListLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontLoader
{
    private static final String TAG = FontLoader.class.getSimpleName();

    /**
     * The cache is keyed by asset path and locked on itself. It stores only successful loads, so a
     * name that is not a bundled asset is tried again on every call.
     */
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    private static final Typeface defaultTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

    public static Typeface loadTypeface(Context resContext, String fontName)
    {
        if (null == fontName)
        {
           return defaultTypeface;
        }

        Typeface result = null;
        // A name that contains "SystemFont" but matches none of the exact names below falls
        // through to the asset and download lookups.
        if (fontName.contains("SystemFont"))
        {
            if (fontName.equals("SystemFont"))
            {
                return defaultTypeface;
            }

            if (fontName.equals("BoldSystemFont"))
            {
                return Typeface.create(Typeface.SERIF, Typeface.BOLD);
            }

            if (fontName.equals("ItalicSystemFont"))
            {
                return Typeface.create(Typeface.SERIF, Typeface.ITALIC);
            }

            if (fontName.equals("SystemFontNoSerif"))
            {
                return Typeface.DEFAULT;
            }
            if (fontName.equals("BoldSystemFontNoSerif"))
            {
                return Typeface.DEFAULT_BOLD;
            }
        }

        String path = "fonts/" + fontName + ".ttf";
        if (!TextUtils.isEmpty(path))
        {
            synchronized (fontCache)
            {
                result = fontCache.get(path);
                if (result == null)
                {
                    result = loadAssetTypeface(resContext.getAssets(), path);
                    if (result != null)
                    {
                        fontCache.put(path, result);
                    }
                }
            }
        }

        // Not bundled as an asset: look among the downloaded fonts
        if (result == null)
        {
            // An empty or missing download list is rebuilt from the application and saved back to
            // the manager, so later calls can reuse it.
            List<FontInfo> list = FontDownloadManager.getInstance().getFontList();
            if (list == null || list.isEmpty())
            {
                list = FontListLoader.prepareFonts(BaseApplication.getApplication());
                FontDownloadManager.getInstance().setFontList(list);
            }
            if (list != null)
            {
                // The font is found by its name, then loaded from its file path by the FontLoader
                // class in the fonts package, not by this class.
                FontInfo fontInfo = FontDownloadManager.getInstance().findFont(fontName);
                if (fontInfo != null)
                {
                    result = com.renvozo.meitupic.materialcenter.core.fonts.FontLoader.loadTypeface(fontInfo.getFontPath());
                }
            }
        }

        if (result == null)
        {
            result = defaultTypeface;
        }

        return result;
    }

    private static Typeface loadAssetTypeface(AssetManager assets, String fontPath)
    {
        Typeface result = null;
        if (!TextUtils.isEmpty(fontPath))
        {
            try
            {
                // createFromAsset throws when the asset is missing or unreadable. The exception is
                // logged here and null is returned, which sends loadTypeface on to the downloaded
                // fonts.
                result = Typeface.createFromAsset(assets, fontPath);
            }
            catch (Exception e)
            {
                Debug.logThrowable(e);
            }
        }

        return result;
    }


}
