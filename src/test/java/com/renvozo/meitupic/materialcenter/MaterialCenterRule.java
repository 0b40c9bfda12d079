/*
 * Prepares and drives the material center's screens for the tests that use it. before() runs
 * MaterialRule's setup first, then registers free storage and grants the storage and phone-state
 * permissions. The static helpers advance the main looper and sleep in real time so background
 * loads can finish. openMaterialCenter launches the app, follows the launcher to MainActivity and
 * taps the entry; loadedList, waitFor and openAlbumDetail then wait on the screens that follow.
 */
package com.renvozo.meitupic.materialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.mt.mtxx.mtxx.R;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail;
import com.renvozo.mtxx.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The material center's screens as a person reaches them from the home: MaterialRule with room on the storage and
 * the app's permissions granted, and the steps the screen tests share.
 */
public class MaterialCenterRule extends MaterialRule {

    public MaterialCenterRule() {
        super(null);
    }

    @Override
    protected void before() throws Exception {
        super.before();
        // Registers 1,000,000 blocks in total, free and available under the root path, so a
        // free-space check on the storage finds room.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Advances the main looper's clock by millis and runs each message due in that span; idle(0)
     * runs only those due now.
     */
    public static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background loads and the main looper run until the condition holds (at most 20 s). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 100 ms of real time for the background threads, then runs 100 ms of
        // looper time for results posted to the main thread. The condition is checked before each
        // round, so one that already holds costs no wait.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        // Checked once more after the loop, so a timeout fails with the what text as its message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts the app to its home screen and taps the material center entry. */
    public static ActivityMaterialCategory openMaterialCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves the package's launcher activity; its class is loaded by name
        // and built with that intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Runs what the launcher activity posted; the next activity it started is taken as
        // MainActivity's intent.
        idle(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity())
                .setup().get();
        idle(3000);
        Thread.sleep(1100); // the home drops taps within 1 s of the last one
        main.findViewById(R.id.btn_material_center).performClick();
        idle(2000);
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMaterialCategory.class.getName(), center.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMaterialCategory.class, center).setup().get();
    }

    private static RecyclerView moduleList(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.sucai_list).findViewById(android.R.id.list);
    }

    /** The home list once loaded. */
    public static RecyclerView loadedList(ActivityMaterialCategory center) throws InterruptedException {
        // Each view and the adapter are checked for null before use; the list counts as loaded at
        // four or more items.
        waitFor("module list shown", () -> center.findViewById(R.id.sucai_list) != null
                && center.findViewById(R.id.sucai_list).findViewById(android.R.id.list) != null
                && moduleList(center).getAdapter() != null && moduleList(center).getAdapter().getItemCount() > 3);
        return moduleList(center);
    }

    /** The sticker album's detail page (as the sticker center's album entry opens it), once its album is loaded. */
    public Activity openAlbumDetail(Activity from) throws InterruptedException {
        ActivityArtistAlbumDetail.start(from, 1012301L, Category.STICKER.getCategoryId(), true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityArtistAlbumDetail.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ActivityArtistAlbumDetail.class, intent).setup().get();
        // Waits for the page's download button and for at least one album detail request seen by
        // the server.
        waitFor("album detail", () -> detail.findViewById(R.id.album_download) != null
                && !get().requests("/v1/tool/sticker/detail.json").isEmpty());
        idle(500);
        Thread.sleep(600);
        return detail;
    }

    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
