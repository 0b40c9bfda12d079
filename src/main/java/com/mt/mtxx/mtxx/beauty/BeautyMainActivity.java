/*
 * Retouches one image through an ImageProcessProcedure. initContent creates the procedure, shows a
 * quick preview and calls startProcessing, whose TaskDialog loads the image and reports through
 * MainHandler; the handler either swaps in the screen-fit result or exits. Each tool button starts
 * a tool activity with the procedure id, and onActivityResult merges the returned CacheIndex.
 * Saving opens the save-and-share page under request 3001 or writes straight to an album path, and
 * jumping to embellish hands the procedure over through ProcedureCache. The loader and onDestroy
 * check the destroyed and procedureLoading flags under the activity lock, so whichever finishes
 * last releases the procedure.
 */
package com.mt.mtxx.mtxx.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.bridge.ImgMainBridge;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.meitupic.modularbeautify.QuDouQuBanActivity;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.meitupic.modularbeautify.RemoveBlackEyesActivity;
import com.renvozo.meitupic.modularbeautify.SlimFaceActivity;
import com.renvozo.meitupic.modularbeautify.ZoomEyesActivity;
import com.renvozo.meitupic.modularbeautify.buffing.ActivityBuffing;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.album.AlbumImageHelper;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.size.SizeCalculator;
import com.renvozo.tips.controller.SubModuleTipsController;
import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.widget.MTHorizontalScrollView;
import com.renvozo.util.CacheDirs;
import com.renvozo.util.ImagePathResolver;
import com.renvozo.view.MultiFaceView;
import com.mt.apptools.AppTools;
import com.mt.mtxx.media.SavePaths;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 人像美容主界面：把一张图片载入处理过程，列出美容工具（磨皮、瘦脸、大眼、祛斑祛痘、去黑眼圈），
 * 把工具的结果并回处理过程；长按图片对比原图；保存，或带着结果转到美化。
 */
public class BeautyMainActivity extends AbsOperateWebviewActivity implements View.OnClickListener {
    /**
     * Sent by the loader task once background loading ends: success makes MainHandler show
     * processedBitmap, failure clears SavePaths.lastPath, shows a toast and closes the screen.
     */
    private static final int MESSAGE_INITIALIZATION_FAILED = 257;
    private static final int MESSAGE_INITIALIZATION_SUCCEED = 258;

    /**
     * 各美容工具的请求码
     */
    private static final int REQUEST_BUFFING = 1701;
    /**
     * These five codes must stay consecutive, because onActivityResult treats every code from
     * REQUEST_BUFFING to REQUEST_REMOVE_BLACK_EYES inclusive as a tool result and ignores the
     * rest.
     */
    private static final int REQUEST_SLIM_FACE = 1702;
    private static final int REQUEST_ZOOM_EYES = 1703;
    private static final int REQUEST_QUDOU_QUBAN = 1704;
    private static final int REQUEST_REMOVE_BLACK_EYES = 1705;

    private MultiFaceView imageView;
    // 处理后的图片（适屏大小）与进入时的原图，长按对比时切换
    Bitmap processedBitmap;
    private Bitmap originalBitmap;
    /**
     * Owned by this activity unless jumpToEmbellishModule marks its cleanup as delegated;
     * releaseProcedure sets it to null after destroying it, which is why launchTool,
     * onActivityResult, finishWithResult and hasUnsavedChanges all check for null first.
     */
    ImageProcessProcedure imageProcedure;
    /**
     * Being a static nested class, the handler gets the activity passed into onActivityMessage
     * instead of holding an implicit outer reference.
     */
    private final MainHandler handler = new MainHandler(this);
    private SubModuleTipsController tipsHelper;
    private boolean saveHandled = false;// 保存标记, 防止保存二次触发
    private boolean takePhotoInAlbum;// 是否是从相册拍照跳过来的
    /**
     * The loader's finally block and onDestroy check these two flags together under the activity's
     * lock to decide which of them releases the procedure.
     */
    private boolean procedureLoading;// 后台载入处理过程中
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The same album flag is read again by finishWithResult and jumpToEmbellishModule, which
        // route the result back to the album path.
        if (intent != null && intent.getBooleanExtra("edit_from_meitu_album", false)) {
            AlbumImageHelper.onEditFromAlbum();
        }
        // The entry event is counted only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            EventReporter.onEvent(AnalyticsEvents.mrEnter);
        }

        setContentView(R.layout.meitu_beauty__activity_main);
        // 介绍页里三项功能的提示气泡，编号与 BeautyMenuPage 的一致
        tipsHelper = new SubModuleTipsController(findViewById(R.id.root_layout), new MTTipsTable[]{
                new MTTipsTable(R.id.btn_smart_beautify, 201),
                new MTTipsTable(R.id.btn_skin_color, 212),
                new MTTipsTable(R.id.btn_remold, 213)});
        MTHorizontalScrollView scrollView = (MTHorizontalScrollView) findViewById(R.id.mainmenu_scrollview);
        scrollView.setScrollListener(BeautyScrollListener.create(this));

        initContent(savedInstanceState);
    }

    private void initContent(Bundle savedInstanceState) {
        // The procedure must exist before the click handlers can use it and before
        // restoreInstanceState below fills it on recreation.
        initProcedure();

        imageView = (MultiFaceView) findViewById(R.id.ImageViewMain);
        // 长按图片显示原图，松手显示处理结果
        imageView.setOnTouchBitmapInterface(BeautyFaceViewListener.create(this));

        int[] buttons = {R.id.btn_return, R.id.btn_save, R.id.btn_go2embellish, R.id.btn_buffing,
                R.id.btn_slim_face, R.id.btn_zoom_eyes, R.id.btn_qudou_quban, R.id.btn_remove_black_eyes,
                R.id.btn_smart_beautify, R.id.btn_skin_color, R.id.btn_remold};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // A photo taken from the album is marked changed before any edit, so hasUnsavedChanges
        // returns true and back shows the discard dialog instead of closing.
        takePhotoInAlbum = getIntent().getBooleanExtra("key_take_photo_in_album", false);
        if (takePhotoInAlbum) {
            imageProcedure.setImageChangedFromLastSave();
        }

        // Three sources of the image: a procedure handed over from embellish by id, a file path,
        // or, on recreation, the procedure's saved state.
        if (savedInstanceState == null) {
            String procedureId = getIntent().getStringExtra("key_embellish_to_beautify_process_id");
            if (!TextUtils.isEmpty(procedureId)) {
                // 美化交过来的处理过程
                ImageProcessProcedure procedure = ProcedureCache.procedures.get(procedureId);
                // No procedure under that id leaves nothing to edit, so the screen exits with the
                // data-lost toast.
                if (procedure == null) {
                    showDataLostAndExit();
                    return;
                }
                // The sender leaves its full result in ProcedureCache.resultBitmap; showing it at
                // once covers the time startProcessing spends copying the procedure.
                displayBitmap(ProcedureCache.resultBitmap);
                startProcessing(procedure);
            } else {
                // An explicit path extra takes priority; only when it is empty is the path derived
                // from the intent by ImagePathResolver.
                String path = getIntent().getStringExtra("extra_edit_image_filepath");
                if (TextUtils.isEmpty(path)) {
                    path = ImagePathResolver.resolveImagePath(this, getIntent());
                }
                if (path == null || !new File(path).isFile()) {
                    Toast.makeText(this, R.string.img_file_not_exist, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // startProcessing(null) reads the file back from SavePaths.lastPath, so this must
                // be set before that call.
                SavePaths.lastPath = path;
                // 先显示屏幕大小的预览，处理过程随后在后台载入原图
                displayBitmap(BitmapFileUtils.decodeSampledBitmap(path, DensityUtil.getScreenWidth(),
                        DensityUtil.getScreenHeight()));
                startProcessing(null);
            }
        } else {
            // On recreation no loader runs: the procedure is rebuilt from the bundle and both
            // screen-fit bitmaps are taken from it synchronously, exiting if they are unavailable.
            imageProcedure.restoreInstanceState(savedInstanceState);
            if (loadBitmaps()) {
                displayBitmap(processedBitmap);
            } else {
                showDataLostAndExit();
            }
        }
    }

    private void initProcedure() {
        // Each procedure is registered by id in the weak map so it can be looked up without being
        // kept alive; releaseProcedure removes the entry again.
        imageProcedure = new ImageProcessProcedure("美容", StoragePaths.BEAUTIFY_DIR, 276, 20, true);
        ProcedureCache.weakProcedures.put(imageProcedure.getProcedureId(), new WeakReference<>(imageProcedure));
    }

    /**
     * 在后台把图片载入处理过程：来自美化的处理过程被复制后销毁，否则从 SavePaths.lastPath 读取。
     */
    private void startProcessing(final ImageProcessProcedure existProcedure) {
        // Set before the task is queued, so an onDestroy that arrives meanwhile skips releasing
        // and leaves it to the task's finally block.
        procedureLoading = true;
        // noinspection all
        new TaskDialog(this, false) {
            @Override
            public void doWork() {
                boolean result = false;
                try {
                    // startFromProcedure copies from the handed-over procedure; startFromFile
                    // loads lastPath at a size computed from the preview size, the picture-quality
                    // setting and the file itself.
                    if (existProcedure != null) {
                        result = imageProcedure.startFromProcedure(existProcedure, false);
                    } else {
                        result = imageProcedure.startFromFile(SavePaths.lastPath,
                                new SizeCalculator(SavePaths.previewWidth, SavePaths.previewHeight,
                                        AppConfig.getInstance().getPicQuality(BaseApplication.getBaseApplication()).ordinal(),
                                        SavePaths.lastPath).calculate(),
                                false);
                    }
                } catch (Exception e) {
                    // Any exception leaves result false, which the finally block turns into the
                    // failure message.
                    Debug.printException(e);
                } finally {
                    // The sender's procedure is removed from the cache and destroyed even when
                    // copying failed; only on success is its changed-since-save flag carried over
                    // first.
                    if (existProcedure != null) {
                        if (result && existProcedure.isImageChangedFromLastSave()) {
                            imageProcedure.setImageChangedFromLastSave();
                        }
                        ProcedureCache.procedures.remove(existProcedure.getProcedureId());
                        existProcedure.destroy(true);
                    }
                    // If onDestroy already ran, it skipped releasing because loading was in
                    // progress, so the task releases the procedure now and posts nothing to the
                    // handler.
                    synchronized (BeautyMainActivity.this) {
                        procedureLoading = false;
                        if (destroyed) {
                            releaseProcedure();
                        } else {
                            // loadBitmaps runs here on the task's thread, so the handler only has
                            // to display processedBitmap on success.
                            handler.sendEmptyMessage(result && loadBitmaps()
                                    ? MESSAGE_INITIALIZATION_SUCCEED : MESSAGE_INITIALIZATION_FAILED);
                        }
                    }
                }
            }
        }.executeDelayed(existProcedure != null ? 200 : 0);
    }

    /**
     * 取处理结果与原图的适屏副本
     */
    final boolean loadBitmaps() {
        // Both native images must be available; each gets its own fit size computed from its own
        // dimensions and the screen size.
        NativeBitmap processed = imageProcedure.getProcessedImage();
        NativeBitmap original = imageProcedure.getOriginalImage();
        if (!BitmapHelper.isAvailable(processed) || !BitmapHelper.isAvailable(original)) {
            return false;
        }
        int[] size = BitmapHelper.computeFitSize(processed, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        processedBitmap = processed.getImage(size[0], size[1]);
        size = BitmapHelper.computeFitSize(original, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        originalBitmap = original.getImage(size[0], size[1]);
        // Success depends only on the processed copy; an unusable original only means a long press
        // changes nothing, because displayBitmap skips unusable bitmaps.
        return BitmapUtils.isAvailable(processedBitmap);
    }

    static class MainHandler extends WeakActivityHandler<BeautyMainActivity> {
        MainHandler(BeautyMainActivity activity) {
            super(activity);
        }

        @Override
        protected void onActivityMessage(BeautyMainActivity activity, Message msg) {
            if (msg.what == MESSAGE_INITIALIZATION_SUCCEED) {
                activity.displayBitmap(activity.processedBitmap);
            } else if (msg.what == MESSAGE_INITIALIZATION_FAILED) {
                // The path that failed to load is cleared before the screen closes.
                SavePaths.lastPath = null;
                Toast.makeText(activity, R.string.img_recommend_restart_after_failed, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tips are shown again on every resume and hidden in onDestroy.
        tipsHelper.show();
        // 从保存页回来后允许再次保存
        saveHandled = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click is passed to the tips controller by view id before its own action runs.
        tipsHelper.onViewClicked(id);
        if (id == R.id.btn_return) {
            EventReporter.onEvent(AnalyticsEvents.mrHomeback);
            handleBackPress();
        } else if (id == R.id.btn_save) {
            EventReporter.onEvent(AnalyticsEvents.mrHomesave);
            finishWithResult();
        } else if (id == R.id.btn_go2embellish) {
            EventReporter.onEvent(AnalyticsEvents.mrHomemh);
            jumpToEmbellishModule();
        } else if (id == R.id.btn_buffing) {
            EventReporter.onEvent(AnalyticsEvents.mrSmooth);
            launchTool(ActivityBuffing.class, REQUEST_BUFFING);
        } else if (id == R.id.btn_slim_face) {
            EventReporter.onEvent(AnalyticsEvents.mrSlimming);
            launchTool(SlimFaceActivity.class, REQUEST_SLIM_FACE);
        } else if (id == R.id.btn_zoom_eyes) {
            EventReporter.onEvent(AnalyticsEvents.mrEnlarger);
            launchTool(ZoomEyesActivity.class, REQUEST_ZOOM_EYES);
        } else if (id == R.id.btn_qudou_quban) {
            EventReporter.onEvent(AnalyticsEvents.mrAcne);
            launchTool(QuDouQuBanActivity.class, REQUEST_QUDOU_QUBAN);
        } else if (id == R.id.btn_remove_black_eyes) {
            EventReporter.onEvent(AnalyticsEvents.mrDarkcircle);
            launchTool(RemoveBlackEyesActivity.class, REQUEST_REMOVE_BLACK_EYES);
        } else if (id == R.id.btn_smart_beautify) {
            // These three ids match the tip bubble ids registered for the same buttons in
            // onCreate.
            showFeatureIntro(201L);
        } else if (id == R.id.btn_skin_color) {
            showFeatureIntro(212L);
        } else if (id == R.id.btn_remold) {
            showFeatureIntro(213L);
        }
    }

    /**
     * 一键美颜、肤色美白、面部重塑不在本模块中：显示介绍页，所点的功能排在最前
     */
    private void showFeatureIntro(long featureId) {
        EventReporter.onEvent(AnalyticsEvents.loadwindowshow);
        new BeautyMenuPage(featureId).show(getSupportFragmentManager());
    }

    /**
     * 工具以本界面的处理过程为来源，结果直接并回该过程或以 CacheIndex 返回
     */
    private void launchTool(Class<?> toolClass, int requestCode) {
        // No tool opens until the loader has produced a usable processedBitmap, so taps during
        // loading or after release are ignored.
        if (imageProcedure == null || !BitmapUtils.isAvailable(processedBitmap)) {
            return;
        }
        Intent intent = new Intent(this, toolClass);
        // The tool receives the procedure id and the path of the last processed cache entry to use
        // as its original.
        intent.putExtra("extra_process_source_procedure_id", imageProcedure.getProcedureId());
        intent.putExtra("extra_cache_path_as_original", imageProcedure.getLastProcessedImageCacheIndex().getPath());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the save-and-share request from finishWithResult; on success, the path that page
        // returns is recorded in the procedure as the saved state.
        if (resultCode == RESULT_OK && requestCode == 3001) {
            if (imageProcedure != null && data != null) {
                imageProcedure.markImageSaveState(data.getStringExtra("activity_result_extra__saved_path"));
            }
            return;
        }
        // Request codes outside the tool range are ignored, and so are results that arrive after
        // the procedure was released.
        if (requestCode < REQUEST_BUFFING || requestCode > REQUEST_REMOVE_BLACK_EYES || imageProcedure == null) {
            return;
        }
        // A cancelled tool, or one that returns no CacheIndex, leaves the procedure unchanged, but
        // the bitmaps are still reloaded below.
        if (resultCode == RESULT_OK && data != null) {
            CacheIndex cacheIndex = data.getParcelableExtra("extra_cache_path_as_process_result");
            if (cacheIndex != null) {
                imageProcedure.accept(cacheIndex);
            }
        }
        // Reloading after every tool return keeps both preview bitmaps in step with the procedure;
        // if its images are gone the screen cannot continue and exits.
        if (loadBitmaps()) {
            displayBitmap(processedBitmap);
        } else {
            showDataLostAndExit();
        }
    }

    /**
     * 长按图片时显示原图
     */
    static void onLongPressChanged(BeautyMainActivity activity, boolean isPressed) {
        activity.displayBitmap(isPressed ? activity.originalBitmap : activity.processedBitmap);
    }

    /**
     * Keeps the tip bubbles placed next to their buttons as the tool menu scrolls.
     */
    static void onMenuScrolled(BeautyMainActivity activity, int currentTabIndex) {
        activity.tipsHelper.refreshLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same path as the return button, including its analytics event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventReporter.onEvent(AnalyticsEvents.mrHomeback);
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        if (hasUnsavedChanges()) {
            showDiscardDialog(null);
        } else {
            finish();
        }
    }

    /**
     * True when the procedure holds an unsaved result, or when a photo taken from the album is
     * still marked changed since the last save; false once the procedure is released.
     */
    final boolean hasUnsavedChanges() {
        return imageProcedure != null && (imageProcedure.hasAvailableUnsavedImage()
                || (takePhotoInAlbum && imageProcedure.isImageChangedFromLastSave()));
    }

    /**
     * A non-null postClickListener replaces the default exit when the user confirms discarding.
     */
    void showDiscardDialog(DialogInterface.OnClickListener postClickListener) {
        EventReporter.onEvent(AnalyticsEvents.mrBackwindows);
        AppTools.showCancelableDialog(this, null,
                getString(R.string.alert_dialog_img_edit_back_title),
                getString(R.string.ok),
                BeautyListenerChainClickListener.create(this, postClickListener),
                getString(R.string.cancel),
                BeautyDialogConfirmListener.getInstance(),
                BeautyDialogCancelListener.getInstance(),
                false);
    }

    /**
     * Reports the discard choice, then runs the caller's listener if one was given, and otherwise
     * closes the screen.
     */
    static void onDiscardConfirmed(BeautyMainActivity activity, DialogInterface.OnClickListener postClickListener,
                                   DialogInterface dialog, int which) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mrBackwindows, "放弃询问框", "放弃");
        if (postClickListener != null) {
            postClickListener.onClick(dialog, which);
        } else {
            activity.finish();
        }
    }

    /**
     * Refusing with the button and cancelling the dialog report the same refusal value.
     */
    static void onDiscardRefused(DialogInterface dialog, int which) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mrBackwindows, "放弃询问框", "不放弃");
    }

    static void onDiscardCancelled(DialogInterface dialog) {
        EventReporter.reportEventWithParam(AnalyticsEvents.mrBackwindows, "放弃询问框", "不放弃");
    }

    /**
     * 保存：从相册编辑进入时把结果写到相册要求的路径并返回；否则交给保存分享页。
     */
    private synchronized void finishWithResult() {
        if (saveHandled || imageProcedure == null) {// 防止重复触发保存
            return;
        }
        saveHandled = true;
        // Album editing needs both the global switch and the album flag; without both, the
        // save-and-share page is used.
        if (AlbumImageHelper.isAlbumEditEnabled() && getIntent().getBooleanExtra("edit_from_meitu_album", false)) {
            final String requestedPath = getIntent().getStringExtra("meitu_edit_result_path");
            // An empty requested path falls back to a temporary picture path, and that path is
            // what the album receives.
            final String resultPath = TextUtils.isEmpty(requestedPath) ? CacheDirs.getTempPicPath() : requestedPath;
            // noinspection all
            new TaskDialog(this, false) {
                @Override
                public void doWork() {
                    NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                    // If the image is unavailable or the write fails, no result is set and the
                    // screen still closes, so the caller gets the default cancelled result.
                    if (BitmapHelper.isAvailable(nativeBitmap)
                            && BitmapHelper.saveToFile(nativeBitmap, resultPath, false)) {
                        Intent intent = new Intent();
                        intent.putExtra("meitu_edit_result_path", resultPath);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }.execute();
            return;
        }
        Intent resultIntent = new Intent();
        // SaveAndShareActivity.save reads these extras: the cache path supplies the image, and the
        // need-save flag together with the last save path decides whether a new file is written.
        resultIntent.putExtra("extra_process_source_procedure_id", imageProcedure.getProcedureId());
        resultIntent.putExtra("extra_cache_path_as_original", imageProcedure.getLastProcessedImageCacheIndex().getPath());
        resultIntent.putExtra("extra_need_save", imageProcedure.isNeedSaveImage());
        resultIntent.putExtra("extra_last_save_path", imageProcedure.getLastImageSaveFilePath());
        resultIntent.putExtra("extra_has_available_unsaved_image", hasUnsavedChanges());
        Bundle bundle = new Bundle();
        // A from_model of 1 makes the save page read the image from the cache path; only 2 reads
        // BitmapCache instead.
        bundle.putInt("PicOperateType", 1);
        bundle.putInt("from_model", 1);
        resultIntent.putExtras(bundle);
        // Both routes start the page with request code 3001, which the top of onActivityResult
        // handles.
        if (AppConfig.isCommunityEnabled()) {
            ModuleBridge.startCommunitySaveAndShare(this, resultIntent, 3001);
        } else {
            ModuleBridge.startSaveAndShare(this, resultIntent, 3001);
        }
    }

    /**
     * 把处理过程交给美化：本界面不再销毁它，由美化在复制后销毁。
     */
    private void jumpToEmbellishModule() {
        if (imageProcedure == null) {
            return;
        }
        // The delegation flag stops releaseProcedure from destroying the procedure after
        // hand-over; the procedure is published by id in ProcedureCache.procedures for the next
        // screen.
        imageProcedure.setCleanJobDelegatedToOtherObject(true);
        ProcedureCache.procedures.put(imageProcedure.getProcedureId(), imageProcedure);
        NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
        if (BitmapHelper.isAvailable(nativeBitmap)) {
            // Full-size result for the next screen to show immediately, as initContent does with
            // ProcedureCache.resultBitmap when it receives a hand-over.
            ProcedureCache.resultBitmap = nativeBitmap.getImage();
        }
        // 从相册编辑进入时，把相册要求的结果路径一并带过去
        Intent data = null;
        if (getIntent().getBooleanExtra("edit_from_meitu_album", false)) {
            data = new Intent();
            data.putExtra("edit_from_meitu_album", true);
            data.putExtra("meitu_edit_result_path", getIntent().getStringExtra("meitu_edit_result_path"));
        }
        // If the bridge reports failure, the hand-over is undone so this activity destroys its own
        // procedure again; closeAfterJump runs in either case.
        if (!ImgMainBridge.startBeautyImgMain(this, imageProcedure.getProcedureId(), "key_take_photo_in_album",
                takePhotoInAlbum && imageProcedure.isImageChangedFromLastSave(), true, data != null, data, false)) {
            Toast.makeText(this, "美化模块不存在", Toast.LENGTH_SHORT).show();
            imageProcedure.setCleanJobDelegatedToOtherObject(false);
            ProcedureCache.procedures.remove(imageProcedure.getProcedureId());
            ProcedureCache.resultBitmap = null;
        }
        closeAfterJump();
    }

    private void displayBitmap(Bitmap bitmap) {
        // Null or unusable bitmaps are ignored, leaving the current image on screen.
        if (BitmapUtils.isAvailable(bitmap)) {
            imageView.showBitmap(bitmap, false, true);
        }
    }

    final void showDataLostAndExit() {
        Toast.makeText(this, R.string.beauty_data_lost_and_back_home, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the procedure's state is saved; initContent rebuilds both bitmaps from it through
        // loadBitmaps.
        if (imageProcedure != null) {
            imageProcedure.saveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tipsHelper.hide();
        // 后台载入中的处理过程由载入任务结束时销毁
        synchronized (this) {
            // destroyed is set even when release is deferred, so the loader sees it and releases
            // instead of posting a message.
            destroyed = true;
            if (!procedureLoading) {
                releaseProcedure();
            }
        }
    }

    private void releaseProcedure() {
        // 交给美化的处理过程由美化负责销毁
        if (imageProcedure != null && !imageProcedure.isCleanJobDelegatedToOtherObject()) {
            // destroy is told whether the activity is finishing, as opposed to being destroyed for
            // recreation.
            imageProcedure.destroy(isFinishing());
            ProcedureCache.weakProcedures.remove(imageProcedure.getProcedureId());
            // Nulling the field makes later release calls and every null check in this class treat
            // the procedure as gone.
            imageProcedure = null;
        }
    }

    /**
     * 从美化进入：处理过程按 processId 在 ProcedureCache 中交接。
     */
    @ExportedMethod
    public static boolean startBeautyMainActivityFromIMGMainActivity(Activity activity, String key,
                                                                     boolean takePhotoInAlbum, String processId,
                                                                     boolean finishAfterRedirect, boolean fromSpic,
                                                                     Intent spicIntent, boolean isFromMeituAlbum) {
        Intent intent = new Intent(activity, BeautyMainActivity.class);
        intent.setType("image/*");
        // The supplied intent's extras are copied first, so the keys set below override any extra
        // with the same name.
        if (fromSpic && spicIntent != null) {
            intent.putExtras(spicIntent);
        }
        // The caller chooses key, but initContent reads only key_take_photo_in_album, so any other
        // key does not set takePhotoInAlbum.
        intent.putExtra(key, takePhotoInAlbum);
        intent.putExtra("key_embellish_to_beautify_process_id", processId);
        if (isFromMeituAlbum) {
            intent.putExtra("edit_from_meitu_album", true);
        }
        if (finishAfterRedirect) {
            // With FORWARD_RESULT, the result this activity sets goes to whoever started the
            // calling activity; setFlags also replaces any flags set earlier.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
        // Reports success once the start request has been made.
        return true;
    }

    /**
     * 以 SavePaths.lastPath 的图片进入。
     */
    @ExportedMethod
    public static boolean startBeautyMainActivity(Activity activity, String key, boolean takePhotoInAlbum) {
        Intent intent = new Intent(activity, BeautyMainActivity.class);
        intent.setType("image/*");
        intent.putExtra(key, takePhotoInAlbum);
        // The path is read from SavePaths.lastPath at call time, so callers set it first.
        intent.putExtra("extra_edit_image_filepath", SavePaths.lastPath);
        activity.startActivity(intent);
        return true;
    }

    /**
     * 相册选图后进入：带上相册结果的全部 extra，图片为相册刚设置的 SavePaths.lastPath。
     */
    @ExportedMethod
    public static boolean startBeautyMainActivity(Context context, Intent oldIntent, String key,
                                                  boolean takePhotoInAlbum, boolean directly) {
        Intent intent = new Intent(context, BeautyMainActivity.class);
        intent.setType("image/*");
        // Every extra of the old intent is copied before key and the file path are set, so those
        // two win on a name clash.
        intent.putExtras(oldIntent);
        intent.putExtra(key, takePhotoInAlbum);
        intent.putExtra("extra_edit_image_filepath", SavePaths.lastPath);
        context.startActivity(intent);
        return true;
    }
}
