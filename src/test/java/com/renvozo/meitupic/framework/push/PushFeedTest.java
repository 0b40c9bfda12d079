/*
 * Covers the push feed the app fetches at start. A DevServer answers the feed path with FEED, and
 * PushManager fetches it once the saved fetch time is reset to 0. Each section is then stored by
 * its own helper: home icons, on/off switches, pop icons, in-app pushes, operation ads, update
 * data and material push. One test follows a stored pop icon into the collage screen and through
 * its tap to the web page its scheme names. Another checks which in-app push PushDataHelper picks.
 * Pop icons are cleared before and after every test so that none outlive it.
 */
package com.renvozo.meitupic.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.puzzle.ActivityPuzzle;
import com.renvozo.meitupic.framework.popicon.ForceUpdateHelper;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.meitupic.framework.popicon.MaterialPushState;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.pushagent.timing.PushFetchTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushFeedTest {
    /**
     * Module 6's pop icon has a bare "x" as its icon URL, and feedIsFetchedAtStartAndStoredPerType
     * expects no icon to be kept for that module.
     */
    static final String FEED = "{\"ret\":0,\"data\":{"
            + "\"on_off\":{\"audit\":false,\"ibon\":true,\"meiyin\":false},"
            + "\"update_data\":{\"id\":3,\"version\":\"99\",\"title\":\"Update\",\"content\":\"A new version\","
            + "\"url\":\"http://api.photoapp.company.example/files/app.apk\",\"popType\":0,\"updateType\":1,"
            + "\"isForceUpdate\":true,\"isUrgent\":true},"
            + "\"push_data\":[{\"id\":7,\"title\":\"Hi\",\"content\":\"Try it\",\"button\":[\"Open\",\"Later\"],"
            + "\"url\":\"http://h5.photoapp.company.example/p.html\",\"openType\":1}],"
            + "\"operation_data\":[{\"id\":9,\"type\":1,\"position\":32768,\"url\":\"http://h5.photoapp.company.example/ad.html\"}],"
            + "\"pop_icon_data\":[{\"id\":101,\"module\":8,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\","
            + "\"scheme\":\"meituxiuxiu://materialcenter\"},{\"id\":102,\"module\":6,\"iconUrl\":\"x\"},"
            + "{\"id\":103,\"module\":5,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\","
            + "\"scheme\":\"meituxiuxiu://webview?url=http%3A%2F%2Fh5.photoapp.company.example%2Fp.html\"}],"
            + "\"sucai_icon\":[{\"type\":5,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\"}],"
            + "\"material_push\":[{\"id\":4,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\","
            + "\"buttonName\":\"Get\",\"width\":48,\"height\":48,\"scheme\":\"meituxiuxiu://materialcenter\"}]}}";

    @Rule
    public DevServerRule server = new DevServerRule();

    /**
     * Running both before and after also clears icons left behind by a test that failed midway.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        // each test is a new process: no pop icons of an earlier test (DevServerRule lets the rest go)
        PopIconManager.clearIcons(RuntimeEnvironment.getApplication());
    }

    /** Fetches the feed as the app's start does (a day after the last fetch). */
    private void fetchAtStart(BooleanSupplier stored) throws Exception {
        fetchAtStart(FEED, stored);
    }

    /**
     * Serves the given feed, then resets the last fetch time to 0 so that startPush sees a fetch
     * as due. The fetch does not run on the test thread, so this polls stored every 25 ms, for up
     * to five seconds. It returns even if stored never becomes true, and the caller's asserts then
     * fail.
     */
    private void fetchAtStart(String feed, BooleanSupplier stored) throws Exception {
        AppConfig.getInstance(); // read at the app's start: API test mode, so UrlConfig's http beta hosts
        Application app = RuntimeEnvironment.getApplication();
        server.get().put("/v1/push/data.json", DevServer.Response.json(feed));
        PushFetchTimer.saveFetchTime(app, 0L);

        PushManager.getInstance(app, true).startPush();
        for (int i = 0; i < 200 && !stored.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void feedIsFetchedAtStartAndStoredPerType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until both the type 5 home icon and the material push with id 4 are stored before
        // any section is checked.
        fetchAtStart(() -> HomeIconStore.getIcon(5) != null && MaterialPushState.pushId == 4);

        assertEquals("http://api.photoapp.company.example/images/pop_icon.png", HomeIconStore.getIcon(5));
        // The feed's audit switch is false.
        assertFalse(OnOffSwitchHelper.isAuditOpen());
        assertEquals(101, PopIconManager.getRandomIconByModule(8).id);
        assertEquals(null, PopIconManager.getRandomIconByModule(6));
        assertEquals(7, PushDataHelper.getInstance().getPushToShow(app).id);
        assertEquals(9, OperateAdHelper.getOperateAd(OperateAdHelper.POSITION_HOME).id);
        // The feed's update is marked forced and urgent, and it is kept as current data.
        assertTrue(ForceUpdateHelper.hasCurrentData());
        assertEquals(4, MaterialPushState.pushId);
        // Exactly one fetch of the feed path was made for the start.
        assertEquals(1, server.get().requests("/v1/push/data.json").size());
    }

    @Test
    public void anUpdateWithADottedVersionLeavesTheRestOfTheFeed() throws Exception {
        // Home icons are cleared before and after, so an icon left from another test cannot
        // satisfy the wait or the assertion.
        HomeIconStore.clearIcons();
        try {
            fetchAtStart(FEED.replace("\"version\":\"99\"", "\"version\":\"9.1.0\"")
                            .replace("\"isForceUpdate\":true", "\"isForceUpdate\":false"),
                    () -> HomeIconStore.getIcon(5) != null);

            // the types that follow the update in the feed are still stored
            assertEquals("http://api.photoapp.company.example/images/pop_icon.png", HomeIconStore.getIcon(5));
        } finally {
            HomeIconStore.clearIcons();
        }
    }

    @Test
    public void theCollageShowsItsPopIconWhoseTapOpensTheIconsPage() throws Exception {
        // Waits for the module 5 pop icon, the one whose scheme opens a web page.
        fetchAtStart(() -> PopIconManager.getRandomIconByModule(5) != null);
        // two pictures picked in the album for a collage (request 13)
        MaterialTestSupport.resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions and a StatFs entry for the root path that reports 1000000 free
        // blocks, so the path from album to collage is not stopped by permissions or space.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        ArrayList<Uri> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Writes two 160 by 120 JPEGs into the Camera folder under DCIM and keeps their file
            // URIs as the album's picked list.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p" + i + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picked.add(Uri.fromFile(file));
        }
        // Robolectric's native runtime sets up its JNI class table on the first picture read from a file:
        // here, not on the collage's worker thread (set up there, it aborts the JVM)
        assertNotNull(BitmapFactory.decodeFile(picked.get(0).getPath()));
        FragmentActivity album = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // IntentLauncher handles the album result for request 13, and the intent it starts from
        // the album screen is then used to build the ActivityPuzzle.
        IntentLauncher.handleAlbumResult(album, 13, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("album_selected_multiple_paths", picked));
        ActivityPuzzle puzzle = Robolectric.buildActivity(ActivityPuzzle.class, shadowOf(album).getNextStartedActivity())
                .setup().get();
        ImageView icon = puzzle.findViewById(com.mt.mtxx.mtxx.R.id.iv_redirect_icon);
        // The icon and the collage preview get ready asynchronously, so this waits until the icon
        // is visible with a drawable and the preview has its patched entity.
        waitUntil(() -> icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
                && puzzle.getPreviewController().getPatchedWorldEntity() != null);

        // a tap first offers to save the collage; after yes the icon's scheme opens its page
        assertTrue(icon.performClick());
        // Confirms the save dialog; the page opens only after that, so the start is awaited too.
        ShadowDialog.getLatestDialog().findViewById(com.mt.mtxx.mtxx.R.id.btn_positive).performClick();
        waitUntil(() -> shadowOf(puzzle).peekNextStartedActivity() != null);
        Intent page = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
        // The URL is the url query parameter of pop icon 103's scheme, percent-decoded.
        assertEquals("http://h5.photoapp.company.example/p.html", page.getStringExtra("EXTRA_ONLINE_HTML_FILE"));
    }

    /**
     * Polls up to 300 times. Each round sleeps 20 ms for background threads and then runs 50 ms of
     * main-looper time, so posted and delayed tasks run. It fails with "timed out" if the
     * condition still does not hold.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void inAppPushSkipsShownOnesAndAppsAlreadyInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // Three candidates: id 11 is recorded as already shown, and id 12 names this app's own
        // package, so it counts as installed. That leaves id 13, even though it comes last in the
        // list.
        PushData shown = push(11, 1, null);
        PushData installed = push(12, 3, app.getPackageName());
        PushData next = push(13, 2, null);
        PushDataHelper.recordPush(app, shown);
        PushDataHelper.getInstance().setPushDataList(Arrays.asList(shown, installed, next));

        assertEquals(13, PushDataHelper.getInstance().getPushToShow(app).id);
    }

    /**
     * minAppVersion is set to 1 for every push built here; appName stays null unless a package is
     * given.
     */
    private static PushData push(int id, int openType, String appName) {
        PushData data = new PushData();
        data.id = id;
        data.openType = openType;
        data.appName = appName;
        data.minAppVersion = 1;
        return data;
    }
}
