/*
 * Drives AbsRedirectModuleActivity through a filter subclass. redirectTo builds the extras a
 * module screen receives. FilterScreen registers a callback for SubModule.FILTER that records the
 * sub-category and material ids and opens its latch. Each test waits on that latch, then checks
 * the server's request log and the download table. setUp resets the database, the API test mode
 * and RedirectMaterialControl; tearDown destroys the screen and resets the control again, so no
 * redirect state carries over.
 */
package com.renvozo.meitupic.materialcenter;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectMaterialControl;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A redirect to a material (from the material center, a banner's scheme or a push) opens the screen of the
 * material's module with the redirect extras; the screen has the material made ready (looked up, fetched from the
 * catalogue server, downloaded) and applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectTest {

    /**
     * Ids sent in the extras; the online sub-category and filter also appear in the server paths
     * and database queries below, e.g. the download path "/material/1010301001.zip".
     */
    private static final long FILTERS = 113;
    private static final long FILTER_CATEGORY = 1010;
    private static final long ONLINE_SUB_CATEGORY = 1010301;
    private static final long ONLINE_FILTER = 1010301001L;

    @Rule
    public DevServerRule server = new DevServerRule();

    private ActivityController<FilterScreen> controller;

    /** A filter screen as the modules' screens are made: it applies what the redirect brings. */
    public static class FilterScreen extends AbsRedirectModuleActivity {
        /**
         * Has one count, which the first applied redirect releases; the fields are volatile so the
         * test thread sees what the callback wrote.
         */
        final CountDownLatch applied = new CountDownLatch(1);
        volatile long appliedSubCategory = -1;
        volatile long[] appliedMaterials;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat theme is in place when the window is
            // built.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            redirectIfMatches(SubModule.FILTER, (subCategoryId, materialIds) -> {
                appliedSubCategory = subCategoryId;
                appliedMaterials = materialIds;
                applied.countDown();
                return true;
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        MaterialTestSupport.resetDatabase();
        AppConfig.setApiTestMode("1");
        RedirectMaterialControl.getInstance().reset();
    }

    @After
    public void tearDown() {
        // Null when the test failed before building the screen; otherwise the screen is taken
        // through pause, stop and destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RedirectMaterialControl.getInstance().reset();
    }

    /** The extras MTXXFunction.applyMaterial puts on the module screen's intent. */
    private static Intent redirectTo(long categoryId, long subCategoryId, long materialId, boolean validate) {
        // Always carries the FILTERS module and a one-element material array; the validation flag
        // is added only when validate is true, so otherwise the extra is absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterScreen.class);
        intent.putExtra("extra_function_on_module_id", FILTERS);
        intent.putExtra("extra_function_on_category_id", categoryId);
        intent.putExtra("extra_function_sub_category_id", subCategoryId);
        intent.putExtra("extra_function_material_ids", new long[]{materialId});
        if (validate) {
            intent.putExtra("extra_function_need_validation", true);
        }
        intent.putExtra("extra_data_start_from_material_center", true);
        return intent;
    }

    @Test
    public void aRedirectToAnOnlineFilterDownloadsItAndTheFilterScreenAppliesIt() throws Exception {
        // nothing of the filter catalogue on the phone yet
        controller = Robolectric.buildActivity(FilterScreen.class,
                redirectTo(FILTER_CATEGORY, ONLINE_SUB_CATEGORY, ONLINE_FILTER, true)).setup();
        FilterScreen screen = controller.get();

        assertTrue("the screen applied the redirect", MaterialTestSupport.await(screen.applied));
        assertEquals(ONLINE_SUB_CATEGORY, screen.appliedSubCategory);
        assertArrayEquals(new long[]{ONLINE_FILTER}, screen.appliedMaterials);

        // the catalogue was fetched, the filter downloaded and unpacked before it was applied
        assertTrue(server.get().requests("/v1/tool/material/detail.json").size() >= 1);
        // The catalogue detail may be requested more than once, hence at least one above; the zip
        // is fetched exactly once, and exactly one download row is in state 2.
        assertEquals(1, server.get().requests("/material/" + ONLINE_FILTER + ".zip").size());
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID="
                + ONLINE_FILTER + " AND DOWNLOAD_STATUS=2"));
        // The path is the material folder string with the category and material appended, e.g.
        // getMaterialDir(app) + "1010/1010301001".
        File folder = new File(com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper
                .getMaterialDir(RuntimeEnvironment.getApplication()) + FILTER_CATEGORY + "/" + ONLINE_FILTER);
        assertTrue(new File(folder, "filterConfig.plist").isFile());
    }

    @Test
    public void aRedirectWithoutValidationIsAppliedAtOnce() throws Exception {
        controller = Robolectric.buildActivity(FilterScreen.class,
                redirectTo(FILTER_CATEGORY, 1010201, 1010201477L, false)).setup();
        FilterScreen screen = controller.get();

        assertTrue(MaterialTestSupport.await(screen.applied));
        assertEquals(1010201, screen.appliedSubCategory);
        assertArrayEquals(new long[]{1010201477L}, screen.appliedMaterials);
        // Because the two counts are summed, a single catalogue or zip request fails the test:
        // without validation the extras alone are applied.
        assertEquals(0, server.get().requests("/v1/tool/material/").size() + server.get().requests("/material/").size());
    }
}
