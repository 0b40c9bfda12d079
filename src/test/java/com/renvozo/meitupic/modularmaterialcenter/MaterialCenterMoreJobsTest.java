/*
 * Robolectric tests that walk from the material center's home list into its sub-screens and check
 * the results through view state, the DOWNLOAD_STATUS table and the requests that the rule's dev
 * server records. Each step clicks a row or button, takes the Intent that Robolectric recorded
 * instead of launching it, builds that activity with setup() and waits for its list to bind.
 * firstMaterial and entry find rows by a child view id or by exact text.
 * albumManagerWithADownloadedAlbum is setup shared by two tests. It downloads album 1012301, then
 * goes through the manage button and the manager's Stickers row to the album manager page.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.idle;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.loadedList;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.onWifi;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.openMaterialCenter;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.mt.mtxx.mtxx.R;
import com.renvozo.library.uxkit.widget.ArtistDownloadButton;
import com.renvozo.meitupic.materialcenter.MaterialCenterRule;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMain;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManagerPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * More of the material center's jobs (batch cancel, preview, album manager, artist page), reached from the home's material center entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCenterMoreJobsTest {
    /**
     * server.get() gives the dev server. Tests use it to add handlers, replace responses and read
     * the requests it received.
     */
    @Rule
    public MaterialCenterRule server = new MaterialCenterRule();

    /** Home, Mosaic: a module whose list shows the batch panel. */
    private ActivityMaterialsView openMosaics() throws Exception {
        // loadedList returns the home's list once it is filled, and the looper idling plus a
        // real-time sleep let the rows bind before a position is clicked.
        RecyclerView list = loadedList(openMaterialCenter());
        idle(100);
        Thread.sleep(600);
        // banner, recommendations, module, Filters, then Mosaic
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The click only records the started activity. getNextStartedActivity takes that Intent
        // out of the queue, so each one can be read once.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The Mosaic entry must carry sub module id 103. The default of 0 makes a missing extra
        // fail the assertion.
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
        // The artist sticker center is built from the recorded Intent and taken through setup().
        // Its albums arrive later, hence the wait on a bound first row.
        Activity artists = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter.class, next).setup().get();
        waitFor("the sticker store's albums", () -> {
            RecyclerView albums = (RecyclerView) artists.findViewById(android.R.id.list);
            return albums != null && albums.getAdapter() != null && albums.findViewHolderForAdapterPosition(0) != null;
        });
        Thread.sleep(600);
        ((RecyclerView) artists.findViewById(android.R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first album row starts the materials screen, which shownMaterials builds and waits
        // for.
        return shownMaterials(shadowOf(artists).getNextStartedActivity());
    }

    /**
     * Checks that the Intent targets ActivityMaterialsView, builds it, and waits until some bound
     * row has either a picture or a button view.
     */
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

    /**
     * Scans adapter positions in order and returns the viewId child of the first bound row that
     * has one. Unbound positions are skipped, and an empty adapter gives null. The list's adapter
     * must already be set.
     */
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
        // Holds the zip downloads of material 1007301, so the batch is still running when cancel
        // is pressed.
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Every request under /material/1007301 goes through this handler. Only paths ending in
        // .zip block, for at most 20 s, so a test that never counts down does not hang the server
        // thread.
        server.get().addHandler("/material/1007301", (request, exchange) -> {
            try {
                if (request.path.endsWith(".zip")) {
                    release.await(20, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // The interruption is rethrown wrapped in an IOException.
                throw new java.io.IOException(e);
            }
            return null;
        });
        ActivityMaterialsView mosaics = openMosaics();
        // The toolbar's right button opens the batch panel, whose cancel button the wait below
        // expects to be shown.
        mosaics.findViewById(R.id.btn_toolbar_right_navi).performClick();
        waitFor("the batch panel", () -> mosaics.findViewById(R.id.material_cancel).isShown());
        // Cancel is pressed while the zips are still held back.
        mosaics.findViewById(R.id.material_cancel).performClick();
        idle(300);
        // The held downloads are released only after the cancel, and the sleep and idling give
        // them time to end before the checks.
        release.countDown();
        Thread.sleep(1000);
        idle(1500);
        assertTrue(mosaics.findViewById(R.id.material_download_statu_layout).getVisibility() != View.VISIBLE);
        // Neither of the module's two materials may reach status 2, the value the album tests wait
        // on as downloaded.
        assertEquals(0, MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID IN (1007301001,1007301002) AND DOWNLOAD_STATUS=2"));
    }

    @Test
    public void aDownloadedStickerOpensThePreviewDialog() throws Exception {
        onWifi();
        ActivityMaterialsView stickers = openSingleStickers();
        RecyclerView shown = (RecyclerView) stickers.findViewById(android.R.id.list);
        // The first row's bar starts the download of sticker 1012301001, whose status row then
        // turns 2.
        firstMaterial(shown, R.id.gridItem_bar).performClick();
        waitFor("sticker downloaded", () -> MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=1012301001 AND DOWNLOAD_STATUS=2") == 1);
        idle(1000);
        Thread.sleep(600);
        // Once downloaded, the same row's picture opens the preview instead of downloading.
        firstMaterial(shown, R.id.gridItem_pic).performClick();
        idle(500);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The dialog itself is the failure message, so a failed run shows what was on screen.
        assertTrue(String.valueOf(preview), preview instanceof MaterialPreviewDialog && preview.isShowing());
        RecyclerView pager = (RecyclerView) preview.findViewById(R.id.rvp_material_content);
        // One downloaded sticker gives the preview pager one page.
        assertEquals(1, pager.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadedAlbumOfOneStickerIsShownInTheStickerList() throws Exception {
        onWifi();
        // the album holds its first sticker only
        String detail = new String(java.nio.file.Files.readAllBytes(new java.io.File(server.get().getDataDir(),
                "v1/tool/sticker/detail.json").toPath()), "UTF-8");
        org.json.JSONObject album = new org.json.JSONObject(detail);
        // Dropping the element at index 1 of data.items leaves the album with one sticker.
        album.getJSONObject("data").getJSONArray("items").remove(1);
        // The edited JSON replaces the detail response that the album page loads.
        server.get().put("/v1/tool/sticker/detail.json", com.renvozo.devserver.DevServer.Response.json(album.toString()));
        ActivityMaterialCategory center = openMaterialCenter();
        loadedList(center);
        server.openAlbumDetail(center).findViewById(R.id.album_download).performClick();
        // With one sticker left, ALBUM_DOWNLOADED reaches 1, not 2.
        waitFor("album downloaded", () -> MaterialTestSupport.count(ALBUM_DOWNLOADED) == 1);
        // the editor's sticker list, as its material store loads it
        MaterialTestSupport.RecordingListener list = new MaterialTestSupport.RecordingListener();
        // The data manager reports to the recording listener. setModule(STICKER) starts the load
        // that awaitLoaded waits for.
        new MaterialDataManager(center, list).setModule(SubModule.STICKER);
        list.awaitLoaded();
        boolean shown = false;
        for (SubCategoryEntity subCategory : list.shown) {
            // The |= across every subcategory makes the check independent of the list's order.
            shown |= subCategory.getSubCategoryId() == 1012301L;
        }
        assertTrue("album 1012301 shown", shown);
    }

    @Test
    public void theStickerAlbumManagerDeletesADownloadedAlbum() throws Exception {
        Activity albums = albumManagerWithADownloadedAlbum().get();
        // swiped open, its delete button removes the album's stickers
        firstMaterial((RecyclerView) albums.findViewById(R.id.recycler), R.id.delete_material_package).performClick();
        idle(300);
        // Deleting removes the status-2 rows of both of the album's stickers.
        assertEquals(0, MaterialTestSupport.count(ALBUM_DOWNLOADED));
        // The album's row, with its delete button, is gone from the list.
        assertTrue(firstMaterial((RecyclerView) albums.findViewById(R.id.recycler), R.id.delete_material_package) == null);
    }

    @Test
    public void afterTheDeviceTurnsOneBackLeavesTheAlbumManager() throws Exception {
        ActivityController<ActivityMaterialManagerPage> albums = albumManagerWithADownloadedAlbum();
        // the device turns while the album list is shown; Back then leaves the page
        albums.recreate();
        idle(500);
        // Both the down and the up event are sent, as a key press delivers them.
        albums.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        albums.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(albums.get().isFinishing());
    }

    /**
     * Counts album 1012301's two stickers in status 2. A full album gives 2, and the one-sticker
     * album gives 1.
     */
    private static final String ALBUM_DOWNLOADED =
            "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID IN (1012301001,1012301002) AND DOWNLOAD_STATUS=2";

    /** An album downloaded on its detail page, then the center's manage button and the manager's sticker entry: the album manager, listing it. */
    private ActivityController<ActivityMaterialManagerPage> albumManagerWithADownloadedAlbum() throws Exception {
        onWifi();
        ActivityMaterialCategory center = openMaterialCenter();
        loadedList(center);
        server.openAlbumDetail(center).findViewById(R.id.album_download).performClick();
        // Both stickers must be stored before the manager is opened.
        waitFor("album downloaded", () -> MaterialTestSupport.count(ALBUM_DOWNLOADED) == 2);
        Thread.sleep(1100);
        center.findViewById(R.id.btn_toolbar_right_navi).performClick();
        // The manager is built from the Intent that the center's toolbar button recorded.
        Activity manager = Robolectric.buildActivity(ActivityMaterialManager.class, shadowOf(center).getNextStartedActivity()).setup().get();
        RecyclerView entries = (RecyclerView) manager.findViewById(android.R.id.list);
        // The Stickers row is found by its exact text once the manager's list binds.
        waitFor("sticker entry", () -> entry(entries, "Stickers") != null);
        Thread.sleep(600);
        entry(entries, "Stickers").performClick();
        ActivityController<ActivityMaterialManagerPage> albums = Robolectric.buildActivity(ActivityMaterialManagerPage.class,
                shadowOf(manager).getNextStartedActivity()).setup();
        // The album counts as listed once a row shows its delete button.
        waitFor("the album listed", () -> firstMaterial((RecyclerView) albums.get().findViewById(R.id.recycler), R.id.delete_material_package) != null);
        // The controller is returned rather than the activity, so a caller can recreate it.
        return albums;
    }

    @Test
    public void theAlbumsArtistOpensTheArtistsPageWhoseAlbumOpensItsDetail() throws Exception {
        onWifi();
        ActivityMaterialCategory center = openMaterialCenter();
        loadedList(center);
        Activity detail = server.openAlbumDetail(center);
        // the album's artist opens the artist's page: the artist's info above the artist's albums
        detail.findViewById(R.id.artist_info_rl).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityArtistMain.class.getName(), page.getComponent().getClassName());
        Activity artist = Robolectric.buildActivity(ActivityArtistMain.class, page).setup().get();
        waitFor("the artist's albums", () -> {
            RecyclerView albums = (RecyclerView) artist.findViewById(R.id.artist_album_list);
            return albums != null && entry(albums, "Creator") != null && entry(albums, "Sunny") != null;
        });
        // The artist page asked for the creator with uid 1.
        assertEquals("1", MaterialTestSupport.param(server.get().requests("/v1/tool/creator/show.json").get(0), "uid"));
        // an album of the artist is downloaded from its row, and opens its detail
        RecyclerView albums = (RecyclerView) artist.findViewById(R.id.artist_album_list);
        Thread.sleep(600);
        // The download button in the Sunny row is clicked. The row is looked up again each time
        // because rows can be rebound.
        entry(albums, "Sunny").findViewById(R.id.album_download).performClick();
        // Status 2 on the ArtistDownloadButton is waited on as downloaded.
        waitFor("album downloaded", () -> ((ArtistDownloadButton) entry(albums, "Sunny").findViewById(R.id.album_download)).getStatus() == 2);
        Thread.sleep(600);
        entry(albums, "Sunny").performClick();
        Intent album = shadowOf(artist).getNextStartedActivity();
        assertEquals(ActivityArtistAlbumDetail.class.getName(), album.getComponent().getClassName());
        // The row opens the detail of album 1012301, passed as artist_album_id.
        assertEquals(1012301L, album.getLongExtra("artist_album_id", 0));
    }

    /** The row of a list whose text is name. */
    static View entry(RecyclerView list, String name) {
        // A null list or a list with no adapter gives null, as does a list where no bound row has
        // the text.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, name)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Searches depth first. A TextView matches only when its text equals the given text exactly,
     * through contentEquals on the CharSequence. ViewGroups are searched child by child.
     */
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
