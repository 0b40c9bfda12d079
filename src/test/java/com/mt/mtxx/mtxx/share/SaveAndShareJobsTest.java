/*
 * Drives the app end to end under Robolectric. Each test writes pictures into DCIM/Camera on the
 * emulated external storage, then walks from the launcher through the home screen into the album.
 * From there it opens an editing screen (the editor hub, the beauty screen or the collage) and
 * taps Save. save builds the save-and-share screen from the intent the caller started for a
 * result, waits until that screen sets its result, and reads the saved path from it. The tests
 * check that file's folder, JPEG size and media-store row. handBack then delivers the save
 * screen's result to the caller and brings the caller to the front.
 */
package com.mt.mtxx.mtxx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.mt.mtxx.mtxx.R;
import com.mt.mtxx.mtxx.beauty.BeautyMainActivity;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.cache.BitmapCache;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.img.IMGMainActivity;
import com.renvozo.mtxx.setting.ChooseFolderActivity;
import com.renvozo.mtxx.setting.SavePathSettingActivity;
import com.renvozo.mtxx.setting.SystemSettingActivity;
import com.renvozo.puzzle.ActivityPuzzle;
import com.renvozo.view.MultiFaceView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The save-and-share screen's jobs, each from the home screen through the editor hub, the beauty
 * screen or the collage, on pictures written to the external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareJobsTest {

    @Rule
    public DevServerRule server = new DevServerRule();
    /**
     * The Robolectric application, used for the package manager, strings, permissions and the
     * content resolver.
     */
    private Application app;
    /**
     * DCIM/Camera on the emulated external storage, where picture() writes the source pictures the
     * album lists.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        // Both the material database and the static BitmapCache.bitmap field live beyond one test
        // in the same JVM, so they are cleared here and a picture from an earlier test cannot leak
        // into this one.
        MaterialTestSupport.resetDatabase();
        BitmapCache.bitmap = null;
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free-space figures for the root path so that free-space checks on the emulated
        // storage see room.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // Registers the media provider so saves can be inserted into the media store and
        // assertInMediaStore can query them.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @Test
    public void editorCropSavedIntoTheSaveFolderAndMediaStoreThenBackAsksNothing() throws Exception {
        // openHub leaves the hub showing a 300x400 photo.
        ActivityController<IMGMainActivity> hub = openHub();
        crop(hub.get());
        // The hub starts the save screen with request code 3001; save fails the test on any other
        // code.
        Saved saved = save(hub.get(), R.id.btn_save, 3001);

        File file = new File(saved.path);
        // The saved file must sit directly in the folder AppConfig stores as the save folder,
        // which is where setUp's default storage leaves it.
        assertEquals(new File(AppConfig.getInstance().getStoredChannel(app)), file.getParentFile());
        // A 1:1 crop of the 300x400 source keeps the shorter side, so 300x300 is expected.
        assertJpeg(file, 300, 300);
        assertInMediaStore(file);
        assertNotNull(((ImageView) saved.screen.findViewById(R.id.iv_saved_picture)).getDrawable());
        assertTrue(((TextView) saved.screen.findViewById(R.id.tv_save_path)).getText().toString().contains(saved.path));

        // 保存已记下：返回不再询问，回到相册
        handBack(hub, saved, Activity.RESULT_OK);
        // Clears dialogs recorded so far, so the null check after the return tap only sees a
        // dialog that tap would open.
        ShadowDialog.reset();
        // Drains both started-activity lists on the hub's shadow, so the next
        // getNextStartedActivity returns only what the return tap starts.
        while (shadowOf(hub.get()).getNextStartedActivity() != null) {
            shadowOf(hub.get()).getNextStartedActivityForResult();
        }
        tap(hub.get().findViewById(R.id.btn_return));
        assertNull(ShadowDialog.getLatestDialog());
        // With the save recorded, the return tap goes straight to the album.
        assertEquals(AlbumActivity.class.getName(), shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beautyToolAppliedThenSavedIntoTheSaveFolder() throws Exception {
        // A 300x400 source; the beauty tool must not change its size.
        picture("portrait.jpg", 300, 400);
        AlbumActivity album = albumFromHome(R.id.btn_beautify);
        tapThumb(album, 0);
        // The first thumbnail tap from the beautify entry starts the beauty screen, built here
        // from the album's recorded intent.
        BeautyMainActivity beauty = Robolectric.buildActivity(BeautyMainActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        // Waits until the main view shows a decoded bitmap, before which the tools have nothing to
        // work on.
        waitUntil(() -> ((MultiFaceView) beauty.findViewById(R.id.ImageViewMain)).getDisplayBitmap() != null);

        // 放大眼睛：点一下后确定，结果交回美容界面
        beauty.findViewById(R.id.btn_zoom_eyes).performClick();
        ShadowActivity.IntentForResult started = shadowOf(beauty).getNextStartedActivityForResult();
        // The tool's class comes from the started intent's component, so the test follows whatever
        // screen the button starts.
        Activity tool = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        // Lets the tool lay out, so the magnifier has a width and height for the touch point.
        idle();
        View magnifier = tool.findViewById(R.id.magnifier_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant at the magnifier's centre make a single tap on the
        // face area.
        magnifier.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, magnifier.getWidth() / 2f, magnifier.getHeight() / 2f, 0));
        magnifier.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, magnifier.getWidth() / 2f, magnifier.getHeight() / 2f, 0));
        // The test takes an enabled undo button as the sign that the tap produced an edit.
        waitUntil(tool.findViewById(R.id.btn_undo)::isEnabled);
        tool.findViewById(R.id.btn_ok).performClick();
        waitUntil(tool::isFinishing);
        // Delivers the tool's result to the beauty screen under the original request intent, as
        // the framework would when the tool finishes.
        shadowOf(beauty).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(tool).getResultIntent());

        Saved saved = save(beauty, R.id.btn_save, 3001);
        File file = new File(saved.path);
        assertEquals(new File(AppConfig.getInstance().getStoredChannel(app)), file.getParentFile());
        // The saved picture keeps the source's 300x400 size.
        assertJpeg(file, 300, 400);
    }

    @Test
    public void collageOfThreeSavedAtTheLayoutSizeAndDoneClosesTheCollage() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Sources of 160x120, 200x120 and 240x120 (160 + 40·i), so the saved size cannot come
            // from any single source.
            picture("p" + i + ".jpg", 160 + 40 * i, 120);
        }
        AlbumActivity album = albumFromHome(R.id.btn_puzzle);
        for (int i = 0; i < 3; i++) {
            // Each thumbnail tap adds that picture to the collage selection.
            tapThumb(album, i);
        }
        album.getSupportFragmentManager().findFragmentByTag("SelectorFragment").getView().findViewById(R.id.btn_goPintu).performClick();
        idle();
        ActivityController<ActivityPuzzle> puzzle = Robolectric.buildActivity(ActivityPuzzle.class,
                shadowOf(album).getNextStartedActivity()).setup();
        // The preview controller, its patched entity and the end of processing each have to be
        // ready before Save has a picture to write.
        waitUntil(() -> puzzle.get().getPreviewController() != null && puzzle.get().getPreviewController().getPatchedWorldEntity() != null
                && !puzzle.get().getPreviewController().isProcessing());
        // Drains both started-activity lists, so save's peek sees only the save screen that Save
        // starts.
        while (shadowOf(puzzle.get()).getNextStartedActivityForResult() != null) {
            shadowOf(puzzle.get()).getNextStartedActivity();
        }

        // The collage starts the save screen with request code 2.
        Saved saved = save(puzzle.get(), R.id.btn_save, 2);
        File file = new File(saved.path);
        assertEquals(new File(AppConfig.getInstance().getStoredChannel(app)), file.getParentFile());
        // The collage is saved at 600x800 whatever the source sizes.
        assertJpeg(file, 600, 800);
        assertInMediaStore(file);

        saved.screen.findViewById(R.id.btn_home).performClick();
        // The save screen's home button finishes it with result code 48.
        assertEquals(48, shadowOf(saved.screen).getResultCode());
        // Handing result 48 back to the collage makes it finish as well.
        handBack(puzzle, saved, 48);
        assertTrue(puzzle.get().isFinishing());
    }

    @Test
    public void aNewSaveFolderTakesTheNextSaveAndAnUnchangedPictureIsNotSavedTwice() throws Exception {
        ActivityController<IMGMainActivity> hub = openHub();
        // 设置中新建并选中保存目录
        Thread.sleep(600);
        // Settings opened with KEY_IS_TOOL_SETTING set to true, the way the test reaches the
        // save-path chooser.
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
                new Intent(app, SystemSettingActivity.class).putExtra("KEY_IS_TOOL_SETTING", true)).setup().get();
        idle();
        settings.findViewById(R.id.st_choose_savepath).performClick();
        SavePathSettingActivity savePath = Robolectric.buildActivity(SavePathSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        savePath.findViewById(R.id.btn_set_save_path).performClick();
        ChooseFolderActivity folders = Robolectric.buildActivity(ChooseFolderActivity.class,
                shadowOf(savePath).getNextStartedActivity()).setup().get();
        idle();
        folders.findViewById(R.id.btn_choosefolder_newfolder).performClick();
        // The new-folder button opens an alert dialog whose input field takes the folder name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("MyPhotos");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView list = folders.findViewById(R.id.listfolder);
        // Only rows currently laid out are children of the list; the row named MyPhotos has its
        // chosen mark tapped, which stores that folder.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvw_foldername);
            if (name != null && "MyPhotos".contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.imgvw_choosefolder_chosen).performClick();
            }
        }
        // The stored save folder is read back from AppConfig to check that the choice took effect.
        File folder = new File(AppConfig.getInstance().getStoredChannel(app));
        assertEquals("MyPhotos", folder.getName());

        Saved first = save(hub.get(), R.id.btn_save, 3001);
        // The first save after the change goes into the new folder.
        assertEquals(folder, new File(first.path).getParentFile());
        handBack(hub, first, Activity.RESULT_OK);

        // A second save with no edit in between returns the same path.
        Saved second = save(hub.get(), R.id.btn_save, 3001);
        assertEquals(first.path, second.path);
        // The folder holds exactly one JPEG, so the second save wrote no new file.
        assertEquals(1, folder.listFiles((d, n) -> n.endsWith(".jpg")).length);
    }

    @Test
    public void shareHandsTheSavedPictureToTheSharePlatforms() throws Exception {
        ActivityController<IMGMainActivity> hub = openHub();
        Saved saved = save(hub.get(), R.id.btn_save, 3001);
        View share = saved.screen.findViewById(R.id.btn_share);

        // 分享平台收下保存的图片；图片不在了则提示分享失败
        ShadowToast.reset();
        share.performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());
        // Deleting the saved file makes the next share fail, which must show the share-failed
        // toast.
        assertTrue(new File(saved.path).delete());
        share.performClick();
        idle();
        assertEquals(app.getString(R.string.share_request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoAppGetsTheSavedPictureOrIsOfferedForInstall() throws Exception {
        ActivityController<IMGMainActivity> hub = openHub();
        // a save folder under the storage root, as the folder chooser offers (Robolectric keeps DCIM beside that root)
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // mkdirs returning true also proves the folder did not exist before this test.
        assertTrue(folder.mkdirs());
        // Points the save folder at this folder before saving.
        AppConfig.getInstance().setStoredChannel(app, folder.getPath());
        Saved saved = save(hub.get(), R.id.btn_save, 3001);
        View video = saved.screen.findViewById(R.id.btn_share_video);

        // 未安装：提示安装
        video.performClick();
        idle();
        // With the video app not installed, the tap shows an alert asking to install it.
        AlertDialog install = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.install_meipai_tips), shadowOf(install).getMessage().toString());

        // 已安装：图片和分享文案交给它
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.renvozo.videoapp";
        // Registers the package with the shadow package manager so the next tap finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        video.performClick();
        // Once installed, the tap sends ACTION_SEND to that package with the picture as
        // EXTRA_STREAM and text ending in the default share text.
        Intent sent = shadowOf(saved.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.renvozo.videoapp", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_default_text)));
    }

    /**
     * What save gathers for a test: the caller's started-for-result record, which handBack needs
     * to match the result, the built save screen, and the saved path.
     */
    private static final class Saved {
        ShadowActivity.IntentForResult request;
        SaveAndShareActivity screen;
        String path;
    }

    /** Taps Save and opens the save screen its caller started for a result, once it has saved. */
    private static Saved save(Activity caller, int button, int requestCode) throws Exception {
        tap(caller.findViewById(button));
        // Saving happens before the save screen is started, so the test polls until the caller has
        // recorded a started-for-result intent.
        waitUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Saved saved = new Saved();
        saved.request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, saved.request.requestCode);
        Class<? extends Activity> screen = Class.forName(saved.request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The started class may be SaveAndShareActivity or any subclass of it; anything else fails
        // here.
        assertTrue(SaveAndShareActivity.class.isAssignableFrom(screen));
        saved.screen = (SaveAndShareActivity) Robolectric.buildActivity(screen, saved.request.intent).setup().get();
        // The screen sets its result once the file is written; the path is read only after that.
        waitUntil(() -> shadowOf(saved.screen).getResultIntent() != null);
        // The saved file's path travels in the result extra activity_result_extra__saved_path.
        saved.path = shadowOf(saved.screen).getResultIntent().getStringExtra("activity_result_extra__saved_path");
        return saved;
    }

    /** The save screen closes and its result goes back to the caller, which comes to the front again. */
    private static void handBack(ActivityController<? extends Activity> caller, Saved saved, int resultCode) {
        // Delivers the save screen's current result intent under the original request, so the
        // caller's onActivityResult sees the given code.
        shadowOf(caller.get()).receiveResult(saved.request.intent, resultCode, shadowOf(saved.screen).getResultIntent());
        // Pausing and resuming stands for the caller returning to the front after the save screen
        // closes; idle then runs what resume posts.
        caller.pause().resume();
        idle();
    }

    private ActivityController<IMGMainActivity> openHub() throws Exception {
        picture("photo.jpg", 300, 400);
        // The home screen's embellish entry leads to the hub after one thumbnail tap.
        AlbumActivity album = albumFromHome(R.id.btn_embellish);
        tapThumb(album, 0);
        ActivityController<IMGMainActivity> hub = Robolectric.buildActivity(IMGMainActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        MultiFaceView image = hub.get().findViewById(R.id.ImageViewMain);
        // The hub is ready once its main view shows a decoded bitmap; callers rely on this before
        // tapping any tool.
        waitUntil(() -> image.getDisplayBitmap() != null);
        return hub;
    }

    /** Crops the picture to 1:1 in the hub's edit tool and hands the result back. */
    private static void crop(IMGMainActivity hub) throws Exception {
        tap(hub.findViewById(R.id.btn_edit));
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        // The edit intent is resolved through the package manager and made explicit with the
        // resolved class, so Robolectric can build that activity.
        ResolveInfo info = hub.getPackageManager().resolveActivity(started.intent, 0);
        Intent intent = new Intent(started.intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        ActivityController<? extends Activity> tool = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
        // Waits until the tool has decoded its bitmap, since the crop buttons act on it.
        waitUntil(((MTImageProcessActivity) tool.get())::isBitmapReady);
        tool.get().findViewById(R.id.cut_1_1).performClick();
        // Runs delayed main-looper work for 2 s after choosing 1:1 and before OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tool.get().findViewById(R.id.btn_ok).performClick();
        waitUntil(tool.get()::isFinishing);
        // The tool is taken through pause, stop and destroy before its result is delivered, as
        // when a finished activity closes.
        tool.pause().stop().destroy();
        // The hub gets the tool's own result code and intent under the original request intent.
        shadowOf(hub).receiveResult(started.intent, shadowOf(tool.get()).getResultCode(), shadowOf(tool.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The app as Android starts it: the launcher, then the home screen, whose entry opens the album. */
    private AlbumActivity albumFromHome(int entry) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is whatever the manifest's launch intent names, so the test starts
        // where a real launch does.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idle();
        // The home screen is built from the intent the launcher recorded.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        // Three seconds of looper time let delayed work on the launcher and home run before the
        // entry is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(home.findViewById(entry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridViewWithHeaderAndFooter grid = thumbs(album);
        // The album is usable once the thumbnail adapter has items and the grid has laid out
        // children.
        waitUntil(() -> grid.getOriginalAdapter().getCount() > 0 && grid.getChildCount() > 0);
        return album;
    }

    private static GridViewWithHeaderAndFooter thumbs(FragmentActivity album) {
        return album.getSupportFragmentManager().findFragmentByTag("ThumbFragment").getView().findViewById(R.id.grid_thumbs);
    }

    private static void tapThumb(AlbumActivity album, int index) {
        GridViewWithHeaderAndFooter grid = thumbs(album);
        // Header rows take headerCount × numColumns positions before the first picture; with 1
        // header and 4 columns, index 0 is position 4.
        int position = grid.getHeaderViewCount() * grid.getNumColumns() + index;
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        idle();
    }

    private File picture(String name, int width, int height) throws Exception {
        camera.mkdirs();
        File file = new File(camera, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The red channel depends on the name's length, e.g. "photo.jpg" (9 chars) gives red 180.
        bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void assertJpeg(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills the out fields
        // without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
    }

    private void assertInMediaStore(File file) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            boolean listed = false;
            while (cursor.moveToNext()) {
                // OR-ing keeps scanning every row and records whether any row matched.
                listed |= file.getPath().equals(cursor.getString(0));
            }
            assertTrue("the media store lists " + file, listed);
        }
    }

    /** Screens here drop taps within 1 s of the last one. */
    private static void tap(View view) throws InterruptedException {
        // 1050 ms is just over the 1 s window in which taps are dropped.
        Thread.sleep(1050);
        // performClick returns true only when a click listener ran, so a view with none fails the
        // test here.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        // Advances the main looper by 50 ms, running any work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitUntil(BooleanSupplier done) {
        // Up to 500 tries, each a 20 ms sleep plus 50 ms of looper time: at least 10 s of real
        // sleep and 25 s of looper time before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // A final check, so a condition that never came true fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
