/*
 * Exercises the editor hub, IMGMainActivity, and its tool screens under Robolectric. openFromAlbum
 * writes a 480x640 JPEG, left half red and right half blue, passes it to
 * IntentLauncher.handleAlbumResult with request 10, and builds the hub from the intent that call
 * starts. openTool taps a hub button, resolves the started intent through the package manager,
 * builds that tool and keeps its controller in tools. handBack then destroys the finished tool and
 * feeds its result to the hub, and save taps save and decodes the file at saved. Tool steps
 * therefore go openTool, then handBack or returnAndSave, and most tests end by checking the size,
 * aspect or pixel colours of the saved file.
 */
package com.renvozo.mtxx.img;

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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.edit.EditCropView;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.pushagent.bean.OnOffSwitch;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.view.ChooseThumbView;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The editor hub's jobs, each started as the album starts the editor (request 10) on a picture the
 * test writes (left half red, right half blue), and checked on the picture the hub saves.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Maps each tool opened by openTool to its controller, so handBack can drive that tool through
     * pause, stop and destroy. It is static and spans the whole class, and entries leave it only
     * through handBack.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> tools = new HashMap<>();
    /**
     * The path the hub is told to save to; each openFromAlbum sets it and deletes any old file,
     * and save decodes it.
     */
    private static File saved;

    @Test
    public void opensThePictureWithItsTools() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        MultiFaceView image = hub.findViewById(R.id.ImageViewMain);
        assertNotNull(image.getDisplayBitmap());
        // 480/640 is the written picture's aspect, so the shown bitmap may be scaled but not
        // reshaped; the 0.01 tolerance covers rounding.
        assertEquals(480f / 640f, (float) image.getDisplayBitmap().getWidth() / image.getDisplayBitmap().getHeight(), 0.01f);
        // All five tool buttons must be visible as soon as the hub opens.
        for (int id : new int[]{R.id.btn_edit, R.id.btn_color, R.id.btn_effect, R.id.btn_frame, R.id.btn_auto_meihua}) {
            assertEquals(View.VISIBLE, hub.findViewById(id).getVisibility());
        }
    }


    @Test
    public void cropsAtEachFixedRatioAndUndoGivesThePictureBack() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        // The original size is read once, and after each undo the processed image must be back to
        // exactly this size.
        int width = hub.imageProcedure.getOriginalImage().getWidth();
        int height = hub.imageProcedure.getOriginalImage().getHeight();
        // Each row holds the button id followed by the width and height ratio the cropped picture
        // must have.
        int[][] ratios = {{R.id.cut_1_1, 1, 1}, {R.id.cut_3_2, 3, 2}, {R.id.cut_4_3, 4, 3}, {R.id.cut_2_3, 2, 3},
                {R.id.cut_3_4, 3, 4}, {R.id.cut_16_9, 16, 9}, {R.id.cut_9_16, 9, 16}};
        for (int[] ratio : ratios) {
            // A new edit tool is opened each round, because pressing OK finishes it.
            Activity edit = openTool(hub, R.id.btn_edit);
            edit.findViewById(ratio[0]).performClick();
            settle();
            edit.findViewById(R.id.btn_ok).performClick();
            handBack(hub, edit);
            Bitmap shown = hub.imageProcedure.getProcessedImage().getImage();
            // A tolerance of 0.02 allows for whole-pixel rounding of the cropped side.
            assertEquals((float) ratio[1] / ratio[2], (float) shown.getWidth() / shown.getHeight(), 0.02f);
            // btn_last undoes the crop, so the next ratio starts again from the full picture.
            tap(hub.findViewById(R.id.btn_last));
            assertEquals(width, hub.imageProcedure.getProcessedImage().getWidth());
            assertEquals(height, hub.imageProcedure.getProcessedImage().getHeight());
        }
        // A final 16:9 crop is undone and then redone with btn_next, so the saved file must carry
        // the redone crop.
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_16_9).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        handBack(hub, edit);
        tap(hub.findViewById(R.id.btn_last));
        assertEquals(height, hub.imageProcedure.getProcessedImage().getHeight());
        tap(hub.findViewById(R.id.btn_next));
        Bitmap result = save(hub);
        assertEquals(16f / 9f, (float) result.getWidth() / result.getHeight(), 0.02f);
        // A 16:9 crop of the 480x640 picture keeps the full width, giving 480 wide and 480*9/16 =
        // 270 high, with one pixel of slack.
        assertEquals(width, result.getWidth(), 1);
    }

    @Test
    public void freeCropTwiceGivesTheDraggedRectangleOfTheFullPicture() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        int width = hub.imageProcedure.getOriginalImage().getWidth();
        int height = hub.imageProcedure.getOriginalImage().getHeight();
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_free).performClick();
        EditCropView cropView = edit.findViewById(R.id.view_editcut);
        // 拖动左上角后确认，裁剪框落在缩小后的图上；再拖动右下角
        drag(edit.findViewById(R.id.img_edit_clip_view_corner_1), 40, 20);
        // Read right after the first drag and before the crop is confirmed; it is the amount the
        // later boundary check shifts by.
        float left = cropView.getRealRect().left;
        edit.findViewById(R.id.edit_cut_finish).performClick();
        settle();
        // Negative offsets pull the bottom-right corner up and to the left.
        drag(edit.findViewById(R.id.img_edit_clip_view_corner_3), -30, -50);
        // Read before OK, because the saved picture must match this rectangle.
        RectF rect = cropView.getRealRect();
        edit.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, edit);
        // Both drags must have cut something: the left edge moved more than 10 px, and the second
        // rectangle is smaller than the part the first crop left.
        assertTrue(left > 10 && rect.width() < width - left - 10 && rect.height() < height - 10);
        assertEquals(rect.width(), result.getWidth(), 2);
        assertEquals(rect.height(), result.getHeight(), 2);
        // 红蓝分界随左边的裁剪左移
        assertRed(result.getPixel((int) (width / 2 - left) - 6, result.getHeight() / 2));
        // The probes sit six pixels either side of the shifted boundary; for example, with left =
        // 50 the boundary falls at x = 190, so x = 184 must be red and x = 196 blue.
        assertBlue(result.getPixel((int) (width / 2 - left) + 6, result.getHeight() / 2));
    }

    @Test
    public void aHandleHeldWithAJitterUnderTheTouchSlopLeavesTheCropAsItWas() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_free).performClick();
        settle();
        // A copy of the crop rectangle taken before the touch, which the saved picture must still
        // match.
        RectF rect = new RectF(((EditCropView) edit.findViewById(R.id.view_editcut)).getRealRect());
        // 按住左上角时手指抖了几个像素，没到系统的触摸阈值
        drag(edit.findViewById(R.id.img_edit_clip_view_corner_1), 10, 0);
        edit.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, edit);
        // A move under the slop must not resize the crop, so the saved width and height equal the
        // earlier rectangle within 2 px.
        assertEquals(rect.width(), result.getWidth(), 2);
        assertEquals(rect.height(), result.getHeight(), 2);
    }

    /** Drags a handle of the crop view by (dx, dy): the first move passes the touch slop, the second moves it. */
    private static void drag(View handle, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the handle and start at (0, 0), so the final point is the
        // offset itself; all four events share one timestamp.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, dy, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, dy, 0));
        // Settling after the up lets the crop view apply the drag before callers read its
        // rectangle.
        settle();
    }

    @Test
    public void switchingFromCropToRotateKeepsTheCrop() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_free).performClick();
        drag(edit.findViewById(R.id.img_edit_clip_view_corner_1), 40, 20);
        // Read after the drag, because the rotated result is compared against this crop.
        RectF rect = ((EditCropView) edit.findViewById(R.id.view_editcut)).getRealRect();
        edit.findViewById(R.id.edit_cut_finish).performClick();
        // 切到旋转时先把裁剪交给处理过程
        edit.findViewById(R.id.rbtn_edit_rotate).performClick();
        // The rotate panel's button only exists after the switch, so it is waited for before use.
        waitFor(() -> edit.findViewById(R.id.rotateRight) != null);
        settle();
        edit.findViewById(R.id.rotateRight).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, edit);
        // A clockwise quarter turn swaps the sides: the result's width is the crop's height, and
        // its height is the crop's width.
        assertEquals(rect.height(), result.getWidth(), 2);
        assertEquals(rect.width(), result.getHeight(), 2);
        // 顺时针转后，原来左边的红色在上
        assertRed(result.getPixel(result.getWidth() / 2, 6));
        // The bottom probe, six pixels above the lower edge, must hold the blue that was on the
        // right before the turn.
        assertBlue(result.getPixel(result.getWidth() / 2, result.getHeight() - 6));
    }

    @Test
    public void backWithChangesAsksFirstAndDiscardingReopensTheAlbum() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_1_1).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        handBack(hub, edit);
        // Drains every start so far, so the checks below see only what back causes; the body is
        // empty because each call removes one entry.
        while (shadowOf(hub).getNextStartedActivityForResult() != null) {
            // what was started so far is behind us
        }
        tap(hub.findViewById(R.id.btn_return));
        // Cancel in the confirm dialog must close it without starting anything.
        button(ShadowDialog.getLatestDialog(), hub.getString(R.string.cancel)).performClick();
        settle();
        assertNull(shadowOf(hub).getNextStartedActivityForResult());
        tap(hub.findViewById(R.id.btn_return));
        // OK discards the edit and starts the album again for result.
        button(ShadowDialog.getLatestDialog(), hub.getString(R.string.ok)).performClick();
        settle();
        ShadowActivity.IntentForResult album = shadowOf(hub).getNextStartedActivityForResult();
        // The album must be reopened with request code 3.
        assertEquals(3, album.requestCode);
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenInTheAlbumAsksBeforeBackLeavesIt() throws Exception {
        // Opened as a photo taken in the album, back on the unedited picture must still ask first
        // and leave the hub open.
        IMGMainActivity hub = openFromAlbum(true);
        tap(hub.findViewById(R.id.btn_return));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void savingBeforeThePopIconsPageKeepsTheEditsAndOpensThePage() throws Exception {
        IMGMainActivity hub = openWithPopIconAndCropSquare();
        assertEquals(WebviewH5Activity.class.getName(), saveThroughPopIcon(hub).getComponent().getClassName());
        // After the pop icon's save, the hub's picture still holds the square crop, so its width
        // equals its height.
        assertEquals(hub.imageProcedure.getProcessedImage().getWidth(), hub.imageProcedure.getProcessedImage().getHeight());
    }

    @Test
    public void thePopIconSavesAgainAfterComingBackFromItsPage() throws Exception {
        IMGMainActivity hub = openWithPopIconAndCropSquare();
        saveThroughPopIcon(hub);
        // A second round, after the first page has opened, must open the page again.
        assertEquals(WebviewH5Activity.class.getName(), saveThroughPopIcon(hub).getComponent().getClassName());
    }

    /** Opens the hub with a pop icon for it (audit off) whose page is a web page, and crops the picture square. */
    private static IMGMainActivity openWithPopIconAndCropSquare() throws Exception {
        OnOffSwitchHelper.apply(RuntimeEnvironment.getApplication(), new OnOffSwitch());
        PopIcon icon = new PopIcon();
        icon.id = 11;
        icon.module = 1;
        icon.iconUrl = "x";
        icon.scheme = "meituxiuxiu://webview?url=http%3A%2F%2Fh5.photoapp.company.example%2Fp.html";
        // The icon list is set only around openFromAlbum and cleared in finally, so later tests
        // open a hub without the icon even if opening fails.
        PopIconManager.updateIcons(Collections.singletonList(icon));
        IMGMainActivity hub;
        try {
            hub = openFromAlbum();
        } finally {
            PopIconManager.clearIcons(RuntimeEnvironment.getApplication());
        }
        // Crops square, so there is a change pending when the pop icon is tapped.
        Activity edit = openTool(hub, R.id.btn_edit);
        edit.findViewById(R.id.cut_1_1).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        handBack(hub, edit);
        return hub;
    }

    /** Taps the pop icon, answers yes to saving first, and returns the page it opens. */
    private static Intent saveThroughPopIcon(IMGMainActivity hub) throws Exception {
        // Drains earlier starts, so the intent returned below is the one the pop icon caused.
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // what was started so far is behind us
        }
        tap(hub.findViewById(R.id.iv_redirect_icon));
        // The dialog's positive button answers yes to saving first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // peek leaves the intent queued, so the next line can take it.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The dialog's button with the given text. */
    static View button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole window by text, and exactly one match is required, so a text
        // that appears twice fails instead of picking one.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void goingOnToBeautyHandsThePictureOver() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        // Read before leaving, because the next screen must receive this id as an extra.
        String procedureId = hub.imageProcedure.getProcedureId();
        tap(hub.findViewById(R.id.btn_go2hairdressing));
        // Going on to beauty finishes the hub.
        assertTrue(hub.isFinishing());
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(procedureId, next.getStringExtra("key_embellish_to_beautify_process_id"));
        // The next screen is built from its class name in the intent, with the same intent and its
        // extras.
        Activity beauty = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        MultiFaceView image = beauty.findViewById(R.id.ImageViewMain);
        // 美容复制了交过来的处理过程后把它移出缓存
        waitFor(() -> !ProcedureCache.procedures.containsKey(procedureId) && image.getDisplayBitmap() != null);
        assertFalse(beauty.isFinishing());
        // The beauty screen must show the same 480:640 picture.
        assertEquals(480f / 640f, (float) image.getDisplayBitmap().getWidth() / image.getDisplayBitmap().getHeight(), 0.01f);
    }

    @Test
    public void flipsAndRotates() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        int width = hub.imageProcedure.getOriginalImage().getWidth();
        int height = hub.imageProcedure.getOriginalImage().getHeight();
        Activity edit = openRotate(hub);
        edit.findViewById(R.id.rotateHorizontal).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        // The flip is handed back first, so the second pass turns the already flipped picture.
        handBack(hub, edit);

        edit = openRotate(hub);
        edit.findViewById(R.id.rotateRight).performClick();
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, edit);
        // 左右翻转后左蓝右红，再顺时针转90度：蓝在上、红在下
        assertEquals(height, result.getWidth());
        assertEquals(width, result.getHeight());
        // The probes sit at 1/8 and 7/8 of the new height, deep inside each colour: for the
        // 640x480 result they are (320, 60) and (320, 420).
        assertBlue(result.getPixel(height / 2, width / 8));
        assertRed(result.getPixel(height / 2, width * 7 / 8));
    }

    @Test
    public void straightenRunsAndReturns() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity edit = openTool(hub, R.id.btn_edit);
        ((android.widget.RadioButton) edit.findViewById(R.id.rbtn_edit_correct)).performClick();
        settle();
        android.widget.SeekBar seekBar = edit.findViewById(R.id.seekbar_intensity);
        // Calls the listener directly with three quarters of the maximum, as a drag would report
        // it, for example 75 when the maximum is 100; the stop call then applies it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() * 3 / 4, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        edit.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, edit);
        // Straightening must keep the 480:640 aspect of the saved picture.
        assertEquals(480f / 640f, (float) result.getWidth() / result.getHeight(), 0.02f);
    }


    @Test
    public void enhanceSlidersAndSmartFillThenOkWhileCancelLeavesThePicture() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity enhance = openTool(hub, R.id.btn_color);
        // Cancelling the enhance tool must leave the hub with nothing to undo.
        enhance.findViewById(R.id.btn_cancel).performClick();
        handBack(hub, enhance);
        assertFalse(hub.imageProcedure.canUndo());

        enhance = openTool(hub, R.id.btn_color);
        ChooseThumbView smartFill = enhance.findViewById(R.id.enhance_value_ctv);
        // Picks smart-fill position 2 through the view's own listener.
        smartFill.getOnCheckedPositionListener().onPositionChecked(2);
        RecyclerView selectors = enhance.findViewById(R.id.enhance_selectors_list);
        // Tapping selector row 1 brings up the value seek bar, which is checked as visible next.
        selectors.getChildAt(1).performClick();
        SeekBar value = enhance.findViewById(R.id.enhance_value_seekbar);
        assertEquals(View.VISIBLE, value.getVisibility());
        // Sets the value to 150, then ends tracking so the tool applies it.
        shadowOf(value).getOnSeekBarChangeListener().onProgressChanged(value, 150, true);
        shadowOf(value).getOnSeekBarChangeListener().onStopTrackingTouch(value);
        settle();
        enhance.findViewById(R.id.btn_ok).performClick();
        returnAndSave(hub, enhance);
        // The tool must have finished with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(enhance).getResultCode());
    }

    @Test
    public void autoBeautyListsItsScenariosAndAppliesOne() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity auto = openTool(hub, R.id.btn_auto_meihua);
        RecyclerView scenarios = auto.findViewById(R.id.list_view);
        // The auto tool must offer seven scenarios.
        assertEquals(7, scenarios.getAdapter().getItemCount());
        // the tool ignores taps while its picture is being processed, as a person sees by waiting for the first preview
        java.lang.reflect.Field busy = auto.getClass().getDeclaredField("busy");
        java.lang.reflect.Field firstPreview = auto.getClass().getDeclaredField("firstPreview");
        busy.setAccessible(true);
        firstPreview.setAccessible(true);
        // ready holds only when neither flag is set, and waitFor polls it while idling the looper
        // between reads.
        Callable<Boolean> ready = () -> !busy.getBoolean(auto) && !firstPreview.getBoolean(auto);
        waitFor(ready);
        scenarios.getChildAt(1).performClick();
        settle();
        // The wait is repeated after each step, because taps are ignored while the tool is busy.
        waitFor(ready);
        SeekBar intensity = auto.findViewById(R.id.seekbar_intensity);
        shadowOf(intensity).getOnSeekBarChangeListener().onProgressChanged(intensity, 40, true);
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        settle();
        waitFor(ready);
        auto.findViewById(R.id.btn_ok).performClick();
        returnAndSave(hub, auto);
        assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
        // An applied scenario leaves an undo step on the hub.
        assertTrue(hub.imageProcedure.canUndo());
    }


    @Test
    public void filterFromTheMaterialsWithItsStrengthThenOk() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity filter = openTool(hub, R.id.btn_effect);
        RecyclerView filters = filter.findViewById(R.id.rv_filter_list);
        // The filter rows load later, so more than one row is awaited before row 1 is tapped.
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 1);
        settle();
        filters.getChildAt(1).performClick();
        settle();
        SeekBar alpha = filter.findViewById(R.id.seekbar_filterAlpha);
        // Sets the filter strength to 50, then ends tracking so it is applied.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 50, true);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        settle();
        filter.findViewById(R.id.btn_ok).performClick();
        returnAndSave(hub, filter);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The applied filter leaves an undo step on the hub.
        assertTrue(hub.imageProcedure.canUndo());
    }


    @Test
    public void aFilterPackMovedInTheManagerKeepsItsPlaceInTheList() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity filter = openTool(hub, R.id.btn_effect);
        RecyclerView filters = filter.findViewById(R.id.rv_filter_list);
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 1);
        settle();
        // Before the move, the bundled packs show Fresh first, then Warm.
        assertEquals(Arrays.asList("Fresh", "Warm"), bundledFilters(filters));
        filter.findViewById(R.id.btn_filter_manager).performClick();
        settle();
        FragmentManager fragments = ((FragmentActivity) filter).getSupportFragmentManager();
        // Opening the manager pushes exactly one fragment onto the back stack.
        assertEquals(1, fragments.getBackStackEntryCount());
        // 按住 Fresh 的拖动柄，拖到 Warm 下面
        RecyclerView packs = filter.findViewById(R.id.sort_material_recycler_view);
        View fresh = row(packs, "Fresh");
        View handle = fresh.findViewById(R.id.filter_manager_action_button);
        // x and y are the centre of Fresh's handle in the list's coordinates.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = fresh.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drag runs from Fresh's top to half a row below Warm's top; for example, with 100 px
        // rows one under the other, 100 - 0 + 50 = 150.
        int distance = row(packs, "Warm").getTop() - fresh.getTop() + fresh.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        packs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        settle();
        // Moves in quarter-row steps capped at distance, settling after each one so the list can
        // react; with 100 px rows that is 25, 50, 75, 100, 125 and 150.
        for (int dy = 0; dy < distance; ) {
            dy = Math.min(distance, dy + fresh.getHeight() / 4);
            packs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + dy, 0));
            settle();
        }
        packs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + distance, 0));
        settle();
        // Complete closes the manager, which leaves the back stack empty.
        filter.findViewById(R.id.sort_material_complete).performClick();
        settle();
        assertEquals(0, fragments.getBackStackEntryCount());
        assertEquals(Arrays.asList("Warm", "Fresh"), bundledFilters(filters));
        // 关闭特效后再打开，顺序不变
        filter.findViewById(R.id.btn_cancel).performClick();
        // Cancelled and handed back so that the reopened tool reads the order afresh.
        handBack(hub, filter);
        Activity again = openTool(hub, R.id.btn_effect);
        RecyclerView list = again.findViewById(R.id.rv_filter_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        settle();
        assertEquals(Arrays.asList("Warm", "Fresh"), bundledFilters(list));
    }

    /** The bundled filters (Fresh and Warm) in the order the list shows them. */
    private static List<String> bundledFilters(RecyclerView list) {
        // Only children currently laid out are read, and only Fresh and Warm are kept, so other
        // filters and rows without a name view are skipped.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_filter_name);
            if (name != null && Arrays.asList("Fresh", "Warm").contains(name.getText().toString())) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The manager's row of the named filter. */
    private static View row(RecyclerView packs, String name) {
        // Looks only at laid-out rows and fails with the name as the message when none matches;
        // every row must have the text view.
        for (int i = 0; i < packs.getChildCount(); i++) {
            TextView text = packs.getChildAt(i).findViewById(R.id.filter_manager_text);
            if (name.contentEquals(text.getText())) {
                return packs.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void eachFrameTypeChosenFromItsTabIsCarriedByTheSavedPicture() throws Exception {
        // 分类按钮、内置素材、保存尺寸与左下角颜色：海报的绿色横条、简单边框的灰边、炫彩边框（紫色与照片正片叠底）
        long[][] frames = {{R.id.rb_poster_frame, 1009100001L, 600, 800, 0xFF2EA04A},
                {R.id.rb_simple_frame, 1001100001L, 470, 600, 0xFF808080},
                {R.id.rb_colorful_frame, 1002100001L, 450, 600, 0xFF8E0000}};
        // Each frame type starts from a freshly opened hub, so every saved picture carries only
        // its own frame.
        for (long[] expected : frames) {
            IMGMainActivity hub = openFromAlbum();
            Activity frame = openTool(hub, R.id.btn_frame);
            settle();
            frame.findViewById((int) expected[0]).performClick();
            RecyclerView list = frame.findViewById(R.id.frame_list_view);
            // Waits until row 1 carries the expected material id in its tag, because the tab's
            // rows are filled after the tab is tapped.
            waitFor(() -> list.getChildCount() > 2
                    && Long.valueOf(expected[1]).equals(list.getChildAt(1).getTag(R.id.tag_material_show_materialid)));
            settle();
            list.getChildAt(1).performClick();
            settle();
            frame.findViewById(R.id.btn_ok).performClick();
            Bitmap result = returnAndSave(hub, frame);
            assertEquals(Activity.RESULT_OK, shadowOf(frame).getResultCode());
            // The saved size depends on the frame type, from 600x800 for the poster to 450x600.
            assertEquals(expected[2], result.getWidth());
            assertEquals(expected[3], result.getHeight());
            // The probe sits 2 px from the left and 3 px above the bottom edge, and assertColor
            // allows 24 per channel.
            assertColor((int) expected[4], result.getPixel(2, result.getHeight() - 3));
            // 照片在边框里面
            assertRed(result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
        }
    }

    @Test
    public void aFrameUsedInTheMaterialCenterIsSelectedOnReturn() throws Exception {
        IMGMainActivity hub = openFromAlbum();
        Activity frame = openTool(hub, R.id.btn_frame);
        RecyclerView list = frame.findViewById(R.id.frame_list_view);
        // Waits for the rows, because row 0 must exist before it is tapped.
        waitFor(() -> list.getChildCount() > 2);
        settle();
        // 第一格“更多素材”打开素材中心，要它交回所选的素材
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult more = shadowOf(frame).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because support-library fragments put their own index
        // in the high bits of the request code.
        assertEquals(237, more.requestCode & 0xFFFF);
        // The material center is built from the exact intent the frame tool asked for.
        Activity center = Robolectric.buildActivity(ActivityMaterialsView.class, more.intent).setup().get();
        // 素材中心的“使用”交回灰边的简单边框
        ModuleBridge.applyMaterialByIds(center, null, Module.BEAUTIFY_PIC.getId(), SubModule.FRAME.getSubModuleId(),
                1001, 1001100, new long[]{1001100001L}, false, false);
        // Using a material must finish the material center.
        assertTrue(center.isFinishing());
        // Delivers the center's result code and data to the frame tool as the system would on
        // return.
        shadowOf(frame).receiveResult(more.intent, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        // Waits until row 1 is selected and carries the returned frame's id.
        waitFor(() -> list.getChildCount() > 2 && list.getChildAt(1).isSelected()
                && Long.valueOf(1001100001L).equals(list.getChildAt(1).getTag(R.id.tag_material_show_materialid)));
        settle();
        // The returned frame must also switch the tab to simple frames.
        assertTrue(((android.widget.RadioButton) frame.findViewById(R.id.rb_simple_frame)).isChecked());
        frame.findViewById(R.id.btn_ok).performClick();
        Bitmap result = returnAndSave(hub, frame);
        // 470 is the width the simple frame gave in the tab test.
        assertEquals(470, result.getWidth());
        assertColor(0xFF808080, result.getPixel(2, result.getHeight() - 3));
    }

    private static void assertColor(int expected, int color) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 24, and leaves
        // alpha unchecked; for example, 0xFF808080 accepts green from 0x68 to 0x98.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(color), (expected >> shift) & 0xFF, (color >> shift) & 0xFF, 24);
        }
    }

    private static Activity openRotate(IMGMainActivity hub) throws Exception {
        // Opens the edit tool and switches it to its rotate panel before returning it.
        Activity edit = openTool(hub, R.id.btn_edit);
        ((android.widget.RadioButton) edit.findViewById(R.id.rbtn_edit_rotate)).performClick();
        settle();
        return edit;
    }

    private static void assertRed(int color) {
        // Loose bounds, red above 200 and blue below 60, leave room for JPEG compression.
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.blue(color) < 60);
    }

    private static void assertBlue(int color) {
        assertTrue(Integer.toHexString(color), Color.blue(color) > 200 && Color.red(color) < 60);
    }

    /** The hub takes a tap one second after the last one (it drops quicker taps). */
    private static void tap(View button) throws InterruptedException {
        // 1050 ms keeps this tap just past the one second the hub waits between taps.
        Thread.sleep(1050);
        // performClick returns true only when a click listener ran, so a dropped tap fails here.
        assertTrue(button.performClick());
    }

    /** Lets animations and posted work finish. */
    static void settle() {
        // Two seconds of looper time, long enough for the animations these screens run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static IMGMainActivity openFromAlbum() throws Exception {
        return openFromAlbum(false);
    }

    /** takenInAlbum: the picture comes as one taken with the album's camera. */
    static IMGMainActivity openFromAlbum(boolean takenInAlbum) throws Exception {
        // The same file is overwritten on each call.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.jpg");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // Clipping to the right half before the second fill makes x 240 to 479 blue and leaves x 0
        // to 239 red.
        canvas.clipRect(240, 0, 480, 640);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Write permission and a mounted card are set before the hub opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 存储卡已挂载且空间充足
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1048576 blocks, half of them free and available, for the save directory, so
        // free-space checks pass.
        ShadowStatFs.registerStats(StorageDirs.getSaveDirectory(app), 1 << 20, 1 << 19, 1 << 19);
        saved = new File(StorageDirs.getSaveDirectory(), "edited.jpg");
        // Deleting the old file makes sure save() decodes what this run wrote.
        saved.delete();

        // A bare FragmentActivity plays the album that hands the picture on.
        FragmentActivity album = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent albumResult = new Intent().setData(Uri.fromFile(picture))
                .putExtra("edit_from_meitu_album", true)
                .putExtra("meitu_edit_result_path", saved.getPath())
                .putExtra("key_take_photo_in_album", takenInAlbum)
                .putExtra("key_take_photo_in_album_result_path", picture.getPath());
        // Request 10 with RESULT_OK is the album returning a picture, and the launcher must start
        // the hub from it.
        IntentLauncher.handleAlbumResult(album, 10, Activity.RESULT_OK, albumResult);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertNotNull(started);
        IMGMainActivity hub = Robolectric.buildActivity(IMGMainActivity.class, started).setup().get();
        MultiFaceView image = hub.findViewById(R.id.ImageViewMain);
        // Waits until both the hub's processed bitmap and the shown bitmap exist.
        waitFor(() -> hub.processedBitmap != null && image.getDisplayBitmap() != null);
        return hub;
    }

    /** Starts the tool the hub asked for, as the manifest resolves its action. */
    static Activity openTool(IMGMainActivity hub, int button) throws Exception {
        tap(hub.findViewById(button));
        // peek leaves the request queued, so handBack can take it and answer the right request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(hub).peekNextStartedActivityForResult();
        // The tool is found by resolving the intent against the manifest and then made explicit
        // with the resolved class.
        ResolveInfo info = hub.getPackageManager().resolveActivity(started.intent, 0);
        assertNotNull(info);
        Intent intent = new Intent(started.intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
            Activity tool = controller.get();
            // The controller is kept so that handBack can destroy this tool later.
            tools.put(tool, controller);
            if (tool instanceof MTImageProcessActivity) {
                // Image tools are handed back only after their bitmap is ready, because taps
                // before that would act on nothing.
                waitFor(((MTImageProcessActivity) tool)::isBitmapReady);
            }
            // the screen is laid out before a person taps it
            settle();
            return tool;
        } catch (ClassNotFoundException e) {
            // A resolved class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** Hands the tool's result back to the hub once the tool has finished. */
    private static void handBack(IMGMainActivity hub, Activity tool) throws Exception {
        // Waits for the tool to finish itself, which it does on OK or cancel.
        waitFor(tool::isFinishing);
        // 结束的界面被系统销毁
        tools.remove(tool).pause().stop().destroy();
        // Takes the request openTool left queued and answers it with the tool's result code and
        // data.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).receiveResult(started.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        settle();
    }

    /** Hands the tool's result back to the hub, then saves from the hub and reads the file. */
    static Bitmap returnAndSave(IMGMainActivity hub, Activity tool) throws Exception {
        handBack(hub, tool);
        return save(hub);
    }

    private static Bitmap save(IMGMainActivity hub) throws Exception {
        tap(hub.findViewById(R.id.btn_save));
        waitFor(hub::isFinishing);
        // The hub must report back the save path it was given.
        assertEquals(saved.getPath(), shadowOf(hub).getResultIntent().getStringExtra("meitu_edit_result_path"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(result);
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time; each round idles the main looper and sleeps 10 ms so work on
        // other threads can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with "timed out" only when the condition is still false after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }
}
