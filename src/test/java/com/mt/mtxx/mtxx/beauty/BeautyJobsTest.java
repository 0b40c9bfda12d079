/*
 * Robolectric tests of the beauty screen's jobs. openFromAlbum writes a 480x640 JPEG, grants
 * storage permission, sets up storage, and replays the album result for request 12 through
 * IntentLauncher. BeautyMainActivity therefore starts from the intent the app itself builds. Tools
 * that main starts for a result are built by hand from the queued intent, and their results are
 * handed back with receiveResult. waitFor polls a condition while draining the main looper, so
 * background work can post its results.
 */
package com.mt.mtxx.mtxx.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.modularbeautify.QuDouQuBanActivity;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.meitupic.modularbeautify.RemoveBlackEyesActivity;
import com.renvozo.meitupic.modularbeautify.SlimFaceActivity;
import com.renvozo.meitupic.modularbeautify.ZoomEyesActivity;
import com.renvozo.meitupic.modularbeautify.buffing.ActivityBuffing;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.view.MultiFaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The beauty jobs, each started as the album starts the beauty screen (request 12) on a picture the
 * test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyJobsTest {

    @Test
    public void opensThePictureAndListsItsToolsAndTheFeatureIntro() throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());
        MultiFaceView imageView = main.findViewById(R.id.ImageViewMain);
        // Checks identity: the image view shows the very Bitmap instance that the activity holds
        // as processedBitmap.
        assertSame(main.processedBitmap, imageView.getDisplayBitmap());
        // The loaded picture keeps the 0.75 aspect ratio within 0.01, so a scaled copy passes but
        // a rotated 640x480 one (1.33) fails.
        assertEquals(480f / 640f, (float) main.processedBitmap.getWidth() / main.processedBitmap.getHeight(), 0.01f);
        // All eight tool buttons must be visible on the main screen.
        int[] tools = {R.id.btn_buffing, R.id.btn_slim_face, R.id.btn_zoom_eyes, R.id.btn_qudou_quban,
                R.id.btn_remove_black_eyes, R.id.btn_smart_beautify, R.id.btn_skin_color, R.id.btn_remold};
        for (int id : tools) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        // 面部重塑不在本模块：介绍页列出三项，所点的一项在最前
        main.findViewById(R.id.btn_remold).performClick();
        idle();
        // The lookup by tag "BeautyMenuPage" returns null unless the activity added the page under
        // exactly that tag.
        BeautyMenuPage page = (BeautyMenuPage) main.getSupportFragmentManager().findFragmentByTag("BeautyMenuPage");
        ViewGroup items = (ViewGroup) page.getView();
        // The page holds three rows. The first row's first child must be a TextView showing the
        // remold title; another layout would fail the cast.
        assertEquals(3, items.getChildCount());
        assertEquals(main.getString(R.string.meitu_beauty__main_remold),
                ((TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void doubleTapOnThePictureZoomsIn() throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());
        MultiFaceView imageView = main.findViewById(R.id.ImageViewMain);
        // Mapping a 1x1 image rectangle gives the screen width of one image pixel, so fitWidth is
        // the scale before zooming.
        float fitWidth = imageView.mapRectToView(new RectF(0, 0, 1, 1)).width();
        float x = imageView.getWidth() / 2f;
        float y = imageView.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Two taps at the centre, with the second down 100 ms after the first up. That gap is
        // within the platform's double-tap window, so a gesture detector sees a double tap.
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Expects four times the fit scale within 1 px; for example, a fitWidth of 1.5 must become
        // about 6.
        assertEquals(4 * fitWidth, imageView.mapRectToView(new RectF(0, 0, 1, 1)).width(), 1f);
    }

    @Test
    public void skinSmoothingManualBrushUndoCompareThenAutoStrengthAndOk() throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());
        main.findViewById(R.id.btn_buffing).performClick();
        // peek leaves the intent in main's queue, and this test reuses started.intent when it
        // delivers the result.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(ActivityBuffing.class.getName(), started.intent.getComponent().getClassName());
        ActivityBuffing buffing = Robolectric.buildActivity(ActivityBuffing.class, started.intent).setup().get();
        // Processing shows a dialog first. getLatestDialog must be non-null here, and the test
        // waits until that dialog is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View undo = buffing.findViewById(R.id.btn_undo);
        View contrast = buffing.findViewById(R.id.pic_contrast);
        // Undo stays disabled until the first edit.
        assertFalse(undo.isEnabled());

        // 手动模式：刷一笔后可撤销、可对比；撤销后回到原样
        stroke(buffing.findViewById(R.id.gl_surface_view), 60);
        waitFor(undo::isEnabled);
        assertTrue(contrast.isEnabled());
        long time = SystemClock.uptimeMillis();
        // The pressed state follows the finger on contrast: it is true after DOWN and false again
        // after UP at (1, 1).
        contrast.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(contrast.isPressed());
        contrast.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(contrast.isPressed());
        // Undoing the only stroke leaves nothing to undo or compare, so both buttons are disabled
        // again.
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertFalse(contrast.isEnabled());

        // 自动模式：拖动强度后可对比，确定后结果回到美容主界面
        buffing.findViewById(R.id.radio_one).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, buffing.findViewById(R.id.layout_auto).getVisibility());
        SeekBar intensity = buffing.findViewById(R.id.seekbar_intensity);
        // Calls the listener directly with fromUser true and then ends tracking, as a finished
        // drag to 60 would.
        shadowOf(intensity).getOnSeekBarChangeListener().onProgressChanged(intensity, 60, true);
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        assertTrue(contrast.isEnabled());
        buffing.findViewById(R.id.btn_ok).performClick();
        // OK may finish the activity after asynchronous work, so the test polls instead of
        // asserting at once.
        waitFor(buffing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buffing).getResultCode());
        // Delivers the tool's result intent to main, as a return from startActivityForResult
        // would.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(buffing).getResultIntent());
        // Main's procedure now records the applied result as a step that can be undone.
        assertTrue(main.imageProcedure.canUndo());
    }

    @Test
    public void slimFaceTakesADragOkReturnsAndCancelLeavesThePicture() throws Exception {
        // Slim face takes an 80 px drag, and zoom eyes and spots below take a plain tap (drag 0).
        runTool(R.id.btn_slim_face, SlimFaceActivity.class, R.id.slim_face_view, 80);
    }

    @Test
    public void zoomEyesTakesATapOkReturnsAndCancelLeavesThePicture() throws Exception {
        runTool(R.id.btn_zoom_eyes, ZoomEyesActivity.class, R.id.magnifier_view, 0);
    }

    @Test
    public void spotsTakeATapOkReturnsAndCancelLeavesThePicture() throws Exception {
        runTool(R.id.btn_qudou_quban, QuDouQuBanActivity.class, R.id.magnifier_view, 0);
    }

    @Test
    public void darkCirclesTakeAStrokeOkReturnsAndCancelLeavesThePicture() throws Exception {
        // Dark circles take a 40 px stroke on their own view.
        runTool(R.id.btn_remove_black_eyes, RemoveBlackEyesActivity.class, R.id.remove_black_eyes_view, 40);
    }

    @Test
    public void backWithChangesAsksFirstAndDiscardingCloses() throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());
        Activity tool = openTool(main, R.id.btn_zoom_eyes, ZoomEyesActivity.class, R.id.magnifier_view, 0);
        tool.findViewById(R.id.btn_ok).performClick();
        waitFor(tool::isFinishing);
        // Consumes main's queued start and delivers the OK result, so the picture now has an
        // applied change.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(tool).getResultIntent());

        // Returning with a change opens a confirm dialog. Choosing cancel keeps the screen open,
        // and choosing OK finishes it.
        main.findViewById(R.id.btn_return).performClick();
        button(ShadowDialog.getLatestDialog(), main.getString(R.string.cancel)).performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btn_return).performClick();
        button(ShadowDialog.getLatestDialog(), main.getString(R.string.ok)).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case. Exactly one
     * match is required, so two matching labels in the dialog fail the test.
     */
    private static View button(android.app.Dialog dialog, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void saveWritesAJpegIntoTheSavePath() throws Exception {
        File saved = new File(StorageDirs.getSaveDirectory(), "beauty_result.jpg");
        // Deleting the file first means that a file left by an earlier run cannot satisfy the
        // checks below.
        saved.delete();
        // These extras put the screen in album edit mode and name the path that saving must write
        // to.
        BeautyMainActivity main = openFromAlbum(new Intent()
                .putExtra("edit_from_meitu_album", true)
                .putExtra("meitu_edit_result_path", saved.getPath()));

        main.findViewById(R.id.btn_save).performClick();
        waitFor(main::isFinishing);
        ShadowActivity shadow = shadowOf(main);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(saved.getPath(), shadow.getResultIntent().getStringExtra("meitu_edit_result_path"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(2, in.read(head));
        }
        // A JPEG starts with the bytes 0xFF 0xD8, so these two checks confirm the format.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals(480f / 640f, (float) options.outWidth / options.outHeight, 0.01f);
    }

    @Test
    public void goingOnToTheEditorHubHandsThePictureOver() throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());
        // Captured before the handover so the test can check that the hub receives the same id.
        String procedureId = main.imageProcedure.getProcedureId();

        main.findViewById(R.id.btn_go2embellish).performClick();
        // Asserted right after the click, so main must finish synchronously while starting the
        // hub.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.renvozo.mtxx.img.IMGMainActivity", next.getComponent().getClassName());
        assertEquals(procedureId, next.getStringExtra("key_beautify_to_embellish_process_id"));

        // The hub class is built by name from the started intent, so this test needs no
        // compile-time reference to it.
        Activity hub = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        MultiFaceView hubImage = hub.findViewById(R.id.ImageViewMain);
        // 美化复制了交过来的处理过程后把它移出缓存
        waitFor(() -> !ProcedureCache.procedures.containsKey(procedureId) && hubImage.getDisplayBitmap() != null);
        assertFalse(hub.isFinishing());
        // The hub shows the handed-over picture with the same 0.75 aspect ratio.
        assertEquals(480f / 640f, (float) hubImage.getDisplayBitmap().getWidth() / hubImage.getDisplayBitmap().getHeight(), 0.01f);
    }

    /**
     * Opens the tool from the beauty screen twice on the same picture: a touch then cancel leaves the
     * picture as it was; a touch then OK hands the result back, which the beauty screen keeps.
     */
    private void runTool(int button, Class<? extends Activity> toolClass, int toolView, int drag) throws Exception {
        BeautyMainActivity main = openFromAlbum(new Intent());

        Activity tool = openTool(main, button, toolClass, toolView, drag);
        tool.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the tool at once with RESULT_CANCELED.
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
        // Taking the start from main's queue here matters, because the second openTool peeks, and
        // an unconsumed first start would be seen instead. A cancel with null data adds no undo
        // step.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.imageProcedure.canUndo());

        tool = openTool(main, button, toolClass, toolView, drag);
        tool.findViewById(R.id.btn_ok).performClick();
        waitFor(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // The old reference is kept so that the OK result can be shown to replace processedBitmap
        // with a new instance.
        Bitmap before = main.processedBitmap;
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(tool).getResultIntent());
        assertTrue(main.imageProcedure.canUndo());
        // This compares identity, not pixels.
        assertTrue(main.processedBitmap != before);
    }

    private Activity openTool(BeautyMainActivity main, int button, Class<? extends Activity> toolClass, int toolView,
                              int drag) throws Exception {
        main.findViewById(button).performClick();
        // The peeked start stays in the queue; runTool and the back test take it when they deliver
        // the tool's result.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(toolClass.getName(), started.intent.getComponent().getClassName());
        final Activity tool = Robolectric.buildActivity(toolClass, started.intent).setup().get();
        // Draining the looper lets the tool finish setup work that it posted before the touch
        // arrives.
        idle();
        stroke(tool.findViewById(toolView), drag);
        final View undo = tool.findViewById(R.id.btn_undo);
        // Each tool used must enable btn_undo after one touch; otherwise waitFor fails after 10
        // seconds.
        waitFor(undo::isEnabled);
        return tool;
    }

    /**
     * A one-finger touch at the view's centre, dragged to the right by drag pixels (0: a tap).
     */
    private static void stroke(View view, int drag) {
        // Every event uses the same timestamp. With drag 80 at a centre x of 240, the moves go to
        // 260, 280, 300 and 320, and the up is at 320. With drag 0, no moves are sent and DOWN and
        // UP land on the same point.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 && drag > 0; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + drag * i / 4f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + drag, y, 0));
    }

    private BeautyMainActivity openFromAlbum(Intent albumResult) throws Exception {
        // The picture goes under the public DCIM/Camera directory, and mkdirs creates the folder
        // when it is missing.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/portrait.jpg");
        picture.getParentFile().mkdirs();
        // A 480x640 skin-toned picture with two dark circles of radius 30 at (170, 260) and (310,
        // 260).
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 190, 160));
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(170, 260, 30, paint);
        canvas.drawCircle(310, 260, 30, paint);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // 已授予存储权限，存储卡已挂载且空间充足（美化首页进入前查看）
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // For the save directory: 1 << 20 is 1,048,576 total blocks, and 1 << 19 is 524,288 free
        // and available blocks.
        ShadowStatFs.registerStats(StorageDirs.getSaveDirectory(), 1 << 20, 1 << 19, 1 << 19);

        // A bare FragmentActivity is the caller that IntentLauncher starts the beauty screen from.
        FragmentActivity album = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        albumResult.setData(Uri.fromFile(picture));
        // Replays request 12 with RESULT_OK and the picture's file URI as data. The next intent
        // started from the album activity must be the beauty screen's.
        IntentLauncher.handleAlbumResult(album, 12, Activity.RESULT_OK, albumResult);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<BeautyMainActivity> controller = Robolectric.buildActivity(BeautyMainActivity.class, started).setup();
        final BeautyMainActivity main = controller.get();
        // Waits until the picture has loaded, then drains the UI work it posted.
        waitFor(() -> main.processedBitmap != null);
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Sets a 10-second wall-clock deadline. A condition that is already true returns without
        // any idling. Otherwise each round drains the main looper and sleeps 10 ms so background
        // threads can post, and once the deadline passes the test fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }
}
