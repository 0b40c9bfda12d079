package com.renvozo.meitupic.materialcenter;

import com.renvozo.devserver.DevServer;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.mtxx.config.AppConfig;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The material catalogue (the material center's home list and a sub-module's materials) comes from the app's server
 * (its replacement, DevServer) and is stored in the material database.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private static final String CENTER = "/v1/tool/material/center.json";
    private static final String DETAIL = "/v1/tool/material/detail.json";
    private static final long FILTERS = 113;

    @Rule
    public MaterialRule server = new MaterialRule(this);

    private final List<CategoryEntityProvider> notices = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCatalogueNotice(CategoryEntityProvider notice) {
        notices.add(notice);
    }

    @Test
    public void catalogueComesFromTheServerIsStoredAndIsReadFromTheDatabaseWithinAMinute() throws Exception {
        // the material center's home: modules, banners and recommendations
        MaterialTestSupport.Load home = MaterialTestSupport.load(new CategoryData(), 1, 0);
        assertEquals(0, home.status);
        assertEquals(1, server.get().requests(CENTER).size());
        CategoryData homeData = (CategoryData) home.provider;
        assertTrue(MaterialTestSupport.subModuleIds(homeData).contains(FILTERS));
        assertEquals(1, homeData.getBanners().size());
        assertEquals(1, homeData.getRecommends().size());

        // the online filters' page
        MaterialTestSupport.Load filters = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS);
        assertEquals(0, filters.status);
        List<DevServer.Request> asked = server.get().requests(DETAIL);
        assertEquals(1, asked.size());
        assertEquals(String.valueOf(FILTERS), MaterialTestSupport.param(asked.get(0), "id"));
        assertTrue(MaterialTestSupport.materialIds(filters.provider).containsAll(List.of(1010301001L, 1010301002L)));
        assertEquals(2, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL WHERE MATERIAL_ID IN (1010301001,1010301002) AND IS_ONLINE=1"));

        // opened again within the minute: read from the database, the server is not asked
        MaterialTestSupport.Load again = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS);
        assertEquals(0, again.status);
        assertEquals(1, server.get().requests(DETAIL).size());
        assertEquals(MaterialTestSupport.materialIds(filters.provider), MaterialTestSupport.materialIds(again.provider));
    }

    @Test
    public void anUnreachableServerLeavesTheStoredCatalogueInPlace() throws Exception {
        MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS);
        assertEquals(2, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL WHERE MATERIAL_ID IN (1010301001,1010301002)"));

        // the connection drops without an answer
        server.get().addHandler("/v1/tool/material/", (request, exchange) -> {
            exchange.close();
            return DevServer.Response.HANDLED;
        });
        // a refresh that must ask the server (pull to refresh)
        assertEquals(1, MaterialCenterHelper.syncMaterials(FILTERS, AppConfig.isApiTestMode()));
        // it was asked again (the HTTP client retries a dropped connection by itself)
        assertTrue(server.get().requests(DETAIL).size() > 1);

        // the screen opened again within the minute of the last good fetch: the stored catalogue
        MaterialTestSupport.Load offline = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS);
        assertEquals(0, offline.status);
        assertTrue(MaterialTestSupport.materialIds(offline.provider).containsAll(List.of(1010301001L, 1010301002L)));
        assertEquals(2, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL WHERE MATERIAL_ID IN (1010301001,1010301002)"));
    }

    @Test
    public void aNewCatalogueSetsTheNewFlagWhichIsClearedWhenSeen() throws Exception {
        // the home screen's check for news (no screen data): the catalogue lists sub-module 113 with a latest material
        MaterialTestSupport.load(null, 1, 0);
        assertTrue("news announced", lastNotice().isNew());

        // the material center is opened: what it shows counts as seen
        MaterialTestSupport.load(new CategoryData(), 1, 0);
        MaterialTestSupport.load(null, 1, 0);
        assertFalse("news cleared once seen", lastNotice().isNew());
    }

    private CategoryEntityProvider lastNotice() {
        assertFalse(notices.isEmpty());
        return notices.get(notices.size() - 1);
    }
}
