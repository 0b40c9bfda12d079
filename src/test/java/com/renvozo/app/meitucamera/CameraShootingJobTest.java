/*
 * Drives the camera screen's shooting controls under Robolectric: switching camera, lifecycle,
 * saved state, ratio, flash, countdown and touch capture. openCamera keeps the ActivityController
 * so tests can pause, resume, save state and destroy the screen, and caches the activity and its
 * CameraFragment. camera() asks the fragment for its MTCamera on each call, so it follows a switch
 * or a reopen. morePopup() and closePopup() open and dismiss the top-menu popup with the
 * wall-clock and looper waits these controls need. A taken picture shows up as a started intent
 * for ActivityPicturePostProcess, which is what assertCaptureAfter() and the touch tests look for.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: open the camera from the home screen's camera entry; switch front and back; change the
 * ratio; flash modes; countdown of 3 and 6 s; touch to capture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraShootingJobTest {

    /**
     * Kept so tests can drive the screen's lifecycle steps directly; it is replaced when a test
     * reopens the camera.
     */
    private org.robolectric.android.controller.ActivityController<ActivityCamera> screen;
    private ActivityCamera activity;
    private CameraFragment cameraFragment;

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    @Before
    public void openCamera() {
        CameraTestSupport.prepareDevice();
        Intent intent = CameraTestSupport.homeCameraIntent();
        screen = CameraTestSupport.openCamera(intent);
        activity = screen.get();
        cameraFragment = activity.getCameraFragment();
        assertNotNull(cameraFragment);
    }

    /**
     * Returns the fragment's camera at the time of the call. A test that needs the same object
     * across destroy keeps its own reference.
     */
    private MTCamera camera() {
        return cameraFragment.getCamera();
    }

    /**
     * Asserts that the view exists before the caller clicks it.
     */
    private View topMenu(int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Opens the top menu's "more" popup and returns its content. */
    private View morePopup() {
        // the more button ignores a tap within 100 ms (wall clock) of the popup closing
        CameraTestSupport.waitWallClock(150);
        topMenu(R.id.more_btn).performClick();
        CameraTestSupport.idle();
        // The popup is read from the application shadow's latest popup window, and it must be
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the more button opens the settings popup", popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void opensWithPreviewAndSwitchesFrontAndBack() {
        assertTrue("preview runs", camera().l());
        // At open, cameraFacingPref holds 1 exactly when k() is true. One rotate tap flips both
        // the camera and the preference, and a second tap restores k().
        boolean front = camera().k();
        assertEquals(front, CameraPrefs.cameraFacingPref.getIntValue() == 1);

        topMenu(R.id.rotate_btn).performClick();
        CameraTestSupport.idle();
        assertTrue("preview runs again after the switch", camera().l());
        assertEquals("the other camera is open", !front, camera().k());
        assertEquals(!front ? 1 : 0, CameraPrefs.cameraFacingPref.getIntValue().intValue());

        topMenu(R.id.rotate_btn).performClick();
        CameraTestSupport.idle();
        assertEquals(front, camera().k());
    }

    @Test
    public void pausesAndResumesWithTheScreenAndIsReleasedWhenItCloses() {
        assertTrue(camera().l());
        assertTrue("the camera screen is in front", CameraSession.getInstance().isActive());
        // CameraSession's active flag must follow the screen: false once paused, true again after
        // resume and idle.
        screen.pause();
        assertFalse(CameraSession.getInstance().isActive());
        screen.resume();
        CameraTestSupport.idle();
        assertTrue(CameraSession.getInstance().isActive());
        assertTrue(camera().l());

        MTCamera device = camera();
        // Pause, stop and destroy run in lifecycle order. The device reference taken beforehand
        // lets the final checks look at the camera that was open.
        screen.pause().stop().destroy();
        CameraTestSupport.idle();
        assertFalse("the camera is closed", device.l());
        assertFalse(CameraSession.getInstance().isActive());
    }

    @Test
    public void savingTheScreensStateKeepsAndStoresThePhotoMode() {
        assertTrue(activity.getCameraModeController().isPhotoMode());
        android.os.Bundle saved = new android.os.Bundle();
        // The key must be present with 1. The -1 default makes a missing key fail instead of
        // passing.
        screen.pause().saveInstanceState(saved).stop();
        assertTrue("the screen stays in photo mode", activity.getCameraModeController().isPhotoMode());
        assertEquals("the saved state holds the photo mode", 1, saved.getInt("SwitchBarUIHelper_mCurrentState", -1));
    }

    @Test
    public void ratioButtonCyclesThePictureRatio() throws InterruptedException {
        // Three taps must show at least three distinct ratios and land back on the first, so the
        // ratio cycles with length three, as in A to B to C to A.
        MTCamera.AspectRatio first = camera().getCameraParams().aspectRatio;
        java.util.Set<MTCamera.AspectRatio> seen = new java.util.HashSet<>();
        seen.add(first);
        for (int i = 0; i < 3; i++) {
            // Without this wall-clock gap, the ratio button would drop the second and third taps,
            // and the cycle check would fail.
            CameraTestSupport.waitWallClock(600); // the ratio button drops taps within 500 ms of wall-clock time
            topMenu(R.id.ratio_btn).performClick();
            CameraTestSupport.idle();
            seen.add(camera().getCameraParams().aspectRatio);
        }
        assertTrue("1:1, 4:3 and full screen are offered: " + seen, seen.size() >= 3);
        assertEquals("three taps come back to the first ratio", first, camera().getCameraParams().aspectRatio);
    }

    @Test
    public void flashModesOnTheBackCamera() {
        // Moves off the camera for which k() is true, then requires j() before testing flash.
        if (camera().k()) {
            topMenu(R.id.rotate_btn).performClick();
            CameraTestSupport.idle();
        }
        assertTrue(camera().j());
        View popup = morePopup();
        View flash = popup.findViewById(R.id.ll_flash_light);
        assertNotNull(flash);
        java.util.Set<MTCamera.FlashMode> modes = new java.util.HashSet<>();
        // Four clicks on the flash row must bring at least three distinct modes to the camera.
        for (int i = 0; i < 4; i++) {
            flash.performClick();
            CameraTestSupport.idle();
            modes.add(camera().getFlashMode());
        }
        assertTrue("several flash modes reach the camera: " + modes, modes.size() >= 3);
    }

    @Test
    public void theCameraOpensAgainOnTheFrontCameraWhileTheBackFlashIsOnAuto() {
        // Stores "auto" as the flash setting, and selectValue must accept it. The test then
        // reopens the camera on the front facing, and the flash row's label must read as the
        // closed fill light.
        assertTrue(CameraPrefs.flashLightPref.selectValue("auto"));
        if (!camera().k()) {
            topMenu(R.id.rotate_btn).performClick();
            CameraTestSupport.idle();
        }
        CameraTestSupport.closeAll();
        screen = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent());
        activity = screen.get();
        cameraFragment = activity.getCameraFragment();
        assertTrue("the front camera opens again", camera().k());
        TextView flashLabel = morePopup().findViewById(R.id.tv_flash_light);
        assertEquals("the front camera's item is the fill light",
                activity.getString(R.string.meitu_camera__menu_fill_light_close), flashLabel.getText().toString());
    }

    /** Closes the popup; touch capture and the top menu come back 50 ms later. */
    private void closePopup() {
        // Idling 100 ms after dismissing covers the 50 ms before touch capture and the top menu
        // accept input again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        CameraTestSupport.idleFor(100);
    }

    @Test
    public void countdownOfThreeAndSixSeconds() {
        // The first delay click stores 3, the second 6, and each is read back from the preference
        // before that capture is timed.
        morePopup().findViewById(R.id.ll_delay).performClick();
        CameraTestSupport.idle();
        assertEquals(3, CameraPrefs.delayPhotographPref.getIntValue().intValue());
        closePopup();
        assertCaptureAfter(3000);

        morePopup().findViewById(R.id.ll_delay).performClick();
        CameraTestSupport.idle();
        assertEquals(6, CameraPrefs.delayPhotographPref.getIntValue().intValue());
        closePopup();
        assertCaptureAfter(6000);
    }

    /**
     * Clears earlier started activities so only this capture is seen. A pre-draw listener records
     * the shutter's largest scaleX during the first 500 ms, which must exceed 1.05. Then, for
     * 3000, nothing may have started at 500 + 2000 = 2500 ms, and the post-process intent must
     * exist at 2500 + 1500 = 4000 ms; for 6000, the checks fall at 5500 and 7000 ms.
     */
    private void assertCaptureAfter(long millis) {
        shadowOf(activity).clearNextStartedActivities();
        View shutter = activity.getTakePhotoButton();
        float[] largest = {0f};
        android.view.ViewTreeObserver.OnPreDrawListener frames = () -> {
            largest[0] = Math.max(largest[0], shutter.getScaleX());
            return true;
        };
        shutter.getViewTreeObserver().addOnPreDrawListener(frames);
        activity.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        // Removing the listener stops it from collecting frames after the pulse check.
        shutter.getViewTreeObserver().removeOnPreDrawListener(frames);
        assertTrue("the shutter pulses with the countdown", largest[0] > 1.05f);
        CameraTestSupport.idleFor(millis - 1000);
        assertEquals("nothing is taken before the countdown ends", null, shadowOf(activity).peekNextStartedActivity());
        CameraTestSupport.idleFor(1500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the picture is taken when the countdown ends", next);
        assertEquals(ActivityPicturePostProcess.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void touchToCapture() {
        View preview = activity.findViewById(R.id.previewFrameLayout);
        assertNotNull(preview);
        // With touch capture still off, a tap on the preview must start nothing.
        CameraTestSupport.tap(preview);
        assertEquals("touch capture is off at first", null, shadowOf(activity).peekNextStartedActivity());

        morePopup().findViewById(R.id.ll_touch).performClick();
        CameraTestSupport.idle();
        assertTrue(CameraPrefs.autoTouchPref.getBooleanValue());
        // touch capture stays off while the menu popup shows
        closePopup();

        CameraTestSupport.waitWallClock(600); // touch capture drops taps within 500 ms of wall-clock time
        CameraTestSupport.tap(preview);
        CameraTestSupport.idleFor(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a tap on the preview takes the picture", next);
        assertEquals(ActivityPicturePostProcess.class.getName(), next.getComponent().getClassName());
        // After a touch capture, the fragment must no longer report the camera busy.
        assertFalse(cameraFragment.isCameraBusy());
    }

    @Test
    public void aTapOnThePreviewClosesAnOpenPanelAndTakesNoPicture() {
        morePopup().findViewById(R.id.ll_touch).performClick();
        CameraTestSupport.idle();
        closePopup();
        CameraTestSupport.waitWallClock(600); // the bottom bar drops taps within 500 ms of wall-clock time
        // Touch capture is on here, so the filter panel is opened first to check that an open
        // panel takes the tap instead.
        activity.findViewById(R.id.filter_btn).performClick();
        CameraTestSupport.idle();
        assertTrue(activity.getEffectFragment().isVisible());

        CameraTestSupport.waitWallClock(600);
        // This tap must close the filter panel and start no picture, even though touch capture is
        // on.
        CameraTestSupport.tap(activity.findViewById(R.id.previewFrameLayout));
        CameraTestSupport.idleFor(1000);
        assertFalse("a tap on the preview closes the panel", activity.getEffectFragment().isVisible());
        assertEquals("that tap takes no picture", null, shadowOf(activity).peekNextStartedActivity());
    }
}
