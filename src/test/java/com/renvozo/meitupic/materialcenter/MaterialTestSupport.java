/*
 * Provides shared helpers for the material tests. resetDatabase must run before a test touches the
 * material database: it mounts external storage, then uses reflection to close and drop the
 * database singleton and clear the cached material path. load and RecordingListener turn
 * asynchronous loads into blocking waits through await, which runs the main looper while waiting
 * on a latch. The id and lookup helpers walk a loaded provider's module tree, while count and
 * param read the database and the server's requests.
 */
package com.renvozo.meitupic.materialcenter;

import com.renvozo.devserver.DevServer;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;

import android.database.Cursor;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Test helpers: a fresh material database for each test (the app's files live in a new directory per test),
 * and a material data listener that records what a material screen receives.
 */
public final class MaterialTestSupport {

    private MaterialTestSupport() {
    }

    public static void resetDatabase() throws Exception {
        // as on a phone with its storage in place: the material database lives in the app's external files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The singleton is held in the private static field instance, which is read and written
        // through reflection.
        Field instance = MaterialCenterDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object previous = instance.get(null);
        if (previous != null) {
            // close the previous test's database before forgetting it
            Field database = com.renvozo.util.db.BaseDatabaseHelper.class.getDeclaredField("database");
            database.setAccessible(true);
            android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) database.get(previous);
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Cleared only after the close above, while the old handle could still be reached.
        instance.set(null, null);
        // each test has new app folders: forget the material folder remembered by an earlier test
        Field materialPath = MaterialEntity.class.getDeclaredField("sMaterialPath");
        materialPath.setAccessible(true);
        materialPath.set(null, null);
    }

    /** What one catalogue load gave: the filled provider and the status the screen was told (0: none). */
    public static class Load {
        public CategoryEntityProvider provider;
        /**
         * status and dataLoaded are volatile, so values a listener callback writes on another
         * thread are seen by the test thread.
         */
        public volatile int status;
        public volatile boolean dataLoaded;
    }

    /** Runs a catalogue load as a screen starts it and waits for its end. */
    public static Load load(CategoryEntityProvider provider, int loadType, long id) throws InterruptedException {
        final Load load = new Load();
        load.provider = provider;
        final CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only on onLoadingChanged(false), and a switch to loading is
        // ignored; onDataLoaded and onStatusChanged only record into the result.
        MaterialCenterHelper.loadMaterialsAsync(provider, loadType, id, new MaterialCenterHelper.LoadListener() {
            @Override public void onLoadingChanged(boolean isLoading) { if (!isLoading) done.countDown(); }
            @Override public void onDataLoaded(CategoryEntityProvider dataContainer) { load.dataLoaded = true; }
            @Override public void onStatusChanged(int newStatus) { load.status = newStatus; }
        });
        // Fails after about 20 s with the load type and id in the message, e.g. "catalogue load
        // 1/113 ended".
        assertTrue("catalogue load " + loadType + "/" + id + " ended", await(done));
        return load;
    }

    public static Set<Long> subModuleIds(CategoryEntityProvider provider) {
        // A LinkedHashSet keeps ids in the order first met, walking modules and then sub-modules,
        // and drops repeats.
        Set<Long> ids = new LinkedHashSet<>();
        for (ModuleEntity module : provider.getModuleEntities()) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                ids.add(subModule.getSubModuleId());
            }
        }
        return ids;
    }

    public static Set<Long> materialIds(CategoryEntityProvider provider) {
        // Walks module, sub-module, category, sub-category and material in turn; a material listed
        // under two sub-categories yields one id.
        Set<Long> ids = new LinkedHashSet<>();
        for (ModuleEntity module : provider.getModuleEntities()) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                for (CategoryEntity category : subModule.getCategories()) {
                    for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                        for (MaterialEntity material : subCategory.getMaterials()) {
                            ids.add(material.getMaterialId());
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Returns the first material with the id in the same walk order. When none matches it fails
     * the test rather than returning null.
     */
    public static MaterialEntity material(CategoryEntityProvider provider, long materialId) {
        for (ModuleEntity module : provider.getModuleEntities()) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                for (CategoryEntity category : subModule.getCategories()) {
                    for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                        for (MaterialEntity material : subCategory.getMaterials()) {
                            if (material.getMaterialId() == materialId) {
                                return material;
                            }
                        }
                    }
                }
            }
        }
        throw new AssertionError("material " + materialId + " not in the catalogue");
    }

    public static int count(String sql) {
        // Reads the first column of the first row, so the query must give at least one row, as
        // COUNT(*) always does; try-with-resources closes the cursor.
        try (Cursor cursor = MaterialCenterDatabase.getInstance().rawQuery(sql)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** A request parameter, sent in the query or in the form. */
    public static String param(DevServer.Request request, String name) {
        String value = request.query.get(name);
        // The query's value wins when both carry the name; the form's value is returned only when
        // the query has none.
        return value != null ? value : request.form.get(name);
    }

    /** Waits for the latch while letting the main thread's messages run (results come back on it). */
    public static boolean await(CountDownLatch latch) throws InterruptedException {
        // Waits up to about 20 s in 20 ms slices, running the main looper before each slice so
        // that a latch counted down from a posted result can open. On timeout it returns false
        // instead of throwing, leaving the message to the caller.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (latch.await(20, TimeUnit.MILLISECONDS)) {
                // Runs the looper once more after the latch opens, so messages posted by the final
                // callback are handled before the caller checks state.
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    /** Records the lists a material screen is given; waits for the first load. */
    public static class RecordingListener implements MaterialDataManager.MaterialDataListener {
        /**
         * Counted down by onDataLoaded or onError, so awaitLoaded also ends on failure; errorCode
         * stays 0 unless onError ran.
         */
        private final CountDownLatch loaded = new CountDownLatch(1);
        public volatile List<SubCategoryEntity> shown;
        public volatile int errorCode;

        public void awaitLoaded() throws InterruptedException {
            assertTrue("material data loaded", await(loaded));
        }

        @Override public void onError(int errorCode) { this.errorCode = errorCode; loaded.countDown(); }
        /**
         * Keeps the latest list given and returns false; the other change callbacks are ignored.
         */
        @Override public boolean updateShowList(boolean initData, long categoryId, List<SubCategoryEntity> list) { shown = list; return false; }
        @Override public void onShowListChanged(List<SubCategoryEntity> showList) { }
        @Override public void onMaterialAdded(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) { }
        @Override public void onSubCategoryAdded(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity entity) { }
        @Override public void onMaterialUpdated(long categoryId, MaterialEntity material) { }
        @Override public void onMaterialRefreshed(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) { }
        @Override public void onSubCategoryRefreshed(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity entity) { }
        @Override public void onMaterialRemoved(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) { }
        @Override public void onSubCategoryRemoved(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity entity) { }
        @Override public void onCategoryNewCount(Category category, int count) { }
        @Override public void onDataLoaded(boolean firstLoad) { loaded.countDown(); }
        @Override public boolean shouldShowLoading(boolean show) { return true; }
    }
}
