package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Shared steps of the camera job tests: a device with a front and a back camera, granted camera
 * and storage permissions and mounted storage; the camera opened the way the home screen's camera
 * entry opens it.
 */
final class CameraTestSupport {

    private CameraTestSupport() {
    }

    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One shared storage as on a device: the public folders (DCIM...) lie under the external
        // storage root.
        try {
            java.nio.file.Path root = java.nio.file.Files.createTempDirectory("sdcard");
            ShadowEnvironment.setExternalStorageDirectory(root);
            ShadowEnvironment.setExternalStoragePublicDirectory(root);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // A test is a new app process: FileProvider's roots (kept statically once found) are those
        // of this test's storage.
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (Boolean.getBoolean("camera.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // The camera options are static and outlive a test's application: start each test from
        // the settings of a fresh install.
        CameraPrefs.delayPhotographPref.resetToDefault();
        CameraPrefs.autoTouchPref.resetToDefault();
        CameraPrefs.photoRatioPref.resetToDefault();
        CameraPrefs.flashLightPref.resetToDefault();
        CameraPrefs.cameraFacingPref.resetToDefault();
        CameraPrefs.skinCareLevelPref.resetToDefault();
        CameraPrefs.filterIdPref.resetToDefault();
        // so is the filter and sticker chosen in the camera
        com.renvozo.meitupic.camera.CameraStateHolder.getInstance().filter.value = null;
        com.renvozo.meitupic.camera.CameraStateHolder.getInstance().wildFilter.value = null;
        com.renvozo.meitupic.camera.CameraStateHolder.getInstance().sticker.value = null;
    }

    /** The intent the home screen's camera entry starts (IntentLauncher.openSecondaryCamera). */
    static Intent homeCameraIntent() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.openSecondaryCamera(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the camera entry starts the camera", intent);
        assertEquals("com.renvozo.mtxx.action.image_capture_lite", intent.getAction());
        return intent;
    }

    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    static ActivityController<ActivityCamera> openCamera(Intent intent) {
        return open(ActivityCamera.class, intent);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** Closes the screens a test opened, last first, as leaving them does on a device. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that already finished may refuse a second lifecycle step
            }
        }
        opened.clear();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, giving background work real time, until the condition holds or the
     * time is up.
     */
    static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idleFor(50);
            if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return;
            }
            waitWallClock(20);
        }
    }

    /**
     * Click guards of the app measure System.currentTimeMillis, which the paused looper does not
     * move: wait that long for real.
     */
    static void waitWallClock(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A tap (down and up at one point) on a view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }
}
