/*
 * Lazily created singleton that passes capture and editing state between the camera and
 * post-processing through public fields, most of them wrapped in named ValueHolder objects.
 * saveState and restoreState copy a fixed subset of those holders into and out of a nested Bundle
 * keyed by each holder's name, so that subset survives activity recreation. release clears the
 * heavy image data after editing but keeps the filter and sticker choices.
 */
package com.renvozo.meitupic.camera;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.uxkit.util.codingUtil.ValueHolder;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 相机与后期处理之间共享的状态：拍照结果、当前图片、人脸、所用滤镜和贴纸
 */
public class CameraStateHolder {

    private static CameraStateHolder instance;

    /**
     * Synchronized, so threads racing on first use all get the same instance.
     */
    public static synchronized CameraStateHolder getInstance() {
        if (instance == null) {
            instance = new CameraStateHolder();
        }
        return instance;
    }

    /** 拍照结果 */
    public MTCamera.PhotoData pictureInfo;
    public byte[] rawJpeg;
    public Object lastCapture;
    public Object pendingResult;
    public int[] imageSize;
    public int[] previewSize;
    /**
     * The references are final, so every user mutates the same ImageMeta and State objects rather
     * than replacing them.
     */
    public final ImageMeta imageMeta = new ImageMeta();
    public final State state = new State();

    /**
     * Each holder's name is its Bundle key in saveState and restoreState; after a rename, values
     * saved under the old name are no longer restored.
     */
    public final ValueHolder<String> outputPath = ValueHolder.of("outputPath", null);
    public final ValueHolder<String> sourcePath = ValueHolder.of("sourcePath", null);
    public final ValueHolder<Object> processedPicture = ValueHolder.of("processedPicture", null);
    public final ValueHolder<Integer> pictureRotation = ValueHolder.of("pictureRotation", 0);
    public final ValueHolder<Integer> pictureDetails = ValueHolder.of("pictureDetails", 0);
    public final ValueHolder<RectF> cropRect = ValueHolder.of("cropRect", null);
    public final ValueHolder<Float> pictureRatio = ValueHolder.of("pictureRatio", 1f);
    public final ValueHolder<Float> aspectRatio = ValueHolder.of("aspectRatio", null);
    public final ValueHolder<Integer> orientation = ValueHolder.of("orientation", 0);
    public final ValueHolder<Boolean> landscapeLocked = ValueHolder.of("landscapeLocked", false);
    public final ValueHolder<Boolean> wideScreen = ValueHolder.of("wideScreen", false);
    public final ValueHolder<Boolean> originalRatio = ValueHolder.of("originalRatio", true);
    public final ValueHolder<Boolean> mirror = ValueHolder.of("mirror", false);

    /** 当前图片 */
    public final ValueHolder<Bitmap> currentBitmap = ValueHolder.of("currentBitmap", null);
    public final ValueHolder<Bitmap> previewBitmap = ValueHolder.of("previewBitmap", null);
    public final ValueHolder<NativeBitmap> originalNative = ValueHolder.of("originalNative", null);
    public final ValueHolder<HashMap<String, String>> exifData = ValueHolder.of("exifData", null);
    public final ValueHolder<FaceData> faceData = ValueHolder.of("faceData", null);

    /** 预处理进度 */
    public final ValueHolder<Boolean> bitmapReady = ValueHolder.of("bitmapReady", false);
    public final ValueHolder<Boolean> processEnabled = ValueHolder.of("processEnabled", true);
    public final ValueHolder<Boolean> imageLoaded = ValueHolder.of("imageLoaded", false);
    public final ValueHolder<Boolean> loadError = ValueHolder.of("loadError", false);
    public final ValueHolder<Boolean> previewReusable = ValueHolder.of("previewReusable", true);
    public final ValueHolder<Boolean> photoSavedState = ValueHolder.of("photoSavedState", false);
    public final ValueHolder<Boolean> clearOriginal = ValueHolder.of("clearOriginal", false);
    public final ValueHolder<Boolean> recommendEnabled = ValueHolder.of("recommendEnabled", false);
    public final ValueHolder<Boolean> recommendFailed = ValueHolder.of("recommendFailed", false);
    public final ValueHolder<Object> pendingGuide = ValueHolder.of("pendingGuide", null);
    public final ValueHolder<Uri> outputUriState = ValueHolder.of("outputUriState", null);
    public final ValueHolder<String> cropShapeState = ValueHolder.of("cropShapeState", null);

    /** 所用滤镜与贴纸 */
    public final ValueHolder<CameraFilter> filter = ValueHolder.of("filter", null);
    public final ValueHolder<CameraFilter> wildFilter = ValueHolder.of("wildFilter", null);
    public final ValueHolder<CameraSticker> sticker = ValueHolder.of("sticker", null);
    public final ValueHolder<CameraSticker> pendingSticker = ValueHolder.of("pendingSticker", null);
    public final ValueHolder<Boolean> movieFilterEnabled = ValueHolder.of("movieFilterEnabled", false);

    public static class ImageMeta {
        public float ratio;
    }

    public static class State {
        public Boolean filterClickable = Boolean.TRUE;
    }

    /**
     * The twelve holders persisted across recreation, each declared as String, Integer, Float or
     * Boolean. Bitmaps, face data, filters and stickers are not listed and do not survive.
     */
    private List<ValueHolder<?>> savedValues() {
        return Arrays.<ValueHolder<?>>asList(outputPath, sourcePath, pictureRotation, pictureDetails, pictureRatio,
                aspectRatio, orientation, landscapeLocked, wideScreen, originalRatio, mirror, photoSavedState);
    }

    public static void saveState(Bundle outState) {
        Bundle bundle = new Bundle();
        for (ValueHolder<?> holder : getInstance().savedValues()) {
            // A null value matches no branch and is not written, as with an unset aspectRatio; on
            // restore that key is absent and the holder keeps its current value.
            Object value = holder.value;
            if (value instanceof String) {
                bundle.putString(holder.name, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(holder.name, (Integer) value);
            } else if (value instanceof Float) {
                bundle.putFloat(holder.name, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(holder.name, (Boolean) value);
            }
        }
        // Nesting everything under one key keeps these names from clashing with other entries in
        // the activity's state.
        outState.putBundle("CameraStateHolder", bundle);
    }

    @SuppressWarnings("unchecked")
    public static void restoreState(Bundle savedInstanceState) {
        // Null state or no saved bundle, as on a first launch, leaves every holder unchanged.
        Bundle bundle = savedInstanceState == null ? null : savedInstanceState.getBundle("CameraStateHolder");
        if (bundle == null) {
            return;
        }
        for (ValueHolder<?> holder : getInstance().savedValues()) {
            // Only keys that are present are copied, and they are assigned without a type check,
            // so each restored value has the type saveState wrote for that holder.
            if (bundle.containsKey(holder.name)) {
                ((ValueHolder<Object>) holder).value = bundle.get(holder.name);
            }
        }
    }

    /** 后期处理结束后丢弃图片数据，所选滤镜与贴纸保留给相机 */
    public static synchronized void release() {
        // Locks on the class, the same lock getInstance uses.
        CameraStateHolder holder = getInstance();
        // Drops the capture and image references; sourcePath, outputPath and the other saved
        // holders keep their values.
        holder.pictureInfo = null;
        holder.rawJpeg = null;
        holder.currentBitmap.value = null;
        holder.previewBitmap.value = null;
        holder.originalNative.value = null;
        holder.exifData.value = null;
        holder.faceData.value = null;
        // photoSavedState is the only saved holder reset here, so a later saveState records false
        // for it.
        holder.photoSavedState.value = false;
    }
}
