/*
 * Drives the camera screen under Robolectric against a local dev server to check that the filter,
 * sticker and AR panels list the server's materials and that a choice made in them takes effect.
 * Each test opens the camera from the home-screen intent, presses a bottom-bar button through
 * tap(), then waits in shown() until that panel's RecyclerView holds the expected number of items.
 * The first test follows the AR sticker from its list to the download request and on to the effect
 * controller. The second rewrites the served filter list, picks a filter, clears the in-memory
 * camera state and reopens the camera, so only the stored preference can bring the filter back.
 * @Before marks the device online before any screen opens, and @After closes every screen so tests
 * share no activity.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The camera's material lists as the program serves them: the filter and sticker panels list the
 * server's camera materials, and its AR sticker sub-category brings the AR button, whose list
 * shows its sticker, downloaded and applied when tapped; the filter chosen there is on the camera
 * again when it is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMaterialListsJobTest {

    /**
     * Gives each test its own dev server; the tests reach it through server.get() to read its data
     * directory, add a handler or list the requests it received.
     */
    @Rule
    public DevServerRule server = new DevServerRule();

    @Before
    public void onlineDevice() {
        CameraTestSupport.prepareDevice();
        // Set before the camera opens, so every screen these tests open already sees this mode.
        AppConfig.setApiTestMode("1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one in the ConnectivityManager shadow, so any
        // check for connectivity before materials load finds the device online.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    /**
     * Idles for up to 10000 ms until the adapter reports at least items entries and at least that
     * many child views are attached, then asserts the count is exactly items. A list that grows
     * past items fails the assertion, and one that never fills fails once the wait runs out.
     */
    private static RecyclerView shown(View root, int id, int items) {
        RecyclerView list = root.findViewById(id);
        // The child-count condition matters as much as the adapter count: callers click
        // getChildAt(0) on the returned list, and that needs a laid-out row.
        CameraTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= items
                && list.getChildCount() >= items, 10000);
        assertEquals(items, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Waits 600 ms of wall-clock time first because several camera controls drop a tap that comes
     * too soon after an earlier one (the shooting tests note windows of 100 and 500 ms), then
     * idles the looper so the click's posted work has run before the next step.
     */
    private static void tap(View view) {
        CameraTestSupport.waitWallClock(600);
        view.performClick();
        CameraTestSupport.idle();
    }

    @Test
    public void theFilterStickerAndArListsShowTheServersMaterialsAndAnArStickerApplies() {
        ActivityCamera camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();

        tap(camera.findViewById(R.id.filter_btn));
        // The filter panel must show exactly two entries from the server.
        shown(camera.getEffectFragment().getFilterFragment().getView(), R.id.rv_filter_list, 2);
        tap(camera.findViewById(R.id.sticker_btn));
        // the header, the bundled "no sticker" entry, then the two stickers
        shown(camera.getStickerFragment().getView(), R.id.sticker_recyclerview, 4);

        // the AR sub-category brings the AR button with its name
        View arButton = camera.findViewById(R.id.rl_ar_operate);
        // The AR button appears only after the sticker categories arrive, so the test polls for
        // visibility instead of checking at once.
        CameraTestSupport.idleUntil(() -> arButton.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, arButton.getVisibility());
        assertEquals("AR", ((TextView) camera.findViewById(R.id.ar_operate_tv)).getText().toString());

        tap(camera.findViewById(R.id.ar_operate_btn));
        AROperateSelectorFragment panel = camera.getArOperateFragment();
        assertTrue("the AR button opens the AR panel", panel.isVisible());
        // The AR panel lists a single sticker. Its first row is clicked directly after a 100 ms
        // wall-clock pause rather than through tap(), and the test then waits for the sticker to
        // be applied.
        RecyclerView stickers = shown(panel.getView(), R.id.ar_operate_recyclerview, 1);
        CameraTestSupport.waitWallClock(100);
        stickers.getChildAt(0).performClick();
        // The sticker counts as applied once the effect controller holds one. The server must also
        // have logged a request for /material/2005301001.zip, and the applied sticker's material
        // id must be that same number, 2005301001.
        CameraTestSupport.idleUntil(() -> camera.getCameraFragment().getEffectController().getSticker() != null, 10000);
        assertFalse(server.get().requests("/material/2005301001.zip").isEmpty());
        CameraSticker applied = camera.getCameraFragment().getEffectController().getSticker();
        assertNotNull("the downloaded AR sticker is applied", applied);
        assertEquals(2005301001L, applied.getMaterialId());
    }

    @Test
    public void theCameraOpenedAgainShootsWithTheRememberedFilter() throws Exception {
        // the server lists the camera filters in the app's default filter sub-category, 2002100
        String filters = new String(java.nio.file.Files.readAllBytes(new java.io.File(server.get().getDataDir(),
                "v1/tool/material/camera/502.json").toPath()), "UTF-8")
                .replace("\"sub_category_id\": 2002301", "\"sub_category_id\": 2002100")
                .replace("\"material_id\": 2002301", "\"material_id\": 2002100");
        // Serves the rewritten list only for detail requests whose id query is "502", and returns
        // null for any other id. The two replacements move the sub-category to 2002100 and rewrite
        // the prefix of every material id, so for example a material listed as 2002301001 is
        // served as 2002100001.
        server.get().addHandler("/v1/tool/material/detail.json", (request, exchange) -> "502".equals(request.query.get("id"))
                ? DevServer.Response.json(filters) : null);
        ActivityCamera camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
        tap(camera.findViewById(R.id.filter_btn));
        // Clicks the first filter row, then waits for CameraStateHolder to hold a filter; the
        // stored preference must then carry the rewritten id 2002100001.
        shown(camera.getEffectFragment().getFilterFragment().getView(), R.id.rv_filter_list, 2).getChildAt(0).performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value != null, 10000);
        assertEquals(2002100001L, CameraPrefs.filterIdPref.getValue().second.longValue());

        // the app starts again: the camera's state is gone, the stored choice stays
        CameraTestSupport.closeAll();
        // Clearing the holder's filter along with closing the screens leaves the stored preference
        // as the only source the reopened camera can restore the filter from.
        CameraStateHolder.getInstance().filter.value = null;
        camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
        tap(camera.findViewById(R.id.filter_btn));
        shown(camera.getEffectFragment().getFilterFragment().getView(), R.id.rv_filter_list, 2);
        ArStickerController effects = camera.getCameraFragment().getEffectController();
        // Waits up to 5000 ms for the effect controller to take up the restored filter; it must
        // have the same rewritten id, 2002100001.
        CameraTestSupport.idleUntil(() -> effects.getFilter() != null, 5000);
        assertNotNull("the remembered filter is on the camera again", effects.getFilter());
        assertEquals(2002100001L, effects.getFilter().getMaterialId());
    }
}
