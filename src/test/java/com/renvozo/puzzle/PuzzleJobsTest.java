/*
 * Drives the collage screen end to end under Robolectric. Each test calls openCollage, which
 * writes solid-colour JPEGs into the external DCIM/Camera folder, launches the app, picks those
 * pictures in the album and builds an ActivityPuzzle from the intent the album starts. The tests
 * then switch templates, posters, free layouts and joint strips through the bottom menu and the
 * selector lists, and edit single photo cells. They check world sizes, cell bounds, background
 * paths and pixel colours. The helpers click, tap, idle and waitUntil advance the paused main
 * looper in small steps and poll, because loading and relayout finish later; Save's render is read
 * back from the static BitmapCache.bitmap, which setUp clears.
 */
package com.renvozo.puzzle;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.providers.media.MediaProvider;
import com.mt.mtxx.mtxx.R;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;
import com.renvozo.library.uxkit.util.codingUtil.TransformTarget;
import com.renvozo.meitupic.cache.BitmapCache;
import com.renvozo.meitupic.materialcenter.MaterialCenterRule;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzlePosterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
import com.renvozo.mtxx.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The collage's jobs, each started from the home screen's collage entry (album request 13, multi-select)
 * on pictures written to the external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobsTest {

    /**
     * Per-test server rule; the background test reads its request log to check that the
     * background's zip was fetched exactly once.
     */
    @Rule
    public DevServerRule server = new DevServerRule();
    /**
     * The public DCIM/Camera folder, set in setUp; picture() writes every test picture into it.
     */
    private File camera;

    /**
     * Runs before each test; these steps keep one test's database rows, cached render and storage
     * state from reaching the next.
     */
    @Before
    public void setUp() throws Exception {
        // Tests that download or delete a background count rows in DOWNLOAD_STATUS, so they need a
        // fresh database.
        MaterialTestSupport.resetDatabase();
        // Save hands its render over through this static field; a bitmap left from an earlier test
        // would let the waits on it pass at once.
        BitmapCache.bitmap = null;
        // Registers the media provider under the MediaStore authority so the album's queries for
        // the written pictures reach a provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage and coarse-location permissions up front, so no permission request stands
        // between launch and the album.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the path is set here; picture() creates the folder when it writes the first file.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Registers "/" with 1,000,000 blocks, all free and all available, so any free-space check
        // the app makes sees room.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
    }

    @Test
    public void opensWithATemplateAndLaysOutAgainOnAnotherTemplateAndBorder() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        // the first template for two pictures: side by side on a 600 x 800 world
        assertEquals(3001902001L, puzzle.getPreviewController().getPatchedWorldEntity().getMaterialId());
        assertEquals(600, view.getPatchedWorld().getWorldWidth());
        assertEquals(2, view.getPatchViews().size());
        assertNotNull(photo(view, 1).getImage());

        // the second template stacks them on an 800 x 600 world
        RecyclerView templates = fragment(puzzle, "FragmentPuzzleTemplateSelector").getView().findViewById(R.id.material_listview);
        // Position 1 in the template list is the second template; the relayout is asynchronous,
        // hence the wait on both the material id and the end of processing.
        click(templates.findViewHolderForAdapterPosition(1).itemView);
        waitUntil(() -> puzzle.getPreviewController().getPatchedWorldEntity().getMaterialId() == 3001902002L
                && !puzzle.getPreviewController().isProcessing());
        assertEquals(800, view.getPatchedWorld().getWorldWidth());
        // The second photo fills the lower half of the 800 x 600 world: x 0 to 800, y 300 to 600.
        assertEquals(new Rect(0, 300, 800, 600), photo(view, 1).getIntrinsicBound());

        // a small border: 800 * 0.012 = 9, a world edge takes all of it, a shared edge half
        Button border = fragment(puzzle, "FragmentPuzzleTemplateSelector").getView().findViewById(R.id.btn_frame);
        click(border);
        // One click on the border button moves it to the small border, and its label shows that.
        assertEquals(puzzle.getString(R.string.meitu_puzzle__frame_small), border.getText().toString());
        // Worked through: 800 * 0.012 = 9.6, taken as 9. The left, right and bottom edges are
        // world edges, giving 9, 800 - 9 = 791 and 600 - 9 = 591. The top edge is shared with the
        // first photo, so it gets half: 300 + 9 / 2 = 304 in integer arithmetic.
        assertEquals(new Rect(9, 304, 791, 591), photo(view, 1).getIntrinsicBound());
    }

    @Test
    public void postersFreeLayoutsWithABackgroundAndJointStripsLayOutThePictures() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);

        // a poster for two pictures: both photos and its text
        choosePosterForTwo(puzzle);
        // The preview controller now holds a poster entity, not a template.
        assertTrue(puzzle.getPreviewController().getPatchedWorldEntity() instanceof NewPuzzlePosterEntity);
        // Three layered patches: the two photos plus the poster's text.
        assertEquals(3, view.getPatchedWorld().getLayeredPatches().size());
        assertNotNull(photo(view, 1).getImage());

        // a free layout on a colour background (300 x 400): the world takes the background's size
        menu(puzzle, R.id.rb_puzzle_free);
        // Position 2 of the free list is a bundled colour background; its material id appears in
        // the path checked below.
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 2));
        waitUntil(() -> puzzle.getPreviewController().getPatchedWorldEntity() instanceof NewPuzzleFreeEntity
                && view.getPatchedWorld().getWorldWidth() == 300 && !puzzle.getPreviewController().isProcessing());
        assertEquals(400, view.getPatchedWorld().getWorldHeight());
        assertTrue(view.getPatchedWorld().getRootPatch().getBackgroundTexturePath().endsWith("3003000001/background"));

        // or on one of the user's pictures, picked in the album (request 4)
        picture("wall.jpg", 480, 360);
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 1));
        // Choosing "My picture" starts the album for a result rather than changing the layout at
        // once.
        ShadowActivity.IntentForResult pick = shadowOf(puzzle).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        AlbumActivity album = openAlbum(pick.intent);
        tapThumb(album, 0);
        // Hands the album's result code and intent back to the collage, as Android would deliver
        // them on return.
        shadowOf(puzzle).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        waitUntil(() -> view.getPatchedWorld().getWorldWidth() == 480 && !puzzle.getPreviewController().isProcessing());
        assertEquals(360, view.getPatchedWorld().getWorldHeight());

        // a joint strip stacks the pictures: the world grows to two 600 px rows
        menu(puzzle, R.id.rb_puzzle_joint);
        // Position 1 of the joint list; the world keeps the 600 px width and stacks two 600 px
        // rows: 2 * 600 = 1200.
        click(listItem(puzzle, "FragmentPuzzleJointSelector", 1));
        waitForWorld(puzzle, 3004000001L);
        assertEquals(600, view.getPatchedWorld().getWorldWidth());
        assertEquals(1200, view.getPatchedWorld().getWorldHeight());
    }

    @Test
    public void aNewTextOnThePosterIsLaidOutAndSavedWithTheCollage() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        choosePosterForTwo(puzzle);
        // the poster's text takes a new text, as the text editor's confirm gives it
        TextPatch text = (TextPatch) view.getPatchedWorld().getLayeredPatches().getLast();
        text.setText("Hello");

        // the collage that Save renders shows it: dark (#333333) text in its box 40,720 - 560,780
        Thread.sleep(350); // taps closer than 300 ms are dropped
        Bitmap render = renderThatSaveGives(puzzle);
        // Maps world coordinates to render pixels; with a 600 px wide render on a 600 px wide
        // world the scale is 1, so box pixel (40, 720) is read at (40, 720).
        float scale = render.getWidth() / (float) view.getPatchedWorld().getWorldWidth();
        int dark = 0;
        // Scans the text box row by row; a pixel counts as dark when its red channel is below 128.
        // The text colour #333333 has red 0x33 = 51, so drawn text passes.
        for (int y = 720; y < 780; y++) {
            for (int x = 40; x < 560; x++) {
                if (Color.red(render.getPixel((int) (x * scale), (int) (y * scale))) < 128) {
                    dark++;
                }
            }
        }
        // One dark pixel is enough to show the text reached the saved render.
        assertTrue("the poster's text is drawn", dark > 0);
    }

    /** The poster for two pictures, chosen in the poster menu. */
    private static void choosePosterForTwo(ActivityPuzzle puzzle) throws InterruptedException {
        // Switches the bottom menu to posters; menu() waits out the tap spacing first.
        menu(puzzle, R.id.rb_puzzle_poster);
        click(listItem(puzzle, "FragmentPuzzlePosterSelector", 1));
        // The poster list's position 1 is this material id; waiting on it also waits until the
        // photos are loaded into the new layout.
        waitForWorld(puzzle, 3012000001L);
    }

    /** The collage that a tap on Save renders. */
    private static Bitmap renderThatSaveGives(ActivityPuzzle puzzle) {
        // Cleared first, so the wait below succeeds only on the bitmap from this Save.
        BitmapCache.bitmap = null;
        click(puzzle.findViewById(R.id.btn_save));
        waitUntil(() -> BitmapCache.bitmap != null);
        return BitmapCache.bitmap;
    }

    @Test
    public void anOnlineBackgroundIsDownloadedLaidUnderThePicturesAndDeletedThroughManage() throws Exception {
        // Called before the collage opens, ahead of any list the collage loads.
        MaterialCenterRule.onWifi();
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        menu(puzzle, R.id.rb_puzzle_free);
        // More, My picture, the two colours with the server's "Sky" between them, Manage
        listItem(puzzle, "FragmentPuzzleFreeSelector", 5);
        // Position 3 is the server's background, between the two colours; choosing it downloads it
        // and lays the world out at its 400 x 300 size.
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 3));
        waitUntil(() -> view.getPatchedWorld().getWorldWidth() == 400 && !puzzle.getPreviewController().isProcessing());
        assertEquals(300, view.getPatchedWorld().getWorldHeight());
        assertTrue(view.getPatchedWorld().getRootPatch().getBackgroundTexturePath().endsWith("3003/3003301001/background"));
        // Exactly one request for the zip: choosing it downloaded it once.
        assertEquals(1, server.get().requests("/material/3003301001.zip").size());
        // The pictures still show their own colours on the downloaded background, both in the
        // preview and in Save's render.
        assertPicturesShown(puzzle, 2);

        // Manage opens the manager of the backgrounds; deleting it there hands its id back, and the collage
        // lays a bundled colour under the pictures instead
        Thread.sleep(350);
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 5));
        ShadowActivity.IntentForResult manage = shadowOf(puzzle).getNextStartedActivityForResult();
        // Builds the manager from the intent the collage started, so it sees the same extras a
        // real launch would.
        Activity manager = Robolectric.buildActivity(ActivityMaterialManager.class, manage.intent).setup().get();
        // The select button appears only once the manager has loaded its list.
        waitUntil(() -> manager.findViewById(R.id.btn_material_manage_select).isShown());
        Thread.sleep(600);
        // Select mode first; the delete button acts on what is selected.
        click(manager.findViewById(R.id.btn_material_manage_select));
        Thread.sleep(600);
        click(manager.findViewById(R.id.btn_material_manage_del));
        // Confirms the delete in the dialog the delete button opens.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // Waits until no row with status 2 remains for this material in DOWNLOAD_STATUS.
        waitUntil(() -> MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=3003301001 AND DOWNLOAD_STATUS=2") == 0);
        manager.finish();
        // Passes the manager's result back under the Manage request, which is how the collage
        // learns the deleted id.
        shadowOf(puzzle).receiveResult(manage.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        // A 300 px wide world means the bundled 300 x 400 colour is laid out again, as the path
        // below confirms.
        waitUntil(() -> view.getPatchedWorld().getWorldWidth() == 300 && !puzzle.getPreviewController().isProcessing());
        assertTrue(view.getPatchedWorld().getRootPatch().getBackgroundTexturePath().endsWith("3003000001/background"));
    }

    @Test
    public void aBackgroundUsedInTheMaterialCenterFromMoreIsLaidUnderThePictures() throws Exception {
        MaterialCenterRule.onWifi();
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        menu(puzzle, R.id.rb_puzzle_free);
        // Waits until the list holds six entries, the server's background among them, before More
        // is tapped.
        listItem(puzzle, "FragmentPuzzleFreeSelector", 5);
        // More opens the material center's backgrounds (request 237): the server's "Sky" is downloaded, then used
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 0));
        ShadowActivity.IntentForResult more = shadowOf(puzzle).getNextStartedActivityForResult();
        // Builds the material center from the intent More started.
        ActivityMaterialsView center = Robolectric.buildActivity(ActivityMaterialsView.class, more.intent).setup().get();
        RecyclerView shown = center.findViewById(android.R.id.list);
        // Waits until the adapter is set and position 1 has a bound view holder, so its button can
        // be clicked.
        waitUntil(() -> shown.getAdapter() != null && shown.findViewHolderForAdapterPosition(1) != null);
        // The first tap on the item's button starts the download; the wait below watches the
        // database row for it.
        click(shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridItem_btn));
        waitUntil(() -> MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=3003301001 AND DOWNLOAD_STATUS=2") == 1);
        Thread.sleep(600);
        // A second tap on the same button, now downloaded, uses the background, and the center
        // finishes with its result.
        click(shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridItem_btn));
        assertTrue(center.isFinishing());
        // The center's result goes back under More's request; the world then takes the
        // background's 400 px width.
        shadowOf(puzzle).receiveResult(more.intent, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        waitUntil(() -> view.getPatchedWorld().getWorldWidth() == 400 && !puzzle.getPreviewController().isProcessing());
        assertTrue(view.getPatchedWorld().getRootPatch().getBackgroundTexturePath().endsWith("3003/3003301001/background"));
    }

    @Test
    public void aLinkToAnOnlineBackgroundOpensTheCollageOnItOnceItIsDownloaded() throws Exception {
        // With a link, openCollage routes it from the home screen instead of tapping the collage
        // entry, and the album opens with request 19.
        ActivityPuzzle puzzle = openCollage(2, "meituxiuxiu://puzzle/free?id=3003301001");
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        // The wait covers the download the link triggers and the relayout on the background.
        waitUntil(() -> view.getPatchedWorld().getWorldWidth() == 400 && !puzzle.getPreviewController().isProcessing());
        assertTrue(puzzle.getPreviewController().getPatchedWorldEntity() instanceof NewPuzzleFreeEntity);
        assertTrue(view.getPatchedWorld().getRootPatch().getBackgroundTexturePath().endsWith("3003/3003301001/background"));
        // The bottom menu shows the free-layout tab as checked, matching the layout the link
        // chose.
        assertTrue(((android.widget.RadioButton) puzzle.findViewById(R.id.rb_puzzle_free)).isChecked());
    }

    @Test
    public void replacesAPictureAndEditsOneThroughItsPanel() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        // Tapping a photo cell opens its edit panel.
        tap(view.getPatchViews().get(0));
        Fragment panel = fragment(puzzle, "FragmentPuzzlePhotoEditSelector");
        assertTrue(panel.isVisible());

        // a filter from the bundled ones goes to the chosen picture only
        RecyclerView filters = panel.getView().findViewById(R.id.rv_photo_filter);
        // Waits for at least three filters so the view holder at position 1 exists.
        waitUntil(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() >= 3);
        click(filters.findViewHolderForAdapterPosition(1).itemView);
        waitUntil(() -> !puzzle.getPreviewController().isProcessing());
        // Only cell 0 takes the filter id; cell 1 keeps 0.
        assertEquals(1010201477L, photo(view, 0).getFilterMaterialId());
        assertEquals(0L, photo(view, 1).getFilterMaterialId());

        // rotate and flip
        PosterPhotoPatch first = photo(view, 0);
        click(panel.getView().findViewById(R.id.btn_photo_flip_horizontal));
        assertTrue(first.isImageHorizontallyFlipped());
        click(panel.getView().findViewById(R.id.btn_photo_flip_vertical));
        assertTrue(first.isImageVerticallyFlipped());
        // new Matrix copies the values, so the comparison after rotate still sees the old ones if
        // the patch reuses its matrix object.
        Matrix before = new Matrix(first.getIntrinsicContentMatrix());
        click(panel.getView().findViewById(R.id.btn_photo_rotate));
        // Passes if the rotate either sets the right-angle flag or changes the content matrix.
        assertTrue(first.isImageRightAngleRotated() || !before.equals(first.getIntrinsicContentMatrix()));

        // replace it through the album (request 3): the new picture takes its place, without filter
        File wide = picture("wide.jpg", 300, 100);
        click(panel.getView().findViewById(R.id.btn_photo_replace));
        ShadowActivity.IntentForResult pick = shadowOf(puzzle).getNextStartedActivityForResult();
        // Replace asks the album with request 3, not the 4 used for a background picture.
        assertEquals(3, pick.requestCode);
        AlbumActivity album = openAlbum(pick.intent);
        tapThumb(album, 0);
        shadowOf(puzzle).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The replacement has landed once cell 0's filter id reads 1010201000 instead of the
        // 1010201477 set above.
        waitUntil(() -> photo(view, 0).getFilterMaterialId() == 1010201000L);
        // The collage's own intent extra is updated: entry 0 now points at the new file.
        ArrayList<Uri> uris = puzzle.getIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        assertEquals(wide.getAbsolutePath(), UriUtils.getPath(puzzle, uris.get(0)));
        Bitmap image = photo(view, 0).getImage();
        // 300 / 100 = 3, within 0.05, so the picture was not cropped or stretched to the cell.
        assertEquals(3f, image.getWidth() / (float) image.getHeight(), 0.05f);
        // The new picture does not inherit the earlier horizontal flip.
        assertFalse(photo(view, 0).isImageHorizontallyFlipped());
    }

    @Test
    public void aFlipKeepsTheZoomAndTurnGivenToThePicture() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        PatchView cell = view.getPatchViews().get(0);
        tap(cell);
        Fragment panel = fragment(puzzle, "FragmentPuzzlePhotoEditSelector");
        // a pinch zooms and turns the picture on both of its matrices
        for (TransformTarget target : new TransformTarget[]{cell.getPatchOnScreenContentTransform(), cell.getPatchIntrinsicContentTransform()}) {
            target.scale(2f);
            target.rotate(30f);
        }
        // The zoom is read after the pinch, so the check below compares against the pinched scale,
        // not the original.
        float zoom = MatrixUtils.getScale(photo(view, 0).getContentMatrixOnScreen());
        click(panel.getView().findViewById(R.id.btn_photo_flip_horizontal));
        assertTrue(photo(view, 0).isImageHorizontallyFlipped());
        // The flip may change the scale by at most 2 percent of it.
        assertEquals(zoom, MatrixUtils.getScale(photo(view, 0).getContentMatrixOnScreen()), zoom * 0.02f);
        // The 30 degree turn survives the flip, within half a degree.
        assertEquals(30f, MatrixUtils.getRotationAngle(photo(view, 0).getContentMatrixOnScreen()), 0.5f);
    }

    @Test
    public void anotherTemplateAndBackKeepThePicturesInTheirCells() throws Exception {
        // Three pictures: p0 red, p1 green, p2 blue, each in its own cell.
        ActivityPuzzle puzzle = openCollage(3);
        assertPicturesShown(puzzle, 3);
        RecyclerView templates = fragment(puzzle, "FragmentPuzzleTemplateSelector").getView().findViewById(R.id.material_listview);
        click(templates.findViewHolderForAdapterPosition(1).itemView);
        // Position 1 of the template list for three pictures has this material id.
        waitForWorld(puzzle, 3001903002L);
        assertPicturesShown(puzzle, 3);
        // Back to position 0; each cell must still hold the same picture by its photo index.
        click(templates.findViewHolderForAdapterPosition(0).itemView);
        waitForWorld(puzzle, 3001903001L);
        assertPicturesShown(puzzle, 3);
    }

    @Test
    public void aFreeLayoutOnAColourThenAPosterAndAJointStripShowThePictures() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        menu(puzzle, R.id.rb_puzzle_free);
        // Position 2 of the free list is the bundled 300 px wide colour, as the wait below checks.
        click(listItem(puzzle, "FragmentPuzzleFreeSelector", 2));
        waitUntil(() -> puzzle.getPreviewController().getPatchedWorldEntity() instanceof NewPuzzleFreeEntity
                && view.getPatchedWorld().getWorldWidth() == 300 && !puzzle.getPreviewController().isProcessing());
        assertPicturesShown(puzzle, 2);
        choosePosterForTwo(puzzle);
        assertPicturesShown(puzzle, 2);
        menu(puzzle, R.id.rb_puzzle_joint);
        click(listItem(puzzle, "FragmentPuzzleJointSelector", 1));
        waitForWorld(puzzle, 3004000001L);
        assertPicturesShown(puzzle, 2);
    }

    @Test
    public void afterATemplateChangeAReplacedAndAnEditedPictureAreRendered() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        RecyclerView templates = fragment(puzzle, "FragmentPuzzleTemplateSelector").getView().findViewById(R.id.material_listview);
        click(templates.findViewHolderForAdapterPosition(1).itemView);
        // The second template is laid out before any picture is changed, so the edits below run on
        // a relaid world.
        waitForWorld(puzzle, 3001902002L);

        // the first picture is replaced by a yellow one through the album
        tap(view.getPatchViews().get(0));
        Fragment panel = fragment(puzzle, "FragmentPuzzlePhotoEditSelector");
        // "new.jpg" is not one of p0 to p2, so colour() makes it yellow; the check at the end
        // expects yellow in cell 0.
        picture("new.jpg", 200, 150);
        click(panel.getView().findViewById(R.id.btn_photo_replace));
        ShadowActivity.IntentForResult pick = shadowOf(puzzle).getNextStartedActivityForResult();
        AlbumActivity album = openAlbum(pick.intent);
        tapThumb(album, 0);
        shadowOf(puzzle).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Waits until cell 0's filter id shows the replacement and processing is over, before the
        // next cell is tapped.
        waitUntil(() -> photo(view, 0).getFilterMaterialId() == 1010201000L && !puzzle.getPreviewController().isProcessing());

        // the second one is turned and flipped through its panel
        tap(view.getPatchViews().get(1));
        click(panel.getView().findViewById(R.id.btn_photo_rotate));
        click(panel.getView().findViewById(R.id.btn_photo_flip_horizontal));
        assertTrue(photo(view, 1).isImageHorizontallyFlipped());
        // Both cells must render their own colours: yellow for the replaced one, green for the
        // turned and flipped one.
        assertPicturesShown(puzzle, 2);
    }

    @Test
    public void saveRendersTheCollageAtTheLayoutSizeForTheSaveScreen() throws Exception {
        ActivityPuzzle puzzle = openCollage(3);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        // Save renders the collage and stores the bitmap in BitmapCache.bitmap for the save
        // screen.
        click(puzzle.findViewById(R.id.btn_save));
        // the new collage is drawn once more, at the layout's size, and handed to the save screen
        waitUntil(() -> BitmapCache.bitmap != null);
        // The first three-picture template is 600 x 800, the same size as its world.
        assertEquals(600, BitmapCache.bitmap.getWidth());
        assertEquals(800, BitmapCache.bitmap.getHeight());
        assertEquals(view.getPatchedWorld().getWorldWidth(), BitmapCache.bitmap.getWidth());
    }

    @Test
    public void backAsksFirstWhileUnsavedAndReopensTheAlbum() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        // Return on an unsaved collage shows a dialog instead of leaving.
        click(puzzle.findViewById(R.id.btn_return));
        // a new collage is unsaved: the exit dialog comes first
        assertNull(shadowOf(puzzle).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button keeps the collage and still starts nothing.
        click(dialog.findViewById(R.id.btn_negative));
        assertNull(shadowOf(puzzle).getNextStartedActivityForResult());
        click(puzzle.findViewById(R.id.btn_return));
        // The positive button leaves and starts the album again.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        assertAlbumReopened(puzzle);

        // once saved, nothing is left unsaved: back goes straight to the album
        Thread.sleep(350); // taps closer than 300 ms are dropped
        click(puzzle.findViewById(R.id.btn_save));
        waitUntil(() -> BitmapCache.bitmap != null);
        // Clears the recorded dialogs, so getLatestDialog returns null unless a new one appears.
        ShadowDialog.reset();
        Thread.sleep(350);
        click(puzzle.findViewById(R.id.btn_return));
        // No dialog after the save: back goes straight to the album.
        assertNull(ShadowDialog.getLatestDialog());
        assertAlbumReopened(puzzle);
    }

    /**
     * Each photo cell shows its own picture's colour in the preview (the cell's view drawn as the screen draws it)
     * and in the picture that Save renders for the save screen.
     */
    private static void assertPicturesShown(ActivityPuzzle puzzle, int pictures) throws InterruptedException {
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        Thread.sleep(350); // taps closer than 300 ms are dropped
        Bitmap render = renderThatSaveGives(puzzle);
        // Same scale as in the text test: render pixels per world pixel.
        float scale = render.getWidth() / (float) view.getPatchedWorld().getWorldWidth();
        // The picture list in the collage's intent; a photo's photo index selects its entry.
        ArrayList<Uri> uris = puzzle.getIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        int seen = 0;
        for (int i = 0; i < view.getPatchViews().size(); i++) {
            // Reads the cells by position with valueAt, not by key.
            PatchView cell = view.getPatchViews().valueAt(i);
            if (cell.getPatch() instanceof PosterPhotoPatch) {
                PosterPhotoPatch photo = (PosterPhotoPatch) cell.getPatch();
                // The expected colour comes from the file name behind the photo's picture, so a
                // cell showing another picture fails here.
                int expected = colour(UriUtils.getPath(puzzle, uris.get(photo.getPhotoIndex())));
                Rect bound = photo.getIntrinsicBound();
                // Samples the render at the centre of the cell's bound, scaled into render pixels.
                assertColour(expected, render.getPixel((int) (bound.centerX() * scale), (int) (bound.centerY() * scale)));
                // Draws the cell view into a bitmap of its own size, as the screen would, and
                // samples its centre.
                Bitmap preview = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
                cell.draw(new Canvas(preview));
                assertColour(expected, preview.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
                // Text and other non-photo patches are skipped and not counted.
                seen++;
            }
        }
        // Every expected picture must appear in a photo cell, no more and no fewer.
        assertEquals(pictures, seen);
    }

    /**
     * JPEG at quality 90 shifts colours a little: each channel may differ by up to 39. Red
     * expected as (255, 0, 0) passes for (250, 3, 1) but fails for (200, 0, 0).
     */
    private static void assertColour(int expected, int actual) {
        // the pictures went through JPEG: each channel within a small distance
        assertTrue(String.format("#%06x instead of #%06x", actual & 0xffffff, expected & 0xffffff),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * The album reopened for a new pick: request 2, multi-select, carrying the collage's pictures.
     * The count of 2 holds for the two-picture collage this is used with.
     */
    private static void assertAlbumReopened(ActivityPuzzle puzzle) {
        ShadowActivity.IntentForResult album = shadowOf(puzzle).getNextStartedActivityForResult();
        assertEquals(2, album.requestCode);
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertTrue(album.intent.getBooleanExtra("isMultipleSelected", false));
        assertEquals(2, album.intent.getParcelableArrayListExtra("extra_key_puzzle_images_uris").size());
    }

    private ActivityPuzzle openCollage(int pictures) throws Exception {
        // No link: the home screen's collage button opens the album.
        return openCollage(pictures, null);
    }

    /** As above; with a link, the home screen follows it (as a page or a push hands it over) instead. */
    private ActivityPuzzle openCollage(int pictures, String link) throws Exception {
        // Writes p0, p1, ... with widths 160, 200, 240 and a height of 120, each a solid colour
        // from colour().
        for (int i = 0; i < pictures; i++) {
            picture("p" + i + ".jpg", 160 + 40 * i, 120);
        }
        // the app starts as Android starts it; its home screen's collage entry opens the album
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity, which is built from that class name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Lets the launcher run its posted work and start the next activity.
        idle();
        // The home screen is built from whatever the launcher started next.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        // Three seconds of looper time for the home screen's startup work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1100); // the home drops taps within 1 s of the last one
        // Drains everything the home screen started during startup, so the next started activity
        // read below is the album.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        if (link == null) {
            home.findViewById(R.id.btn_puzzle).performClick();
        } else {
            assertTrue(WebUrlRouter.routeUrlDefault(home, link));
        }
        // Gives the button or the routed link two seconds of looper time to start the album.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent albumIntent = shadowOf(home).getNextStartedActivity();
        // The request code in the album intent tells the two entries apart: 13 from the button, 19
        // from a link.
        assertEquals(link == null ? 13 : 19, albumIntent.getIntExtra("EXTRA_REQUEST_CODE", 0));
        AlbumActivity album = openAlbum(albumIntent);
        // Tapping thumbnails 0 to pictures - 1 selects that many pictures.
        for (int i = 0; i < pictures; i++) {
            tapThumb(album, i);
        }
        // The selector's collage button starts the collage with the selection.
        click(fragment(album, "SelectorFragment").getView().findViewById(R.id.btn_goPintu));
        Intent collage = shadowOf(album).getNextStartedActivity();
        assertNotNull(collage);
        ActivityPuzzle puzzle = Robolectric.buildActivity(ActivityPuzzle.class, collage).setup().get();
        // Ready once the activity reports initialized, a world entity exists and processing is
        // over.
        waitUntil(() -> puzzle.initialized && puzzle.getPreviewController().getPatchedWorldEntity() != null
                && !puzzle.getPreviewController().isProcessing());
        // what was started so far is behind us
        while (shadowOf(puzzle).getNextStartedActivityForResult() != null) {
            shadowOf(puzzle).getNextStartedActivity();
        }
        return puzzle;
    }

    /**
     * Sleeps before clicking so two menu taps in a row are never closer than 300 ms.
     */
    private static void menu(ActivityPuzzle puzzle, int id) throws InterruptedException {
        // the bottom menu ignores taps closer than 300 ms to the last one
        Thread.sleep(350);
        click(puzzle.findViewById(id));
    }

    /**
     * Waits until the list's adapter has more than position items and that position's view holder
     * is bound, then returns its item view.
     */
    private static View listItem(ActivityPuzzle puzzle, String selector, int position) {
        RecyclerView list = fragment(puzzle, selector).getView().findViewById(R.id.puzzle_list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until the given material is the current world and its layout is finished.
     */
    private static void waitForWorld(ActivityPuzzle puzzle, long materialId) {
        waitUntil(() -> puzzle.getPreviewController().getPatchedWorldEntity().getMaterialId() == materialId
                && !puzzle.getPreviewController().isProcessing());
    }

    /**
     * A tap at the view's centre: down, then up 50 ms later, dispatched straight to the view, then
     * the looper is idled.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Waits until the thumbnail adapter has pictures and the grid has laid out child views, so
     * tapThumb can click them.
     */
    private static AlbumActivity openAlbum(Intent intent) {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        waitUntil(() -> grid.getOriginalAdapter().getCount() > 0 && grid.getChildCount() > 0);
        return album;
    }

    private static void tapThumb(AlbumActivity album, int index) {
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        // Header positions come first, each header counted as a full row of columns; with one
        // header and 4 columns, thumbnail 0 is position 4.
        int position = grid.getHeaderViewCount() * grid.getNumColumns() + index;
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        idle();
    }

    private static PosterPhotoPatch photo(PatchedWorldView view, int index) {
        // Looks the photo up by its patch index in the world.
        return view.getPatchedWorld().getPhotoPatchByPatchIndex(index);
    }

    private static Fragment fragment(android.support.v4.app.FragmentActivity activity, String tag) {
        // Finds the fragment by its tag; null when no fragment has that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fails the test when no click listener handled the click, then idles so the click's posted
     * work runs.
     */
    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Writes a solid-colour JPEG at quality 90 into the camera folder and returns the file.
     */
    private File picture(String name, int width, int height) throws Exception {
        camera.mkdirs();
        File file = new File(camera, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour(name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Each picture is a solid colour of its own: p0 red, p1 green, p2 blue, any other yellow. */
    private static int colour(String path) {
        String name = new File(path).getName();
        return name.equals("p0.jpg") ? Color.RED : name.equals("p1.jpg") ? Color.GREEN
                : name.equals("p2.jpg") ? Color.BLUE : Color.YELLOW;
    }

    /**
     * Advances the paused main looper by 50 ms of its clock, running what falls due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Polls up to 300 times: each pass sleeps 20 ms of real time, then advances the looper 50 ms,
     * about 6 s real and 15 s of looper time in all. It checks once more at the end and fails with
     * "timed out".
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
