/*
 * Checks how the camera screen handles a missing camera permission. @Before denies CAMERA in the
 * shadow application before the camera opens, so each test starts from the request the screen
 * makes while opening. askedFor() fetches the activity's latest permission request and checks it,
 * answer() sends one result for every requested permission back through
 * onRequestPermissionsResult, and cameraDialog() returns the dialog shown after a refusal. The
 * refusal test takes that dialog through asking again, opening the app's settings, and closing the
 * camera.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera opened from the home screen without the camera permission: it asks for it; granted,
 * the preview runs; refused, the camera's own dialog asks again, leads to the settings once the
 * system no longer asks, or closes the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPermissionJobTest {

    private ActivityCamera activity;

    @Before
    public void openWithoutCameraPermission() {
        CameraTestSupport.prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        // The denial must come before the camera opens, so the screen finds the permission missing
        // as it starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        activity = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
    }

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    /**
     * Robolectric keeps only the latest request, so a call made after OK returns the new one.
     * CAMERA only has to be among the requested permissions; others may be asked for as well.
     */
    private ShadowActivity.PermissionsRequest askedFor() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the camera asks for its permissions", request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        return request;
    }

    /**
     * Fills one result into every slot; for example, three requested permissions get three copies
     * of the same code. It then idles so the activity's reaction, such as showing a dialog, has
     * run before the caller checks it.
     */
    private void answer(ShadowActivity.PermissionsRequest request, int result) {
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        CameraTestSupport.idle();
    }

    /**
     * getLatestDialog returns the most recently created dialog, and it must still be showing. The
     * refusal test relies on each denial raising the dialog again.
     */
    private Dialog cameraDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a refusal shows the camera's permission dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void grantedThePreviewRuns() {
        assertFalse("no preview without the permission", activity.getCameraFragment().getCamera().l());
        ShadowActivity.PermissionsRequest request = askedFor();

        // The grant is set in the shadow as well as in the callback, so any later permission check
        // by the screen agrees with the GRANTED result it was handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(request, PackageManager.PERMISSION_GRANTED);
        assertTrue("the preview runs once granted", activity.getCameraFragment().getCamera().l());
    }

    @Test
    public void refusedTheCamerasDialogAsksAgainLeadsToSettingsOrCloses() {
        ShadowActivity.PermissionsRequest first = askedFor();
        // the person thinks a moment before refusing
        CameraTestSupport.idleFor(2000);
        // This first denial answers the request the screen made while opening, after two seconds
        // of looper time have passed.
        answer(first, PackageManager.PERMISSION_DENIED);
        assertFalse(activity.getCameraFragment().getCamera().l());
        cameraDialog().findViewById(R.id.btn_positive).performClick();
        CameraTestSupport.idle();
        ShadowActivity.PermissionsRequest second = askedFor();
        // OK must produce a new request object that asks for the same permissions in the same
        // order.
        assertNotSame("OK asks again", first, second);
        assertArrayEquals(first.requestedPermissions, second.requestedPermissions);

        // the system refuses at once: it no longer asks, so OK leads to the app's settings
        answer(second, PackageManager.PERMISSION_DENIED);
        // After the second denial, OK must start the application-details settings screen, and the
        // intent data's scheme-specific part must equal this package's name.
        cameraDialog().findViewById(R.id.btn_positive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());

        // Replays the second denial to bring the dialog back; this time the negative button must
        // finish the activity.
        answer(second, PackageManager.PERMISSION_DENIED);
        cameraDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue("Close leaves the camera", activity.isFinishing());
    }
}
