/*
 * Checks the take, save and share path of the camera. takePicture captures from the home camera
 * entry and opens post-processing from the started intent. It then polls the GL picture view until
 * a bitmap is shown and waits out the 1 s click guard. The save and share tests tap their button,
 * then wait until a JPEG appears in the save directory from CameraPicSettings. They check it is a
 * real JPEG and that the media store lists its path. Share also checks that a chooser wraps an
 * ACTION_SEND intent whose stream URI decodes to an image. saveDir is read in setUp after the
 * device is prepared, and both tests use it.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

/**
 * Job 2: take a picture; pre-processing; the post-process screen shows it; save writes a JPEG into
 * the save path from the settings and into the media store; share saves it too and opens the
 * share sheet with the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureSaveShareJobTest {

    /**
     * The folder save writes into, read from the camera settings in setUp; savedJpegs lists it.
     */
    private File saveDir;

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        CameraTestSupport.prepareDevice();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Read after prepareDevice so the path reflects the prepared device.
        saveDir = new File(CameraPicSettings.getSaveDirectory());
    }

    /**
     * The callback result is carried out through an array. It returns null if the view has not
     * answered yet, so callers poll it.
     */
    private static Bitmap shownBitmap(MTSurfaceView view) {
        final Bitmap[] shown = new Bitmap[1];
        view.getResultBitmap(result -> shown[0] = result != null ? result.getImage() : null);
        return shown[0];
    }

    /** Opens the camera from the home entry, takes a picture and opens the post-process screen. */
    private ActivityPicturePostProcess takePicture() {
        ActivityCamera camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
        // The capture is triggered directly on the activity rather than through a button, and 500
        // ms of idling lets the started intent be recorded.
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        Intent post = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the capture opens post-processing", post);
        assertEquals(ActivityPicturePostProcess.class.getName(), post.getComponent().getClassName());

        ActivityPicturePostProcess process = CameraTestSupport.open(ActivityPicturePostProcess.class, post).get();
        // The picture goes to the GL picture view (the image view above it only bridges the time
        // until the surface is there).
        MTSurfaceView picture = process.findViewById(R.id.photo_preview_view_with_filter_gl);
        assertNotNull(picture);
        // The surface may take time to show the picture, so this polls for up to 10 s.
        CameraTestSupport.idleUntil(() -> shownBitmap(picture) != null, 10000);
        Bitmap shown = shownBitmap(picture);
        assertNotNull("the post-process screen shows the picture", shown);
        assertTrue(shown.getWidth() > 0 && shown.getHeight() > 0);
        // save and share drop clicks within 1 s of wall-clock time
        CameraTestSupport.waitWallClock(1100);
        return process;
    }

    /**
     * Returns the .jpg files in the save directory. listFiles returns null when the folder does
     * not exist, and that case becomes an empty array so callers can always check length.
     */
    private File[] savedJpegs() {
        File[] files = saveDir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files != null ? files : new File[0];
    }

    /**
     * Polls up to 15 s for a JPEG, then takes the first listed file; listing order is not defined,
     * so any saved JPEG qualifies. Only the bounds are decoded (inJustDecodeBounds), so the MIME
     * type and size are checked without loading pixels.
     */
    private File awaitSavedJpeg() {
        CameraTestSupport.idleUntil(() -> savedJpegs().length > 0, 15000);
        File[] files = savedJpegs();
        assertTrue("a JPEG is written into the save path " + saveDir, files.length > 0);
        File saved = files[0];
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertTrue(bounds.outWidth > 0 && bounds.outHeight > 0);
        return saved;
    }

    /**
     * Reads the DATA column of every external image row and passes if any row holds the saved
     * file's absolute path.
     */
    private static void assertInMediaStore(File saved) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, null)) {
            assertNotNull(cursor);
            boolean listed = false;
            while (cursor.moveToNext()) {
                // The |= keeps scanning after a match, so the cursor is read to its end and closed
                // by the try block.
                listed |= saved.getAbsolutePath().equals(cursor.getString(0));
            }
            assertTrue("the media store lists the saved picture", listed);
        }
    }

    @Test
    public void saveWritesTheJpegAndLeaves() {
        ActivityPicturePostProcess process = takePicture();
        View save = process.findViewById(R.id.btn_save);
        assertNotNull(save);
        save.performClick();

        File saved = awaitSavedJpeg();
        assertInMediaStore(saved);
        // Saving finishes the screen asynchronously, so isFinishing is polled for up to 5 s.
        CameraTestSupport.idleUntil(process::isFinishing, 5000);
        assertTrue("after saving the post-process screen goes back to the camera", process.isFinishing());
    }

    @Test
    public void shareSavesAndOpensTheShareSheet() throws Exception {
        ActivityPicturePostProcess process = takePicture();
        View share = process.findViewById(R.id.btn_share);
        assertNotNull(share);
        share.performClick();

        File saved = awaitSavedJpeg();
        assertInMediaStore(saved);

        // peekNextStartedActivity does not consume the intent, so the wait leaves it for
        // getNextStartedActivity below.
        CameraTestSupport.idleUntil(() -> shadowOf(process).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(process).getNextStartedActivity();
        assertNotNull("share opens the share sheet", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("the picture goes with it", stream);
        // Opening the stream URI through the content resolver and decoding it shows the URI points
        // at readable image data, not just that it is set.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertNotNull("the shared picture can be read", sent);
            assertTrue(sent.getWidth() > 0);
        }
    }
}
