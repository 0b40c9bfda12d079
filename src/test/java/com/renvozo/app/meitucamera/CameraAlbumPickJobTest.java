/*
 * Checks that a picture picked from the album inside the camera opens in post-processing with its
 * path and proportions intact. The test writes a 400×300 JPEG into the camera folder of DCIM,
 * opens the camera and taps the album tab. It waits for the thumbnail grid to list a picture,
 * clicks the first one, and reads the intent the camera started. It then opens post-processing
 * with that intent and polls the GL view until a result bitmap appears. Each test prepares the
 * device and registers the media provider first; every screen is closed afterwards.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.core.openglView.MTSurfaceView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 6: pick a picture from the album inside the camera: it opens in post-processing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumPickJobTest {

    @Before
    public void setUp() {
        CameraTestSupport.prepareDevice();
        // The media provider is registered under the media store authority, so album queries in
        // this test resolve to a real provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 90 into DCIM/Camera and returns the
     * file. mkdirs is called so the folder exists before the file is opened; its result is not
     * checked.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The one-element array carries the callback's result out of the lambda. If getResultBitmap
     * answers only later, this returns null, which is why the test polls it rather than reading it
     * once.
     */
    private static Bitmap shownBitmap(MTSurfaceView view) {
        final Bitmap[] shown = new Bitmap[1];
        view.getResultBitmap(result -> shown[0] = result != null ? result.getImage() : null);
        return shown[0];
    }

    @Test
    public void aPickedPictureOpensInPostProcessing() throws Exception {
        File picked = picture("holiday.jpg", 400, 300);
        ActivityCamera camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();

        View albumTab = camera.findViewById(R.id.tv_pick_photo);
        assertNotNull("the bottom bar offers the album", albumTab);
        albumTab.performClick();
        CameraTestSupport.idleFor(500);

        Fragment thumbs = camera.getSupportFragmentManager().findFragmentByTag("ThumbFragment");
        assertNotNull(thumbs);
        assertTrue("the album shows in the camera", thumbs.isVisible());
        GridViewWithHeaderAndFooter grid = thumbs.getView().findViewById(R.id.grid_thumbs);
        // The grid's adapter is filled asynchronously, so this waits up to 10 s for it to report
        // at least one item.
        CameraTestSupport.idleUntil(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() > 0, 10000);
        assertTrue("the album lists the picture", grid.getOriginalAdapter().getCount() > 0);

        // The code treats each header as filling a whole row of getNumColumns positions. With one
        // header and 3 columns, for example, the first picture is at position 3.
        int position = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        CameraTestSupport.idle();

        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow.
        Intent post = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the picked picture goes to post-processing", post);
        assertEquals(ActivityPicturePostProcess.class.getName(), post.getComponent().getClassName());
        PostProcessIntentExtra extra = post.getParcelableExtra("PostProcessIntentExtra");
        assertNotNull(extra);
        assertTrue(extra.fromAlbum);
        // The first grid item is expected to be the picture written above, so its absolute path
        // must match.
        assertEquals(picked.getAbsolutePath(), extra.path);

        ActivityPicturePostProcess process = CameraTestSupport.open(ActivityPicturePostProcess.class, post).get();
        MTSurfaceView view = process.findViewById(R.id.photo_preview_view_with_filter_gl);
        CameraTestSupport.idleUntil(() -> shownBitmap(view) != null, 10000);
        Bitmap shown = shownBitmap(view);
        assertNotNull("post-processing shows the picked picture", shown);
        // 400/300 ≈ 1.333. The 0.02 tolerance allows for rounding when the shown bitmap is scaled.
        assertEquals("the picture keeps its proportions", 400f / 300f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
    }
}
