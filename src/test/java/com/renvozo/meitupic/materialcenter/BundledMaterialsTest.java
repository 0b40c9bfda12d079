/*
 * Robolectric tests check that the first load of a sub-module installs the materials bundled in
 * the app's assets only once, and that the material database holds its tables, triggers and seed
 * rows. Each test starts from a database reset in the @Before method. The first test loads the
 * filter sub-module through MaterialDataManager and a recording listener. It checks the shown ids
 * and content folders, compares the offline MATERIAL rows with the asset list, and checks an
 * unpacked file and the stored version preference. It then calls upgradeInnerMaterials again to
 * show that nothing is unpacked a second time. The second test compares the table names from the
 * @MaterialType annotations with sqlite_master, and the seed rows with the Module, SubModule and
 * Category values.
 */
package com.renvozo.meitupic.materialcenter;

import android.content.Context;
import android.database.Cursor;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.database.EntityClasses;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BundledMaterialsTest {

    /**
     * Runs before each test so that no rows or preferences from an earlier test can make the first
     * load look like a later start.
     */
    @Before
    public void freshDatabase() throws Exception {
        MaterialTestSupport.resetDatabase();
    }

    @Test
    public void firstStartInstallsTheBundledMaterialsOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A filter screen's material store loads its sub-module; the first load installs the bundled materials.
        MaterialTestSupport.RecordingListener screen = new MaterialTestSupport.RecordingListener();
        new MaterialDataManager(app, screen).setModule(SubModule.FILTER);
        // Blocks until the listener reports the load, so screen.shown is filled before the loops
        // read it.
        screen.awaitLoaded();

        List<Long> shownIds = new ArrayList<>();
        FilterEntity bundledFilter = null;
        for (SubCategoryEntity subCategory : screen.shown) {
            for (MaterialEntity material : subCategory.getMaterials()) {
                shownIds.add(material.getMaterialId());
                assertTrue(material instanceof FilterEntity);
                // The original-picture entry's id is derived from its sub-category id and has no
                // bundled folder, so it is skipped; every other material must sit under
                // MaterialCenter/1010/<id>/, and the first of them is kept for the configuration
                // check.
                if (material.getMaterialId() != FilterEntity.generateOriginalFilterMaterialId(subCategory.getSubCategoryId())) {
                    assertEquals("MaterialCenter/1010/" + material.getMaterialId() + "/", material.getContentDir());
                    if (bundledFilter == null) {
                        bundledFilter = (FilterEntity) material;
                    }
                }
            }
        }
        // the list starts with the "original picture" entry of the built-in sub-category, then the two bundled filters
        assertEquals(Arrays.asList(1010201000L, 1010201477L, 1010201478L), shownIds);
        // the bundled filter's configuration is read from the assets
        assertTrue(bundledFilter.initExtraFieldsIfNeed());
        // The alpha can only be read after initExtraFieldsIfNeed has loaded the configuration, so
        // these two asserts must stay in this order.
        assertEquals(70, bundledFilter.getFilterAlpha());

        // The number of MATERIAL rows with IS_ONLINE=0 must equal the number of items in the asset
        // list: each listed item has a row and there are no extra offline rows.
        assertEquals(bundledCount(app), countOfflineMaterials());
        // This material's file exists only if its zipped asset was unpacked into the material
        // folder.
        File music = new File(MaterialCenterHelper.getMaterialDir(app) + "2003/2003000001/2003000001.mp3");
        assertTrue("zipped material unpacked to the material folder", music.isFile());
        assertEquals(33, SharedPreferencesUtils.getInt("MaterialCenterTable", "PREFERENCES_PARAM_LAST_INNER_MATERIALS_VERSION"));

        // a second start finds the version and the rows: nothing is unpacked again
        assertTrue(music.delete());
        // The file was deleted just before this call, so a second unpack would bring it back; the
        // call returns true while the file stays absent and the row count stays the same.
        assertTrue(MaterialCenterHelper.upgradeInnerMaterials(app));
        assertFalse(music.exists());
        assertEquals(bundledCount(app), countOfflineMaterials());
    }

    @Test
    public void theDatabaseHasEveryTableWithItsTriggersAndSeedRows() throws Exception {
        List<Class> entities = EntityClasses.getEntityClasses();
        // A class that fails to load would make this count smaller than 17.
        assertEquals("every table class loads", 17, entities.size());
        Set<String> tables = new HashSet<>();
        for (Class entity : entities) {
            MaterialType type = (MaterialType) entity.getAnnotation(MaterialType.class);
            if (type != null) {
                // The table name comes from name() when it is non-empty and from tableName()
                // otherwise; a class without the annotation adds no table.
                tables.add(!type.name().isEmpty() ? type.name() : type.tableName());
            }
        }
        Set<String> created = new HashSet<>();
        try (Cursor cursor = MaterialCenterDatabase.getInstance().rawQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
            while (cursor.moveToNext()) {
                created.add(cursor.getString(0));
            }
        }
        // containsAll still passes when sqlite_master also lists tables that no entity class
        // names.
        assertTrue("created " + created + ", expected " + tables, created.containsAll(tables));
        // These core tables are checked by name, so a missing one fails with its own name as the
        // message.
        for (String table : new String[]{"SUB_MODULE", "CATEGORY", "SUBCATEGORY", "MATERIAL", "DOWNLOAD_STATUS", "MATERIAL_STATUS"}) {
            assertTrue(table, created.contains(table));
        }
        // Only checks that at least one trigger exists, not which ones.
        assertTrue("triggers", MaterialTestSupport.count("SELECT COUNT(*) FROM sqlite_master WHERE type='trigger'") > 0);
        // seed rows: every sub-module and category of the modules (a few are listed under two modules)
        Set<Long> subModules = new HashSet<>();
        Set<Long> categories = new HashSet<>();
        for (Module module : Module.values()) {
            for (SubModule subModule : module.getSubModuleTypes()) {
                subModules.add(subModule.getSubModuleId());
                for (Category category : subModule.getSubCategoryTypes()) {
                    categories.add(category.getCategoryId());
                }
            }
        }
        // COUNT(DISTINCT) limited to the expected ids equals the set's size only if every expected
        // id has a row; extra rows for other ids do not change it.
        assertEquals(subModules.size(), MaterialTestSupport.count("SELECT COUNT(DISTINCT SUB_MODULE_ID) FROM SUB_MODULE WHERE SUB_MODULE_ID IN ("
                + join(subModules) + ")"));
        assertEquals(categories.size(), MaterialTestSupport.count("SELECT COUNT(DISTINCT CATEGORY_ID) FROM CATEGORY WHERE CATEGORY_ID IN ("
                + join(categories) + ")"));
        // COUNT(DISTINCT) above hides duplicate rows, so a plain COUNT(*) checks that sub-module
        // 113, though it is listed under two modules, was seeded once.
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM SUB_MODULE WHERE SUB_MODULE_ID=113"));
    }

    /**
     * Builds the comma-separated list for an SQL IN clause: {113, 114} gives "113,114" in the
     * set's iteration order.
     */
    private static String join(Set<Long> ids) {
        StringBuilder text = new StringBuilder();
        for (Long id : ids) {
            text.append(text.length() > 0 ? "," : "").append(id);
        }
        return text.toString();
    }

    /** The materials that the bundled list names, each module's sub-categories' items. */
    private static int bundledCount(Context app) throws Exception {
        // Reads the whole asset as UTF-8 and sums the items of every sub-category of every module;
        // two sub-categories with 3 and 2 items give 5. A missing key throws JSONException and
        // fails the test.
        try (java.io.InputStream in = app.getAssets().open("MaterialCenter/localMaterials_lite.json")) {
            org.json.JSONArray modules = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8"));
            int count = 0;
            for (int i = 0; i < modules.length(); i++) {
                org.json.JSONArray subCategories = modules.getJSONObject(i).getJSONArray("sub_categories");
                for (int j = 0; j < subCategories.length(); j++) {
                    count += subCategories.getJSONObject(j).getJSONArray("items").length();
                }
            }
            return count;
        }
    }

    private static int countOfflineMaterials() {
        try (Cursor cursor = MaterialCenterDatabase.getInstance().rawQuery("SELECT COUNT(*) FROM MATERIAL WHERE IS_ONLINE=0")) {
            // COUNT(*) always returns exactly one row, so moving to the first row and reading
            // column 0 is enough.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
