/*
 * Base screen for image-editing steps: onCreate asks the subclass for a processing procedure and,
 * before the platform's own creation runs, seeds it from the step that launched this screen. The
 * source step is a live procedure found by the intent's id in the ProcedureCache weak map, or a
 * cache index path when that procedure is gone. Restoring and picking the processed bitmap happens
 * inline or on a thread pool, then sets the bitmap-ready flag read by the back-press checker.
 * buildResultIntent returns the edit the same two ways, and a shared waiting barrier plus
 * back-press rules block leaving while work is shown.
 */
package com.renvozo.meitupic.framework.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.renvozo.analytics.EventReporter;
import com.renvozo.framework.R;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ErrorCallback;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController.ReadyCheck;
import com.renvozo.library.uxkit.widget.WaitingBarrier;
import com.renvozo.meitupic.materialcenter.download.ParcelableStateCache;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.mt.apptools.AppTools;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public abstract class MTImageProcessActivity extends AbsWebviewH5Activity implements ErrorCallback {
    public ImageProcessProcedure processProcedure;
    private boolean hasFaces = false;

    private Bitmap processedBitmap = null;
    private boolean bitmapReady = false;

    Condition syncCondition = null;
    Lock syncLock = null;
    private WaitingBarrier progressDialog = null;

    /**
     * Reports whether setProcessedBitmap has run yet; handed out through getBackPressChecker so
     * others can gate back presses on it.
     */
    private ReadyCheck readyCheck = this::isBitmapReady;

    public ReadyCheck getBackPressChecker() {
        return readyCheck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the procedure, and in the inline mode the processed
        // bitmap, already exist during base-class creation; in async mode restoring is still
        // pending then.
        initProcessing(savedInstanceState);
        super.onCreate(savedInstanceState);
        afterCreate();
    }

    private void afterCreate() {

    }

    private void initProcessing(final Bundle savedInstanceState) {
        // create
        processProcedure = createProcedure();

        // A null procedure from createProcedure skips all setup, so bitmapReady stays false and
        // hasFaces stays false.
        if (processProcedure != null) {
            // 与前一步骤共享图片质量分析结果
            if (processProcedure.isNeedPresupposedInitialFaceCount()) {
                presetFaceCount(savedInstanceState);
            }


            if (processProcedure.isNeedPresupposedImageClassification()) {
                presetClassification(savedInstanceState);
            }

            // start
            boolean showProgressWithTimeOut = getIntent().getBooleanExtra("extra_show_dialog_during_init", true);

            // Async mode: a pool thread waits 200 ms, arms the timed progress barrier, restores
            // the procedure, then hands the rest to the main thread.
            if (processProcedure.isModeAsyncInitialize()) {
                ThreadPool.getInstance().execute(() -> {


                    try {
                        // An interrupted sleep is only logged; restoring still goes ahead.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Debug.e("MTImageProcessActivity", e);
                    }

                    if (showProgressWithTimeOut) {
                        showProgressTimed(200L);
                    }

                    // A failed restore hides the progress, is logged, and finishes the screen on
                    // the main thread; the main-thread step below is skipped.
                    try {
                        restoreProcedure(savedInstanceState);
                    } catch (Exception e) {
                        showProgress(false);
                        Debug.e("MTImageProcessActivity", e);
                        runOnMainThread(this::showDataLostAndFinish);
                        return;
                    }

                    // Picks the preview image when the procedure works on a preview, else the full
                    // processed image; onProcedureReady is called only on this async path.
                    runOnMainThread(() -> {
                        setProcessedBitmap(
                                processProcedure.isModeProcessOnPreview() ?
                                        processProcedure.getPreviewProcessedImage().getImage() :
                                        processProcedure.getProcessedImage().getImage());

                        // Wakes threads waiting on the pair given to setSyncLock, only when both
                        // parts were set; signalAll must be called while holding the lock.
                        if (syncCondition != null && syncLock != null) {
                            syncLock.lock();
                            try {
                                syncCondition.signalAll();
                            } finally {
                                syncLock.unlock();
                            }
                        }

                        showProgress(false);

                        onProcedureReady(processProcedure);
                    });
                });
            } else {
                // Inline mode: any exception from restoring propagates out of onCreate, and
                // onProcedureReady is not called.
                restoreProcedure(savedInstanceState);

                setProcessedBitmap(
                        processProcedure.isModeProcessOnPreview() ?
                                processProcedure.getPreviewProcessedImage().getImage() :
                                processProcedure.getProcessedImage().getImage());
            }
        }
    }

    protected final Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    private void restoreProcedure(Bundle savedInstanceState) {
        // No saved state means a fresh launch, so the procedure starts from the launching step;
        // otherwise it is rebuilt from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            // 从启动该Activity 的Procedure恢复
            final String routerProcedureId = getIntent().getStringExtra("extra_process_source_procedure_id");

            final WeakReference<ImageProcessProcedure> weakRef = ProcedureCache.weakProcedures.get(routerProcedureId);
            // A cleared weak reference is treated the same as an id absent from the map.
            final ImageProcessProcedure sourceProcedure = weakRef != null ? weakRef.get() : null;

            if (sourceProcedure != null) {
                processProcedure.startFromProcedure(sourceProcedure);
            } else {
                // 移除失效资源id
                ProcedureCache.weakProcedures.remove(routerProcedureId);

                // Fallback when no live source exists; if the path extra is also absent, the
                // procedure is not started from anything here.
                final String stringCacheIndex = getIntent().getStringExtra("extra_cache_path_as_original");
                if (stringCacheIndex != null) {
                    CacheIndex oCacheIndex = CacheIndex.open(stringCacheIndex);
                    processProcedure.startFromCacheIndex(oCacheIndex);
                }
            }
        } else {
            processProcedure.restoreInstanceState(savedInstanceState);
        }

        // Set after starting, so later failures reach onError, which shows a toast and closes the
        // screen.
        processProcedure.setErrorCallback(this);

        // Read from the pipeline after starting: a face count of 0 gives false, 2 gives true.
        hasFaces = processProcedure.mProcessPipeline.getFaceCount() > 0;

        // Preview size is derived from the original image and the screen's width and height, and
        // used as [width, height].
        if (processProcedure.isModeProcessOnPreview() && !shouldSkipPreview()) {
            int[] dstSize = BitmapHelper.computePreviewSize(
                    processProcedure.getOriginalImage(),
                    DensityUtil.getScreenWidth(),
                    DensityUtil.getScreenHeight());
            processProcedure.generatePreview(dstSize[0], dstSize[1]);
        }

    }

    /**
     * Only fresh launches are preset; with saved state the counts come back through
     * restoreInstanceState instead. Takes the count from the live source procedure's pipeline,
     * else lets the procedure read it from the cache index.
     */
    private void presetFaceCount(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // 从启动该Activity 的Procedure恢复
            final String routerProcedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
            final WeakReference<ImageProcessProcedure> weakRef = ProcedureCache.weakProcedures.get(routerProcedureId);
            final ImageProcessProcedure sourceProcedure = weakRef != null ? weakRef.get() : null;

            if (sourceProcedure != null) {
                //分析结果已经在内存中,直接设置

                processProcedure.setPresupposedInitialFaceCount(sourceProcedure.mProcessPipeline.getFaceCount());
            } else {
                // 移除失效资源id
                ProcedureCache.weakProcedures.remove(routerProcedureId);

                final String stringCacheIndex = getIntent().getStringExtra("extra_cache_path_as_original");
                if (stringCacheIndex != null) {
                    CacheIndex oCacheIndex = CacheIndex.open(stringCacheIndex);
                    processProcedure.setPresupposedInitialFaceCount(oCacheIndex);
                }
            }
        }

    }

    /**
     * Unlike presetFaceCount, this copies only from a live source procedure, with no cache-index
     * fallback and no removal of a stale id.
     */
    private void presetClassification(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // 从启动该Activity 的Procedure恢复
            final String routerProcedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
            final WeakReference<ImageProcessProcedure> weakRef = ProcedureCache.weakProcedures.get(routerProcedureId);
            final ImageProcessProcedure sourceProcedure = weakRef != null ? weakRef.get() : null;

            if (sourceProcedure != null) {
                //分析结果已经在内存中,直接设置
                processProcedure.setPresupposedImageClassification(sourceProcedure.mProcessPipeline.getImageClassification());
            }
        }

    }


    /**
     * Subclasses return true to skip preview generation even when the procedure works on a
     * preview.
     */
    protected boolean shouldSkipPreview() {
        return false;
    }

    /** 需要在预览图上处理的界面返回 true */
    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * Both values must be set for the async path to signal; either being null skips signalling.
     */
    public void setSyncLock(Condition syncCondition, Lock lock) {
        this.syncCondition = syncCondition;
        this.syncLock = lock;
    }

    /**
     * Marks ready even if the bitmap passed in is null.
     */
    protected void setProcessedBitmap(Bitmap originBitmap) {
        bitmapReady = true;
        processedBitmap = originBitmap;
    }

    protected void onProcedureReady(ImageProcessProcedure processProcedure) {

    }

    public abstract ImageProcessProcedure createProcedure();

    public boolean isBitmapReady() {
        return bitmapReady;
    }

    public boolean hasFaces() {
        return hasFaces;
    }

    public ImageProcessProcedure getProcessProcedure() {
        return processProcedure;
    }

    /**
     * With a live source procedure, the committed image, face data, extra data and processed state
     * go straight into it and the returned intent is null. Otherwise the edit is committed to a
     * cache index flagged with the processed state and returned inside a new result intent.
     */
    public Intent buildResultIntent() {
        Intent intent = null;

        final String routerProcedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
        final WeakReference<ImageProcessProcedure> weakRef = ProcedureCache.weakProcedures.get(routerProcedureId);
        final ImageProcessProcedure sourceProcedure = weakRef != null ? weakRef.get() : null;

        if (sourceProcedure != null) {
            sourceProcedure.accept(processProcedure.commitImage(), processProcedure.mProcessPipeline.getFaceData(), processProcedure.getExtraData());
            // pass processed states
            sourceProcedure.appendImageProcessedState(processProcedure.getImageProcessedState());

            // The result carries no data here, since the source procedure already holds the edit.
            setResult(RESULT_OK);

        } else {
            // Drops the stale id so later lookups with it also miss.
            ProcedureCache.weakProcedures.remove(routerProcedureId);

            CacheIndex oCacheIndex = processProcedure.commitCacheIndex(true);
            oCacheIndex.addFlags(processProcedure.getImageProcessedState());

            intent = new Intent();
            intent.putExtra("extra_cache_path_as_process_result", oCacheIndex);
            setResult(RESULT_OK, intent);
        }

        return intent;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (processProcedure != null) {
            processProcedure.saveInstanceState(outState);
        }
    }


    private void clearMaterialCache() {
        ParcelableStateCache.parcelableCache.clear();
    }

    @Override
    protected void onDestroy() {
        // Clears the process-wide material cache on every destroy, not only when finishing.
        super.onDestroy();

        clearMaterialCache();

        // A procedure whose cleanup is delegated elsewhere is left alone; otherwise isFinishing
        // tells it whether the screen is going away for good.
        if (processProcedure != null && !processProcedure.isCleanJobDelegatedToOtherObject()) {
            processProcedure.destroy(isFinishing());
        }

        // Removes a barrier still on screen so it does not outlive the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.removeBarrier();
        }
    }

    @Override
    public void onError(ImageState errorState) {
        // Every error state gets the same toast and closes the screen.
        showToast(getString(R.string.img_recommend_restart_after_failed));
        finish();
    }

    protected void showDataLostAndFinish() {
        ToastUtils.show(R.string.native_data_lose);
        finish();
    }

    /**
     * Synchronized because it is called from both the pool thread and the main thread. Creates the
     * barrier lazily and reuses it, showing it with an empty message.
     */
    public synchronized void showProgress(boolean yes) {
        if (yes) {
            if (progressDialog == null) {
                progressDialog = new WaitingBarrier(this);
            }
            progressDialog.show();
            progressDialog.setMessage("");
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Same as showProgress, but the shown barrier carries the given message.
     */
    public synchronized void showProgressWithMessage(boolean yes, String msg) {
        if (yes) {
            if (progressDialog == null) {
                progressDialog = new WaitingBarrier(this);
            }
            progressDialog.show();
            progressDialog.setMessage(msg);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called from the pool thread in async mode; creates the barrier lazily like showProgress and
     * passes the delay to dismissDelayed.
     */
    public synchronized void showProgressTimed(long timeMillis) {
        if (progressDialog == null) {
            progressDialog = new WaitingBarrier(this);
        }
        progressDialog.dismissDelayed(timeMillis);
        progressDialog.setMessage("");

    }

    /**
     * True only when the launch intent has the flag extra and its value is true.
     */
    protected boolean isFromBeautyPlus() {
        return getIntent() != null
                && getIntent().hasExtra("from_third_beauty_plus")
                && getIntent().getBooleanExtra("from_third_beauty_plus", false);
    }
    @Override
    public void onBackPressed() {
        // Back presses are swallowed while the barrier is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (interceptBackPress()) {
            return;
        } else {
            // onBackNavigate runs only when no fragment is on the back stack, that is, when this
            // press leaves the screen.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onBackNavigate();
            }
            super.onBackPressed();
        }
    }

    protected void onBackNavigate(){

    }

    public boolean interceptBackPress() {
        // All three must hold: empty fragment back stack, the launch flag set, and a subclass
        // enabling confirmation, which is off by default.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && isFromBeautyPlus() && isExitConfirmEnabled()) {
            showExitConfirmDialog();
            return true;
        }
        return false;
    }

    public boolean isExitConfirmEnabled() {
        return false;
    }

    private void showExitConfirmDialog() {
        // Confirming logs an event and calls onExitConfirmed, which does nothing by default, so
        // the dialog alone does not close the screen; cancelling or dismissing logs the other
        // event.
        AppTools.showCancelableDialog(this, null,
                getString(R.string.alert_dialog_img_edit_back_title),
                getString(R.string.ok),
                (dialog, which) -> {
                    EventReporter.onEvent(AnalyticsEvents.bPlusPopupyes);
                    MTImageProcessActivity.this.onExitConfirmed();
                },
                getString(R.string.cancel),
                (dialog, which) -> EventReporter.onEvent(AnalyticsEvents.bPlusPopupno),
                dialog -> EventReporter.onEvent(AnalyticsEvents.bPlusPopupno),
                false);
    }

    public void onExitConfirmed() {

    }
}
