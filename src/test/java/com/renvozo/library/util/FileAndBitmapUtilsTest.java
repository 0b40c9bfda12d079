/*
 * Robolectric tests of BitmapUtils and FileUtils on real files in a JUnit temporary folder, with
 * native graphics so that bitmaps are really encoded and decoded. One test covers saving,
 * measuring, sampled and fitted loading, and missing files. The other covers copying, moving and
 * deleting, and reading extensions and names from urls.
 */
package com.renvozo.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileAndBitmapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bitmapsDecodeSampledAndFitted() throws Exception {
        String path = new File(tmp.getRoot(), "out/a.png").getPath();
        // The out folder does not exist yet, so saveBitmap has to create the parent folder for
        // this to return true.
        assertTrue(BitmapUtils.saveBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), path,
                Bitmap.CompressFormat.PNG));
        assertArrayEquals(new int[]{400, 200}, BitmapUtils.getImageSize(path));

        // 采样后不小于请求尺寸
        Bitmap sampled = BitmapUtils.loadBitmap(path, 100, 50);
        assertEquals(100, sampled.getWidth());
        // A 150x150 request gets the full 400 width, because halving 400x200 would give a height
        // of 100, below 150, so no sampling applies; for 100x50, quartering gives exactly 100x50.
        assertEquals(400, BitmapUtils.loadBitmap(path, 150, 150).getWidth());

        // 等比放入 100x100
        Bitmap fitted = BitmapUtils.loadScaledBitmap(path, 100, 100);
        assertEquals(100, fitted.getWidth());
        // Fitting 400x200 into 100x100 scales by 0.25 to keep the ratio, which gives 100x50.
        assertEquals(50, fitted.getHeight());
        assertArrayEquals(new int[]{100, 50}, BitmapUtils.getScaledImageSize(100, 100, path));

        String missing = new File(tmp.getRoot(), "none.png").getPath();
        assertNull(BitmapUtils.getImageSize(missing));
        assertNull(BitmapUtils.loadBitmap(missing, 10, 10));
        assertFalse(FileUtils.isImageFile(missing));
    }

    @Test
    public void filesCopyMoveAndDelete() throws Exception {
        File src = tmp.newFile("src.zip");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[20000]);
        }
        File copy = new File(tmp.getRoot(), "a/b/copy.zip");
        // The copy creates the a/b folders.
        FileUtils.copyFile(src.getPath(), copy.getPath());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

        File moved = new File(tmp.getRoot(), "c/moved.zip");
        FileUtils.moveFile(copy, moved);
        assertFalse(copy.exists());
        assertEquals(20000, moved.length());

        File dir = new File(tmp.getRoot(), "c");
        // With false the folder is emptied but kept; with true it is removed too.
        assertTrue(FileUtils.delete(dir, false));
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        assertTrue(FileUtils.delete(dir, true));
        assertFalse(dir.exists());

        assertEquals("zip", FileUtils.getExtension("http://host.example/a.b/pack.zip?v=1"));
        // Dots in folder names and the query are ignored, and a last segment without a dot gives
        // an empty string.
        assertEquals("", FileUtils.getExtension("http://host.example/a.b/pack"));
        assertEquals("pack", FileNameUtils.fromUrl("http://host.example/a.b/pack.zip?v=1"));
    }
}
