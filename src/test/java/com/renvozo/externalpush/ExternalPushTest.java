/*
 * Tests push handling end to end in one app process started by the rule. Each message is broadcast
 * to the app's push receiver as the push service delivers it. After the main looper runs, the
 * posted notifications are read back. One case follows the notification's tap through the redirect
 * screen to the home screen and checks the badge count. Two cases check how the link survives in
 * the tap intent. The last sends a bare POST through the push agent's ApiRequest to the local
 * server.
 */
package com.renvozo.externalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.mt.mtxx.mtxx.TopViewActivity;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.pushagent.getui.api.ApiRequest;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.web.redirect.ExternalRedirectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalPushTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void messageShowsNotificationCountsBadgeAndOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushInfo info = new PushInfo();
        info.id = "77";
        info.taskType = "1";
        info.title = "New stickers";
        info.desc = "Come and try them";
        info.uri = "meituxiuxiu://materialcenter";
        List<Notification> shown = notificationsAfterPushing(info);
        assertEquals(1, shown.size());
        // The badge count is written off the main looper; polls the preference for up to 2 s (100
        // times 20 ms).
        for (int i = 0; i < 100 && SharedPrefs.getInt(app, "sp_key_showing_badge_number", 0) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, SharedPrefs.getInt(app, "sp_key_showing_badge_number", 0));

        // The notification's PendingIntent keeps the intent a tap would start.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(tap, 0);
        // The system must resolve the tap to the redirect screen before anything else.
        assertEquals(ExternalRedirectActivity.class.getName(), handlers.get(0).activityInfo.name);
        // Only create() runs: the redirect starts its next screen and finishes inside onCreate.
        ExternalRedirectActivity redirect = Robolectric.buildActivity(ExternalRedirectActivity.class, tap).create().get();
        Intent next = shadowOf(redirect).getNextStartedActivity();
        assertEquals(new ComponentName(app, TopViewActivity.class), next.getComponent());
        // The pushed uri travels unchanged as an extra to the home screen.
        assertEquals("meituxiuxiu://materialcenter", next.getStringExtra("extra_key_external_redirect_scheme"));
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void openAppMessageWithoutSchemeShowsNotification() {
        // No old web url: the tap carries the openapp uri itself as its data.
        Intent tap = tapOfTheOnlyNotification("78", "meituxiuxiu://openapp?title=Open", null);
        assertEquals("meituxiuxiu://openapp?title=Open", tap.getDataString());
    }

    @Test
    public void pushOldWebUrlWithItsOwnQueryReachesTheLinkWhole() {
        Intent tap = tapOfTheOnlyNotification("79", "meituxiuxiu://link", "https://h5.photoapp.company.example/page?a=1&b=2");
        // The web url's own ampersand must stay inside the url parameter: b reading as null shows
        // b=2 was not split off as a parameter of the outer link.
        assertEquals("https://h5.photoapp.company.example/page?a=1&b=2", tap.getData().getQueryParameter("url"));
        assertEquals(null, tap.getData().getQueryParameter("b"));
    }

    @Test
    public void postWithoutParametersIsSentAndItsHandlerCompletes() {
        // An array, so the anonymous handler can set the flag.
        boolean[] completed = {false};
        JsonResponseHandler<ErrorBean> handler = new JsonResponseHandler<ErrorBean>() {
            @Override
            public void onResult(int statusCode, ErrorBean object) {
                completed[0] = true;
            }

            @Override
            public void onRequestFailed() {
                completed[0] = true;
            }
        };
        // An anonymous subclass reaches request(); the null constructor argument and null
        // parameters test the bare case.
        new ApiRequest(null) {
            void post() {
                request("https://api.data.example/api_request/post", null, "POST", handler);
            }
        }.post();
        // The local server logs exactly one request on this path.
        assertEquals(1, server.get().requests("/api_request/post").size());
        // Checked right after post() with no looper run, so the handler must have been called by
        // the time post returns.
        assertTrue("handler completed", completed[0]);
    }

    /** A message pushed with the link uri (and an old web url, if any) shows one notification: its tap. */
    private static Intent tapOfTheOnlyNotification(String id, String uri, String url) {
        PushInfo info = new PushInfo();
        info.id = id;
        info.taskType = "1";
        info.uri = uri;
        info.url = url;
        List<Notification> shown = notificationsAfterPushing(info);
        assertEquals(1, shown.size());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    /** The push service hands the message to the app's receiver, as a push arrives. */
    private static List<Notification> notificationsAfterPushing(PushInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside this app; type, info and channel are the extras
        // the receiver reads.
        app.sendBroadcast(new Intent(MeituPushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(MeituPushReceiver.EXTRA_TYPE, MeituPushReceiver.TYPE_PUSH)
                .putExtra(MeituPushReceiver.EXTRA_PUSH_INFO, info)
                .putExtra(MeituPushReceiver.EXTRA_CHANNEL, PushChannel.MT_PUSH));
        // Running the main looper delivers the broadcast and lets the receiver post its
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
