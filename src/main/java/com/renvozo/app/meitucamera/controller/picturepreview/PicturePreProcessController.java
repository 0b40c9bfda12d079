/*
 * Loads the picture the camera screen works on and builds the original and pre-processed images
 * that saving later reads from ProcedureCache. The public process methods reset shared
 * CameraStateHolder fields on the calling thread and queue a runnable on ThreadPool. On the
 * worker, runProcess picks a loader (captured bytes, a file, or the bitmap already shown), then
 * under PROCESS_LOCK fills 'tag_image_original' and 'tag_image_original__pre_processed', detecting
 * faces and retouching when asked. Decode and processing failures send MSG_PROCESS_FAILED to the
 * UI handler along with a ModeVisibilityEvent, and the finally block re-enables processing and
 * wakes threads waiting on the lock.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Message;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.procedure.ProcedureCache;
import com.renvozo.app.meitucamera.event.ModeVisibilityEvent;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.params.BuiltinParams;
import com.renvozo.app.params.ExifTags;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ExifHelper;
import com.renvozo.image_process.FaceDetector;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraImageDecoder;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.size.SizeCalculator;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 相机图片预处理
 */
public class PicturePreProcessController extends AbsUIController {
    /**
     * Sent to the UI handler on failure; arg1 is 1 for file loads and otherwise keeps the 0 that
     * obtainMessage starts with.
     */
    public static final int MSG_PROCESS_FAILED = allocateUniqueMessageWhat();

    public PicturePreProcessController(Activity activity) {
        super(activity);
    }

    /**
     * Shared with PictureSaver.prepareEditedImage: runProcess holds it while rewriting the cache
     * and calls notifyAll when done, so the saver waits until processing has finished.
     */
    public static final Object PROCESS_LOCK = new Object();


    /**
     * Decodes the captured JPEG bytes into currentBitmap, passing as maxSize the smaller of the
     * screen width and 960 (720 on a 720-wide screen, 960 on a 1080-wide one), with preview size
     * and orientation taken from the photo data. A null pictureInfo also fails the instanceof
     * check.
     */
    final boolean loadFromCameraData() {
        if (CameraStateHolder.getInstance().pictureInfo instanceof MTCamera.PhotoData) {
            final MTCamera.PhotoData photoData = CameraStateHolder.getInstance().pictureInfo;
            int maxSize = ScreenMetrics.getInstance().getScreenWidth() < 960 ? ScreenMetrics.getInstance().getScreenWidth() : 960;
            final Bitmap decodeBitmap = CameraImageDecoder.decodeBytes(photoData.data, maxSize, photoData.previewWidth, photoData.previewHeight, photoData.orientation);
            if (BitmapUtils.isAvailable(decodeBitmap)) {
                CameraStateHolder.getInstance().currentBitmap.value = decodeBitmap;
                EventBus.getDefault().post(new ModeVisibilityEvent(1, true));
                //读exif
                if (CameraPrefs.dataReady) {
                    long timeExif = System.currentTimeMillis();
                    // Exif is parsed from the same bytes; a parse failure is only logged, leaves
                    // exifData as it was, and the method still returns true.
                    try {
                        CameraStateHolder.getInstance().exifData.value = ExifHelper.parse(new ExifInterface(new ByteArrayInputStream(photoData.data)), ExifTags.tagNames);
                        Debug.d("PicturePreProcessController", "## exif: " + (System.currentTimeMillis() - timeExif));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else {
                // arg1 stays 0 here, which tells a camera failure apart from a file failure.
                getUiHandler().obtainMessage(MSG_PROCESS_FAILED).sendToTarget();
                EventBus.getDefault().post(new ModeVisibilityEvent(1, false));
            }
        }
        // When pictureInfo is not PhotoData, this returns false without posting a failure message
        // or event.
        return false;
    }

    /**
     * Used when reprocessing the picture already shown: it passes only if currentBitmap is still
     * usable, and otherwise reports failure the same way as a failed camera decode.
     */
    final boolean checkCurrentBitmap() {
        if (BitmapUtils.isAvailable(CameraStateHolder.getInstance().currentBitmap.value)) {
            EventBus.getDefault().post(new ModeVisibilityEvent(1, true));
            return true;
        } else {
            getUiHandler().obtainMessage(MSG_PROCESS_FAILED).sendToTarget();
            EventBus.getDefault().post(new ModeVisibilityEvent(1, false));
        }
        return false;
    }

    /**
     * sourcePath and imageSize are stored first because reloadScaledImage reads them later to
     * decide on a larger decode. The 960-capped decode is kept both as originalNative and, through
     * getImage, as currentBitmap, with aspectRatio set to height over width.
     */
    final boolean loadFromFile(String srcPath) {
        CameraStateHolder.getInstance().sourcePath.value = srcPath;
        CameraStateHolder.getInstance().imageSize = BitmapUtils.getImageSize(srcPath);
        final NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(srcPath, 960, true, false);

        CameraStateHolder.getInstance().originalNative.value = nativeBitmap;
        final Bitmap curBitmap = nativeBitmap.getImage();

        if (BitmapUtils.isAvailable(curBitmap)) {
            CameraStateHolder.getInstance().currentBitmap.value = curBitmap;
            CameraStateHolder.getInstance().aspectRatio.value = 1f * curBitmap.getHeight() / curBitmap.getWidth();
            EventBus.getDefault().post(new ModeVisibilityEvent(1, true));

            if (CameraPrefs.dataReady) { //读exif
                try {
                    CameraStateHolder.getInstance().exifData.value = ExifHelper.parse(new ExifInterface(srcPath), ExifTags.tagNames);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            // File failures set arg1 to 1 and also set loadError, so the UI can treat them
            // differently.
            final Message message = getUiHandler().obtainMessage(MSG_PROCESS_FAILED);
            message.arg1 = 1;
            message.sendToTarget();

            EventBus.getDefault().post(new ModeVisibilityEvent(1, false));
            CameraStateHolder.getInstance().loadError.value = true;
            return false;
        }
    }

    /**
     * Swaps the 960-capped originalNative for a larger decode when both the source and the
     * SizeCalculator result exceed 960. The new edge is the smaller of that result and the
     * source's longest edge, so a 4000x3000 file with a result of 2048 decodes at 2048, while an
     * 800x600 file keeps its first decode. Returns false only when the stored size or source path
     * is missing.
     */
    final boolean reloadScaledImage() {
        final int originalPictureSize = CameraPicSettings.getPictureSize();
        int bestPictureSize = new SizeCalculator(
                originalPictureSize,
                originalPictureSize,
                AppConfig.getInstance().getPicQuality(BaseApplication.getApplication()).ordinal(),
                CameraStateHolder.getInstance().sourcePath.value).calculate();
        int[] originalRes = CameraStateHolder.getInstance().imageSize;
        if (originalRes == null || originalRes.length != 2 || TextUtils.isEmpty(CameraStateHolder.getInstance().sourcePath.value)) {
            return false;
        }
        boolean needScale = originalRes[0] > 960 || originalRes[1] > 960;
        if (needScale && bestPictureSize > 960) {
            int maxScale = Math.max(originalRes[0], originalRes[1]);
            int minScale = Math.min(bestPictureSize, maxScale);
            NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(CameraStateHolder.getInstance().sourcePath.value,
                    minScale,
                    true,
                    false);
            CameraStateHolder.getInstance().originalNative.value = nativeBitmap;
        }
        return true;
    }

    /**
     * Runs ApplyBitmapRunnable on the pool, so the bitmap becomes current off the calling thread
     * and runnable follows on that same thread.
     */
    public void postBitmap(Bitmap bitmap, Runnable runnable) {
        ThreadPool.getInstance().execute(ApplyBitmapRunnable.create(bitmap, runnable));
    }

    /**
     * Camera capture: clears the shown picture, loads from the captured bytes, then detects faces
     * and retouches.
     */
    public void processCapture() {
        dispatchProcess(true, false, null, false);
    }

    /**
     * Reprocesses the picture already shown: currentBitmap and the ready flags are kept, and no
     * face work runs.
     */
    public void processLatest() {
        dispatchProcess(false, false, null, true);
    }


    /**
     * File input: loadFromFile runs on the worker, and the cache is built from originalNative with
     * face work.
     */
    public void processFile(String srcPath) {
        dispatchProcess(true, true, srcPath, false);
    }

    /**
     * Ready flags drop first. pendingResult and rawJpeg are cleared so no earlier capture is
     * reused, and a new output path is built in the save directory. Any throwable is logged and
     * shown as a toast instead of propagating.
     */
    public void restartWithPath(String appPicPath) {
        CameraStateHolder.getInstance().bitmapReady.value = false;
        CameraStateHolder.getInstance().processEnabled.value = false;
        try {
            CameraStateHolder.getInstance().pendingResult = null;
            final String outputPath = CameraPicSettings.getSaveDirectory();
            FileUtils.createDir(outputPath);
            CameraStateHolder.getInstance().outputPath.value = outputPath + BitmapFileUtils.generateOriginalFileName();
            CameraStateHolder.getInstance().rawJpeg = null;
            if (CameraStateHolder.getInstance().wideScreen.value) {
                CameraStateHolder.getInstance().aspectRatio.value = 16f / 9f;
            }
            processFile(appPicPath);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Debug.e("PicturePreProcessController", throwable);
            ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.img_recommend_restart_after_failed));
        }
    }


    private void dispatchProcess(boolean isNeedReloadImage, boolean checkCurrent, String srcPath, boolean useCurrent) {
        executeProcess(isNeedReloadImage, checkCurrent, srcPath, useCurrent);
    }

    /**
     * Unless useCurrent is set, currentBitmap and the ready flags are cleared so nothing shows as
     * ready until the worker is done. faceData is always cleared so runProcess detects faces
     * afresh. The queued runnable gets this controller and the same flags.
     */
    private void executeProcess(boolean isNeedReloadImage, boolean checkCurrent, String srcPath, boolean useCurrent) {
        if (!useCurrent) {
            CameraStateHolder.getInstance().currentBitmap.value = null;
            CameraStateHolder.getInstance().bitmapReady.value = false;
            CameraStateHolder.getInstance().processEnabled.value = false;
            CameraStateHolder.getInstance().imageLoaded.value = false;
        }
        CameraStateHolder.getInstance().faceData.value = null;
        final Runnable loadRunnable = DeferredCallRunnable.create(this, checkCurrent, useCurrent, srcPath, isNeedReloadImage);
        ThreadPool.getInstance().execute(loadRunnable);
    }

    /**
     * For the flags the public methods pass, checkCurrent alone uses loadFromFile, neither flag
     * uses loadFromCameraData, and useCurrent alone uses checkCurrentBitmap. A failed load sets
     * bitmapReady true and returns before the cache is touched.
     */
    void runProcess(boolean checkCurrent, boolean useCurrent, String srcPath, boolean isNeedReloadImage) {
        if (checkCurrent && !useCurrent) {
            if (!loadFromFile(srcPath)) {
                CameraStateHolder.getInstance().bitmapReady.value = true;
                return;
            }
        } else if ((checkCurrent || useCurrent || loadFromCameraData()) && (!useCurrent || checkCurrentBitmap() || checkCurrent)) {
            // loaded
        } else {
            // load failed
            CameraStateHolder.getInstance().bitmapReady.value = true;
            return;
        }

        final ProcedureCache cache = ProcedureCache.getOriginalInstance();
        synchronized (PROCESS_LOCK) {
            try {
                // processEnabled stays false while the lock is held; prepareEditedImage waits when
                // it sees false.
                CameraStateHolder.getInstance().processEnabled.value = false;
                boolean loadedFromNative = false;
                final RectF currentCrop = CameraStateHolder.getInstance().cropRect.value;
                // The first matching case supplies 'tag_image_original': a capture with raw JPEG
                // and a crop rect, decoded at the picture size and cropped; the current bitmap
                // when reprocessing; or, for files, originalNative after reloadScaledImage.
                if (!checkCurrent && CameraStateHolder.getInstance().rawJpeg != null && !useCurrent && currentCrop != null) {
                    cache.createFromBytes("tag_image_original", CameraStateHolder.getInstance().rawJpeg, CameraPicSettings.getPictureSize(), false)
                            .cutWithExif(currentCrop, CameraStateHolder.getInstance().pictureDetails.value);
                } else if (useCurrent && BitmapUtils.isAvailable(CameraStateHolder.getInstance().currentBitmap.value)) {
                    cache.createFromBitmap("tag_image_original", CameraStateHolder.getInstance().currentBitmap.value);
                } else if (checkCurrent && BitmapHelper.isValid(CameraStateHolder.getInstance().originalNative.value)) {
                    reloadScaledImage();
                    cache.createFromNative("tag_image_original", CameraStateHolder.getInstance().originalNative.value);
                    loadedFromNative = true;
                }

                final NativeBitmap nativeBitmap = cache.getBitmap("tag_image_original");
                // currentBitmap follows the cache image so the preview matches the cropped or
                // enlarged picture, except when reprocessing.
                if (!useCurrent && nativeBitmap != null) {
                    CameraStateHolder.getInstance().currentBitmap.value = nativeBitmap.getImage();
                }
                if (isNeedReloadImage) {
                    if (CameraStateHolder.getInstance().faceData.value == null) {
                        CameraStateHolder.getInstance().faceData.value = FaceDetector.detectFaces(nativeBitmap);
                    }
                    InterPoint interPoint = null;

                    boolean hasFace = CameraStateHolder.getInstance().faceData != null
                            && CameraStateHolder.getInstance().faceData.value != null
                            && CameraStateHolder.getInstance().faceData.value.getFaceCount() > 0;

                    // Face retouching is skipped for originalNative loads when
                    // AppConfig.isCommunityEnabled() is true; those images get a plain copy
                    // instead.
                    boolean ignoreFaceistryOnThirdParty = loadedFromNative && AppConfig.isCommunityEnabled();

                    if (hasFace && !ignoreFaceistryOnThirdParty) {
                        // One sticker material id forces spot removal on regardless of
                        // removeAcnePref.
                        final boolean isJigu = CameraStateHolder.getInstance().sticker.value != null && CameraStateHolder.getInstance().sticker.value.getMaterialId() == 200199999L;
                        interPoint = new InterPoint();
                        interPoint.run(cache.getBitmap("tag_image_original"), CameraStateHolder.getInstance().faceData.value);
                        cache.selectCurrent("tag_image_original").copyTo("tag_image_original__pre_processed")
                                .selectCurrent("tag_image_original__pre_processed")
                                .removeSpots(CameraStateHolder.getInstance().faceData.value, interPoint, CameraPrefs.removeAcnePref.getValue() || isJigu);
                    } else {
                        cache.selectCurrent("tag_image_original").copyTo("tag_image_original__pre_processed");
                    }

                    // Black-eye removal runs on the pre-processed copy with or without faces,
                    // using an alpha from the built-in parameters; interPoint is null unless faces
                    // were retouched.
                    cache.selectCurrent("tag_image_original__pre_processed").removeBlackEyes(CameraStateHolder.getInstance().faceData.value, interPoint,
                            BuiltinParams.loadParam("\u76f8\u673a")
                                    .dictForKey("\u5904\u7406")
                                    .dictForKey("\u6de1\u5316\u9ed1\u773c\u5708")
                                    .floatValueForKey("alpha"), true);
                } else {
                    cache.selectCurrent("tag_image_original").copyTo("tag_image_original__pre_processed");
                }
                // Album picks also report CAMERA_ALBUM_CHOOSE on success.
                CameraStateHolder.getInstance().bitmapReady.value = true;
                EventBus.getDefault().post(new ModeVisibilityEvent(2, true));
                if (checkCurrent) {
                    EventReporter.onEvent(CameraStatEvents.CAMERA_ALBUM_CHOOSE);
                }
            } catch (Exception e) {
                // Processing errors report MSG_PROCESS_FAILED, with arg1 set to 1 for file loads.
                Debug.w("PicturePreProcessController", e);
                final Message message = getUiHandler().obtainMessage(MSG_PROCESS_FAILED);
                if (checkCurrent) {
                    message.arg1 = 1;
                }
                message.sendToTarget();
                EventBus.getDefault().post(new ModeVisibilityEvent(2, false));
            } finally {
                // Runs on both success and failure: flags are restored, retained cache entries are
                // recycled, and notifyAll wakes a waiting prepareEditedImage.
                CameraStateHolder.getInstance().bitmapReady.value = true;
                CameraStateHolder.getInstance().processEnabled.value = true;
                cache.recycleRetained();
                //通知保存线程（滤镜面板也可能在等）
                PROCESS_LOCK.notifyAll();
            }
        }
    }
}
