/*
 * Robolectric tests download a catalogue material through MaterialDownloadManager and check its
 * unpacked files, stored status and posted progress, then delete it again. Posted MaterialEntity
 * changes reach onMaterialChanged, which records the status and progress of the watched id and
 * releases a latch once the status reaches 2 or 3. download() loads sub-module 113's catalogue,
 * takes the material, sets the watch, starts the download and waits. The tests then check files,
 * DOWNLOAD_STATUS and MATERIAL_STATUS rows, and the catalogue read again, both as list type 2 and
 * as type 32, which lists downloaded materials. The last test checks that a module download leaves
 * a model stored at an older version still due for its update.
 */
package com.renvozo.meitupic.materialcenter;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleCallback;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A material of the catalogue is downloaded from the server (its replacement), unpacked into its folder, and its
 * status and progress are stored and posted; then it is deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final long FILTERS = 113;
    /**
     * The tests expect GOOD to download and unpack, and BROKEN to end as a failed download.
     */
    private static final long GOOD = 1010301001L;
    private static final long BROKEN = 1010301002L;

    @Rule
    public MaterialRule server = new MaterialRule(this);

    /** status/progress of every posted change of a material */
    private final List<int[]> posted = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the subscriber may run on a thread other than the test's.
     */
    private volatile long watched;
    /**
     * A new latch is made for each download, so a countdown from an earlier download cannot
     * release a later wait.
     */
    private volatile CountDownLatch ended;

    @Subscribe
    public void onMaterialChanged(MaterialEntity material) {
        // Changes of any other material are ignored, so posted holds one material's history only.
        if (material.getMaterialId() == watched) {
            posted.add(new int[]{material.getDownloadStatus(), material.getDownloadProgress()});
            // Status 1 (downloading) does not end the wait; only 2 (downloaded) and 3 (failed) do.
            if (material.getDownloadStatus() == 2 || material.getDownloadStatus() == 3) {
                ended.countDown();
            }
        }
    }

    /**
     * watched and ended are set before add(), so the first posted change is not missed; the
     * material must start at status 0, never downloaded.
     */
    private MaterialEntity download(long materialId) throws InterruptedException {
        CategoryEntityProvider catalogue = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS).provider;
        MaterialEntity material = MaterialTestSupport.material(catalogue, materialId);
        assertEquals(0, material.getDownloadStatus());
        watched = materialId;
        ended = new CountDownLatch(1);
        MaterialDownloadManager.getInstance().add(material);
        // Fails the test when MaterialTestSupport.await reports that the latch was not released.
        assertTrue("download ended", MaterialTestSupport.await(ended));
        return material;
    }

    @Test
    public void aMaterialIsDownloadedUnpackedAndMarkedDownloaded() throws Exception {
        MaterialEntity material = download(GOOD);

        // The zip is requested exactly once from the server.
        assertEquals(1, server.get().requests("/material/" + GOOD + ".zip").size());
        assertEquals(1, posted.get(0)[0]);                       // queued: downloading
        int[] last = posted.get(posted.size() - 1);
        assertEquals(2, last[0]);                                 // downloaded
        assertEquals(100, last[1]);
        File folder = new File(material.getContentDir());
        // The folder is the material directory plus "1010/", the id and a trailing slash.
        assertEquals(MaterialCenterHelper.getMaterialDir(org.robolectric.RuntimeEnvironment.getApplication())
                + "1010/" + GOOD + "/", material.getContentDir());
        assertTrue(new File(folder, "filterConfig.plist").isFile());
        assertTrue(new File(folder, "filterInfo.plist").isFile());
        assertTrue(new File(folder, "thumbnail").isFile());
        // The stored row must show status 2, progress 100 and a download time above 0.
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=" + GOOD
                + " AND DOWNLOAD_STATUS=2 AND DOWNLOAD_PROGRESS=100 AND DOWNLOAD_TIME>0"));
        // the downloaded zip does not stay in the cache
        assertFalse(new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir(), GOOD + ".zip").exists());

        // the catalogue read again shows it downloaded, and the material manager (downloaded materials) lists it
        CategoryEntityProvider again = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS).provider;
        // Read again from the database, not from the entity that took part in the download.
        assertEquals(2, MaterialTestSupport.material(again, GOOD).getDownloadStatus());
        // List type 32 must list exactly GOOD among the downloaded materials.
        CategoryEntityProvider manager = MaterialTestSupport.load(new CategoryEntityProvider(), 32, FILTERS).provider;
        assertEquals(java.util.Set.of(GOOD), MaterialTestSupport.materialIds(manager));
    }

    @Test
    public void aBrokenZipEndsAsAFailedDownload() throws Exception {
        MaterialEntity material = download(BROKEN);

        // The entity passed to add() itself ends with status 3, not only the posted copy.
        assertEquals(3, material.getDownloadStatus());
        assertEquals(3, posted.get(posted.size() - 1)[0]);
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=" + BROKEN
                + " AND DOWNLOAD_STATUS=3"));
        CategoryEntityProvider again = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS).provider;
        // The failed status is stored, so a reloaded catalogue shows it too.
        assertEquals(3, MaterialTestSupport.material(again, BROKEN).getDownloadStatus());
        // the unpacking stops at the broken entry; the downloaded zip is removed all the same
        assertFalse(new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir(), BROKEN + ".zip").exists());
    }

    @Test
    public void deletingAMaterialRemovesItsFilesAndItsStatus() throws Exception {
        MaterialEntity material = download(GOOD);
        File folder = new File(material.getContentDir());
        assertTrue(folder.isDirectory());
        // Marks the material used, so a MATERIAL_STATUS row exists for the deletion to clear.
        assertTrue(MaterialCenterHelper.markMaterialUsed(GOOD));
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL_STATUS WHERE MATERIAL_ID=" + GOOD));

        final List<String> deleted = new CopyOnWriteArrayList<>();
        // The callback gets the material id as a String, which is why it is compared with
        // String.valueOf(GOOD) below.
        assertTrue(MaterialCenterHelper.deleteMaterialFiles(java.util.Collections.singletonList(material), true,
                (categoryId, materialId) -> deleted.add(materialId)));

        assertFalse(folder.exists());
        // After deletion the status is -1, unlike the 0 of a material never downloaded.
        assertEquals(-1, material.getDownloadStatus());
        assertEquals(List.of(String.valueOf(GOOD)), deleted);
        // The DOWNLOAD_STATUS row stays, reset to status -1 and progress 0, while the
        // MATERIAL_STATUS row is removed.
        assertEquals(1, MaterialTestSupport.count("SELECT COUNT(*) FROM DOWNLOAD_STATUS WHERE MATERIAL_ID=" + GOOD
                + " AND DOWNLOAD_STATUS=-1 AND DOWNLOAD_PROGRESS=0"));
        assertEquals(0, MaterialTestSupport.count("SELECT COUNT(*) FROM MATERIAL_STATUS WHERE MATERIAL_ID=" + GOOD));
        CategoryEntityProvider again = MaterialTestSupport.load(new CategoryEntityProvider(), 2, FILTERS).provider;
        assertEquals(-1, MaterialTestSupport.material(again, GOOD).getDownloadStatus());
        // The downloaded list (type 32) is now empty.
        assertTrue(MaterialTestSupport.materialIds(MaterialTestSupport.load(new CategoryEntityProvider(), 32, FILTERS).provider).isEmpty());
    }

    /** A material's module request that keeps a usable model of an older version leaves it due for its update. */
    @Test
    public void aModelKeptAtAnOlderVersionStaysDueForItsUpdate() throws Exception {
        // An empty file at the module path and version 1 stored under the module's tag stand for a
        // usable model kept at an older version.
        ModuleEnum hair = ModuleEnum.MODULE_HAIR;
        File model = new File(hair.getModulePath());
        model.getParentFile().mkdirs();
        assertTrue(model.createNewFile());
        SharedPrefs.putInt(org.robolectric.RuntimeEnvironment.getApplication(), hair.getTag(), 1);   // the version before v2
        assertTrue(hair.isNeedDownload());

        // The callbacks do nothing; only the returned value and the state afterwards are checked.
        assertTrue(ModuleManager.getInstance().download(new ModuleCallback() {
            @Override public void onProgress(int progress) { }
            @Override public void onComplete(boolean success) { }
        }, new ModuleEnum[]{hair}));

        assertTrue("nothing was downloaded, so the old model is still due", hair.isNeedDownload());
    }
}
