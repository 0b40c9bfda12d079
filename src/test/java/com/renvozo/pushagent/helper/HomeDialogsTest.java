/*
 * Tests what the home screen shows from the push feed the launcher fetches: a forced update
 * dialog, the beta notice, in-app pushes and what their buttons open, and the operation ad on a
 * later start. Each test puts a feed on the dev server, then startApp builds the launcher
 * activity, polls until the fetched data is stored, and builds the home from the intent the
 * launcher started. Forced update and push state live in static helpers, so newProcess clears them
 * before and after each test to act as a fresh process. tapPush wraps a whole start with one push
 * and returns what tapping its first button launched.
 */
package com.renvozo.pushagent.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.framework.popicon.ForceUpdateHelper;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.timing.PushFetchTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The push feed fetched at start and what the home screen shows from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeDialogsTest {
    @Rule
    public DevServerRule server = new DevServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Run here as well as after each test, so state left by an earlier test class can't reach
        // the first test.
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // a returning user: agreement accepted, storage granted
        SharedPreferencesUtils.putBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Each test is a new process: the forced update and the in-app pushes start afresh (DevServerRule lets the rest go). */
    @After
    public void newProcess() throws Exception {
        // Null clears the stored forced update, so hasCurrentData stays false until a feed is
        // fetched again.
        ForceUpdateHelper.setCurrentData(null);
        PushDataHelper.getInstance().setPushDataList(null);
    }

    /** Starts the launcher, waits for the feed it fetches, then goes on to the home screen. */
    private MainActivity startApp(Callable<Boolean> feedStored) throws Exception {
        // The launcher class is read from the manifest's launch intent instead of named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Up to 200 rounds of 25 ms sleep, about five seconds; the loop ends early once feedStored
        // holds but does not fail if it never does.
        for (int i = 0; i < 200 && !feedStored.call(); i++) {
            Thread.sleep(25);
            idle(0);
        }
        // Null if the launcher started nothing, in which case building the home fails.
        Intent home = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Three seconds of looper time let delayed dialogs on the home appear before the caller
        // looks.
        idle(3);
        return main;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String message(Dialog dialog) {
        // Assumes the dialog has a TextView with the id message; any other dialog gives a
        // NullPointerException.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aForcedUpdateBlocksTheHomeWithItsDialog() throws Exception {
        server.get().put("/v1/push/data.json", DevServer.Response.json("{\"ret\":0,\"data\":{"
                + "\"update_data\":{\"id\":3,\"version\":\"99999\",\"title\":\"Update\",\"content\":\"Version 99999\","
                + "\"url\":\"http://api.photoapp.company.example/files/app.apk\",\"popType\":0,\"updateType\":1,"
                + "\"isForceUpdate\":true,\"isUrgent\":true}}}"));

        // Waits until the forced update from the feed is stored before moving on to the home.
        MainActivity main = startApp(ForceUpdateHelper::hasCurrentData);

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Version 99999", message(update));
        // A back press must leave the urgent dialog showing and the home still running.
        update.onBackPressed();
        idle(0);
        assertTrue("an urgent update can't be dismissed", update.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aBetaBuildShowsItsNoticeAtMostThreeTimesAVersion() throws Exception {
        // a beta build's channel config (the shipped one is a release's): read first, then marked beta
        AppConfig.getInstance();
        // Set after getInstance so its setup can't overwrite the flag; the finally puts it back so
        // later tests see a release build.
        Field beta = AppConfig.class.getDeclaredField("isBeta");
        beta.setAccessible(true);
        beta.set(null, true);
        try {
            String notice = app.getString(R.string.beta_alert_dialog_content);
            // Four starts in one test: starts 1 to 3 must show the notice and start 4 must not, so
            // the count persists across starts of the same version.
            for (int start = 1; start <= 4; start++) {
                // Clears the dialog record so getLatestDialog only sees this start's dialogs.
                ShadowDialog.reset();
                MainActivity main = startApp(() -> true);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A start with no dialog counts as no notice; the message text tells the beta
                // notice apart from other dialogs.
                assertEquals("start " + start, start <= 3, dialog != null && notice.equals(message(dialog)));
                main.finish();
            }
        } finally {
            beta.set(null, false);
        }
    }

    @Test
    public void theInAppPushOpensItsPageAndTheNextStartShowsTheOperationDialog() throws Exception {
        // openType 1 opens the push URL in the in-app web page.
        Intent page = tapPush(1, null);
        assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(PUSH_URL, page.getStringExtra("EXTRA_ONLINE_HTML_FILE"));

        ShadowDialog.reset();
        startApp(() -> true);
        assertNull("the push is shown once", ShadowDialog.getLatestDialog());
        assertNull("the operation dialog took the home's ad", OperateAdHelper.getOperateAd(OperateAdHelper.POSITION_HOME));
    }

    @Test
    public void theInAppPushOpensTheBrowserOrTheStoreByItsOpenType() throws Exception {
        // the device has a browser
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Registers a fake browser with an http VIEW filter, so a VIEW intent for the push URL
        // resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // openType 2 hands the URL to an outside app as a VIEW intent.
        Intent view = tapPush(2, null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PUSH_URL, view.getDataString());
        // Google channel: a download push opens its app's store page
        Intent store = tapPush(3, "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
    }

    @Test
    public void anInAppPushWhoseLinkNoAppOpensLeavesTheHomeRunning() throws Exception {
        // a device that refuses a link no installed app handles, as a phone does (no browser here)
        shadowOf(app).checkActivities(true);
        try {
            // With activity checking on, an intent nothing resolves is refused; the tap must start
            // nothing and leave the home running.
            assertNull(tapPush(0, null));
        } finally {
            shadowOf(app).checkActivities(false);
        }
    }

    private static final String PUSH_URL = "http://h5.photoapp.company.example/p.html";

    /** A start (a day after the last fetch) whose feed holds one push of openType; taps its first button. */
    private Intent tapPush(int openType, String appName) throws Exception {
        // Each call starts from cleared static state, so several calls in one test stay
        // independent.
        newProcess();
        // A last fetch time of 0 makes this start treat the feed as due, so it fetches again.
        PushFetchTimer.saveFetchTime(app, 0L);
        // The push id is 20 plus openType, so each call in a test serves a different push; the
        // feed also carries an on_off block with audit off and one operation entry.
        server.get().put("/v1/push/data.json", DevServer.Response.json("{\"ret\":0,\"data\":{"
                + "\"on_off\":{\"audit\":false,\"ibon\":true,\"meiyin\":false},"
                + "\"push_data\":[{\"id\":" + (20 + openType) + ",\"title\":\"Hi\",\"content\":\"New stickers\","
                + "\"button\":[\"Open\",\"Later\"],\"url\":\"" + PUSH_URL + "\",\"openType\":" + openType
                + (appName == null ? "" : ",\"appName\":\"" + appName + "\"") + "}],"
                + "\"operation_data\":[{\"id\":9,\"type\":1,\"position\":32768,"
                + "\"url\":\"http://h5.photoapp.company.example/ad.html\"}]}}"));
        // The feed counts as stored only when audit is off, a push is ready to show and the home's
        // operation ad exists.
        MainActivity main = startApp(() -> !OnOffSwitchHelper.isAuditOpen() && PushDataHelper.getInstance().getPushToShow(app) != null
                && OperateAdHelper.getOperateAd(OperateAdHelper.POSITION_HOME) != null);
        Dialog push = ShadowDialog.getLatestDialog();
        assertEquals("New stickers", message(push));
        Thread.sleep(650); // the push dialog drops a second tap within 600 ms
        // Taps the positive button, the first one, "Open".
        push.findViewById(R.id.btn_positive).performClick();
        // Finishes the home before reading what it started.
        main.finish();
        // Null if the tap launched nothing, which the no-handler test expects.
        return shadowOf(main).getNextStartedActivity();
    }
}
