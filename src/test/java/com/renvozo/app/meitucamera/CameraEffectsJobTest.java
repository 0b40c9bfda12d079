/*
 * Drives the camera's filter, beauty and sticker panels against a local material server and checks
 * where the choices end up. The DevServerRule server serves the material data and the packages.
 * setUp switches the app's API config to test mode and registers the material routes. It reports a
 * connected Wi-Fi network and opens the camera from the home entry. Tests tap the bottom bar, wait
 * for RecyclerViews to lay out items, and tap children by position or by shown name. They then
 * read the chosen filter or sticker from the CameraStateHolder singleton, the stored CameraPrefs
 * values, the camera's effect controller or the post-process screen's controllers. Several tests
 * reopen the camera or open post-processing to check that a choice carries across screens. One
 * test holds PicturePreProcessController.PROCESS_LOCK from another thread, and another recreates
 * the post-process screen.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreProcessController;
import com.renvozo.devserver.CameraMaterialServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 3 and 4: the effect panel lists the camera filters of the material data, a chosen filter
 * (downloaded first) and beauty level are stored and reach post-processing; the sticker panel
 * lists the stickers of the material data, and a sticker not yet downloaded is downloaded and
 * applied.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraEffectsJobTest {

    /**
     * server.get() gives the server whose request log the tests check and whose handlers one test
     * replaces.
     */
    @Rule
    public DevServerRule server = new DevServerRule();

    /**
     * Set in setUp; tests that close all screens reassign it to the reopened camera.
     */
    private ActivityCamera camera;

    @Before
    public void setUp() {
        CameraTestSupport.prepareDevice();
        AppConfig.setApiTestMode("1");
        CameraMaterialServer.register(server.get());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity service reports a connected Wi-Fi network, so code that asks it for the
        // active network sees one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
    }

    @After
    public void closeScreens() {
        CameraTestSupport.closeAll();
    }

    /** Taps a bottom-bar button (the bar drops taps within 500 ms of wall-clock time). */
    private void tapBottomButton(int id) {
        // 600 ms of wall-clock time is more than the bar's 500 ms guard, so the tap is not
        // dropped.
        CameraTestSupport.waitWallClock(600);
        camera.findViewById(id).performClick();
        CameraTestSupport.idle();
    }

    /**
     * Waits up to 10 s until the adapter has at least items entries and the list has laid out at
     * least that many children, so getChildAt can reach them. It then requires exactly items
     * entries, so a longer list fails the assertion.
     */
    private static RecyclerView awaitList(View root, int id, int items) {
        RecyclerView list = root.findViewById(id);
        assertNotNull(list);
        CameraTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= items
                && list.getChildCount() >= items, 10000);
        assertEquals(items, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void chosenFilterAndBeautyLevelReachPostProcessing() {
        tapBottomButton(R.id.filter_btn);
        CameraEffectFragment effect = camera.getEffectFragment();
        assertTrue("the filter button opens the effect panel", effect.isVisible());
        RecyclerView filters = awaitList(effect.getFilterFragment().getView(), R.id.rv_filter_list, 2);
        // Child 1 is taken as the second filter, which relies on the list showing items in adapter
        // order without scrolling.
        View vivid = filters.getChildAt(1);
        assertEquals("Vivid", ((TextView) vivid.findViewById(R.id.tv_filter_name)).getText().toString());

        // not downloaded yet: the tap downloads it, then it is chosen
        vivid.performClick();
        // The filter value stays null until the download finishes and the filter is chosen, so it
        // is polled for up to 10 s.
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value != null, 10000);
        // The server's request log for the package path shows the tap fetched it.
        assertFalse(server.get().requests("/material/2002301002.zip").isEmpty());
        assertNotNull("the downloaded filter is applied", CameraStateHolder.getInstance().filter.value);
        assertEquals(2002301002L, CameraStateHolder.getInstance().filter.value.getMaterialId());
        // The stored filter preference is a pair whose second value is the material id.
        assertEquals(2002301002L, CameraPrefs.filterIdPref.getValue().second.longValue());

        effect.getView().findViewById(R.id.rb_switch_beauty_level).performClick();
        CameraTestSupport.idle();
        RecyclerView levels = effect.getView().findViewById(R.id.beauty_levels_view);
        assertNotNull(levels);
        // Row 4 may not be bound right after switching to the level list, so this waits up to 3 s
        // for its view holder.
        CameraTestSupport.idleUntil(() -> levels.findViewHolderForAdapterPosition(4) != null, 3000);
        levels.findViewHolderForAdapterPosition(4).itemView.performClick();
        CameraTestSupport.idle();
        assertEquals("the fifth row is level 3", 3, CameraPrefs.skinCareLevelPref.getIntValue().intValue());

        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        Intent post = shadowOf(camera).getNextStartedActivity();
        assertNotNull(post);
        ActivityPicturePostProcess process = CameraTestSupport.open(ActivityPicturePostProcess.class, post).get();
        // The filter chosen before capture must be the current filter of the post-process screen's
        // camera controller.
        assertEquals("post-processing applies the filter chosen while shooting",
                2002301002L, process.cameraController.getCurrentFilter().getMaterialId());
    }

    @Test
    public void theFaceLiftSlidersDefaultMarkSitsAtTheFaceLiftDefault() throws Exception {
        // the A/B assignment arrives after the camera settings were read: variant A is on
        String codes = AppConfig.getAbCodeText();
        // forceHitAbCodes is read through reflection so the finally block can restore its value
        // along with the code text.
        java.lang.reflect.Field forced = AppConfig.class.getDeclaredField("forceHitAbCodes");
        forced.setAccessible(true);
        Object forcedCodes = forced.get(null);
        // The face-lift preference is read before the codes change, matching the order described
        // above.
        CameraPrefs.faceLiftIntensityPref.getIntValue();
        AppConfig.setAbCodes("703,378");
        try {
            // The camera is reopened so its beauty-shape panel is built after the new codes are
            // set.
            CameraTestSupport.closeAll();
            camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
            View shape = camera.getEffectFragment().getChildFragmentManager().findFragmentByTag("FragmentBeautyShape").getView();
            View mark = shape.findViewById(R.id.beauty_shape_default_indicator);
            // The mark's horizontal bias must equal the default intensity divided by 100; a
            // default of 60, for example, gives 0.6, within 0.001.
            assertEquals(CameraPrefs.faceLiftIntensityPref.getDefaultInt() / 100f,
                    ((ConstraintLayout.LayoutParams) mark.getLayoutParams()).horizontalBias, 0.001f);
        } finally {
            // AppConfig's static state outlives the test, so both values are put back even when an
            // assertion fails.
            AppConfig.setAbCodes(codes);
            forced.set(null, forcedCodes);
        }
    }

    @Test
    public void aStickerNotYetDownloadedIsDownloadedAndApplied() {
        tapBottomButton(R.id.sticker_btn);
        StickerSelectorFragment panel = camera.getStickerFragment();
        assertTrue("the sticker button opens the sticker panel", panel.isVisible());
        // the header, the bundled "no sticker" entry, then the two stickers of the material data
        RecyclerView stickers = awaitList(panel.getView(), R.id.sticker_recyclerview, 4);
        // The adapter's materials exclude the header: index 0 is the "no sticker" entry. So list
        // child n shows material n - 1.
        assertEquals(CameraSticker.STICKER_NONE_ID, ((MaterialAdapter<?>) stickers.getAdapter()).getMaterials().get(0).getMaterialId());
        MaterialEntity glasses = ((MaterialAdapter<?>) stickers.getAdapter()).getMaterials().get(2);
        assertEquals(2001301002L, glasses.getMaterialId());
        // The test expects status 0 before the tap and, further down, 2 once the package is
        // downloaded.
        assertEquals(0, glasses.getDownloadStatus());

        CameraTestSupport.waitWallClock(100);
        // Child 3 shows material 2, the second server sticker, with id 2001301002.
        stickers.getChildAt(3).performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().sticker.value != null, 10000);
        assertFalse(server.get().requests("/material/2001301002.zip").isEmpty());
        CameraSticker applied = CameraStateHolder.getInstance().sticker.value;
        assertNotNull("the downloaded sticker is applied", applied);
        assertEquals(2001301002L, applied.getMaterialId());
        assertEquals(2, applied.getDownloadStatus());
        // The effect controller must hold the same sticker object as the shared state.
        assertEquals("the sticker shows on the preview", applied, camera.getCameraFragment().getEffectController().getSticker());

        // the "no sticker" entry clears it
        CameraTestSupport.waitWallClock(100);
        // Child 1 shows material 0, the "no sticker" entry.
        stickers.getChildAt(1).performClick();
        CameraTestSupport.idle();
        assertEquals(null, CameraStateHolder.getInstance().sticker.value);
        assertEquals(null, camera.getCameraFragment().getEffectController().getSticker());

        // the first server sticker (downloaded now), the second, then the first again: it applies, not
        // taken for the clear entry; then removed by the AR panel
        CameraTestSupport.waitWallClock(100);
        // Child 2 shows material 1, the first server sticker (2001301001). It is not downloaded
        // yet, so the wait allows for the download.
        stickers.getChildAt(2).performClick();
        CameraTestSupport.idleUntil(() -> camera.getCameraFragment().getEffectController().getSticker() != null, 10000);
        CameraTestSupport.waitWallClock(100);
        stickers.getChildAt(3).performClick();
        CameraTestSupport.idle();
        assertEquals(2001301002L, camera.getCameraFragment().getEffectController().getSticker().getMaterialId());
        CameraTestSupport.waitWallClock(100);
        stickers.getChildAt(2).performClick();
        CameraTestSupport.idle();
        assertNotNull("the first sticker tapped again applies", camera.getCameraFragment().getEffectController().getSticker());
        assertEquals(2001301001L, camera.getCameraFragment().getEffectController().getSticker().getMaterialId());
        // A null selection from the AR panel must clear the sticker on the preview too.
        camera.getArOperateFragment().onStickerSelected(null);
        CameraTestSupport.idle();
        assertEquals(null, camera.getCameraFragment().getEffectController().getSticker());
    }

    @Test
    public void aStickerWhoseTipHasATextKeepsItsTipType() throws Exception {
        // the Glasses package of the material data, its config naming a text for its invite-a-friend tip
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        // Rewrites the served package in memory. Every entry is copied unchanged except
        // configuration.plist, which is replaced by a plist setting TipType 3 and an English tip
        // text.
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(
                new java.io.File(server.get().getDataDir(), "material/2001301002.zip")));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                // readAllBytes on a ZipInputStream reads only up to the end of the current entry,
                // so each entry's content is copied on its own.
                out.write(!entry.getName().equals("configuration.plist") ? in.readAllBytes()
                        : ("<plist><array><dict><key>AR</key><string>ar</string><key>TipType</key><string>3</string>"
                        + "<key>TipTextEN</key><string>Invite a friend</string></dict></array></plist>").getBytes("UTF-8"));
            }
        }
        // The package route now serves the rewritten zip, so the sticker tap below downloads the
        // changed config.
        server.get().addHandler("/material/2001301002.zip",
                (request, exchange) -> new com.renvozo.devserver.DevServer.Response(200, "application/zip", zip.toByteArray()));
        tapBottomButton(R.id.sticker_btn);
        RecyclerView stickers = awaitList(camera.getStickerFragment().getView(), R.id.sticker_recyclerview, 4);
        CameraTestSupport.waitWallClock(100);
        stickers.getChildAt(3).performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().sticker.value != null, 10000);
        CameraSticker applied = CameraStateHolder.getInstance().sticker.value;
        assertEquals(2001301002L, applied.getMaterialId());
        // The extra fields are initialised before the tip type and couple flag are read.
        applied.initExtraFieldsIfNeed();
        assertEquals(CameraSticker.AR_TIPS_TYPE_INVITE_FRIENDS, applied.getARTipsType(0));
        assertTrue(applied.isCouplePackage());
    }

    /**
     * Only laid-out children are searched, so this returns null for a filter that is not shown
     * yet; filterItem polls it.
     */
    private static View findFilter(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_filter_name)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    /** The list's item showing the filter of that name, once it shows. */
    private static View filterItem(RecyclerView list, String name) {
        CameraTestSupport.idleUntil(() -> findFilter(list, name) != null, 5000);
        View item = findFilter(list, name);
        assertNotNull("the list shows " + name, item);
        return item;
    }

    /**
     * Opens the effect panel from the bottom bar and waits for its two filters.
     */
    private RecyclerView cameraFilterList() {
        tapBottomButton(R.id.filter_btn);
        return awaitList(camera.getEffectFragment().getFilterFragment().getView(), R.id.rv_filter_list, 2);
    }

    /**
     * Captures, opens post-processing from the recorded intent and taps the adjust-filter button,
     * so the post-process filter panel is open on return.
     */
    private ActivityPicturePostProcess capturedWithFilterPanel() {
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        ActivityPicturePostProcess process = CameraTestSupport.open(ActivityPicturePostProcess.class,
                shadowOf(camera).getNextStartedActivity()).get();
        process.findViewById(R.id.rl_adjust_filter).performClick();
        CameraTestSupport.idle();
        return process;
    }

    @Test
    public void aClearedFilterLeavesTheCameraWithoutAFilter() {
        filterItem(cameraFilterList(), "Soft").performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value != null, 10000);
        ArStickerController effects = camera.getCameraFragment().getEffectController();
        assertNotNull(effects.getFilter());

        // The assertions follow with no idling, so clearing the filter must take effect within
        // this call.
        effects.applyFilter(null);
        assertEquals(null, CameraStateHolder.getInstance().filter.value);
        assertEquals("the camera's filter is cleared too", null, effects.getFilter());
        assertFalse(camera.isSubModuleActive(SubModule.CAMERA_FILTER));
    }

    @Test
    public void aSecondFilterReplacesTheFirstAndTheChoiceIsRestoredInEachSelector() {
        RecyclerView filters = cameraFilterList();
        filterItem(filters, "Vivid").performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value != null, 10000);
        filterItem(filters, "Soft").performClick();
        // Vivid is 2002301002 and Soft 2002301001. The wait ends once the shared filter has
        // switched to Soft's id.
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value.getMaterialId() == 2002301001L, 10000);
        assertEquals("the second filter replaces the first", 2002301001L, CameraStateHolder.getInstance().filter.value.getMaterialId());
        assertTrue(filterItem(filters, "Soft").isSelected());
        assertFalse(filterItem(filters, "Vivid").isSelected());

        // the camera opens again: its filter panel shows the choice
        CameraTestSupport.closeAll();
        camera = CameraTestSupport.openCamera(CameraTestSupport.homeCameraIntent()).get();
        RecyclerView again = cameraFilterList();
        CameraTestSupport.idle();
        assertTrue("the chosen filter is selected again", filterItem(again, "Soft").isSelected());
        assertFalse(filterItem(again, "Vivid").isSelected());

        // post-processing's panel: it shows the filter on the picture, and a second one replaces it
        ActivityPicturePostProcess process = capturedWithFilterPanel();
        // The post-process panel lists the same two filters and must start with the camera's
        // choice selected.
        RecyclerView post = awaitList(process.postProcessController.getCurrentFilterFragment().getView(), R.id.rv_filter_list, 2);
        CameraTestSupport.idle();
        assertTrue(filterItem(post, "Soft").isSelected());
        filterItem(post, "Vivid").performClick();
        CameraTestSupport.idleUntil(() -> process.cameraController.getCurrentFilter().getMaterialId() == 2002301002L, 5000);
        assertEquals(2002301002L, process.cameraController.getCurrentFilter().getMaterialId());
        assertTrue(filterItem(post, "Vivid").isSelected());
        assertFalse(filterItem(post, "Soft").isSelected());
    }

    @Test
    public void aFilterTappedWhileThePictureIsPreProcessedDoesNotHoldTheScreenAndReachesThePicture() throws Exception {
        RecyclerView filters = cameraFilterList();
        filterItem(filters, "Vivid").performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value != null, 10000);
        filterItem(filters, "Soft").performClick();
        CameraTestSupport.idleUntil(() -> CameraStateHolder.getInstance().filter.value.getMaterialId() == 2002301001L, 10000);

        // a slow device: the picture's pre-processing pass holds its lock for a while (3 s at most)
        CountDownLatch passDone = new CountDownLatch(1);
        // passHeld ensures the other thread owns the lock before the capture, so pre-processing
        // meets a held lock.
        CountDownLatch passHeld = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (PicturePreProcessController.PROCESS_LOCK) {
                passHeld.countDown();
                try {
                    passDone.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        passHeld.await();
        ActivityPicturePostProcess process = capturedWithFilterPanel();
        RecyclerView post = awaitList(process.postProcessController.getCurrentFilterFragment().getView(), R.id.rv_filter_list, 2);
        filterItem(post, "Vivid").performClick();
        // processEnabled is still false right after the tap, which shows the tap returned while
        // pre-processing waited on the lock.
        assertFalse("the tap returns while the picture is still pre-processed", CameraStateHolder.getInstance().processEnabled.value);
        assertTrue(filterItem(post, "Vivid").isSelected());

        // Releasing the lock lets pre-processing finish, after which the tapped filter must reach
        // the picture.
        passDone.countDown();
        CameraTestSupport.idleUntil(() -> process.cameraController.getCurrentFilter().getMaterialId() == 2002301002L, 5000);
        assertEquals("once pre-processed the picture gets the tapped filter",
                2002301002L, process.cameraController.getCurrentFilter().getMaterialId());
    }

    @Test
    public void thePostProcessingFilterPanelKeepsWorkingWhenTheScreenIsRecreated() {
        camera.onCapturePhoto();
        CameraTestSupport.idleFor(500);
        ActivityController<ActivityPicturePostProcess> screen = CameraTestSupport.open(
                ActivityPicturePostProcess.class, shadowOf(camera).getNextStartedActivity());
        screen.get().findViewById(R.id.rl_adjust_filter).performClick();
        CameraTestSupport.idle();
        // Robolectric's graphics abort the JVM when a pool thread is the first to hand them an NIO
        // buffer, as the screen's state saving does: this thread hands them one first
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // as on a rotation with the panel open: the fragment manager brings the panel back
        screen.recreate();
        CameraTestSupport.idle();
        ActivityPicturePostProcess process = screen.get();
        CameraMaterialPanel panel = process.postProcessController.getCurrentFilterFragment();
        assertTrue("the open panel comes back open", panel.isVisible());
        // Back must close only the panel: the screen is then checked to be still open.
        process.onBackPressed();
        CameraTestSupport.idle();
        assertFalse("back closes it", panel.isVisible());
        assertFalse(process.isFinishing());
        process.findViewById(R.id.rl_adjust_filter).performClick();
        CameraTestSupport.idle();
        assertTrue("the filter button opens it again", panel.isVisible());
    }
}
