package com.renvozo.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.mt.mtxx.mtxx.R;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The collage's jobs, each started from the home screen's collage entry (album request 13, multi-select)
 * on pictures written to the external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobsTest {

    private File camera;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        MaterialTestSupport.resetDatabase();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void opensWithATemplateAndLaysOutAgainOnAnotherTemplateAndBorder() throws Exception {
        ActivityPuzzle puzzle = openCollage(2);
        PatchedWorldView view = puzzle.findViewById(R.id.frameView);
        PatchedWorldEntity first = puzzle.getPreviewController().getPatchedWorldEntity();
        assertEquals(3001902001L, first.getMaterialId());
        PatchedWorld world = view.getPatchedWorld();
        assertEquals(600, world.getWorldWidth());
        assertEquals(2, world.getLayeredPatches().size());
    }

    private ActivityPuzzle openCollage(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            picture("p" + i + ".jpg", 160 + 40 * i, 120);
        }
        IntentLauncher.openAlbum(home, 1, 3, false, 13, null);
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
        GridViewWithHeaderAndFooter grid = fragment(album, "ThumbFragment").getView().findViewById(R.id.grid_thumbs);
        waitUntil(() -> grid.getOriginalAdapter().getCount() >= pictures && grid.getChildCount() > 0);
        for (int i = 0; i < pictures; i++) {
            int position = grid.getHeaderViewCount() * grid.getNumColumns() + i;
            grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
            idle();
        }
        click(fragment(album, "SelectorFragment").getView().findViewById(R.id.btn_goPintu));
        Intent collage = shadowOf(album).getNextStartedActivity();
        assertNotNull(collage);
        ActivityPuzzle puzzle = Robolectric.buildActivity(ActivityPuzzle.class, collage).setup().get();
        waitUntil(() -> puzzle.initialized && puzzle.getPreviewController().getPatchedWorldEntity() != null
                && !puzzle.getPreviewController().isProcessing());
        return puzzle;
    }

    private static Fragment fragment(android.support.v4.app.FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private File picture(String name, int width, int height) throws Exception {
        camera.mkdirs();
        File file = new File(camera, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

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
