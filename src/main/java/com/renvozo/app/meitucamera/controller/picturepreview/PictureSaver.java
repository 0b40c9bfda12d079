/*
 * Writes the user's edited picture to disk and publishes a preview of it. saveFilteredPicture
 * first runs prepareEditedImage, which waits on PicturePreProcessController.PROCESS_LOCK until
 * processing ends, copies the pre-processed cache image to 'tag_image_original__processed' and
 * composes text stickers into it. savePicture then reads that entry, draws watermarks and text
 * edits, optionally downsizes and saves. saveStickerPicture instead hands the current bitmap to
 * savePicture's bitmap path. A save sets previewBitmap and writes the width and height into
 * sizeContainer, and failures write -1 and -1.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.controller.procedure.ProcedureCache;
import com.renvozo.app.meitucamera.controller.postprocess.picture.TextEditController;
import com.renvozo.app.meitucamera.util.PresentBitmapFactory;
import com.renvozo.app.meitucamera.util.UserNameWatermark;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.meitupic.camera.CameraFileUtils;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;

public class PictureSaver extends AbsUIController {

    /**
     * 存储一张用户编辑过后的图片
     *
     * @param showPresent   是否显示礼物
     * @param picPath       图片存储的路径
     * @param useCache      false: 使用处理缓存中的图片
     *                      true: 使用传入的 bitmap
     * @param updateMediaDatabase （图片）加入媒体库
     * @param maxSize       保存大小 -1 为原图大小
     * @return true: 保存成功
     * false：保存失败
     */
    public static boolean savePicture(String userName, boolean showPresent, String picPath, boolean updateMediaDatabase, int maxSize, boolean useCache, Bitmap bitmap, int[] sizeContainer, Bitmap watermarkBitmap, TextEditController.TextBitmapInfo textBitmapInfo) {
        // sizeContainer needs at least two slots: index 0 gets the width and index 1 the height.
        // The cache path counts as a success once it reaches the end without an exception, while
        // the bitmap path also needs saveBitmap to return true.
        boolean saveResult = false;
        try {
            if (!useCache) {
                // Cache path: works on 'tag_image_original__processed', which prepareEditedImage
                // must have filled. If that entry is missing or invalid, the save fails with -1
                // sizes.
                ProcedureCache cache = ProcedureCache.getOriginalInstance().selectCurrent("tag_image_original__processed");

                NativeBitmap nativeBitmap = cache.getBitmap("tag_image_original__processed");
                if (!BitmapHelper.isValid(nativeBitmap)) {
                    sizeContainer[0] = -1;
                    sizeContainer[1] = -1;
                    return false;
                }
                // screenHeight keeps the image's shape at screen width, so a 3000x4000 image on a
                // 1080-wide screen gives 1440. Images narrower than the screen are previewed at
                // full size.
                int screenWidth = DensityUtil.getScreenWidth();
                float aspectRatio = 1.0f * nativeBitmap.getHeight() / nativeBitmap.getWidth();
                int screenHeight = (int) (screenWidth * aspectRatio);

                // 绘制用户名文本
                Bitmap userNameWatermarkBitmap;
                boolean containsWatermark = false;
                // The user name watermark is drawn straight into the native image before saving.
                // Its position is half its own size plus 20 and 22, so a 200x60 watermark is
                // placed at (120, 52).
                if (!TextUtils.isEmpty(userName)) {
                    userNameWatermarkBitmap = UserNameWatermark.createWatermark(BaseApplication.getApplication(), userName, nativeBitmap.getWidth());
                    if (BitmapUtils.isAvailable(userNameWatermarkBitmap)) {
                        containsWatermark = true;
                        MteDrawTextProcessor.drawTextWithMultiply(nativeBitmap, userNameWatermarkBitmap, userNameWatermarkBitmap.getWidth() / 2 + 20, userNameWatermarkBitmap.getHeight() / 2 + 22, 1.0f, 0f);
                    }
                }
                // 绘制礼物水印
                if (showPresent && !containsWatermark) {
                    // Drawn only when no user name watermark was drawn. It is placed half its
                    // width across and half its height up from the bottom, so a 100-high mark on a
                    // 4000-high image gets y 3950.
                    final Bitmap presentWatermarkBitmap = PresentBitmapFactory.createPresentBitmap(BaseApplication.getApplication(), nativeBitmap.getWidth(), nativeBitmap.getHeight());
                    if (BitmapUtils.isAvailable(presentWatermarkBitmap)) {
                        MteDrawTextProcessor.drawTextWithMultiply(nativeBitmap, presentWatermarkBitmap, presentWatermarkBitmap.getWidth() / 2, nativeBitmap.getHeight() - presentWatermarkBitmap.getHeight() / 2, 1.0f, 0f);
                    }
                }

                // On this path text edits go on after the watermarks; the bitmap path below draws
                // them first.
                if (BitmapUtils.isAvailable(watermarkBitmap) && textBitmapInfo != null) {
                    drawTextEdit(nativeBitmap, watermarkBitmap, textBitmapInfo);
                }

                // 需要重新调整图片大小
                if (maxSize != -1) {
                    // maxSize -1 keeps the full size. Otherwise the longer edge is capped at
                    // maxSize and the other edge is scaled in integer math, so 4000x3000 with
                    // maxSize 2048 becomes 2048x1536.
                    int width = nativeBitmap.getWidth();
                    int height = nativeBitmap.getHeight();
                    int maxDimension = width >= height ? width : height;
                    if (maxDimension > maxSize) {
                        NativeBitmap scaledBitmap;
                        if (maxDimension == width) {
                            scaledBitmap = nativeBitmap.scale(maxSize, maxSize * height / width);
                        } else {
                            scaledBitmap = nativeBitmap.scale(maxSize * width / height, maxSize);
                        }
                        if (screenWidth > scaledBitmap.getWidth()) {
                            CameraStateHolder.getInstance().previewBitmap.value = scaledBitmap.getImage();
                        } else {
                            CameraStateHolder.getInstance().previewBitmap.value = scaledBitmap.getImage(screenWidth, screenHeight);
                        }
                        // The scaled copy is saved at quality 100 outside the cache, so media
                        // scanning is requested here, and both native images are recycled once
                        // saved.
                        MteImageLoader.saveImageToDisk(scaledBitmap, picPath, 100);
                        sizeContainer[0] = scaledBitmap.getWidth();
                        sizeContainer[1] = scaledBitmap.getHeight();
                        if (updateMediaDatabase) {
                            BitmapFileUtils.notifyMediaScanned(picPath, BaseApplication.getApplication());
                        }
                        // 回收 NativeBitmap
                        scaledBitmap.recycle();
                        nativeBitmap.recycle();
                    } else {
                        if (screenWidth > nativeBitmap.getWidth()) {
                            CameraStateHolder.getInstance().previewBitmap.value = nativeBitmap.getImage();
                        } else {
                            CameraStateHolder.getInstance().previewBitmap.value = nativeBitmap.getImage(screenWidth, screenHeight);
                        }
                        sizeContainer[0] = nativeBitmap.getWidth();
                        sizeContainer[1] = nativeBitmap.getHeight();
                        // Unscaled images are saved through the cache, which receives
                        // updateMediaDatabase itself, and the current entry is discarded
                        // afterwards.
                        cache.saveToDisk(picPath, updateMediaDatabase).discardCurrent();
                    }
                } else {
                    if (screenWidth > nativeBitmap.getWidth()) {
                        CameraStateHolder.getInstance().previewBitmap.value = nativeBitmap.getImage();
                    } else {
                        CameraStateHolder.getInstance().previewBitmap.value = nativeBitmap.getImage(screenWidth, screenHeight);
                    }
                    sizeContainer[0] = nativeBitmap.getWidth();
                    sizeContainer[1] = nativeBitmap.getHeight();
                    cache.saveToDisk(picPath, updateMediaDatabase).discardCurrent();
                }
            } else {
                if (BitmapUtils.isAvailable(bitmap)) {
                    // Bitmap path: drawing goes onto a mutable ARGB_8888 copy, leaving the
                    // caller's bitmap untouched. The copy is saved as JPEG at its own size, so
                    // maxSize plays no part here.
                    final Bitmap realBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (textBitmapInfo != null) {
                        drawTextEdit(realBitmap, watermarkBitmap, textBitmapInfo);
                    }

                    // 绘制水印
                    if (!TextUtils.isEmpty(userName) || showPresent) {
                        // 绘制用户名文本
                        Bitmap userNameWatermarkBitmap;
                        boolean containsWatermark = false;
                        if (!TextUtils.isEmpty(userName)) {
                            userNameWatermarkBitmap = UserNameWatermark.createWatermark(BaseApplication.getApplication(), userName, realBitmap.getWidth());
                            if (BitmapUtils.isAvailable(userNameWatermarkBitmap)) {
                                containsWatermark = true;
                                MteDrawTextProcessor.drawTextWithMultiply(realBitmap, userNameWatermarkBitmap, userNameWatermarkBitmap.getWidth() / 2 + 20, userNameWatermarkBitmap.getHeight() / 2 + 22, 1.0f, 0f);
                            }
                        }
                        // 绘制礼物水印
                        if (showPresent && !containsWatermark) {
                            final Bitmap presentWatermarkBitmap = PresentBitmapFactory.createPresentBitmap(BaseApplication.getApplication(), realBitmap.getWidth(), realBitmap.getHeight());
                            if (BitmapUtils.isAvailable(presentWatermarkBitmap)) {
                                MteDrawTextProcessor.drawTextWithMultiply(realBitmap, presentWatermarkBitmap, presentWatermarkBitmap.getWidth() / 2, realBitmap.getHeight() - presentWatermarkBitmap.getHeight() / 2, 1.0f, 0f);
                            }
                        }
                        // Both branches publish the drawn copy as previewBitmap and fill
                        // sizeContainer only when saveBitmap succeeds.
                        CameraStateHolder.getInstance().previewBitmap.value = realBitmap;
                        saveResult = BitmapUtils.saveBitmap(realBitmap, picPath, Bitmap.CompressFormat.JPEG);
                        if (saveResult) {
                            sizeContainer[0] = realBitmap.getWidth();
                            sizeContainer[1] = realBitmap.getHeight();
                        }
                    } else {
                        CameraStateHolder.getInstance().previewBitmap.value = realBitmap;
                        saveResult = BitmapUtils.saveBitmap(realBitmap, picPath, Bitmap.CompressFormat.JPEG);
                        if (saveResult) {
                            sizeContainer[0] = realBitmap.getWidth();
                            sizeContainer[1] = realBitmap.getHeight();
                        }
                    }
                    //  媒体库相关
                    if (saveResult && updateMediaDatabase) {
                        BitmapFileUtils.notifyMediaScanned(picPath, BaseApplication.getApplication());
                    }
                    if (!saveResult) {
                        return false;
                    }
                } else {
                    // A missing or unusable bitmap fails with -1 sizes.
                    sizeContainer[0] = -1;
                    sizeContainer[1] = -1;
                    return false;
                }
            }
            // Both paths end here on success, and notifySaved is given the saved path.
            CameraFileUtils.notifySaved(picPath);
            saveResult = true;
        } catch (Exception e) {
            // Any exception, including one from the native save calls, reports failure with -1
            // sizes.
            e.printStackTrace();
            sizeContainer[0] = -1;
            sizeContainer[1] = -1;
            return false;
        }
        return saveResult;
    }

    /**
     * Draws the text edit image into a native image. scale averages the width and height ratios of
     * the edited size to the watermark size, so 300x100 shown for a 150x50 image gives (2 + 2) / 2
     * = 2. Offsets are truncated to int. Returns false and draws nothing when either input is
     * missing.
     */
    private static boolean drawTextEdit(NativeBitmap nativeBitmap, Bitmap watermarkBitmap, TextEditController.TextBitmapInfo textBitmapInfo) {
        if (BitmapUtils.isAvailable(watermarkBitmap) && textBitmapInfo != null) {
            float scale = (textBitmapInfo.getScaledWidth() / watermarkBitmap.getWidth() + textBitmapInfo.getScaledHeight() / watermarkBitmap.getHeight()) / 2f;
            MteDrawTextProcessor.drawTextWithMultiply(nativeBitmap, watermarkBitmap, (int) textBitmapInfo.getOffsetX(), (int) textBitmapInfo.getOffsetY(), scale, textBitmapInfo.getRotation());
            return true;
        }
        return false;
    }

    /**
     * Same as the NativeBitmap overload but draws into a Bitmap; savePicture passes it its
     * ARGB_8888 copy.
     */
    private static boolean drawTextEdit(Bitmap bitmap, Bitmap watermarkBitmap, TextEditController.TextBitmapInfo textBitmapInfo) {
        if (BitmapUtils.isAvailable(watermarkBitmap) && textBitmapInfo != null) {
            float scale = (textBitmapInfo.getScaledWidth() / watermarkBitmap.getWidth() + textBitmapInfo.getScaledHeight() / watermarkBitmap.getHeight()) / 2f;
            MteDrawTextProcessor.drawTextWithMultiply(bitmap, watermarkBitmap, (int) textBitmapInfo.getOffsetX(), (int) textBitmapInfo.getOffsetY(), scale, textBitmapInfo.getRotation());
            return true;
        }
        return false;
    }

    /**
     * Saves through savePicture's bitmap path. A text sticker is composed onto a mutable copy of
     * currentBitmap only when its material id is not the excluded one and its text is neither
     * empty nor all default. Otherwise currentBitmap is passed as is, since savePicture copies it
     * anyway. currentBitmap must be set for the compose branch.
     */
    public static boolean saveStickerPicture(String userName,
                                             boolean showPresent,
                                             String picPath,
                                             StickerTextView stickerTextView,
                                             TextEntity textEntity,
                                             boolean updateMediaDatabase,
                                             int maxSize,
                                             int[] sizeContainer,
                                             Bitmap watermarkBitmap,
                                             TextEditController.TextBitmapInfo textBitmapInfo) {
        if (stickerTextView != null
                && textEntity != null
                && textEntity.getMaterialId() != 2004100000L) {
            if (!textEntity.isEditableContentEmpty() && !textEntity.isAllTextContentDefault()) {
                // 文字贴纸不为空
                final Bitmap overlayCacheBitmap = CameraStateHolder.getInstance().currentBitmap.value.copy(Bitmap.Config.ARGB_8888, true);
                stickerTextView.composeOntoBitmap(overlayCacheBitmap);
                return savePicture(userName, showPresent, picPath, updateMediaDatabase, maxSize, true, overlayCacheBitmap, sizeContainer, watermarkBitmap, textBitmapInfo);
            } else {
                return savePicture(userName, showPresent, picPath, updateMediaDatabase, maxSize, true, CameraStateHolder.getInstance().currentBitmap.value, sizeContainer, watermarkBitmap, textBitmapInfo);
            }
        } else {
            return savePicture(userName, showPresent, picPath, updateMediaDatabase, maxSize, true, CameraStateHolder.getInstance().currentBitmap.value, sizeContainer, watermarkBitmap, textBitmapInfo);
        }
    }

    /**
     * Builds 'tag_image_original__processed' from the pre-processed image and, under the same
     * text-sticker test as saveStickerPicture, composes the sticker into it. Returns false only
     * when the wait is interrupted.
     */
    public static boolean prepareEditedImage(CameraFilter filter,
                                             StickerTextView stickerTextView,
                                             TextEntity textEntity,
                                             float alpha) {
        // Blocks while runProcess holds or has not yet finished processing. Its finally sets
        // processEnabled and calls notifyAll. It waits once and returns false if interrupted.
        synchronized (PicturePreProcessController.PROCESS_LOCK) {
            // The check and the wait sit inside the same synchronized block, so runProcess cannot
            // finish and notify between them and leave this thread waiting.
            if (!CameraStateHolder.getInstance().processEnabled.value) {
                try {
                    PicturePreProcessController.PROCESS_LOCK.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        ProcedureCache cache = ProcedureCache.getOriginalInstance();
        // The processed entry is rebuilt from the pre-processed one before any sticker is
        // composed, and it is left selected for savePicture.
        cache.selectCurrent("tag_image_original__pre_processed").copyTo("tag_image_original__processed")
                .selectCurrent("tag_image_original__processed");

        if (stickerTextView != null && textEntity != null && textEntity.getMaterialId() != 2004100000L && (!textEntity.isEditableContentEmpty() && !textEntity.isAllTextContentDefault())) {
            stickerTextView.composeOntoNativeBitmap(cache.getBitmap("tag_image_original__processed"));
        }

        return true;
    }

    public static boolean saveFilteredPicture(String userName,
                                              boolean showPresent,
                                              String picPath,
                                              CameraFilter filter,
                                              StickerTextView stickerTextView,
                                              TextEntity textEntity,
                                              float alpha,
                                              boolean updateMediaDatabase,
                                              int maxSize,
                                              int[] sizeContainer,
                                              Bitmap watermarkBitmap,
                                              TextEditController.TextBitmapInfo textBitmapInfo) {
        // savePicture runs only if preparation succeeded, with useCache false and no bitmap, so it
        // saves the processed cache entry.
        return prepareEditedImage(filter, stickerTextView, textEntity, alpha) && savePicture(userName, showPresent, picPath, updateMediaDatabase, maxSize, false, null, sizeContainer, watermarkBitmap, textBitmapInfo);
    }

    protected PictureSaver() {
        super(null);
    }
}
