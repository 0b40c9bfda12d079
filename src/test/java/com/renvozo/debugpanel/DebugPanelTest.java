/*
 * Checks the quality settings screen, used here as a debug panel, and the AppConfig test switches
 * it drives. The rule writes ConfigForTest.xml to storage before the Application exists, so the
 * first case (names run in ascending order) sees the file as a fresh start does. That case changes
 * push distance on the panel and confirms. It then checks the new value is in memory and in the
 * file, and that re-reading the file restores it. The other cases set the API test mode and the
 * forced A/B codes directly, restoring what they change.
 */
package com.renvozo.debugpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.setting.QualitySettingActivity;
import com.renvozo.net.UrlConfig;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The panel's case runs first: AppConfig reads ConfigForTest.xml at the process's first start only. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DebugPanelTest {
    /** A tester put ConfigForTest.xml on the device before the app starts. */
    @Rule
    public DevServerRule device = new DevServerRule(server -> {
        // The rule runs this after mounting storage and before creating the Application, so the
        // file is already there when AppConfig first looks for it.
        try (FileWriter out = new FileWriter(testConfig())) {
            // Starts push distance at 1, so a later 24 can only come from the panel.
            out.write("<config><item name=\"push_time_distance\">1</item></config>");
        }
    });

    private static File testConfig() {
        // The external storage root, not the app's own files folder.
        return new File(Environment.getExternalStorageDirectory(), "ConfigForTest.xml");
    }

    @After
    public void tearDown() {
        // Runs after every case, so no case inherits test mode from the one before it.
        AppConfig.disableTestMode();
    }

    /** What an app start in a new process does with the ConfigForTest.xml on the device. */
    private static void readTestConfig() throws Exception {
        // The private loader is reached by reflection and run on the singleton, repeating what a
        // new process does at start.
        Method load = AppConfig.class.getDeclaredMethod("loadTestConfigFile");
        load.setAccessible(true);
        load.invoke(AppConfig.getInstance());
    }

    @Test
    public void panelOpensWithTestConfigAndStoresItsSwitchesForTheNextStart() throws Exception {
        QualitySettingActivity screen = Robolectric.buildActivity(QualitySettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("panel attached", screen.findViewById(R.id.ly_container_first).isShown());
        Spinner pushDistance = screen.findViewById(R.id.spinder_2);
        // Index 2 of this spinner is the choice the assertions below expect to become 24.
        pushDistance.setSelection(2);
        // Confirming stores the choice both in AppConfig and in ConfigForTest.xml.
        screen.findViewById(R.id.tv_ok).performClick();

        assertEquals(24, AppConfig.getPushTimeDistance());
        String saved = new String(Files.readAllBytes(testConfig().toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<item name=\"push_time_distance\">24</item>"));
        // Putting 1 back in memory and then reloading proves that the 24 read back comes from the
        // saved file.
        AppConfig.setPushTimeDistance("1");
        readTestConfig();
        assertEquals(24, AppConfig.getPushTimeDistance());
    }

    @Test
    public void previewModeBuildsApiUrlsOnThePreviewHost() {
        // Mode and preview flag are saved first and restored in finally, because switching the
        // mode also touches UrlConfig's preview flag.
        int mode = AppConfig.getApiTestMode();
        boolean preview = UrlConfig.isPreview();
        AppConfig.setApiTestMode("2");
        try {
            assertEquals("http://betaapi.photo-app.example/v1/feed", AppConfig.buildApiUrl("feed"));
        } finally {
            AppConfig.setApiTestMode(String.valueOf(mode));
            UrlConfig.setPreview(preview);
        }
    }

    @Test
    public void typedAbCodesWithSpacesAreAllForced() throws Exception {
        // The static set of forced codes is saved and put back, so the codes parsed here do not
        // leak into later cases.
        Field forced = AppConfig.class.getDeclaredField("forceHitAbCodes");
        forced.setAccessible(true);
        Object before = forced.get(null);
        try {
            // Each code in the comma list is forced despite the space; 379 staying unforced shows
            // that only the listed codes match.
            AppConfig.setAbCodes("703, 378");
            assertTrue(AppConfig.isForcedAbCode(703));
            assertTrue(AppConfig.isForcedAbCode(378));
            assertFalse(AppConfig.isForcedAbCode(379));
        } finally {
            forced.set(null, before);
        }
    }
}
