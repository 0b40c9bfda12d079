/*
 * Exercises the rows of the tools settings screen and the screens they open: language, picture
 * quality, save folder, cache cleaning, and rows that only launch another screen. clickSettingRow
 * builds a fresh settings screen for each click and returns the intent it started, which each test
 * uses to build the target activity directly. setUp mounts storage, registers free space and
 * grants storage permissions so the file-based screens can work. The tests then check stored
 * settings and side effects, not just what is drawn.
 */
package com.renvozo.mtxx.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.mtxx.media.SavePaths;
import com.mt.mtxx.mtxx.R;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.SizeConstants;
import com.renvozo.tips.util.TipsManager;
import com.renvozo.tips.entity.MTTipsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void idle() {
        // Advances the main looper by one second, running posts due within it, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the tools settings screen the way the home avatar does and clicks a row. */
    private Intent clickSettingRow(int rowId) throws InterruptedException {
        Thread.sleep(600); // the rows drop clicks that come within 500 ms of the last one (real time)
        // KEY_IS_TOOL_SETTING selects the tools variant of the screen, which carries the rows the
        // tests click.
        Intent intent = new Intent(app, SystemSettingActivity.class).putExtra("KEY_IS_TOOL_SETTING", true);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class, intent).setup().get();
        idle();
        settings.findViewById(rowId).performClick();
        // Null if the row started nothing, so callers fail where they use it.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void languageIsStoredPushDataClearedAndAppRestartsInIt() throws Exception {
        Intent open = clickSettingRow(R.id.st_language);
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class, open).setup().get();
        // Stores a tips object first so the null check below proves choosing a language cleared
        // it.
        TipsManager.setTips(new MTTipsBean());

        language.findViewById(R.id.mb_english).performClick();

        // 3 is the stored code the app gives English, as this assertion requires.
        assertEquals(3, AppConfig.getInstance().getAppLanguage(app, false));
        assertNull("push data cleared", TipsManager.getCurrentTips());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("change_language", false));
        // The restart clears the task, so screens built in the old language don't stay.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The app configuration's locale also switches, so resources resolve in English at once.
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void qualityIsStoredAndSizesTheNextSave() throws Exception {
        Intent open = clickSettingRow(R.id.st_img_quality);
        QualitySettingActivity quality = Robolectric.buildActivity(QualitySettingActivity.class, open).setup().get();

        quality.findViewById(R.id.mb_lower).performClick();

        // Picking a quality closes the screen at once.
        assertTrue(quality.isFinishing());
        assertEquals(PicQualityEnum.Small, AppConfig.getInstance().getPicQuality(app));
        // The lower quality also sets the preview width for the next save to
        // SizeConstants.unitSize.
        assertEquals(SizeConstants.unitSize, SavePaths.previewWidth);
    }

    @Test
    public void chosenNewFolderBecomesTheSavePath() throws Exception {
        Intent open = clickSettingRow(R.id.st_choose_savepath);
        SavePathSettingActivity savePath = Robolectric.buildActivity(SavePathSettingActivity.class, open).setup().get();
        // The chooser is then built from the intent this button started.
        savePath.findViewById(R.id.btn_set_save_path).performClick();
        Intent chooser = shadowOf(savePath).getNextStartedActivity();
        ChooseFolderActivity folders = Robolectric.buildActivity(ChooseFolderActivity.class, chooser).setup().get();
        idle();

        folders.findViewById(R.id.btn_choosefolder_newfolder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("MyPhotos");
        // The positive button creates a folder named by the input field under the chooser's
        // current path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The path label holds the directory the chooser lists, which is the new folder's parent.
        String parent = ((TextView) folders.findViewById(R.id.tv_choosefolder_path)).getText().toString();
        assertTrue(new File(parent, "MyPhotos").isDirectory());

        ListView list = folders.findViewById(R.id.listfolder);
        // Only rows currently laid out are children, so the new folder must be among them for its
        // click to happen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvw_foldername);
            if (name != null && "MyPhotos".contentEquals(name.getText())) {
                row.findViewById(R.id.imgvw_choosefolder_chosen).performClick();
            }
        }
        // The save path is read back through getStoredChannel; it is the label text joined
        // directly with the name, with no separator added.
        assertEquals(parent + "MyPhotos", AppConfig.getInstance().getStoredChannel(app));
        assertEquals(4096, shadowOf(folders).getResultCode());
    }

    @Test
    public void cleanCacheShowsSizeAndEmptiesTheCache() throws Exception {
        // the cache holds only what this test puts there, not what the screens of other tests left
        for (String dir : CleanCacheActivity.CACHE_DIRS) {
            FileUtils.delete(new File(dir), false);
        }
        // Writes exactly 1 MiB of zeros into the first cache directory, so the measured size
        // should read 1.0.
        File cached = new File(CleanCacheActivity.CACHE_DIRS[0], "cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }
        Intent open = clickSettingRow(R.id.st_clean_cache);
        // The settings screen measures the cache before opening the cleaner and passes the size as
        // a string; startsWith lets the suffix vary.
        assertTrue(open.getStringExtra("intent_key_cache_data_size").startsWith("1.0"));
        CleanCacheActivity clean = Robolectric.buildActivity(CleanCacheActivity.class, open).setup().get();

        clean.findViewById(R.id.btn_clean_cache).performClick();
        // Cleaning is asynchronous: up to 50 rounds of 20 ms sleep plus one second of looper time,
        // until a result intent is set.
        for (int i = 0; i < 50 && shadowOf(clean).getResultIntent() == null; i++) {
            Thread.sleep(20);
            idle();
        }

        assertFalse(cached.exists());
        // After cleaning, the result reports the remaining size with two decimals and an M suffix.
        assertEquals("0.00M", shadowOf(clean).getResultIntent().getStringExtra("intent_key_current_cache_data_size"));
    }


    @Test
    public void attentionFeedbackAndAccountRowsOpenTheirScreens() throws Exception {
        // These rows only launch other screens, so only the started component names are checked;
        // each call builds its own settings screen and waits 600 ms.
        assertEquals(AttentionActivity.class.getName(), clickSettingRow(R.id.st_attention).getComponent().getClassName());
        assertEquals("com.renvozo.feedback.feedback.FeedbackActivity",
                clickSettingRow(R.id.st_feedback).getComponent().getClassName());
        assertEquals("com.renvozo.library.account.login.AccountSdkLoginActivity",
                clickSettingRow(R.id.rl_accounts_setting).getComponent().getClassName());
    }
}
