/*
 * Shows the cache size passed in by the caller. On the clean button, it runs CleanCacheTask for
 * each directory in CACHE_DIRS on a background thread. Back on the UI thread it sums what remains,
 * shows the new size and returns the formatted text as the activity result.
 */
package com.renvozo.mtxx.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.util.CacheDirs;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.util.Locale;

/**
 * 清除缓存：显示缓存大小，清除后把新的大小（"intent_key_current_cache_data_size"）返回给设置页
 */
public class CleanCacheActivity extends MTActivity implements View.OnClickListener {

    /**
     * 缓存目录：应用缓存（含图片加载缓存）、外部缓存及相机缓存
     */
    public static final String[] CACHE_DIRS = {
            BaseApplication.getApplication().getCacheDir().getPath(),
            StorageUtils.getExternalCacheDirPath(BaseApplication.getApplication()),
            CacheDirs.getCameraCacheDir()};

    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__activity_clean_cache);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_app__setting_clean_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cached_data_size);
        // When the extra is absent, getStringExtra returns null and the view shows no text.
        cacheSizeText.setText(getIntent().getStringExtra("intent_key_cache_data_size"));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_clean_cache).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_clean_cache:
                // Disabling the button stops further taps from starting another cleaning thread;
                // this activity does not re-enable it.
                v.setEnabled(false);
                // Directories are cleaned one after another on one named thread.
                new Thread(() -> {
                    for (String path : CACHE_DIRS) {
                        CleanCacheTask.create(this, path).run();
                    }
                    // View updates must happen on the main thread, so the final step is posted
                    // back there.
                    runOnUiThread(this::onCacheCleaned);
                }, "CleanCache").start();
                break;
        }
    }

    /**
     * 删除目录下的所有文件，保留目录本身
     */
    void clearCache(String cachePath) {
        StorageUtils.deleteFiles(new File(cachePath), false, null);
    }

    private void onCacheCleaned() {
        // Sizes are measured from disk after cleaning instead of being assumed to be zero.
        long size = 0;
        for (String path : CACHE_DIRS) {
            size += StorageUtils.getFolderSize(new File(path));
        }
        String sizeText = formatSize(size);
        cacheSizeText.setText(sizeText);
        Intent data = new Intent();
        data.putExtra("intent_key_current_cache_data_size", sizeText);
        // RESULT_OK with the text lets the caller update its displayed size.
        setResult(RESULT_OK, data);
        ToastUtils.showToast(R.string.meitu_app__clean_cache_done);
    }

    /**
     * 以MB为单位，保留两位小数，如 3145728 显示为 "3.00M"
     */
    public static String formatSize(long size) {
        // Divides by 1024 twice as float. Locale.US always gives a dot as the decimal separator.
        // For example, 1572864 gives "1.50M" and 0 gives "0.00M".
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }
}
