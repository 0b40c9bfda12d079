/*
 * Checks the font list end to end against the rule's server. A first FontListLoader.prepareFonts
 * gives only bundled fonts while the online list is fetched and saved to shared preferences, which
 * awaitStoredList polls for. The next preparation lists the online font Mono as not downloaded. A
 * font file placed under Mono's name in FontDownloadManager.FONT_DIR then makes a third
 * preparation report it as downloaded, and FontLoader can load it. Each step builds on the state
 * the step before it left.
 */
package com.renvozo.meitupic.materialcenter;

import android.content.Context;
import android.graphics.Typeface;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.fonts.FontListLoader;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.FontLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The text tools' fonts: the bundled ones, and the online list that is refreshed from the fonts server (its
 * replacement) in the background, stored, and used from the next preparation on.
 */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    /**
     * Path of the online font list on the server; its request log counts how often the list was
     * fetched.
     */
    private static final String LIST = "/update/android_font_test.json";

    @Rule
    public MaterialRule server = new MaterialRule(null);

    @Test
    public void theFontListIsRefreshedFromTheServerStoredAndReadByTheTextTools() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        // first start: the bundled fonts; the online list is asked for in the background
        List<FontInfo> first = FontListLoader.prepareFonts(app);
        assertNotNull(find(first, "SystemFont"));
        assertNotNull(find(first, "Hei"));
        // Mono comes only from the online list, so the first preparation, made before that list is
        // stored, must lack it.
        assertEquals(null, find(first, "Mono"));
        String stored = awaitStoredList();
        assertTrue(stored.contains("\"fontName\": \"Mono\""));
        assertEquals(1, server.get().requests(LIST).size());

        // next preparation: the stored list brings the online font, not downloaded yet
        FontInfo mono = find(FontListLoader.prepareFonts(app), "Mono");
        assertNotNull(mono);
        assertTrue(mono.isOnline());
        // 0 is the state of the stored online entry while no file exists; it becomes 1 below once
        // the file is in place.
        assertEquals(0, mono.getDownloadState());
        assertFalse(FontListLoader.isFontAvailable("Mono"));

        // its file in the font folder, as its download leaves it: the text tools use it
        File fontFile = new File(FontDownloadManager.FONT_DIR, "Mono.ttf");
        // The `||` makes the folder only when it is missing; the assertion fails if it neither
        // exists nor can be made.
        assertTrue(fontFile.getParentFile().isDirectory() || fontFile.getParentFile().mkdirs());
        // Any valid font serves, so the bundled Hei.ttf asset is copied in under Mono's file name,
        // replacing any earlier file.
        try (InputStream in = app.getAssets().open("fonts/Hei.ttf")) {
            Files.copy(in, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<FontInfo> fonts = FontListLoader.prepareFonts(app);
        mono = find(fonts, "Mono");
        assertEquals(1, mono.getDownloadState());
        assertEquals(fontFile.getAbsolutePath(), mono.getFontPath());
        assertTrue(FontListLoader.isFontAvailable("Mono"));
        // The manager is handed the freshly prepared list, which carries Mono's path, before the
        // typeface is loaded by name.
        FontDownloadManager.getInstance().setFontList(fonts);
        Typeface typeface = FontLoader.loadTypeface(app, "Mono");
        assertNotNull(typeface);
        assertTrue(FontListLoader.isFontDownloaded(fonts, "Mono"));
    }

    /**
     * Polls for at most about 20 s, running the main looper's messages in each round. getString
     * returns its empty default while nothing is stored, so the loop sleeps 20 ms and tries again;
     * a timeout throws AssertionError.
     */
    private static String awaitStoredList() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String list = SharedPreferencesUtils.getString("setting", "sp_key_online_list", "");
            if (!list.isEmpty()) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("online font list not stored");
    }

    /**
     * Returns the first font whose name equals the given one, or null; the name must not be null.
     */
    private static FontInfo find(List<FontInfo> fonts, String name) {
        for (FontInfo font : fonts) {
            if (name.equals(font.getFontName())) {
                return font;
            }
        }
        return null;
    }
}
