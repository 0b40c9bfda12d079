/*
 * Runs the app's start-up under Robolectric against a DevServerRule server, on a fixed 360x640dp
 * xhdpi screen. startApp launches whatever the manifest declares as the launcher, builds
 * MainActivity from the intent it starts, and idles the main looper between steps; every
 * home-screen test goes through it. The tests cover the first-start agreement overlay and
 * permission dialog, a double back to exit, and the screen each home entry starts. They also cover
 * the splash screen's hand-off of an external scheme with its background requests, and the
 * agreement page, which openedPage fetches from the server over plain http.
 */
package com.renvozo.mtxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.mt.mtxx.mtxx.R;
import com.mt.mtxx.mtxx.TopViewActivity;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.uxkit.context.UserAgreementDialog;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.setting.SystemSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The fixed size and density give the isShown checks on the home entries a known layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Each test gets its own server through this rule; the splash test reads the requests it
     * recorded.
     */
    @Rule
    public DevServerRule server = new DevServerRule();
    private Application app;

    @Before
    public void setUp() {
        // Fetched per test, since Robolectric gives each test a fresh application.
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher as Android does and follows it to the home screen. */
    private MainActivity startApp() throws Exception {
        // The launcher is read from the manifest, so the test follows whichever activity the app
        // declares for a launch.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Idling for zero seconds runs only tasks already due, which lets the launcher post its
        // start of the home screen.
        idle(0);
        // The home screen is built from exactly the intent the launcher started, so all of its
        // extras reach MainActivity.
        Intent home = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Three seconds of looper time let the home screen's delayed start-up work run before any
        // test looks at it.
        idle(3);
        return main;
    }

    private static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs the delayed tasks that fall
        // due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstStartAsksAgreementAndPermissionsThenSecondStartGoesHome() throws Exception {
        MainActivity first = startApp();
        View accept = first.findViewById(R.id.btn_accept);
        // On a first start the agreement overlay and the permission-usage dialog both appear, and
        // the home entries are already shown behind them.
        assertNotNull("agreement overlay", accept);
        Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue("permission usage dialog", usage != null && usage.isShowing());
        assertTrue(first.findViewById(R.id.btn_embellish).isShown());

        accept.performClick();
        // Accepting records the agreement, so needsAgreement turns false; the second start depends
        // on this.
        assertFalse(UserAgreementDialog.needsAgreement());
        usage.findViewById(R.id.btn_ok).performClick();
        // Confirming the usage dialog must ask for the storage write permission first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        // Grants three permissions on the application's shadow as the user's answer, so the second
        // start has nothing left to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        first.finish();

        // Clears the recorded dialogs so getLatestDialog can only see dialogs opened by the second
        // start.
        ShadowDialog.reset();
        MainActivity second = startApp();
        assertNull(second.findViewById(R.id.btn_accept));
        // Either no dialog at all or one that is not showing counts as no prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(second.findViewById(R.id.btn_embellish).isShown());
    }

    @Test
    public void backShowsExitToastThenBackAgainCloses() throws Exception {
        MainActivity main = startApp();
        // The first back only shows the repeat-exit toast and keeps the activity, and the second
        // back finishes it.
        main.onBackPressed();
        assertEquals(app.getString(R.string.main_repeat_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Taps a home entry, lets its expand animation run and returns the screen it started. */
    private static Intent clickEntry(MainActivity main, int id) throws InterruptedException {
        Thread.sleep(1100); // the home drops taps within 1 s of the last one (real time)
        main.findViewById(id).performClick();
        // Two seconds of looper time let the entry's expand animation finish before the start is
        // recorded.
        idle(2);
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // this tap started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        // Granted before start so that this start does not go through the permission request seen
        // in the first test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startApp();

        Intent embellish = clickEntry(main, R.id.btn_embellish);
        assertEquals(AlbumActivity.class.getName(), embellish.getComponent().getClassName());
        // Each album entry passes its own request code: 10 for embellish, 12 for beautify and 13
        // for the collage, which also asks for multiple selection.
        assertEquals(10, embellish.getIntExtra("EXTRA_REQUEST_CODE", 0));
        assertEquals(12, clickEntry(main, R.id.btn_beautify).getIntExtra("EXTRA_REQUEST_CODE", 0));
        Intent collage = clickEntry(main, R.id.btn_puzzle);
        assertEquals(13, collage.getIntExtra("EXTRA_REQUEST_CODE", 0));
        assertTrue(collage.getBooleanExtra("isMultipleSelected", false));
        // The camera entry is started by action rather than by component.
        assertEquals("com.renvozo.mtxx.action.image_capture_lite", clickEntry(main, R.id.btn_camera).getAction());
        Intent promotion = clickEntry(main, R.id.btn_eighth);
        assertEquals(WebviewH5Activity.class.getName(), promotion.getComponent().getClassName());
        assertTrue(promotion.getStringExtra("EXTRA_ONLINE_HTML_FILE").contains("/promotion/"));
        assertTrue(clickEntry(main, R.id.btn_tips).getStringExtra("EXTRA_ONLINE_HTML_FILE").contains("usage-tips"));
        assertEquals("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory",
                clickEntry(main, R.id.btn_material_center).getComponent().getClassName());
        assertEquals(SystemSettingActivity.class.getName(),
                clickEntry(main, R.id.iv_avatar).getComponent().getClassName());
    }

    @Test
    public void splashStartsTheBackgroundWorkAndHandsAnExternalSchemeOnToHome() throws Exception {
        // The splash screen receives the scheme under one extra key and must hand it to home under
        // another.
        Intent redirect = new Intent(app, TopViewActivity.class)
                .putExtra("extra_key_external_redirect_scheme", "meituxiuxiu://community/popular");
        TopViewActivity splash = Robolectric.buildActivity(TopViewActivity.class, redirect).setup().get();
        idle(0);

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("meituxiuxiu://community/popular", home.getStringExtra("extra_key_redirect_scheme"));
        // The splash screen finishes itself once it has started home.
        assertTrue(splash.isFinishing());
        // Polls up to 100 times, each round sleeping 20 ms of real time and idling one second of
        // looper time, until the server has seen both requests. The real sleeps let work on other
        // threads progress.
        for (int i = 0; i < 100 && (server.get().requests("/activity/validToken").isEmpty()
                || server.get().requests("/v1/push/data.json").isEmpty()); i++) {
            Thread.sleep(20);
            idle(1);
        }
        // The asserts come after the loop, so a timeout reports which of the two requests is
        // missing.
        assertFalse("push data fetched", server.get().requests("/v1/push/data.json").isEmpty());
        assertFalse("community white list asked", server.get().requests("/activity/validToken").isEmpty());
    }

    @Test
    public void agreementPanelOpensTheUserAgreementPage() throws Exception {
        MainActivity main = startApp();
        // Tapping the agreement panel starts the web screen that openedPage reads.
        main.findViewById(R.id.user_agreement_ll).performClick();
        assertTrue(openedPage(main).contains("<title>User agreement</title>"));
    }

    /**
     * Opens the web screen that from started and returns the page the server answers (200) for the
     * address its web view loaded; the server speaks plain http, so https addresses are asked over http.
     */
    public static String openedPage(Activity from) throws Exception {
        // Takes the last intent from started, which must be one that WebviewH5Activity can be
        // built from.
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebviewH5Activity web = Robolectric.buildActivity(WebviewH5Activity.class, intent).setup().get();
        MTCommonWebView view = web.findViewById(com.renvozo.framework.R.id.common_web_view);
        // getView returns the platform WebView, whose shadow records the last address it was asked
        // to load.
        Uri loaded = Uri.parse(shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        URL url = new URL(loaded.buildUpon().scheme("http").build().toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A non-200 answer fails the test with the loaded address in the message.
        assertEquals(loaded + " answered", 200, connection.getResponseCode());
        // readAllBytes reads the whole body, which is decoded as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
