/*
 * Drives PermissionCompatActivity's request flow on a Robolectric activity. A request shows a
 * PermissionUsageDialog, and its OK button starts the system prompt and records the permission in
 * the PERMISSION_TABLE preferences. The result passed to onRequestPermissionsResult then picks the
 * next step. A grant reaches the callback, and a refusal with rationale shows a new usage dialog.
 * A refusal without rationale shows an AlertDialog that leads to the app's settings screen. The
 * recording callback and the answer helper are shared by the tests, and each answer follows a
 * request made through the usage dialog.
 */
package com.renvozo.library.uxkit.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.mt.mtxx.mtxx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCompatActivityTest {

    /** The base activity itself, as every screen extends it. */
    public static class Host extends PermissionCompatActivity {
    }

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String[] PERMS = {CAMERA};

    private Host activity;
    /**
     * Collects callback calls in order, so a test can compare the whole sequence as one string
     * such as "[granted]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the grant and deny methods are overridden; any other callback method keeps
     * EmptyPermissionCallback's behaviour and records nothing.
     */
    private final PermissionCallback callback = new EmptyPermissionCallback() {
        @Override
        public void onPermissionsGranted(String[] permissions) {
            events.add("granted");
        }

        @Override
        public void onPermissionsDenied(String[] permissions) {
            events.add("denied");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Runs pending main-looper tasks first, so a dialog posted there is already shown when the
     * latest one is read.
     */
    private Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Usage dialog, OK, system prompt; the permission is marked as asked. */
    private void askThroughUsageDialog() {
        activity.requestPermissions(PERMS, callback);
        Dialog usage = latestDialog();
        assertTrue(usage instanceof PermissionUsageDialog);
        assertTrue(usage.isShowing());
        usage.findViewById(R.id.btn_ok).performClick();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(usage.isShowing());
        // This stored flag is what askedFlagSkipsTheUsageDialogNextTime relies on when a new
        // screen asks again.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PERMISSION_TABLE", Context.MODE_PRIVATE)
                .getBoolean(CAMERA, false));
    }

    /**
     * Simulates the user's answer to the system prompt. On a grant the shadow app really holds
     * CAMERA, and the rationale flag tells the activity whether a refusal is for good. The result
     * always arrives with request code 2.
     */
    private void answer(boolean granted, boolean rationale) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        activity.onRequestPermissionsResult(2, PERMS, new int[]{granted
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedPermissionReachesTheCallback() {
        askThroughUsageDialog();
        answer(true, false);
        assertEquals("[granted]", events.toString());

        // Already granted: no dialog, the callback runs at once.
        events.clear();
        // If this same dialog is still the latest after the second request, no new dialog was
        // shown.
        Dialog before = latestDialog();
        activity.requestPermissions(PERMS, callback);
        assertEquals("[granted]", events.toString());
        assertEquals(before, latestDialog());
    }

    @Test
    public void refusalShowsTheRationaleAndAsksAgain() {
        askThroughUsageDialog();
        Dialog first = latestDialog();
        answer(false, true);

        Dialog rationale = latestDialog();
        // The rationale must be a new dialog instance, not the first usage dialog shown again.
        assertNotSame(first, rationale);
        assertTrue(rationale instanceof PermissionUsageDialog);
        assertTrue(rationale.isShowing());
        // No callback yet: a refusal with rationale keeps the flow open instead of reporting
        // denied.
        assertTrue(events.isEmpty());
        rationale.findViewById(R.id.btn_ok).performClick();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void refusalForGoodLeadsToTheSettingsDialog() {
        askThroughUsageDialog();
        answer(false, false);

        Dialog settings = latestDialog();
        assertTrue(settings instanceof AlertDialog);
        assertTrue(settings.isShowing());
        // Earlier started activities are cleared, so the next one read is the one the positive
        // button opens.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) settings).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        // Sending the user to settings also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askedFlagSkipsTheUsageDialogNextTime() {
        askThroughUsageDialog();
        answer(false, false);
        latestDialog().dismiss();

        // A new screen: the stored flag shows the permission was refused for good.
        activity = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        activity.requestPermissions(PERMS, callback);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        // The settings dialog comes up without any system prompt being requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusalForGoodOfAPermissionWithoutSettingsEndsTheFlowOnce() {
        // RECORD_AUDIO is never granted here, and its result arrives with request code 64 instead
        // of 2.
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        activity.requestPermissions(mic, callback);
        latestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic[0], false);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(64, mic, denied);
        assertEquals("[denied]", events.toString());

        // A later result, such as a fragment's own request, no longer reaches the ended flow.
        activity.onRequestPermissionsResult(64, mic, denied);
        assertEquals("[denied]", events.toString());
    }
}
