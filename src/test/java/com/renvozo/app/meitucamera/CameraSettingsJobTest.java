/*
 * Opens the camera's settings screen through the top "more" popup and checks that each option is
 * stored in CameraPrefs or CameraConfig, shown again on a new settings screen, and acted on when a
 * picture is taken. setUp registers a MediaStore provider and resets six preferences to their
 * defaults before opening the camera. openSettings() is the shared entry: it follows the popup
 * click to the started intent and builds ActivityCameraSetting from it, because Robolectric only
 * records started activities and does not run them. Tests then press rows, go back, and check
 * preference values, switch states, the shutter-sound count, the files saved, or the intents and
 * results of the sub-screens.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaActionSound;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.renvozo.library.camera.CameraConfig;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaActionSound;

import java.io.File;

/**
 * Job 5: the camera settings (ActivityCameraSetting, PreviewQualitySettingActivity), opened from
 * the camera's top menu: each option is stored and used by the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {

    /**
     * The camera opened in setUp. openSettings() and the capture checks read the intents it starts
     * through its shadow.
     */
    private ActivityCamera camera;

    @Before
    public void setUp() {
        CameraTestSupport.prepareDevice();
        // Registers MediaProvider under MediaStore.AUTHORITY so media-store calls made while
        // saving pictures resolve to a provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The resets give each test the same starting values. eachOptionIsStoredAndShownAgain
        // still reads them rather than assuming them, while shutterSoundFollowsTheSetting relies
        // on the shutter-sound default being true.
        CameraPrefs.shutterSoundPref.resetToDefault();
        CameraPrefs.saveOriginalPref.resetToDefault();
        CameraPrefs.removeAcnePref.resetToDefault();
        CameraPrefs.beautyShapePref.resetToDefault();
        CameraPrefs.presentWatermarkPref.resetToDefault();
        CameraPrefs.previewQualityPref.resetToDefault();
        camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
    }

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    /** Top menu: more, then settings; the settings screen opens. */
    private ActivityCameraSetting openSettings() {
        // The 150 ms wall-clock wait comes before the more button, which ignores a tap within 100
        // ms of its popup closing.
        CameraTestSupport.waitWallClock(150);
        camera.findViewById(R.id.more_btn).performClick();
        CameraTestSupport.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.ll_setting).performClick();
        // Idling 100 ms lets the settings row's click start the activity before the intent is
        // read.
        CameraTestSupport.idleFor(100);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertNotNull("settings open from the camera", intent);
        // The settings screen is started by action string, not by component, so the test builds
        // ActivityCameraSetting from that intent itself.
        assertEquals("com.renvozo.app.meitucamera.ActivityCameraSetting", intent.getAction());
        return CameraTestSupport.open(ActivityCameraSetting.class, intent).get();
    }

    /**
     * The id must name a SwitchCompat, or the cast throws.
     */
    private static boolean checked(ActivityCameraSetting settings, int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    /**
     * Asserts that the row exists before clicking it, then idles so the toggle and its storing
     * have run.
     */
    private static void click(ActivityCameraSetting settings, int id) {
        View row = settings.findViewById(id);
        assertNotNull(row);
        row.performClick();
        CameraTestSupport.idle();
    }

    @Test
    public void eachOptionIsStoredAndShownAgain() {
        ActivityCameraSetting settings = openSettings();
        boolean sound = CameraPrefs.shutterSoundPref.getBooleanValue();
        boolean original = CameraPrefs.saveOriginalPref.getBooleanValue();
        boolean watermark = CameraPrefs.presentWatermarkPref.getBooleanValue();
        boolean acne = CameraPrefs.removeAcnePref.getBooleanValue();
        boolean shape = CameraPrefs.beautyShapePref.getBooleanValue();
        // The front-mirror option lives in CameraConfig, not CameraPrefs, so it is read through
        // the application context.
        boolean mirror = CameraConfig.isFrontMirrorAuto(RuntimeEnvironment.getApplication());

        // Each row is clicked exactly once, so every value below must be the opposite of what was
        // read above.
        click(settings, R.id.rl_sound);
        click(settings, R.id.rl_auto_save_to_album);
        click(settings, R.id.rl_auto_add_presented_watermark);
        click(settings, R.id.rl_qudou);
        click(settings, R.id.rl_beauty);
        click(settings, R.id.rlayout_front_flip_auto);

        assertEquals(!sound, CameraPrefs.shutterSoundPref.getBooleanValue());
        assertEquals(!original, CameraPrefs.saveOriginalPref.getBooleanValue());
        assertEquals(!watermark, CameraPrefs.presentWatermarkPref.getBooleanValue());
        assertEquals(!acne, CameraPrefs.removeAcnePref.getBooleanValue());
        assertEquals(!shape, CameraPrefs.beautyShapePref.getBooleanValue());
        assertEquals(!mirror, CameraConfig.isFrontMirrorAuto(RuntimeEnvironment.getApplication()));

        click(settings, R.id.btn_back);
        assertTrue(settings.isFinishing());

        // A new settings screen shows what was stored.
        ActivityCameraSetting again = openSettings();
        // The sound switch is inverted relative to its preference. With the default true, one
        // click stores false, and the switch then reads checked, which equals the old value true;
        // the other five switches read the new value.
        assertEquals("the switch is 'mute the shutter'", sound, checked(again, R.id.setting_sound));
        assertEquals(!original, checked(again, R.id.togbtn_auto_save_to_album));
        assertEquals(!watermark, checked(again, R.id.toggle_btn_auto_add_watermark));
        assertEquals(!acne, checked(again, R.id.togbtn_qudou));
        assertEquals(!shape, checked(again, R.id.togbtn_beauty));
        assertEquals(!mirror, checked(again, R.id.togbtn_front_flip_auto));
    }

    @Test
    public void shutterSoundFollowsTheSetting() {
        // Resetting the shadow's counters starts the shutter count at 0, so the first capture with
        // the default true preference must play exactly one click.
        ShadowMediaActionSound.reset();
        assertTrue(CameraPrefs.shutterSoundPref.getBooleanValue());
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        assertEquals("a picture is taken with the shutter sound", 1,
                ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // Taking the first capture's post-process intent off the queue leaves the later check to
        // see only the second capture's intent.
        assertNotNull(shadowOf(camera).getNextStartedActivity());

        ActivityCameraSetting settings = openSettings();
        click(settings, R.id.rl_sound);
        click(settings, R.id.btn_back);
        assertFalse(CameraPrefs.shutterSoundPref.getBooleanValue());

        // Waits 600 ms of wall-clock time before capturing again, as the earlier capture's
        // wall-clock wait does.
        CameraTestSupport.waitWallClock(600);
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        assertNotNull("the picture is taken", shadowOf(camera).getNextStartedActivity());
        // The count is still 1, so the muted capture played no shutter click while still starting
        // the post-process screen.
        assertEquals("muted: no shutter sound", 1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }

    @Test
    public void previewQualityIsStoredAndShown() {
        ActivityCameraSetting settings = openSettings();
        settings.findViewById(R.id.rl_preview_quality).performClick();
        CameraTestSupport.idle();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PreviewQualitySettingActivity.class.getName(), intent.getComponent().getClassName());
        PreviewQualitySettingActivity quality = CameraTestSupport.open(PreviewQualitySettingActivity.class, intent).get();
        quality.findViewById(R.id.mb_higher).performClick();
        // Idles 2500 ms so the quality screen has stored the choice and finished; choosing
        // "higher" must store 1.
        CameraTestSupport.idleFor(2500);
        assertEquals(1, CameraPrefs.previewQualityPref.getIntValue().intValue());
        assertTrue("the quality screen closes", quality.isFinishing());

        // Robolectric does not deliver results on its own, so RESULT_OK is handed back by hand;
        // the settings screen must then label the quality as higher.
        shadowOf(settings).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        CameraTestSupport.idle();
        TextView label = settings.findViewById(R.id.tv_preview_quality);
        assertEquals(settings.getString(R.string.setting_quality_higher), label.getText().toString());
    }

    @Test
    public void saveOriginalKeepsTheUneditedPictureToo() {
        ActivityCameraSetting settings = openSettings();
        // Starting from the reset default, one click must turn save-original on, as asserted after
        // going back.
        click(settings, R.id.rl_auto_save_to_album);
        click(settings, R.id.btn_back);
        assertTrue(CameraPrefs.saveOriginalPref.getBooleanValue());

        CameraTestSupport.waitWallClock(600);
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        Intent post = shadowOf(camera).getNextStartedActivity();
        ActivityPicturePostProcess process = CameraTestSupport.open(ActivityPicturePostProcess.class, post).get();
        // Saving waits until CameraStateHolder reports the bitmap ready, plus 1100 ms of
        // wall-clock time before the save button is clicked.
        CameraTestSupport.idleUntil(() -> Boolean.TRUE.equals(
                com.renvozo.meitupic.camera.CameraStateHolder.getInstance().bitmapReady.value), 10000);
        CameraTestSupport.waitWallClock(1100);
        process.findViewById(R.id.btn_save).performClick();

        File dir = new File(CameraPicSettings.getSaveDirectory());
        // Polls for up to 15 s until at least two .jpg files exist. The counts below also require
        // the save directory to hold no other .jpg files beforehand: exactly one "_org.jpg"
        // original and two pictures in all.
        CameraTestSupport.idleUntil(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
            return files != null && files.length >= 2;
        }, 15000);
        File[] originals = dir.listFiles((d, name) -> name.endsWith("_org.jpg"));
        File[] all = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        assertNotNull(all);
        assertEquals("the unedited original is kept next to the saved picture", 1, originals == null ? 0 : originals.length);
        assertEquals(2, all.length);
    }

    @Test
    public void cameraCorrectionCorrectsTheChosenCamera() {
        ActivityCameraSetting settings = openSettings();
        click(settings, R.id.setting_camera_correct);
        android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("it asks which camera", choices.isShowing());
        android.widget.ListView list = choices.findViewById(R.id.listview_item);
        assertEquals("front and back are offered", 2, list.getAdapter().getCount());
        // Clicks the item at position 1, which the later check ties to the back camera's facing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        CameraTestSupport.idle();
        assertFalse(choices.isShowing());

        // The corrector is started for a result. Its intent must carry BACK as "camera_facing" and
        // must resolve to an activity through the package manager.
        org.robolectric.shadows.ShadowActivity.IntentForResult corrector = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("the corrector opens", corrector);
        assertEquals(com.renvozo.library.camera.MTCamera.Facing.BACK, corrector.intent.getSerializableExtra("camera_facing"));
        assertNotNull(settings.getPackageManager().resolveActivity(corrector.intent, 0));
        // Returning RESULT_OK to the settings screen must show the success toast.
        shadowOf(settings).receiveResult(corrector.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(settings.getString(R.string.setting__camera_direction_correct_sucessed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
