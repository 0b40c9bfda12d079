/*
 * Runs end-to-end tests of the material center screens against the rule's server. Each test starts
 * from openMaterialCenter or openPack and taps views. It then builds each started activity from
 * the intent the previous screen's shadow recorded, so a wrong target fails at the component
 * check. Waits go through MaterialCenterRule.waitFor. Results are read from the server's request
 * log, the DOWNLOAD_STATUS and MATERIAL tables, started intents, dialogs and the clipboard. onWifi
 * and onMobileData set the active network before the step that depends on it.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.idle;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.loadedList;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.onWifi;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.openMaterialCenter;
import static com.renvozo.meitupic.materialcenter.MaterialCenterRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collections;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServer;
import com.renvozo.library.uxkit.widget.ArtistDownloadButton;
import com.renvozo.meitupic.materialcenter.MaterialCenterRule;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

/**
 * The material center's screens, reached from the home screen's material center entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCenterJobsTest {
    /**
     * On top of the server and fresh database, also gives storage room and grants the permissions.
     */
    @Rule
    public MaterialCenterRule server = new MaterialCenterRule();

    @Test
    public void homeLoadsTheCatalogueWithBannerRecommendationsAndModules() throws Exception {
        ActivityMaterialCategory center = openMaterialCenter();
        MaterialCenterAdapter adapter = (MaterialCenterAdapter) loadedList(center).getAdapter();
        // banner and recommendation row above the module "Filters" and its sub-module
        assertEquals(2, adapter.getHeaderCount());
        // Two header rows, with one real item counted after them.
        assertEquals(1, adapter.getRealItemCount());
        // Exactly one catalogue request for the home load.
        assertEquals(1, server.get().requests("/v1/tool/material/center.json").size());
        // Not VISIBLE covers both GONE and INVISIBLE.
        assertTrue(center.findViewById(R.id.unnetwork).getVisibility() != View.VISIBLE);
    }

    @Test
    public void filtersOpenTheFilterCenterWhosePackListsItsMaterials() throws Exception {
        openPack();
    }

    /** Home, Filters, the filter center's first pack: the pack's material list. */
    private ActivityMaterialsView openPack() throws Exception {
        // Each hop asserts the started activity's class before building it; the returned screen's
        // list has at least two items.
        RecyclerView list = loadedList(openMaterialCenter());
        idle(100);
        // banner, recommendations, module "Filters", then its sub-module cell
        RecyclerView.ViewHolder filters = list.findViewHolderForAdapterPosition(3);
        Thread.sleep(600);
        filters.itemView.performClick();
        // The list's context is the material center activity, whose shadow recorded the intent the
        // click started.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityFilterMaterialCenter.class.getName(), next.getComponent().getClassName());

        ActivityFilterMaterialCenter filterCenter = Robolectric.buildActivity(ActivityFilterMaterialCenter.class, next).setup().get();
        // A holder exists only for a row that has been laid out, so the wait also needs one at
        // position 0 before it is clicked.
        waitFor("filter packs", () -> {
            RecyclerView packs = (RecyclerView) filterCenter.findViewById(R.id.filter_list);
            return packs != null && packs.getAdapter() != null && packs.getAdapter().getItemCount() > 0
                    && packs.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView packs = (RecyclerView) filterCenter.findViewById(R.id.filter_list);
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent packIntent = shadowOf(filterCenter).getNextStartedActivity();
        assertEquals(ActivityMaterialsView.class.getName(), packIntent.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing sub-category extra fails as 0.
        assertEquals(1010301L, packIntent.getLongExtra("intent_extra_sub_category_id", 0));

        ActivityMaterialsView materials = Robolectric.buildActivity(ActivityMaterialsView.class, packIntent).setup().get();
        waitFor("the pack's materials", () -> {
            RecyclerView shown = (RecyclerView) materials.findViewById(android.R.id.list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() >= 2;
        });
        return materials;
    }

    @Test
    public void tabsSetAgainWithAnotherPageShowThatPage() throws Exception {
        ActivityMaterialsView materials = openPack();
        // The page shown before the swap, kept to check below that its view is no longer shown.
        MaterialListFragment before = (MaterialListFragment) materials.pagerAdapter.getCurrentFragment();
        // the pack's page list handed over again, its page now a new one (as a special topic tab is swapped in)
        FragmentMaterialShow topic = materials.createSpecialTopicFragment();
        // One title and one page replace the whole list; 200 ms of looper time lets the pager
        // attach the new page.
        materials.pagerAdapter.setData(Collections.singletonList("Topic"), Collections.singletonList(topic));
        idle(200);
        assertSame(topic, materials.pagerAdapter.getCurrentFragment());
        assertTrue("the new page is shown", topic.isAdded() && topic.getView() != null && topic.getView().isShown());
        // Passes when the old page has no view or its view is not shown.
        assertFalse("the old page is not", before.getView() != null && before.getView().isShown());
    }

    /**
     * Reports an active, connected mobile connection, the counterpart of onWifi.
     */
    private static void onMobileData() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offWifiTheBatchDownloadAsksFirstThenFetchesThePackAndKeepsTheAnswer() throws Exception {
        ActivityMaterialsView materials = openPack();
        // Switched only after the pack is open, so just the batch download meets the mobile
        // connection.
        onMobileData();
        materials.findViewById(R.id.btn_toolbar_right_navi).performClick();
        idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("asks before a download off Wi-Fi", ask != null && ask.isShowing());
        ask.findViewById(R.id.btn_positive).performClick();
        // Material 1010301001 must be fetched exactly once and 1010301002 at least once.
        waitFor("both materials fetched", () -> server.get().requests("/material/1010301001.zip").size() == 1
                && server.get().requests("/material/1010301002.zip").size() >= 1);
        // the answer is kept for this sub-module
        assertEquals(Boolean.TRUE, LimitTipsConfig.subModuleTips.get(SubModule.FILTER).getValue());
    }

    @Test
    public void aDownloadedFilterIsAppliedThroughThePhotoPickerOfTheEditor() throws Exception {
        // Set to Wi-Fi from the start, so the download tap is not met by the question the test
        // above answers.
        onWifi();
        ActivityMaterialsView materials = openPack();
        RecyclerView shown = (RecyclerView) materials.findViewById(android.R.id.list);
        // the pack's header and title rows, then its materials: the first one's button downloads it
        firstMaterialButton(shown).performClick();
        // State 2 is the row state these waits take as downloaded; there must be exactly one such
        // row for the first material.
        waitFor("material downloaded", () -> MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=1010301001 AND DOWNLOAD_STATUS=2") == 1);
        idle(1500);
        Thread.sleep(600);
        // Drops the intents recorded so far, so the next read returns only what the second tap
        // started.
        shadowOf(materials).clearNextStartedActivities();
        // The same button, now for a downloaded material, opens the editor's photo picker with
        // this material first among the ids.
        firstMaterialButton(shown).performClick();
        idle(500);
        Intent apply = shadowOf(materials).getNextStartedActivity();
        assertNotNull("the editor's photo picker opens", apply);
        assertEquals(1010301001L, apply.getLongArrayExtra("extra_function_material_ids")[0]);
    }

    /**
     * Scans adapter positions in order and skips rows with no holder, because they are not laid
     * out, and rows without gridItem_btn, so the header and title rows are passed over.
     */
    private static View firstMaterialButton(RecyclerView shown) {
        for (int i = 0; i < shown.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = shown.findViewHolderForAdapterPosition(i);
            View button = holder == null ? null : holder.itemView.findViewById(R.id.gridItem_btn);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no material shown");
    }

    @Test
    public void stickersOpenTheArtistStickerCenterWhoseAlbumOpensItsDetail() throws Exception {
        onWifi();
        // the center's sticker sub-module opens the artist sticker center
        ActivityMaterialCategory center = openMaterialCenter();
        RecyclerView list = loadedList(center);
        idle(100);
        Thread.sleep(600);
        // banner, recommendations, module, Filters, Mosaic, then Stickers
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter.class.getName(),
                next.getComponent().getClassName());
        Activity artists = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter.class, next).setup().get();
        waitFor("the sticker store's albums", () -> {
            RecyclerView albums = (RecyclerView) artists.findViewById(android.R.id.list);
            return albums != null && albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0;
        });
        // The store list is fetched exactly once.
        assertEquals(1, server.get().requests("/v1/tool/sticker/store.json").size());

        // the store's first entry (single stickers) opens their list
        RecyclerView albums = (RecyclerView) artists.findViewById(android.R.id.list);
        Thread.sleep(600);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ActivityMaterialsView.class.getName(), shadowOf(artists).getNextStartedActivity().getComponent().getClassName());

        // the album's row opens its detail page, whose button downloads the album, then applies it: the editor's
        // photo picker opens
        Thread.sleep(600);
        MaterialCenterMoreJobsTest.entry(albums, "Sunny").performClick();
        Intent album = shadowOf(artists).getNextStartedActivity();
        assertEquals(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail.class.getName(),
                album.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail.class,
                album).setup().get();
        // The detail page counts as loaded once the server has seen a detail request; more looper
        // and real time let the response reach it.
        waitFor("album detail", () -> !server.get().requests("/v1/tool/sticker/detail.json").isEmpty());
        idle(500);
        Thread.sleep(600);
        ArtistDownloadButton button = (ArtistDownloadButton) detail.findViewById(R.id.album_download);
        button.performClick();
        // Status 2 is the button state taken here as downloaded; the wait needs both the zip
        // request and that state.
        waitFor("album fetched and downloaded", () -> !server.get().requests("/material/1012301.zip").isEmpty()
                && button.getStatus() == 2);
        Thread.sleep(600);
        // The second tap on the downloaded album applies it, and the intent carries the album id
        // as its sub-category.
        button.performClick();
        Intent apply = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the editor's photo picker opens", apply);
        assertEquals(1012301L, apply.getLongExtra("extra_function_sub_category_id", 0));

        // its share board fetches the share list and copies the album's link from it
        Thread.sleep(600);
        detail.findViewById(R.id.btn_toolbar_right_navi).performClick();
        idle(300);
        // The share board is the first DialogFragment among the detail page's support fragments;
        // get() throws if none was added.
        android.support.v4.app.DialogFragment share = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof android.support.v4.app.DialogFragment).findFirst().get();
        share.getDialog().findViewById(R.id.tv_share_more).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Waits until the clipboard holds the album's share link, taken from the share list the
        // server returned.
        waitFor("link copied", () -> clipboard.hasPrimaryClip()
                && "http://share.photo-app.example/album/1012301".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        // The first share-list request must name the album in its sticker_id query parameter.
        assertEquals("1012301", server.get().requests("/v1/tool/share/lists.json").get(0).query.get("sticker_id"));
    }

    @Test
    public void theManagerDeletesTheSelectedDownloadsAndHandsTheirIdsBack() throws Exception {
        // a downloaded filter (the filter center's download, see above)
        onWifi();
        ActivityMaterialsView materials = openPack();
        firstMaterialButton((RecyclerView) materials.findViewById(android.R.id.list)).performClick();
        waitFor("material downloaded", () -> MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=1010301001 AND DOWNLOAD_STATUS=2") == 1);

        // an editor's "manage" entry: the manager of one category, for a result
        Intent manage = new Intent().putExtra("typeId",
                com.renvozo.meitupic.materialcenter.core.baseentities.Category.FILTER.getCategoryId())
                .putExtra("fromMaterialCenter", false);
        // The intent is built as an editor's manage entry would build it: the filter category's id
        // under typeId, not from the material center. Request code is 5, and the router must
        // report that it started the manager.
        assertTrue(com.renvozo.meitupic.bridge.MaterialRouter.startMaterialManagerForResult(materials, manage, 5));
        Intent started = shadowOf(materials).getNextStartedActivity();
        com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager manager = Robolectric.buildActivity(
                com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager.class, started).setup().get();
        waitFor("downloaded materials listed", () -> {
            RecyclerView list = (RecyclerView) manager.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        manager.findViewById(R.id.btn_material_manage_select).performClick();
        idle(200);
        manager.findViewById(R.id.btn_material_manage_del).performClick();
        idle(200);
        // Select mode comes first, then delete, then confirmation in the latest dialog; 200 ms of
        // looper time between taps lets each tap take effect.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor("deleted", () -> MaterialTestSupport.count(
                "SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=1010301001 AND DOWNLOAD_STATUS=2") == 0);
        // Real and looper time after the row is gone let the deletion's follow-up reach the main
        // thread before the result is read.
        Thread.sleep(300);
        idle(500);
        manager.finish();
        Intent result = shadowOf(manager).getResultIntent();
        // The deleted ids come back as strings in a string list.
        assertTrue(result.getStringArrayListExtra("INTENT_EXTRA_DELETED_MATERIAL_IDS").contains("1010301001"));
    }

    @Test
    public void aVipTopicStaysLockedAndItsButtonLeadsToTheMemberCenter() throws Exception {
        ActivityMaterialCategory center = openMaterialCenter();
        loadedList(center);
        // the member-space topic's VIP package, opened as the member-space tab opens its packages (the tab itself is
        // switched off in this build)
        Intent topic = new Intent(center, ActivityMaterialsView.class)
                .putExtra("extra_title", "Gold")
                .putExtra("intent_extra_sub_module_id", 1010302L)
                .putExtra("intent_extra_sub_category_id", 1010302L)
                .putExtra("key_enter_from_value_for_show_type", 2)
                .putExtra("intent_extra_is_vip_special_topic", true);
        // The package is opened directly with the extras the member-space tab would send: show
        // type 2 and the VIP topic flag.
        ActivityMaterialsView materials = Robolectric.buildActivity(ActivityMaterialsView.class, topic).setup().get();
        waitFor("member panel", () -> {
            View panel = materials.findViewById(R.id.member_download_status_rl);
            return panel != null && panel.getVisibility() == View.VISIBLE;
        });
        Thread.sleep(600);
        materials.findViewById(R.id.member_download_status_btn_rl).performClick();
        waitFor("member center opened", () -> {
            // peekNextStartedActivity leaves the intent queued, so the get below reads the same
            // one.
            Intent next = shadowOf(materials).peekNextStartedActivity();
            return next != null;
        });
        Intent next = shadowOf(materials).getNextStartedActivity();
        // The started component's name must contain MemberCenter; the intent itself is the failure
        // message.
        assertTrue(String.valueOf(next), String.valueOf(next.getComponent()).contains("MemberCenter"));
        // the package's list, with its VIP material, was fetched; locked: the material was not downloaded
        assertTrue(server.get().requests("/v1/tool/material/detail.json").stream()
                .anyMatch(request -> "1010302".equals(MaterialTestSupport.param(request, "id"))));
        // The detail request is checked through MaterialTestSupport.param, since the id may be
        // sent in the query or the form. The VIP material's row must be stored even though its zip
        // is never requested.
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL WHERE MATERIAL_ID=1010302001"));
        assertTrue(server.get().requests("/material/1010302001.zip").isEmpty());
    }

    @Test
    public void withTheServerGoneTheNoNetworkViewShows() throws Exception {
        // Requests routed here get their connection closed with no response; returning HANDLED
        // ends their handling, so catalogue loads fail as if no server were there.
        server.get().addHandler("/v1/tool/material/", (request, exchange) -> {
            exchange.close();
            return DevServer.Response.HANDLED;
        });
        ActivityMaterialCategory center = openMaterialCenter();
        waitFor("no-network view", () -> center.findViewById(R.id.unnetwork).getVisibility() == View.VISIBLE);
        assertNotNull(center);
    }
}
