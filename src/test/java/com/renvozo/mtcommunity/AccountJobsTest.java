/*
 * Robolectric tests that run the account flows from the settings screen against the dev server's
 * accounts store, then check the server profile, the session, AccountHelper's current user and the
 * CommunityDatabase row. Screens are chained by started(), which waits until an activity records
 * its next Intent, checks the target class and builds it. Results of child screens are handed back
 * by hand through receiveResult. Every tap goes through click, which first sleeps just over 500 ms
 * and idles afterwards. Waits for network answers go through idleUntil, which polls the main
 * looper for up to 10 s. Login and logout results are caught by a Results subscriber on the
 * default EventBus.
 */
package com.renvozo.mtcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mt.mtxx.mtxx.R;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.devserver.AccountsServer;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.account.session.SessionCache;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.accounts.choosecity.AccountsChooseCityActivity;
import com.renvozo.mtcommunity.accounts.login.AccountLoginActivity;
import com.renvozo.mtcommunity.accounts.login.AccountsInfoActivity;
import com.renvozo.mtcommunity.accounts.login.CropImageActivity;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.setting.SystemSettingActivity;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The account jobs from the settings: log in (sign-in stand-in, verify_credentials on the
 * replacement server), create the profile, show and edit it, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * server.get().accounts() exposes the profiles the server stores, read and seeded by the
     * tests.
     */
    @Rule
    public DevServerRule server = new DevServerRule();

    private AccountsServer accounts;

    @Before
    public void setUp() {
        accounts = server.get().accounts();
        AppConfig.setApiTestMode("1");
        // Camera permission is granted up front for the avatar and login screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void aNewUserLogsInFromTheSettingsAndCreatesTheProfile() throws Exception {
        Activity signIn = openSignIn(settings());
        // The account goes into the sign-in page's edit field, and button1 submits it.
        type(signIn, android.R.id.edit, "5550001111");
        click(signIn.findViewById(android.R.id.button1));
        // An account with no profile goes on to the profile screen rather than finishing.
        AccountsInfoActivity info = started(signIn, AccountsInfoActivity.class);
        // The session holds the uid as a string after the login.
        long uid = Long.parseLong(SessionCache.getUid());
        // The login was checked exactly once with verify_credentials.
        assertEquals(1, server.get().requests("/v1/account/verify_credentials.json").size());

        // avatar: picked in the album, then cropped
        click(info.findViewById(R.id.improve_iv_header));
        pickAndCropAvatar(info);

        // region from the city assets: United States, California, Los Angeles
        click(info.findViewById(R.id.improve_tv_select_region));
        AccountsChooseCityActivity region = started(info, AccountsChooseCityActivity.class);
        // These row picks produce the country, province and city ids 840, 6 and 1 asserted below.
        clickRow(region, R.id.choose_city_list, 3);
        clickRow(region, R.id.city_select_lv, 0);
        clickRow(region, R.id.choose_city_list, 0);
        // Robolectric does not deliver results between built activities, so the region's result
        // Intent is passed to the profile screen by hand.
        shadowOf(info).receiveResult(region.getIntent(), Activity.RESULT_OK, shadowOf(region).getResultIntent());

        type(info, R.id.improve_tv_nick_name_show, "Alice");
        click(info.findViewById(R.id.rb_male));
        click(info.findViewById(R.id.btn_update));
        // The screen finishes once the server has accepted the profile.
        idleUntil(info::isFinishing);

        JsonObject profile = accounts.profile(uid);
        assertEquals("Alice", profile.get("screen_name").getAsString());
        assertEquals("m", profile.get("gender").getAsString());
        assertEquals(840, profile.get("country_id").getAsInt());
        assertEquals(6, profile.get("province_id").getAsInt());
        assertEquals(1, profile.get("city_id").getAsInt());
        // The avatar URL is the one the upload returned, with the server's upload prefix.
        assertTrue(profile.get("avatar_url").getAsString().startsWith("http://upload.example/avatar/"));
        assertEquals(uid, AccountHelper.getCurrentUid());
        assertTrue(AccountHelper.isCurrentUserCreated());
        UserBean stored = CommunityDatabase.getInstance().getUser(uid);
        assertEquals("Alice", stored.getScreen_name());
        assertEquals(profile.get("avatar_url").getAsString(), stored.getAvatar_url());
    }

    @Test
    public void aKnownUserLogsInWithTheProfileTheServerHolds() {
        // A first login only learns the account's uid. The profile is stored under it and the
        // session cleared, so the sign-in below starts logged out.
        SessionCache.login(RuntimeEnvironment.getApplication(), "5550002222");
        long uid = Long.parseLong(SessionCache.getUid());
        accounts.putProfile(profile(uid, "Bob"));
        SessionCache.clear(RuntimeEnvironment.getApplication());
        List<TagCodeHolder> results = listen();

        Activity signIn = openSignIn(settings());
        type(signIn, android.R.id.edit, "5550002222");
        click(signIn.findViewById(android.R.id.button1));
        idleUntil(() -> !results.isEmpty());

        // A result of type 0 is posted when the login completes. The logout test expects type 2.
        assertEquals(0, results.get(0).getType());
        assertEquals(uid, AccountHelper.getCurrentUid());
        assertEquals("Bob", CommunityDatabase.getInstance().getUser(uid).getScreen_name());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void theMistakesTheProfileScreenChecksAreRefused() {
        // a login in France (phone account unknown: the located country decides) must give the birthday
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "key_of_country_code", "FR");
        Activity signIn = openSignIn(settings());
        type(signIn, android.R.id.edit, "kid@mail.example");
        click(signIn.findViewById(android.R.id.button1));
        AccountsInfoActivity info = started(signIn, AccountsInfoActivity.class);
        long uid = Long.parseLong(SessionCache.getUid());

        // a birthday is needed in France; one that makes the user too young is picked
        click(info.findViewById(R.id.rl_birth));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so this is 1 January 2015.
        date.updateDate(2015, 0, 1);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));

        // a one-letter nickname is refused before anything is sent
        type(info, R.id.improve_tv_nick_name_show, "K");
        click(info.findViewById(R.id.btn_update));
        // The nickname check shows name_wrong, and no check.json request is made.
        assertEquals(info.getString(R.string.name_wrong), dialogText(ShadowDialog.getLatestDialog()));
        assertTrue(server.get().requests("/v1/account/check.json").isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // the server's low-age answer offers to delete the account
        type(info, R.id.improve_tv_nick_name_show, "Kiddo");
        click(info.findViewById(R.id.btn_update));
        // The low-age dialog appears only after the create request is answered.
        idleUntil(() -> info.getString(R.string.low_age_in_us_dialog_content).equals(dialogText(ShadowDialog.getLatestDialog())));
        // The create request carries from_usa set to 1, and no profile is stored.
        assertEquals("1", server.get().requests("/v1/account/create.json").get(0).form.get("from_usa"));
        assertNull(accounts.profile(uid));

        // The dialog's positive button deletes the account, which logs out and closes the screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        idleUntil(() -> !server.get().requests("/v1/account/delete.json").isEmpty());
        assertFalse(AccountHelper.isLogin());
        assertTrue(info.isFinishing());
    }

    @Test
    public void theProfileIsShownAndEditedOnTheServerAndLocally() {
        long uid = loggedIn("5550003333", "Carol");
        accounts.putProfile(profile(uid, "Carol"));
        Activity settings = settings();
        click(settings.findViewById(R.id.rl_user));
        AccountsInfoActivity info = started(settings, AccountsInfoActivity.class);
        assertEquals("Carol", ((TextView) info.findViewById(R.id.improve_tv_nick_name_show)).getText().toString());

        // The toolbar's right button switches the profile screen to editing, whose et_name and
        // et_desc fields are typed into.
        click(info.findViewById(R.id.tv_toolbar_right_navi));
        idle();
        type(info, R.id.et_name, "Caroline");
        type(info, R.id.et_desc, "Takes pictures");
        click(info.findViewById(R.id.btn_update));
        // Waits for the update request and for the local row's new signature, since the two are
        // written separately.
        idleUntil(() -> !server.get().requests("/v1/account/update.json").isEmpty()
                && "Takes pictures".equals(CommunityDatabase.getInstance().getUser(uid).getDesc()));

        assertEquals("Caroline", accounts.profile(uid).get("screen_name").getAsString());
        assertEquals("Takes pictures", accounts.profile(uid).get("desc").getAsString());
        assertEquals("Caroline", CommunityDatabase.getInstance().getUser(uid).getScreen_name());
    }

    @Test
    public void anAvatarPickedAndThenAbandonedIsNotSentWithTheNextEdit() throws Exception {
        long uid = loggedIn("5550005555", "Erin");
        accounts.putProfile(profile(uid, "Erin"));
        Activity settings = settings();
        click(settings.findViewById(R.id.rl_user));
        AccountsInfoActivity info = started(settings, AccountsInfoActivity.class);

        // a new avatar is picked and cropped, then the edit is left and its changes abandoned
        click(info.findViewById(R.id.tv_toolbar_right_navi));
        click(info.findViewById(R.id.rl_header));
        pickAndCropAvatar(info);
        // Leaving the edit asks for confirmation. The positive button abandons the changes,
        // including the cropped avatar.
        click(info.findViewById(R.id.tv_toolbar_left_navi));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));

        // the next edit changes only the signature
        click(info.findViewById(R.id.tv_toolbar_right_navi));
        type(info, R.id.et_desc, "Likes hills");
        click(info.findViewById(R.id.btn_update));
        idleUntil(() -> "Likes hills".equals(CommunityDatabase.getInstance().getUser(uid).getDesc()));

        assertEquals("Likes hills", accounts.profile(uid).get("desc").getAsString());
        // The profile seeded with only uid and screen_name gained no avatar_url.
        assertFalse(accounts.profile(uid).has("avatar_url"));
    }

    @Test
    public void loggingOutClearsTheUserAndTellsTheApp() {
        long uid = loggedIn("5550004444", "Dave");
        List<TagCodeHolder> results = listen();
        Activity settings = settings();
        click(settings.findViewById(R.id.rl_logout));
        // The logout asks first, and the positive button confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        idleUntil(() -> !results.isEmpty());

        assertEquals(2, results.get(0).getType());
        assertEquals(0, AccountHelper.getCurrentUid());
        assertFalse(AccountHelper.isLogin());
        // Logging out removes the stored user row as well as the current uid.
        assertNull(CommunityDatabase.getInstance().getUser(uid));
    }

    @Test
    public void theLoginPagesGoogleButtonOpensGooglesSignIn() throws Exception {
        // A plain activity stands as the caller of startNewLogin.
        Activity page = Robolectric.setupActivity(Activity.class);
        AccountHelper.startNewLogin(page, 21, "default_tag");
        AccountLoginActivity login = started(page, AccountLoginActivity.class);
        click(login.findViewById(R.id.iv_platform_google));
        // The sleep lets that worker thread reach the main looper before idling.
        Thread.sleep(300); // Google's client connects on a worker thread of its own
        idle();

        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        // The Google button starts a result-returning activity with request code 9001 that
        // resolves on the device.
        assertEquals(9001, google.requestCode);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(google.intent, 0));
        assertFalse(login.isFinishing());
    }

    /** Logs the account in with a profile, as a finished login leaves it. */
    static long loggedIn(String account, String name) {
        SessionCache.login(RuntimeEnvironment.getApplication(), account);
        long uid = Long.parseLong(SessionCache.getUid());
        UserBean user = new UserBean();
        user.setUid(uid);
        user.setScreen_name(name);
        CommunityDatabase.getInstance().saveUser(user);
        AccountHelper.saveCurrentUid(uid, true);
        return uid;
    }

    /**
     * Holds only uid and screen_name, the keys the server profile needs for these tests.
     */
    private JsonObject profile(long uid, String name) {
        JsonObject profile = new JsonObject();
        profile.addProperty("uid", uid);
        profile.addProperty("screen_name", name);
        return profile;
    }

    /** The settings screen, as the home screen opens it. */
    static Activity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemSettingActivity.class);
        Activity activity = Robolectric.buildActivity(SystemSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The settings' user entry opens the sign-in page while logged out. */
    private static Activity openSignIn(Activity settings) {
        // While logged out, the user row starts the account SDK's sign-in page.
        click(settings.findViewById(R.id.rl_user));
        return started(settings, com.renvozo.library.account.login.AccountSdkLoginActivity.class);
    }

    /** Follows the activity that from starts next (waiting for it), and shows it. */
    /** In the avatar's open pick dialog: a picture from the album, cropped, handed back to the screen. */
    private static void pickAndCropAvatar(Activity screen) throws Exception {
        // Picking from the album records an Intent for the gallery. Its result is faked with the
        // generated JPEG's file Uri.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_album));
        Intent album = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        CropImageActivity crop = started(screen, CropImageActivity.class);
        // The crop screen is confirmed only once the picture is shown, that is, once its
        // foreground view has a background.
        idleUntil(() -> crop.findViewById(R.id.imgView_foreground).getBackground() != null);
        click(crop.findViewById(R.id.btn_toolbar_right_navi));
        // The crop's result Intent is handed back to the screen, as Robolectric does not deliver
        // it.
        shadowOf(screen).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        // peek leaves the Intent queued, so getNextStartedActivity below takes that same Intent.
        idleUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The idle runs whatever the new activity posted during setup.
        idle();
        return activity;
    }

    /**
     * Registers a fresh subscriber on the default bus and returns its list, which fills as results
     * are posted.
     */
    private List<TagCodeHolder> listen() {
        Results results = new Results();
        EventBus.getDefault().register(results);
        return results.list;
    }

    /** Keeps the login results the app posts. */
    public static class Results {
        final List<TagCodeHolder> list = new ArrayList<>();

        @Subscribe
        public void onEvent(TagCodeHolder holder) {
            list.add(holder);
        }
    }

    /**
     * Writes a 300 by 200 bitmap as a JPEG of quality 90 to avatar.jpg in the cache, replacing any
     * earlier file.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        idle();
        ListView list = activity.findViewById(listId);
        // The row view comes from the adapter with no convertView, so the click works whether or
        // not the ListView has laid out its rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static String dialogText(Dialog dialog) {
        // Gives null when there is no dialog or the dialog has no message view, so a missing
        // dialog fails the comparison instead of throwing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps view as a person does: not within the app's 500 ms repeated-click window. */
    static void click(android.view.View view) {
        try {
            // 510 ms puts each tap 10 ms past the 500 ms window.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper's tasks that are due, without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds (network answers come from other threads). */
    static void idleUntil(Callable<Boolean> condition) {
        // The deadline is 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // Fails the test once the deadline has passed with the condition still false.
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
                // The 20 ms sleep gives network threads time to post their answers.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition are wrapped as test failures. The timeout's
            // AssertionError is not an Exception and passes through unchanged.
            throw new AssertionError(e);
        }
        // One last idle runs what the satisfied condition left posted.
        idle();
    }
}
