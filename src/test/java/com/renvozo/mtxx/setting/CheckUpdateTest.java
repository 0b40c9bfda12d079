/*
 * Drives the screen that checks for updates against the dev server from the rule, and asserts what
 * the user sees. serveVersion replaces the feed the check reads, and check builds
 * CheckUpdateActivity with the doCheck extra so it sends its query at once. waitUntil polls until
 * the answer, which comes off the main thread, has been posted and run on the main looper. The
 * first test runs two checks against one server, so the feed is replaced and the toast record
 * reset between them, while the last two tests build the screen without the extra and follow its
 * rows.
 */
package com.renvozo.mtxx.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.mtxx.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheSameOneSaysLatest() throws Exception {
        AppConfig.getInstance(); // read at the app's start: API test mode, so UrlConfig's http beta hosts
        // A served version of 99 counts as newer than the installed build, so the check should
        // offer an update.
        serveVersion("99");
        check();
        // the update dialog, shown over the "checking" progress dialog
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        serveVersion("1");
        // Clears earlier toasts so the wait below can only pass on a toast raised by the second
        // check.
        ShadowToast.reset();
        check();
        // The expected text comes from the app's own resources, so the assertion follows whatever
        // locale they resolve to.
        String noUpdate = RuntimeEnvironment.getApplication().getString(com.mt.mtxx.mtxx.R.string.meitu_app__no_update);
        waitUntil(() -> noUpdate.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void serveVersion(String version) {
        // Calling this again replaces the earlier body for the feed path, which the second check
        // relies on; only the version field changes between calls.
        server.get().put("/v1/push/data.json", DevServer.Response.json("{\"ret\":0,\"data\":{\"update_data\":"
                + "{\"id\":5,\"version\":\"" + version + "\",\"title\":\"Update\",\"content\":\"New\","
                + "\"url\":\"http://api.photoapp.company.example/files/app.apk\",\"popType\":0}}}"));
    }

    private void check() {
        // setup() takes the activity through create, start and resume; the doCheck extra makes the
        // screen start its check instead of only showing its rows.
        Robolectric.buildActivity(CheckUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckUpdateActivity.class).putExtra("doCheck", true)).setup();
    }

    private interface Condition {
        boolean holds();
    }

    /** The answer comes on OkHttp's thread and is shown through the main looper. */
    private static void waitUntil(Condition condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms real sleep plus 25 ms of looper time, about ten seconds of
        // wall time; the sleep lets the network thread answer, the idle runs what it posted.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checked once more after the loop, so a timeout fails here instead of passing silently.
        assertTrue(condition.holds());
    }

    /**
     * Without doCheck no request is sent, so the rows can be clicked straight away.
     */
    private static CheckUpdateActivity about() {
        return Robolectric.buildActivity(CheckUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckUpdateActivity.class)).setup().get();
    }

    @Test
    public void userAgreementRowOpensTheUserAgreementPage() throws Exception {
        CheckUpdateActivity about = about();
        about.findViewById(com.mt.mtxx.mtxx.R.id.user_permission).performClick();
        // openedPage comes from MainActivityTest; only the page title is checked.
        assertTrue(MainActivityTest.openedPage(about).contains("<title>User agreement</title>"));
    }

    @Test
    public void licencesRowOpensTheLibrariesPage() throws Exception {
        CheckUpdateActivity about = about();
        about.findViewById(com.mt.mtxx.mtxx.R.id.tv_setting_copyright).performClick();
        assertTrue(MainActivityTest.openedPage(about).contains("<title>Open-source component licences</title>"));
    }
}
