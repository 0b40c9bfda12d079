/*
 * Save-and-share page: onCreate runs save on a TaskDialog and hands the resulting path to
 * showSaved on the UI thread. save either reuses the caller's last saved file or writes a new
 * unique JPEG into the configured save directory, then scans it into the media store. For
 * from_model 2 the image comes from BitmapCache; otherwise it comes from the cache entry at
 * extra_cache_path_as_original. showSaved stores the path in savedPath and in the activity result,
 * and the share buttons then use savedPath.
 */
package com.mt.mtxx.mtxx.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.mtxx.mtxx.R;
import com.renvozo.MTActivity;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.o.MediaStoreHelper;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.cache.BitmapCache;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.net.FileNameUtils;

import java.io.File;

/**
 * 保存分享页：把美化、美容、拼图交来的图片存入设置的保存目录并加入媒体库，显示保存的图片和位置，可分享
 */
public class SaveAndShareActivity extends MTActivity implements View.OnClickListener {

    /**
     * Set only after a successful save; share actions that run before then see it unset.
     */
    private String savedPath;

    public static void startSaveAndShareActivityForResult(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, SaveAndShareActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 保存目录（设置中选择的）下一个新的 JPEG 路径；type 为调用方（0 美化，2 拼图）
     */
    public static String getSavePath(int type) {
        // The directory comes from the stored-channel setting; passing it through File and
        // appending one separator gives a prefix that getUniqueFileName searches for a name not
        // used yet.
        String directory = new File(AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication())).getPath()
                + File.separator;
        return directory + FileNameUtils.getUniqueFileName(directory, BitmapFileUtils.generateJpgFileName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_share__save_and_share);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_weibo).setOnClickListener(this);
        findViewById(R.id.btn_share_video).setOnClickListener(this);
        // noinspection all
        new TaskDialog(this, false) {
            @Override
            public void doWork() {
                // save runs inside doWork, so the UI update is posted through runOnUiThread.
                final String path = save(getIntent());
                runOnUiThread(() -> showSaved(path));
            }
        }.execute();
    }

    /**
     * 未改动且保存过时不再保存，用上次的文件；拼图的图在 BitmapCache 中，其余在处理结果的缓存中
     */
    private String save(Intent intent) {
        String lastSavePath = intent.getStringExtra("extra_last_save_path");
        // Reuse needs an explicit false need-save flag and a non-empty last path; a missing flag
        // defaults to true, so the image is saved again.
        if (!intent.getBooleanExtra("extra_need_save", true) && !TextUtils.isEmpty(lastSavePath)) {
            return lastSavePath;
        }
        // from_model defaults to 0; only 2 reads BitmapCache, and any other value, such as 1 from
        // the beauty screen, reads the cache entry.
        int from = intent.getIntExtra("from_model", 0);
        String path = getSavePath(from);
        boolean saved;
        if (from == 2) {
            saved = BitmapUtils.saveBitmap(BitmapCache.bitmap, path, Bitmap.CompressFormat.JPEG);
        } else {
            NativeBitmap bitmap = CacheIndex.open(intent.getStringExtra("extra_cache_path_as_original")).takeBitmap();
            saved = BitmapHelper.isAvailable(bitmap) && BitmapHelper.saveToFile(bitmap, path, true);
        }
        // A failed or impossible write returns null, which showSaved turns into a failure toast
        // and closing the page.
        if (!saved) {
            return null;
        }
        // Only newly written files are scanned into the media store; a reused path is returned
        // without scanning.
        MediaStoreHelper.scanFile(path, BaseApplication.getApplication());
        return path;
    }

    private void showSaved(String path) {
        if (path == null) {
            ToastUtils.show(R.string.meitu_share__save_failed);
            finish();
            return;
        }
        // The path goes back to the caller under activity_result_extra__saved_path, which the
        // beauty screen records for request 3001.
        savedPath = path;
        setResult(RESULT_OK, new Intent().putExtra("activity_result_extra__saved_path", path));
        ((ImageView) findViewById(R.id.iv_saved_picture)).setImageBitmap(
                BitmapFileUtils.decodeSampledBitmap(path, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight()));
        ((TextView) findViewById(R.id.tv_save_path)).setText(getString(R.string.meitu_share__saved_to, path));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_home) {
            // The home button finishes with result code 48, replacing the saved-path result set in
            // showSaved.
            setResult(48);
            finish();
        } else if (id == R.id.btn_share) {
            // The first shareText argument is combined with from_model into a share flag; the
            // caller's text extra for that platform is used before the default string.
            new ShareManager().share(this, "QQ_Zone", savedPath, null,
                    shareText(3, "extra_material_share_text_for_qzone", R.string.share_from_mtxx_android), 3, true);
        } else if (id == R.id.btn_share_weibo) {
            new ShareManager().share(this, "WeiBo", savedPath, null,
                    shareText(0, "extra_material_share_text_for_weibo", R.string.share_from_mtxx_android), 3, true);
        } else if (id == R.id.btn_share_video) {
            shareToVideoApp(shareText(4, "extra_material_share_text_for_meipai", R.string.share_default_text));
        }
    }

    /**
     * 调用方交来的该平台分享文案，没有时用默认文案
     */
    private String shareText(int platform, String extraName, int defaultText) {
        return ShareUtils.buildShareText(ShareUtils.getShareFlag(getIntent().getIntExtra("from_model", 0), platform),
                getIntent().getStringExtra(extraName), getString(defaultText));
    }

    /**
     * 分享到视频应用，未安装时提示安装
     */
    private void shareToVideoApp(String text) {
        // Sharing needs a saved file that still exists; otherwise only a failure toast is shown.
        if (TextUtils.isEmpty(savedPath) || !new File(savedPath).exists()) {
            ToastUtils.show(R.string.share_request_failed);
            return;
        }
        new ShareHelper(this).share(savedPath, text, new ShareHelper.ShareListener() {
            @Override
            public void onShareSuccess() {
                // The install prompt can appear only after a successful share, and only when
                // ShareHelper says it should be shown; pressing OK opens the install page.
                if (ShareHelper.shouldShowInstallDialog(SaveAndShareActivity.this)) {
                    ShareDialog dialog = new ShareDialog(SaveAndShareActivity.this);
                    dialog.setListener(new ShareDialog.ShareDialogListener() {
                        @Override
                        public void onDialogDismiss() {
                        }

                        @Override
                        public void onOkPressed() {
                            ShareHelper.openInstallPage(SaveAndShareActivity.this);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onShareCancel() {
            }

            @Override
            public void errorCall(String errorMessage) {
            }
        }, 3, true);
    }
}
