/*
 * Runs DownloadService against a dev server handler that streams a fixed 256 KB file slowly and
 * honours Range starts, so a download can be caught mid-flight. start asks the service to
 * download, takes the intent it issued and builds the service from it, keeping the controller so
 * later commands reach the same instance. action builds pause, resume and cancel commands as
 * "id:verb" strings in an extra. Tests watch the temp file, the final file, the server's request
 * log and the posted notification, polling with waitUntil because the transfer runs off the main
 * thread.
 */
package com.renvozo.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String URL = "http://api.photoapp.company.example/files/app.apk";

    @Rule
    public DevServerRule server = new DevServerRule();

    /**
     * Filled by serveSlowly with a position-dependent pattern, so the final byte comparison
     * catches misplaced chunks.
     */
    private final byte[] apk = new byte[256 * 1024];
    private Application app;
    private File dir;
    /**
     * Set by start or by the reply test; later commands go through it to the same service.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void serveSlowly() {
        app = RuntimeEnvironment.getApplication();
        // The target folder under the app cache; the paths passed to the service end with "/".
        dir = new File(app.getCacheDir(), "downloads");
        for (int i = 0; i < apk.length; i++) {
            // Each byte is the low eight bits of i*31: index 9 gives 279, stored as 23.
            apk[i] = (byte) (i * 31);
        }
        // the file in 4 KB pieces, 10 ms apart, from the Range start when one is asked
        server.get().addHandler("/files/", (request, exchange) -> {
            String range = request.header("Range");
            // Strips every non-digit, so "bytes=16384-" yields 16384, while "bytes=0-" yields 0
            // and gets a full 200 response.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is what remains from start: a resume at 16384 declares 262144 -
            // 16384 = 245760 bytes.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, apk.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                // 64 chunks of 4 KB with 10 ms between them take about 640 ms for the whole file,
                // long enough to pause mid-way.
                for (int i = start; i < apk.length; i += 4096) {
                    out.write(apk, i, Math.min(4096, apk.length - i));
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // the app paused or cancelled
            }
            // HANDLED marks that the handler wrote the response itself.
            return DevServer.Response.HANDLED;
        });
    }

    @Test
    public void downloadPausesResumesAndEndsInTheInstallIntent() throws Exception {
        int id = start(URL);
        // The service writes into the _temp name until the download is done, then into the final
        // name.
        File temp = new File(dir, "app.apk_temp");
        waitUntil(() -> temp.length() > 16 * 1024);
        assertNotNull(notification(id));

        // The same "continue" verb is sent twice; the first one pauses and the second one resumes,
        // and the start ids 2 and 3 keep the commands distinct.
        service.withIntent(action(id + ":continue")).startCommand(0, 2); // pause
        long paused = temp.length();
        Thread.sleep(300);
        // Unpaused, 300 ms would bring about 30 chunks, 120 KB; under 16 KB shows the transfer
        // stopped, leaving room for data in flight.
        assertTrue(temp.length() - paused < 16 * 1024);

        service.withIntent(action(id + ":continue")).startCommand(0, 3); // resume
        File done = new File(dir, "app.apk");
        waitUntil(() -> done.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        // At least one request asked for a non-zero Range start, so the resume continued from the
        // temp file instead of starting over.
        assertTrue(server.get().requests("/files/app.apk").stream()
                .anyMatch(r -> r.header("Range") != null && !r.header("Range").equals("bytes=0-")));

        // When the download ends, the notification's content intent becomes a VIEW intent for the
        // file.
        waitUntil(() -> notification(id) != null && notification(id).contentIntent != null
                && "android.intent.action.VIEW".equals(shadowOf(notification(id).contentIntent).getSavedIntent().getAction()));
        Intent install = shadowOf(notification(id).contentIntent).getSavedIntent();
        // The standard Android package archive type, so tapping the notification hands the file to
        // the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelRemovesTheNotificationAndTheRecord() throws Exception {
        int id = start(URL);
        waitUntil(() -> new File(dir, "app.apk_temp").length() > 0);
        service.withIntent(action(id + ":cancel")).startCommand(0, 2);
        // Runs the cancel work posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A new DownloadDatabase reads the same stored rows, so this shows the cancel removed the
        // URL's record.
        assertFalse(new DownloadDatabase().hasRecord(app, URL));
        assertEquals(null, notification(id));
    }

    @Test
    public void startWithAReplyTargetTellsItTheServiceStarted() throws Exception {
        List<Integer> replies = new ArrayList<>();
        // Records each message's what field; the handler is on the main looper, so replies arrive
        // only when it is idled.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        int id = DownloadService.startDownload(app, URL, dir.getPath() + "/", false,
                new MessengerHolder(replyTo) {}, null);
        service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.contains(60001));
        // Cancels so the stream doesn't keep running after the test.
        service.withIntent(action(id + ":cancel")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int start(String url) {
        int id = DownloadService.startDownload(app, url, dir.getPath() + "/", false, null, null);
        Intent started = shadowOf(app).getNextStartedService();
        // Start id 1; the later commands use 2 and 3.
        service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        return id;
    }

    private Intent action(String action) {
        Intent intent = new Intent(app, DownloadService.class);
        // The service reads its command from this extra as "id:verb".
        intent.putExtra("com.renvozo.netlib.download.msg", action);
        return intent;
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null once the notification with that id is cancelled, which the cancel test relies on.
        return shadowOf(manager).getNotification(id);
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitUntil(Condition condition) throws InterruptedException {
        // Up to 400 rounds, each advancing 50 ms of looper time and sleeping 25 ms real time,
        // about ten seconds of wall time.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // One more drain after the loop so posts from the last round run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.holds());
    }
}
