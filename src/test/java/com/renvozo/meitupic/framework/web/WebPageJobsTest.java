/*
 * Exercises the app's web page screen, WebviewH5Activity, from routing to the jobs its pages ask
 * for. A link is routed into the screen, and link clicks from the page are fed straight to the web
 * view client. The client handles command links (title, toast, close, photo library, camera,
 * login, result) and app links that open other screens. Results go back to the page as javascript:
 * URLs loaded into the web view, and awaitPosted polls for them. DevServerRule serves pages,
 * images and account data, and DataSource records let the tests check reported events.
 */
package com.renvozo.meitupic.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvozo.account.MemberCenterActivity;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.devserver.AccountsServer;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.framework.R;
import com.renvozo.library.account.login.AccountSdkLoginActivity;
import com.renvozo.library.account.session.SessionCache;
import com.renvozo.library.analytics.data.DataSource;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.mtcommunity.accounts.login.AccountLoginActivity;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mzz.view.PrizeClawWebViewActivity;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.web.mtscript.RedirectModularScript;
import com.renvozo.view.web.redirect.ExternalRedirectActivity;
import com.mt.mtxx.mtxx.TopViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    /**
     * The page every test that opens the screen loads; webPageLoadsFromTheServerAndBackClosesIt
     * checks that it is really served.
     */
    private static final String PAGE = "http://api.photoapp.example/promotion/h5/20180402142903/index.html";

    @Rule
    public DevServerRule server = new DevServerRule();

    /** A link routed by the app opens WebviewH5Activity; returns it created and resumed. */
    private WebviewH5Activity openPage(String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        assertTrue(WebUrlRouter.routeUrlDefault(host, url));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebviewH5Activity> controller = Robolectric.buildActivity(WebviewH5Activity.class, intent);
        return controller.setup().get();
    }

    /**
     * MTCommonWebView wraps the platform WebView; its view is cast so the Robolectric shadow can
     * read loaded URLs and the web view client.
     */
    private static android.webkit.WebView systemWebView(Activity activity) {
        MTCommonWebView webView = activity.findViewById(R.id.common_web_view);
        return (android.webkit.WebView) webView.getView();
    }

    /** The page clicks a link: the web view client gets it as a real click would hand it. */
    private static boolean click(Activity activity, String link) {
        android.webkit.WebView view = systemWebView(activity);
        // True means the client handled the link itself instead of letting the web view load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    /**
     * A plain HTTP GET that requires status 200 and reads the whole body as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading stops at the first read that returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void webPageLoadsFromTheServerAndBackClosesIt() throws Exception {
        WebviewH5Activity activity = openPage(PAGE);
        // The screen loads exactly the routed URL.
        assertEquals(PAGE, shadowOf(systemWebView(activity)).getLastLoadedUrl());
        assertTrue(get(PAGE).contains("<title>Promotion</title>"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptsSetTitleToastOpenPageAndClose() {
        WebviewH5Activity activity = openPage(PAGE);

        // The title parameter is percent-decoded before it reaches the toolbar.
        assertTrue(click(activity, "mtcommand://setWebviewHeader?title=Spring%20offer"));
        assertEquals("Spring offer", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        assertTrue(click(activity, "mtxx://toast?content=Saved"));
        // The toast is shown through the main looper, so the looper is idled before the latest
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        String tips = "http://api.photoapp.example/usage-tips/index.html";
        // The target is percent-encoded into the url parameter, and the started intent carries it
        // decoded in EXTRA_ONLINE_HTML_FILE.
        assertTrue(click(activity, "meituxiuxiu://webview?url=" + Uri.encode(tips)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(tips, next.getStringExtra("EXTRA_ONLINE_HTML_FILE"));

        assertTrue(click(activity, "mtcommand://close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoPickedFromTheAlbumIsPostedBackToThePage() throws Exception {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtcommand://openPhotoLibrary?handler=pick1"));
        // The album is started for a result, so its answer comes back through receiveResult below.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(6, album.getIntExtra("FromTo", 0));

        File photo = writePhoto(new File(activity.getCacheDir(), "picked.jpg"));
        // The album answers with the photo's file URI as the intent data.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Only the start of the post is checked, since width and what follows depend on the
        // decoded image.
        String posted = awaitPosted(activity);
        assertTrue(posted, posted.startsWith("javascript:MTJs.postMessage({handler: pick1, data: [{img:'" + photo.getPath() + "',width:"));
    }

    @Test
    public void photoTakenWithTheCameraIsPostedBackToThePage() throws Exception {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtcommand://openCamera?handler=shot1"));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // openCamera starts the app's own capture action, while the camera command in
        // cameraCommandHandsTheCameraAContentUriForThePhoto starts MediaStore's.
        assertEquals("com.renvozo.mtxx.action.image_capture_lite", camera.getAction());

        // the camera leaves its picture where the page's caller reads it
        File photo = writePhoto(new File(activity.getExternalCacheDir(), "mtxx_album_take_photo_temp.jpg"));
        // The camera's result intent is empty; the photo is found only at its fixed name in the
        // external cache.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        String posted = awaitPosted(activity);
        assertTrue(posted, posted.startsWith("javascript:MTJs.postMessage({handler: shot1, data: [{img:'" + photo.getPath() + "',width:"));
    }

    @Test
    public void photoLibraryCommandOpensThePickerEachTimeThePageAsks() throws Exception {
        WebviewH5Activity activity = openPage(PAGE);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1010); // the router drops the same command repeated within a second
            assertTrue(click(activity, "mtcommand://photolib?width=100"));
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            // Each round must start a new picker with request code 5001 and ACTION_GET_CONTENT.
            assertEquals("picker opened for request " + (i + 1), 5001, picker.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        }
    }

    @Test
    public void cameraCommandHandsTheCameraAContentUriForThePhoto() {
        // the template folder on this run's storage (StorageDirs keeps the storage root it first saw)
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "sp_app_constants", "key_template_dic",
                Environment.getExternalStorageDirectory() + "/.mtxx_lite");
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtcommand://camera"));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output target is a content URI, not a file URI.
        assertEquals("content", output.getScheme());
    }

    /**
     * Writes a 40 by 30 JPEG after creating parent folders, and returns the same File.
     */
    private static File writePhoto(File photo) throws Exception {
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /**
     * Polls every 50 ms for up to five seconds, idling the main looper each time, until the web
     * view's last loaded URL is a javascript: call to MTJs. It returns whatever was loaded last,
     * which may be null or the page URL, so callers pass the value as the assertion message.
     */
    private static String awaitPosted(Activity activity) throws InterruptedException {
        String posted = null;
        for (int i = 0; i < 100 && (posted == null || !posted.startsWith("javascript:MTJs")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            posted = shadowOf(systemWebView(activity)).getLastLoadedUrl();
        }
        return posted;
    }

    /**
     * Drains every started intent of the activity and names each one by class, or by action when
     * it has no component; the queue is empty afterwards.
     */
    private static List<String> startedClasses(Activity activity) {
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void pageLinksOpenFeedbackMaterialCenterArtistAlbumAndTheHome() {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "meituxiuxiu://feedBack"));
        // Only membership is checked, so other screens started along with feedback do not fail the
        // test.
        assertTrue(startedClasses(activity).contains(FeedbackActivity.class.getName()));

        // Each pair is a link and the expected class name relative to the material center package
        // prefix below.
        String[][] materialLinks = {{"meituxiuxiu://materialcenter", "ActivityMaterialCategory"},
                {"meituxiuxiu://artist_main?id=1", "artist.ActivityArtistMain"},
                {"meituxiuxiu://album_detail?id=1", "artist.ActivityArtistAlbumDetail"}};
        for (String[] link : materialLinks) {
            assertTrue(click(activity, link[0]));
            assertEquals("com.renvozo.meitupic.modularmaterialcenter." + link[1],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(click(activity, "meituxiuxiu://home"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings an existing main screen forward by finishing the screens above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void externalLinkReportsTheClickAndOpensItsScreenThroughTheSplashAndHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions the splash and home screens could ask for, so no permission flow
        // breaks the chain.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        String tips = "http://api.photoapp.example/usage-tips/index.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meituxiuxiu://webview?url=" + Uri.encode(tips)))
                .putExtra("IS_NOTIFIER", true).putExtra("TASK_PUSH_ID", "77").putExtra("TASK_PUSH_TASK_TYPE", "1");
        // The manifest must resolve this scheme to ExternalRedirectActivity, or the link never
        // reaches the app.
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ExternalRedirectActivity.class.getName(), handler.activityInfo.name);
        // Records written before the redirect are skipped by starting the scan at this index.
        int before = DataSource.records().size();

        // Only create is run: the pushclick report and the start of the splash must already happen
        // there.
        ExternalRedirectActivity redirect = Robolectric.buildActivity(ExternalRedirectActivity.class, link).create().get();
        boolean reported = false;
        for (DataSource.Record record : DataSource.records().subList(before, DataSource.records().size())) {
            reported |= "pushclick".equals(record.name);
        }
        assertTrue("push click reported", reported);
        // Each following screen is built from the intent that the screen before it started.
        Intent splash = shadowOf(redirect).getNextStartedActivity();
        TopViewActivity top = Robolectric.buildActivity(TopViewActivity.class, splash).setup().get();
        // Idles so that the splash's posted start of the home screen runs.
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(top).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper();

        Intent page = null;
        // The home screen may start several screens; the loop keeps the last one that is the web
        // page screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            page = WebviewH5Activity.class.getName().equals(next.getComponent().getClassName()) ? next : page;
        }
        assertNotNull(page);
        assertEquals(tips, page.getStringExtra("EXTRA_ONLINE_HTML_FILE"));
    }

    @Test
    public void resultScriptSavesTheImageIntoTheSaveFolder() throws Exception {
        // Serves an 8 by 8 JPEG at the path the result link below names.
        DevServer dev = server.get();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        dev.put("/web/result.jpg", new DevServer.Response(200, "image/jpeg", jpeg.toByteArray()));

        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtcommand://result?url=" + Uri.encode("http://cdn.example/web/result.jpg")));

        // The save path is read right after the click, so it must be set before the download ends;
        // the loop then waits up to five seconds for the file to reach the served size.
        String path = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("app_share_path", null);
        assertNotNull(path);
        File saved = new File(path);
        for (int i = 0; i < 100 && saved.length() != jpeg.size(); i++) {
            Thread.sleep(50);
        }
        assertEquals(jpeg.size(), saved.length());
    }

    @Test
    public void moduleLinksMapToModuleIds() {
        // The id list "5,x,7" keeps only its two numeric entries.
        RedirectInfo effect = RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://meihua/effect?id=5,x,7"));
        assertEquals(11, effect.moduleId);
        assertEquals(113, effect.subModuleId);
        assertEquals(1010, effect.categoryId);
        assertEquals(2, effect.materialIds.length);

        // the longer path is matched before its prefix
        assertEquals(1009, RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://meihua/border/poster")).categoryId);
        // The bare border path still maps to a redirect, with category 0.
        assertEquals(0, RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://meihua/border")).categoryId);
        assertEquals(13, RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://puzzle/free")).moduleId);
        // features not redirected here, and unknown links, give nothing
        assertNull(RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://meihua/mosaic")));
        assertNull(RedirectModularScript.processRedirect(Uri.parse("meituxiuxiu://unknown")));
    }

    @Test
    public void moduleLinkFromAPageOpensTheAlbumForThatModule() {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "meituxiuxiu://meihua/effect"));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The sub-module and category ids travel as long extras.
        assertEquals(113L, album.getLongExtra("extra_function_on_module_id", 0));
        assertEquals(1010L, album.getLongExtra("extra_function_on_category_id", 0));
    }

    @Test
    public void homeAsksWhetherToShowThePrizeClawAndItsPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the home screen triggers the check; the loop waits up to two seconds for
        // end_show_time to be written.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && SharedPrefs.getLong(app, "end_show_time") == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // what the save screen reads before offering the prize claw
        assertTrue(SharedPrefs.getBoolean(app, "is_show"));
        assertEquals(4102444800L, SharedPrefs.getLong(app, "end_show_time"));

        // a logged-in user: the page is asked for with the account's token
        SessionCache.login(app, "5550008888");
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtxx://linkToMzz"));
        // The claw intent carries its URL in EXTRA_ONLINE_HTML_FILE, and the claw page loads
        // exactly that URL.
        Intent claw = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrizeClawWebViewActivity.class.getName(), claw.getComponent().getClassName());
        PrizeClawWebViewActivity page = Robolectric.buildActivity(PrizeClawWebViewActivity.class, claw).setup().get();
        assertEquals(claw.getStringExtra("EXTRA_ONLINE_HTML_FILE"), shadowOf(systemWebView(page)).getLastLoadedUrl());
        // The page request carries the session's access token as an Access-Token header.
        assertEquals(SessionCache.getAccessToken(), shadowOf(systemWebView(page)).getLastAdditionalHttpHeaders().get("Access-Token"));
    }

    /**
     * True when any record from index from onward has the given name; earlier records are ignored.
     */
    private static boolean reported(int from, String event) {
        for (DataSource.Record record : DataSource.records().subList(from, DataSource.records().size())) {
            if (event.equals(record.name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autoBeautyAndSketchSelfieLinksLeaveThePageForTheirModules() {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "meituxiuxiu://AutoBeauty"));
        Intent autoBeauty = shadowOf(activity).getNextStartedActivity();
        assertEquals("AutoBeauty_new", autoBeauty.getStringExtra("EXTRA_LOCAL_MODULAR"));
        // The page finishes itself as it hands over to the module.
        assertTrue(activity.isFinishing());

        // Records are counted before the module page starts, so only its own enter event is looked
        // for.
        int before = DataSource.records().size();
        WebviewH5Activity page = Robolectric.buildActivity(WebviewH5Activity.class, autoBeauty).setup().get();
        // The module page is a bundled asset found under the module name passed in
        // EXTRA_LOCAL_MODULAR.
        assertEquals("file:///android_asset/webH5/AutoBeauty_new/index.html", shadowOf(systemWebView(page)).getLastLoadedUrl());
        assertTrue(reported(before, "yjmt_enter"));

        // the cloud filter module is not in this tree: its bridge finds nothing to start, and the page gives way
        WebviewH5Activity other = openPage(PAGE);
        assertTrue(click(other, "meituxiuxiu://sketchselfie?id=3"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void memberCenterLinkOpensTheMemberCenter() {
        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "meituxiuxiu://memberCenter"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class, next).setup().get();
        // The toolbar title comes from the member center string resource.
        assertEquals(center.getString(com.mt.mtxx.mtxx.R.string.meitu_app__member_center),
                ((TextView) center.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void openWebviewLinkOpensTheSecondPage() {
        WebviewH5Activity activity = openPage(PAGE);
        String tips = "http://api.photoapp.example/usage-tips/index.html";
        assertTrue(click(activity, "mtcommand://openwebview?url=" + Uri.encode(tips)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewH5Activity.class.getName(), next.getComponent().getClassName());
        WebviewH5Activity second = Robolectric.buildActivity(WebviewH5Activity.class, next).setup().get();
        assertEquals(tips, shadowOf(systemWebView(second)).getLastLoadedUrl());
    }

    @Test
    public void loginLinkOpensTheLoginAndReportsTheUserBackToThePage() throws Exception {
        // The profile is registered under the uid of a temporary login, and then the session is
        // cleared. The page therefore opens logged out, and the later sign-in with the same number
        // finds the profile.
        AccountsServer accounts = server.get().accounts();
        AppConfig.setApiTestMode("1");
        Application app = RuntimeEnvironment.getApplication();
        SessionCache.login(app, "5550006666");
        JsonObject profile = new JsonObject();
        profile.addProperty("uid", Long.parseLong(SessionCache.getUid()));
        profile.addProperty("screen_name", "Fay");
        accounts.putProfile(profile);
        SessionCache.clear(app);

        WebviewH5Activity activity = openPage(PAGE);
        assertTrue(click(activity, "mtcommand://login?handler=login1"));
        // Each step idles the main looper and builds the next started screen from its intent.
        AccountLoginActivity login = started(activity, AccountLoginActivity.class);
        Thread.sleep(510); // the login page drops repeated taps
        login.findViewById(R.id.invite_sure).performClick();
        AccountSdkLoginActivity signIn = started(login, AccountSdkLoginActivity.class);
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("5550006666");
        signIn.findViewById(android.R.id.button1).performClick();

        // The result goes back to the first web page, not to the login screens.
        String posted = awaitPosted(activity);
        assertTrue(posted, posted.startsWith("javascript:MTJs.postMessage({handler: login1, data: {user:{id:'"
                + SessionCache.getUid() + "',nickname:'Fay',"));
        // The payload ends with the login origin and a flag saying the user is not newly
        // registered.
        assertTrue(posted, posted.endsWith("loginedOrigin:2,isNewRegister:false}});"));
        // The intermediate login screen closes once the user is reported.
        assertTrue(login.isFinishing());
    }

    /**
     * Idles the main looper, requires that the next screen started from from has the given class,
     * and builds it through create, start and resume.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
