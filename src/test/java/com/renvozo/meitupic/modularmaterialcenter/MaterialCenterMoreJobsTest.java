package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * More of the material center's jobs (batch cancel, preview), reached from the home's material center entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCenterMoreJobsTest {
    @Rule
    public DevServerRule server = new DevServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MaterialTestSupport.resetDatabase();
        AppConfig.setApiTestMode("1");
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background loads and the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts the app to its home screen and taps the material center entry. */
    private ActivityMaterialCategory openMaterialCenter() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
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
    private static RecyclerView loadedList(ActivityMaterialCategory center) throws InterruptedException {
        waitFor("module list shown", () -> center.findViewById(R.id.sucai_list) != null
                && center.findViewById(R.id.sucai_list).findViewById(android.R.id.list) != null
                && moduleList(center).getAdapter() != null && moduleList(center).getAdapter().getItemCount() > 3);
        return moduleList(center);
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Home, Mosaic: a module whose list shows the batch panel (its list served by module id). */
    private ActivityMaterialsView openMosaics() throws Exception {
        server.get().addHandler("/v1/tool/material/detail.json", (request, exchange) -> {
            java.io.File list = new java.io.File(server.get().getDataDir(),
                    "v1/tool/material/module/" + request.query.get("id") + ".json");
            return list.isFile() ? DevServer.Response.json(new String(java.nio.file.Files.readAllBytes(list.toPath()),
                    java.nio.charset.StandardCharsets.UTF_8)) : null;
        });
        RecyclerView list = loadedList(openMaterialCenter());
        idle(100);
        Thread.sleep(600);
        // banner, recommendations, module, Filters, then Mosaic
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(103L, next.getLongExtra("intent_extra_sub_module_id", 0));
        return shownMaterials(next);
    }

    /** Home, Stickers: the artist sticker center, whose first entry lists the single stickers. */
    private ActivityMaterialsView openSingleStickers() throws Exception {
        RecyclerView list = loadedList(openMaterialCenter());
        idle(100);
        Thread.sleep(600);
        // banner, recommendations, module, Filters, Mosaic, then Stickers
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity artists = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter.class, next).setup().get();
        waitFor("the sticker store's albums", () -> {
            RecyclerView albums = (RecyclerView) artists.findViewById(android.R.id.list);
            return albums != null && albums.getAdapter() != null && albums.findViewHolderForAdapterPosition(0) != null;
        });
        Thread.sleep(600);
        ((RecyclerView) artists.findViewById(android.R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return shownMaterials(shadowOf(artists).getNextStartedActivity());
    }

    private ActivityMaterialsView shownMaterials(Intent intent) throws Exception {
        assertEquals(ActivityMaterialsView.class.getName(), intent.getComponent().getClassName());
        ActivityMaterialsView shown = Robolectric.buildActivity(ActivityMaterialsView.class, intent).setup().get();
        waitFor("the materials", () -> {
            RecyclerView list = (RecyclerView) shown.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && (firstMaterial(list, R.id.gridItem_pic) != null
                    || firstMaterial(list, R.id.gridItem_btn) != null);
        });
        return shown;
    }

    private static View firstMaterial(RecyclerView shown, int viewId) {
        for (int i = 0; i < shown.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = shown.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(viewId);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aRunningBatchDownloadIsCancelled() throws Exception {
        onWifi();
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        server.get().addHandler("/material/1007301", (request, exchange) -> {
            try {
                if (request.path.endsWith(".zip")) {
                    release.await(20, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return null;
        });
        ActivityMaterialsView mosaics = openMosaics();
        mosaics.findViewById(R.id.btn_toolbar_right_navi).performClick();
        waitFor("the batch panel", () -> mosaics.findViewById(R.id.material_cancel).isShown());
        mosaics.findViewById(R.id.material_cancel).performClick();
        idle(300);
        release.countDown();
        Thread.sleep(1000);
        idle(1500);
        assertTrue(mosaics.findViewById(R.id.material_download_statu_layout).getVisibility() != View.VISIBLE);
        assertEquals(0, MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID IN (1007301001,1007301002) AND DOWNLOAD_STATUS=2"));
    }

    @Test
    public void aDownloadedStickerOpensThePreviewDialog() throws Exception {
        onWifi();
        ActivityMaterialsView stickers = openSingleStickers();
        RecyclerView shown = (RecyclerView) stickers.findViewById(android.R.id.list);
        firstMaterial(shown, R.id.gridItem_bar).performClick();
        waitFor("sticker downloaded", () -> MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=1012301001 AND DOWNLOAD_STATUS=2") == 1);
        idle(1000);
        Thread.sleep(600);
        firstMaterial(shown, R.id.gridItem_pic).performClick();
        idle(500);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(preview), preview instanceof MaterialPreviewDialog && preview.isShowing());
        RecyclerView pager = (RecyclerView) preview.findViewById(R.id.rvp_material_content);
        assertEquals(1, pager.getAdapter().getItemCount());
    }

    @Test
    public void theStickerAlbumManagerDeletesADownloadedAlbum() throws Exception {
        onWifi();
        ActivityMaterialCategory center = openMaterialCenter();
        loadedList(center);
        // an album downloaded on its detail page (as the sticker center's album entry opens it)
        com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail.start(center, 1012301L,
                com.renvozo.meitupic.materialcenter.core.baseentities.Category.STICKER.getCategoryId(), true);
        Activity detail = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        waitFor("album detail", () -> detail.findViewById(R.id.album_download) != null
                && !server.get().requests("/v1/tool/sticker/detail.json").isEmpty());
        idle(500);
        Thread.sleep(600);
        detail.findViewById(R.id.album_download).performClick();
        String downloaded = "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID IN (1012301001,1012301002) AND DOWNLOAD_STATUS=2";
        waitFor("album downloaded", () -> MaterialTestSupport.count(downloaded) == 2);

        // the center's manage button, the manager's sticker entry: the album manager
        Thread.sleep(1100);
        center.findViewById(R.id.btn_toolbar_right_navi).performClick();
        Activity manager = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        waitFor("sticker entry", () -> entry(manager, "Stickers") != null);
        Thread.sleep(600);
        entry(manager, "Stickers").performClick();
        Intent page = shadowOf(manager).getNextStartedActivity();
        Activity albums = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManagerPage.class, page).setup().get();
        waitFor("the album listed", () -> firstMaterial((RecyclerView) albums.findViewById(R.id.recycler), R.id.delete_material_package) != null);
        // swiped open, its delete button removes the album's stickers
        firstMaterial((RecyclerView) albums.findViewById(R.id.recycler), R.id.delete_material_package).performClick();
        idle(300);
        assertEquals(0, MaterialTestSupport.count(downloaded));
        assertTrue(firstMaterial((RecyclerView) albums.findViewById(R.id.recycler), R.id.delete_material_package) == null);
    }

    /** The row of a list in the screen whose text is name. */
    private static View entry(Activity activity, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, name)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
