/*
 * Turns a font path or name into a Typeface, falling back to a normal-weight serif typeface when
 * nothing usable is found. loadTypeface first tries the path as a file on disk, then as an app
 * asset. getSystemTypeface maps a fixed set of names to built-in typefaces. Both methods read and
 * write one static cache keyed by the exact string, always while holding its lock, so the same key
 * used by both methods yields whichever entry was stored first.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体加载类
 *
 */
public class FontLoader {
    private static final String CLASS_NAME = FontLoader.class.getSimpleName();
    /**
     * Shared by loadTypeface and getSystemTypeface; a HashMap is not thread-safe, so every access
     * happens inside a synchronized block on this map.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    private static final Typeface serifTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

    public static Typeface loadTypeface(String fontPath) {
        Debug.log(CLASS_NAME, "## 1");
        // Returned unchanged for an empty or null path and used as the fallback after any failed
        // load.
        Typeface result = serifTypeface;

        if (TextUtils.isEmpty(fontPath)) {
            return result;
        }

        synchronized (typefaceCache) {
            // A cache hit skips the file check and asset lookup entirely.
            result = typefaceCache.get(fontPath);
            if (result == null) {
                File fontFile = new File(fontPath);
                if (fontFile.exists()) {
                    result = createTypefaceFromFile(fontFile);
                    if (result != null) {
                        typefaceCache.put(fontPath, result);
                    } else {
                        // A failed file decode is not cached, so a later call with the same path
                        // retries the decode.
                        result = serifTypeface;
                    }
                } else {
                    // A path with no file behind it is treated as a path inside the app's assets;
                    // if the asset cannot be opened the exception is printed and nothing is
                    // cached.
                    try {
                        result = Typeface.createFromAsset(BaseApplication.getApplication().getAssets(), fontPath);
                        typefaceCache.put(fontPath, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = serifTypeface;
                    }
                }
            }
        }

        return result;
    }

    public static Typeface getSystemTypeface(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return serifTypeface;
        }

        Typeface systemFont = null;

        synchronized (typefaceCache) {
            systemFont = typefaceCache.get(fontPath);
            // Only names containing "SystemFont" are resolved, and only the five exact names get a
            // typeface. A name like "XSystemFont" stores null, which a HashMap allows, so later
            // calls miss the cache again and still end up with serif.
            if (systemFont == null && fontPath.contains("SystemFont")) {
                if (fontPath.equals("SystemFont")) {
                    systemFont = serifTypeface;
                } else if (fontPath.equals("BoldSystemFont")) {
                    systemFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                } else if (fontPath.equals("ItalicSystemFont")) {
                    systemFont = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                } else if (fontPath.equals("SystemFontNoSerif")) {
                    systemFont = Typeface.DEFAULT;
                } else if (fontPath.equals("BoldSystemFontNoSerif")) {
                    systemFont = Typeface.DEFAULT_BOLD;
                }
                typefaceCache.put(fontPath, systemFont);
            }
        }

        // Covers both an unknown name and a cached null entry.
        return systemFont != null ? systemFont : serifTypeface;
    }

    /**
     * Returns null, never throwing, when the file is null, missing or cannot be decoded; the
     * decode exception is logged.
     */
    public static Typeface createTypefaceFromFile(File fontFile) {
        Typeface newTypeface = null;
        if (fontFile != null && fontFile.exists()) {
            try {
                newTypeface = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
                Debug.logThrowable(e);
            }
        }
        return newTypeface;
    }
}
