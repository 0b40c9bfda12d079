/*
 * Drives the album screen under Robolectric on pictures written under DCIM/Camera and
 * Pictures/Trip and indexed by the registered media provider. A test enters the album by one of
 * three routes. fromHome goes through the launcher and home screen. openAlbum calls
 * IntentLauncher.openAlbum from a plain Activity. A test can also hand start an intent it builds
 * itself. Every route ends in start, which keeps the ActivityController in the controller field
 * for later pause and resume and waits until the thumbnail grid fills. The tests then check the
 * album's result code and intent and the next activity it starts.
 */
package com.renvozo.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.mt.mtxx.mtxx.R;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.mtxx.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The album's jobs on pictures written to the external storage and listed by the media store: the
 * pick and collage jobs from the home screen's entries, the others as the home starts the album
 * (IntentLauncher, request codes 10 and 13) or as the camera does.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    @Rule
    public DevServerRule server = new DevServerRule();
    private File camera;
    /**
     * A plain Activity that openAlbum launches from, so the album intent is recorded on its
     * shadow.
     */
    private Activity home;
    /**
     * Set by start on each album built, so a test can later pause and resume that album.
     */
    private ActivityController<AlbumActivity> controller;

    @Before
    public void setUp() {
        // the device: a mounted external storage with free space and its media store
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free-space figures for the root path so that free-space checks on the emulated
        // storage see room.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // The media provider lets pictures be indexed and lets UriUtils resolve result URIs back
        // to file paths.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pickOnePhotoOpensTheEditorWithIt() throws Exception {
        // A single picture, so the first thumbnail is it.
        File a = picture(camera, "a.jpg", 300, 200);
        AlbumActivity album = fromHome(R.id.btn_embellish);
        tapThumb(album, 0);

        ShadowActivity shadow = shadowOf(album);
        // The album returns RESULT_OK with the picked picture's URI as the result data, and that
        // URI resolves back to the file.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri uri = shadow.getResultIntent().getData();
        assertEquals(a.getAbsolutePath(), UriUtils.getPath(album, uri));
        assertTrue(album.isFinishing());
        // Besides setting its result, the album itself starts the editor with the file path in
        // extra_edit_image_filepath.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals("com.renvozo.mtxx.img.IMGMainActivity", editor.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), editor.getStringExtra("extra_edit_image_filepath"));
    }

    @Test
    public void multiSelectRefusesOddRatiosAndStopsAtNine() throws Exception {
        // Ten 4:3 pictures, one more than the selection allows.
        for (int i = 0; i < 10; i++) {
            picture(camera, "p" + i + ".jpg", 120, 90);
        }
        // a panorama of 40:1 is refused with the ratio message
        picture(camera, "wide.jpg", 800, 20);
        // Selection mode 1, from 3, request code 13, the values the collage route passes.
        AlbumActivity album = openAlbum(1, 3, 13);
        View strip = fragment(album, "SelectorFragment").getView();
        assertTrue(fragment(album, "SelectorFragment").isVisible());
        View confirm = strip.findViewById(R.id.btn_goPintu);
        // With nothing selected, confirm stays disabled.
        assertFalse(confirm.isEnabled());

        tapThumb(album, 0); // newest first: wide.jpg
        assertEquals(album.getString(R.string.unsurport_pic_ratio), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isEnabled());
        // Taps thumbnails 1 to 10: the first nine are selected and the tenth shows the
        // nine-picture limit toast instead.
        for (int i = 1; i <= 10; i++) {
            tapThumb(album, i);
        }
        assertEquals(album.getString(R.string.has_choosen_9), ShadowToast.getTextOfLatestToast());
        // The selection strip's counter stops at 9 after ten taps.
        assertEquals("9", ((TextView) strip.findViewById(R.id.tv_selected_num)).getText().toString());
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void confirmOpensTheCollageWithTheSelection() throws Exception {
        File first = picture(camera, "q1.jpg", 120, 90);
        File second = picture(camera, "q2.jpg", 120, 90);
        AlbumActivity album = fromHome(R.id.btn_puzzle);
        tapThumb(album, 0);
        tapThumb(album, 1);

        // Confirm returns the selection as URIs and also starts the collage with them.
        click(fragment(album, "SelectorFragment").getView().findViewById(R.id.btn_goPintu));
        ShadowActivity shadow = shadowOf(album);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Uri> uris = shadow.getResultIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        // newest first: q2, q1
        assertEquals(second.getAbsolutePath(), UriUtils.getPath(album, uris.get(0)));
        assertEquals(first.getAbsolutePath(), UriUtils.getPath(album, uris.get(1)));
        Intent collage = shadow.getNextStartedActivity();
        assertEquals("com.renvozo.puzzle.ActivityPuzzle", collage.getComponent().getClassName());
        // The collage receives the same URI list, in the same order, as the album's result.
        assertEquals(uris, collage.getParcelableArrayListExtra("album_selected_multiple_paths"));
    }

    @Test
    public void reopenedForTheCollageKeepsOnlyPicksWhoseFilesStillExist() throws Exception {
        File kept = picture(camera, "k1.jpg", 120, 90);
        File gone = picture(camera, "k2.jpg", 120, 90);
        // Collage route from the plain home Activity: selection mode 1, from 3, request code 13.
        AlbumActivity first = openAlbum(1, 3, 13);
        tapThumb(first, 0);
        tapThumb(first, 1);
        click(fragment(first, "SelectorFragment").getView().findViewById(R.id.btn_goPintu));
        ArrayList<Uri> picks = shadowOf(first).getResultIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        // Removing one picked file leaves one of the two picks on disk.
        assertTrue(gone.delete());

        // the collage's back key reopens the album with its picks (ActivityPuzzle.reopenAlbum)
        Intent again = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtras(shadowOf(first).getResultIntent()).putExtra("isMultipleSelected", true)
                .putExtra("extra_key_puzzle_images_uris", picks).putExtra("FromTo", 5);
        AlbumActivity album = start(again);
        View strip = fragment(album, "SelectorFragment").getView();
        // Of the two picks passed back in, only the one whose file still exists is kept, so the
        // counter reads 1.
        assertEquals("1", ((TextView) strip.findViewById(R.id.tv_selected_num)).getText().toString());
        click(strip.findViewById(R.id.btn_goPintu));
        ArrayList<Uri> uris = shadowOf(album).getResultIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        // The confirmed list likewise holds only the kept picture.
        assertEquals(1, uris.size());
        assertEquals(kept.getAbsolutePath(), UriUtils.getPath(album, uris.get(0)));
    }

    @Test
    public void foldersShowTheirCountsAndAChosenFolderOnlyItsPictures() throws Exception {
        picture(camera, "c1.jpg", 100, 100);
        picture(camera, "c2.jpg", 100, 100);
        File trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        // Three PNGs in a second folder, so the folder list has two rows with different counts.
        picture(trip, "t1.png", 100, 100);
        picture(trip, "t2.png", 100, 100);
        picture(trip, "t3.png", 100, 100);

        // Single-select route: mode 0, from 1, request code 10.
        AlbumActivity album = openAlbum(0, 1, 10);
        // The thumbnail screen's back button leads to the folder list.
        click(fragment(album, "ThumbFragment").getView().findViewById(R.id.btn_back));
        Fragment buckets = fragment(album, "BucketFragment");
        assertTrue(buckets.isVisible());
        ListView list = buckets.getView().findViewById(R.id.album_list);
        // One row per folder holding pictures: Camera and Trip.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Camera", rowText(list, 0, R.id.album_dir_name));
        assertEquals(String.format(album.getString(R.string.album_dir_item_num), 2), rowText(list, 0, R.id.album_dir_item_num));
        assertEquals("Trip", rowText(list, 1, R.id.album_dir_name));
        assertEquals(String.format(album.getString(R.string.album_dir_item_num), 3), rowText(list, 1, R.id.album_dir_item_num));

        // Tapping row 1 (Trip) opens the thumbnails of that folder only.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        Fragment thumbs = fragment(album, "ThumbFragment");
        assertTrue(thumbs.isVisible());
        GridViewWithHeaderAndFooter grid = thumbs.getView().findViewById(R.id.grid_thumbs);
        // Only Trip's three pictures are listed, and the toolbar takes the folder's name.
        waitUntil(() -> grid.getOriginalAdapter().getCount() == 3);
        assertEquals("Trip", ((TextView) thumbs.getView().findViewById(R.id.tv_toolbar_title)).getText().toString());

        // a picture added while the album is paused shows in the folder's count when it comes back
        picture(trip, "t4.png", 100, 100);
        // Moves the folder's modification time 5 s past now, so it differs from what it was when
        // the album first listed it.
        trip.setLastModified(System.currentTimeMillis() + 5000);
        click(thumbs.getView().findViewById(R.id.btn_back));
        // Uses the controller stored by start to pause and resume the album as it would when
        // returning to the front.
        controller.pause().resume();
        // The Trip row's count goes from 3 to 4 after the resume.
        waitUntil(() -> String.format(album.getString(R.string.album_dir_item_num), 4)
                .equals(rowText(list, 1, R.id.album_dir_item_num)));
    }

    @Test
    public void previewSwipesAndPicksFromTheFullScreenPicture() throws Exception {
        picture(camera, "g1.jpg", 200, 100);
        File second = picture(camera, "g2.jpg", 200, 100);
        picture(camera, "g3.jpg", 200, 100);
        AlbumActivity album = openAlbum(0, 1, 10);
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        // Position of the first picture after the header rows.
        int first = grid.getHeaderViewCount() * grid.getNumColumns();
        // getChildAt counts only laid-out children, so the grid position is shifted by the first
        // visible position.
        click(grid.getChildAt(first - grid.getFirstVisiblePosition()).findViewById(R.id.icon_preview));

        Fragment gallery = fragment(album, "GalleryFragment");
        assertTrue(gallery.isVisible());
        ViewPager pager = gallery.getView().findViewById(R.id.vp_gallery);
        // The pager holds all three pictures of the folder.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Moves straight to the second picture with no smooth scroll.
        pager.setCurrentItem(1, false);
        idle();
        TextView title = gallery.getView().findViewById(R.id.tv_toolbar_title);
        // The title shows the 1-based position over the total: item 1 of 3 reads "2/3".
        assertEquals("2/3", title.getText().toString());

        // Picking from the full-screen view returns the shown picture as the album's result.
        click(gallery.getView().findViewById(R.id.ll_advance_process_menu));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // newest first: g3, g2, g1
        assertEquals(second.getAbsolutePath(), UriUtils.getPath(album, shadowOf(album).getResultIntent().getData()));
    }

    @Test
    public void cameraEntryTakesAPhotoThatComesBackAsTheResult() throws Exception {
        picture(camera, "old.jpg", 100, 100);
        AlbumActivity album = openAlbum(0, 1, 10);
        click(fragment(album, "ThumbFragment").getView().findViewById(R.id.btn_toolbar_right_navi));

        // The toolbar's right button starts capture for a result; nextForResult skips its copy on
        // the plain started list.
        ShadowActivity.IntentForResult capture = nextForResult(album);
        assertEquals("com.renvozo.mtxx.action.image_capture_lite", capture.intent.getAction());
        // The capture action must resolve to some activity declared to the package manager.
        assertNotNull(album.getPackageManager().resolveActivity(capture.intent, 0));
        // the camera saves its picture and hands back the path
        File shot = picture(camera, "shot.jpg", 160, 120);
        // The capture result carries the new picture's path in
        // key_take_photo_in_album_result_path.
        Intent data = new Intent().putExtra("key_take_photo_in_album_result_path", shot.getAbsolutePath());
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, data);

        // The album passes the same path on in its own result and also starts the editor with it.
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(shot.getAbsolutePath(), shadowOf(album).getResultIntent().getStringExtra("key_take_photo_in_album_result_path"));
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(shot.getAbsolutePath(), editor.getStringExtra("extra_edit_image_filepath"));
    }

    @Test
    public void cloudFilterEntryFindsNoFaceAndStays() throws Exception {
        picture(camera, "portrait.jpg", 300, 400);
        // the camera's album button in cloud-filter mode (BottomMenuController)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("FromTo", 7).putExtra("enable_cancel_button", false).putExtra("isMultipleSelected", false);
        AlbumActivity album = start(intent);
        // In this mode the album shows its bottom tips fragment.
        assertTrue(fragment(album, "BottomTipsFragment").isVisible());
        tapThumb(album, 0);

        // The portrait is a flat-colour picture with no face in it, so picking it shows the
        // no-face toast.
        waitUntil(() -> album.getString(R.string.no_face).equals(ShadowToast.getTextOfLatestToast()));
        // After the no-face toast the album neither finishes nor starts another screen.
        assertFalse(album.isFinishing());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void backLeavesWithTheCancelResult() throws Exception {
        picture(camera, "b.jpg", 100, 100);
        AlbumActivity album = openAlbum(0, 1, 10);
        // back is ignored while the opening transition runs (800 ms)
        Thread.sleep(850);
        album.onBackPressed(); // thumbnails -> folders
        idle();
        assertFalse(album.isFinishing());
        assertTrue(fragment(album, "BucketFragment").isVisible());
        // A second back, from the folder list, leaves the album.
        album.onBackPressed();
        assertTrue(album.isFinishing());
        // Leaving with back sets result code 48 and starts nothing.
        assertEquals(48, shadowOf(album).getResultCode());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** the app started as Android starts it (launcher, then home), and a home entry tapped */
    private AlbumActivity fromHome(int entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Thread.sleep(1100); // the home drops taps within 1 s of the last one
        main.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The album is built from the intent the home recorded for the tapped entry.
        return start(shadowOf(main).getNextStartedActivity());
    }

    private AlbumActivity openAlbum(int selectionMode, int from, int requestCode) {
        // Launches from the plain home Activity with no cancel button and no extra bundle.
        IntentLauncher.openAlbum(home, selectionMode, from, false, requestCode, null);
        ShadowActivity.IntentForResult started = nextForResult(home);
        // The returned request code must match the one passed in.
        assertEquals(requestCode, started.requestCode);
        return start(started.intent);
    }

    private AlbumActivity start(Intent intent) {
        // Kept in the field so tests can pause and resume this album later.
        controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        AlbumActivity album = controller.get();
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        // The album is usable once the thumbnail adapter has items and the grid has laid out
        // children.
        waitUntil(() -> grid.getOriginalAdapter().getCount() > 0 && grid.getChildCount() > 0);
        return album;
    }

    /** an activity started for a result is also on the list of started ones */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Popping the plain copy keeps that list in step, so later getNextStartedActivity calls
        // return activities started afterwards.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view with none fails the
        // test here.
        assertTrue(view.performClick());
        idle();
    }

    private static Fragment fragment(AlbumActivity album, String tag) {
        return album.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tapThumb(AlbumActivity album, int index) {
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        // Header rows take headerCount × numColumns positions before the first picture, so index 0
        // maps to the first picture.
        int position = grid.getHeaderViewCount() * grid.getNumColumns() + index;
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        idle();
    }

    private static String rowText(ListView list, int row, int id) {
        // The row index counts laid-out children, which is enough for a list short enough to fit
        // on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static File picture(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The red channel depends on the name's length, e.g. "a.jpg" (5 chars) gives red 100.
        bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A .png name gets a PNG file, which ignores the quality of 90; any other name gets a
            // JPEG at quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void idle() {
        // Advances the main looper by 50 ms, running any work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitUntil(BooleanSupplier done) {
        // Up to 200 tries, each a 20 ms sleep plus 50 ms of looper time: at least 4 s of real
        // sleep and 10 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
