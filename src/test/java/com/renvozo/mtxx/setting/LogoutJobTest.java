/*
 * Walks an account round trip through the real screens (home, settings, sign-in, then log-out from
 * settings), checking that the home avatar and the settings name follow the session both ways. The
 * account and its profile are put on the dev server first, then the local session is cleared so
 * the app starts logged out. click taps a view after a pause and drains the main looper, started
 * builds whichever activity the last tap launched, and idleUntil polls the looper against a
 * wall-clock deadline. The avatar is compared by its centre pixel, so any change away from the
 * logged-out image counts.
 */
package com.renvozo.mtxx.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.account.login.AccountSdkLoginActivity;
import com.renvozo.library.account.session.SessionCache;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void logInThenLogOutFromTheSettingsAndTheHomeShowsLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the root filesystem with free blocks, so code that checks free space finds
        // room.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppConfig.setApiTestMode("1");
        // a known account whose profile (with its avatar) the server holds
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x64 solid red JPEG, so the loaded avatar's centre pixel can be told apart from the
        // logged-out image.
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Every request under /faces gets the same JPEG bytes, whatever file name it asks for.
        server.get().addHandler("/faces", (request, exchange) -> new DevServer.Response(200, "image/jpeg", jpeg.toByteArray()));
        // Logging in once locally yields the uid for this phone number, which the profile needs;
        // the session is cleared again below so the app itself starts logged out.
        SessionCache.login(app, "5550007777");
        JsonObject profile = new JsonObject();
        profile.addProperty("uid", Long.parseLong(SessionCache.getUid()));
        profile.addProperty("screen_name", "Gus");
        profile.addProperty("avatar_url", "http://upload.example/faces/gus.jpg");
        // The profile's avatar URL points at the /faces handler above.
        server.get().accounts().putProfile(profile);
        SessionCache.clear(app);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ImageView avatar = home.findViewById(R.id.iv_avatar);
        // The logged-out centre pixel is the baseline that both waits below compare against.
        int loggedOut = centre(avatar);
        // Tapping the avatar while logged out must open the settings screen; started asserts that
        // and builds it.
        Activity settings = started(click(home, R.id.iv_avatar), SystemSettingActivity.class);
        Activity signIn = started(click(settings, R.id.rl_user), AccountSdkLoginActivity.class);
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("5550007777");
        // The sign-in result arrives asynchronously, so the next step polls instead of asserting
        // at once.
        click(signIn, android.R.id.button1);
        // the home shows the user's avatar, the settings the user's name
        idleUntil(() -> centre(avatar) != loggedOut);
        TextView name = settings.findViewById(R.id.tv_user_name);
        // The settings screen built earlier is still live and updates its name row once the login
        // lands.
        assertEquals("Gus", name.getText().toString());

        click(settings, R.id.rl_logout);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        idleUntil(() -> centre(avatar) == loggedOut);
        assertEquals(settings.getString(R.string.account_please_login), name.getText().toString());
        // After log-out the log-out row is hidden as well.
        assertFalse(settings.findViewById(R.id.rl_logout).isShown());
        assertFalse(AccountHelper.isLogin());
    }

    private static int centre(ImageView view) {
        // Assumes the view holds a BitmapDrawable, otherwise the cast throws; for the 64x64 image
        // the sampled pixel is (32, 32).
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Activity click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
        // Returns the same activity so a click can be passed straight to started.
        return activity;
    }

    private static void click(View view) throws InterruptedException {
        // The pause is wall-clock time, so each click adds over a second to the test.
        Thread.sleep(1100); // the screens drop taps that come too soon after the last one
        view.performClick();
        idle();
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Throws a NullPointerException below if the last tap started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the same intent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second wall-clock deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before each drain, so a condition that never holds fails with "timed out"
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        // One last drain after the condition holds, so follow-up posts such as text updates land
        // before the assertions.
        idle();
    }
}
