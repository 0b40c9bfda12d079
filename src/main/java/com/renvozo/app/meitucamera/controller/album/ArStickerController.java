/*
 * Keeps the camera's chosen AR sticker and filter and pushes them into the AR component, filter
 * renderer and preview manager that callers inject through the setters. A sticker is previewed
 * with selectSticker, which loads only its main configuration into face-effect key 10001, and
 * committed with applySticker, which loads the main and optional background configurations, sets
 * the face-lift strengths and works out a target zoom. The material with id 200199999L is looked
 * up once on a pool thread at construction, or on the calling thread if it is asked for first, and
 * is marked as wild. The chosen sticker, previewed sticker and filter are mirrored into
 * CameraStateHolder slots so other parts of the app can read them.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.EnabledCountEvent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ar.ArComponent;
import com.renvozo.library.camera.component.ar.ArEffect;
import com.renvozo.library.camera.component.effectrenderer.MTFilterRendererProxy;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.segment.detector.SegmentDetector;
import com.renvozo.library.uxkit.util.codingUtil.ValueHolder;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.realtimefilter.parse.FilterConfigParser;
import com.renvozo.realtimefilter.parse.FilterOnlineConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ArStickerController extends BaseCameraController implements CameraEventListener {
    /**
     * Set only by applySticker, to true when a non-wild sticker whose id is not 200199999L loaded
     * at least one valid effect, and cleared by clearArState. It is volatile so reads from other
     * threads see the latest value.
     */
    private volatile boolean arActive = false;
    /**
     * Set by selectSticker once a previewed sticker loads without error: true when that sticker's
     * category is the advanced-filter category.
     */
    private volatile boolean advancedFilterActive = false;

    private CameraFilter filter = null;
    /**
     * Both strengths start from the saved face-lift preference scaled from percent to 0..1, so a
     * stored 60 gives 0.6. The setters below keep the two equal.
     */
    private float intensity = CameraPrefs.faceLiftIntensityPref.getValue() / 100f;
    private float wildIntensity = CameraPrefs.faceLiftIntensityPref.getValue() / 100f;
    /**
     * The committed sticker, changed only by applySticker; pendingSticker is the last argument to
     * selectSticker and is what buildPendingArComponent loads.
     */
    private CameraSticker sticker = null;
    private CameraSticker pendingSticker = null;
    /**
     * Filled by loadWildSticker, which returns early once this is non-null. It is volatile because
     * the pool thread writes it while other threads read it.
     */
    private volatile CameraSticker wildSticker = null;

    private ArComponent arComponent;
    private SegmentDetector segmentDetector;
    private MTCameraPreviewManager previewManager;

    private MTFilterRendererProxy filterRenderer;
    private HashMap<String, String> loadedArs = new HashMap<>();
    /**
     * targetZoom is the zoom applySticker wants and currentZoom the last one applyZoom actually
     * set; syncZoom applies the target when the two differ.
     */
    private int targetZoom = 0;
    private int currentZoom = 0;

    public ArStickerController(Activity activity, UiWrapper uiWrapper, CameraFragment cameraFragment) {
        super(activity, (UIControllerManager) activity, uiWrapper, cameraFragment);
        // The load runs on the pool so the constructor returns without waiting for the material
        // lookup.
        scheduleWildSticker(true);
    }

    /**
     * With delay the load goes through WildStickerLoader on ThreadPool; without it the load runs
     * on the caller's thread.
     */
    private void scheduleWildSticker(boolean delay) {
        if (delay) {
            ThreadPool.getInstance().execute(WildStickerLoader.create(this));
        } else {
            loadWildSticker();
        }
    }

    /**
     * Synchronized, so a pool load and a getWildSticker call on another thread cannot both load:
     * the second waits, sees the field set and returns. If the lookup returns null the field stays
     * null and a later call tries again.
     */
    final synchronized void loadWildSticker() {
        if (wildSticker != null) {
            return;
        }
        CameraSticker loaded = (CameraSticker) MaterialCenterHelper.getMaterial(Category.CAMERA_STICKER, 200199999L);

        if (loaded != null) {
            // The copy is flagged wild and its id reset to 0, so the checks on id 200199999L in
            // hasArSticker and applySticker no longer match it.
            loaded.initExtraFieldsIfNeed();
            loaded.isWildMaterial = true;
            loaded.setMaterialId(0L);
        }
        wildSticker = loaded;
    }

    public void setPreviewManager(MTCameraPreviewManager manager) {
        this.previewManager = manager;
    }

    public void setFilterRenderer(MTFilterRendererProxy filterRenderer) {
        this.filterRenderer = filterRenderer;
    }

    public void setArComponent(ArComponent arComponent) {
        this.arComponent = arComponent;
    }

    public void setSegmentDetector(SegmentDetector detector) {
        this.segmentDetector = detector;
    }

    public CameraFilter getFilter() {
        return this.filter;
    }

    public boolean isAdvancedFilterActive() {
        return this.advancedFilterActive;
    }

    public boolean isArActive() {
        return this.arActive;
    }

    public boolean hasArSticker() {
        // True when an AR effect is active, or when the committed sticker has id 200199999L
        // without the wild flag. The copy from loadWildSticker has id 0 and the wild flag, so it
        // does not count.
        return this.arActive || (this.sticker != null && this.sticker.getMaterialId() == 200199999L && !this.sticker.isWildMaterial);
    }

    public boolean isPreviewEvent(final CameraEvent event) {
        // The four open, close, start-preview and stop-preview events.
        return event == CameraEvent.AFTER_OPEN_CAMERA || event == CameraEvent.AFTER_CLOSE_CAMERA || event == CameraEvent.AFTER_START_PREVIEW || event == CameraEvent.BEFORE_STOP_PREVIEW;
    }

    public CameraSticker getSticker() {
        return this.sticker;
    }

    public CameraSticker getWildSticker() {
        // If the pool load has not finished, or found nothing, this loads on the calling thread,
        // blocking on the synchronized loader; the result may still be null.
        if (this.wildSticker == null) {
            scheduleWildSticker(false);
        }
        return this.wildSticker;
    }

    public void setIntensity(float value) {
        this.intensity = value;
        // Both strengths always move together, so whichever one applySticker picks has the same
        // value.
        this.wildIntensity = this.intensity;
    }

    /**
     * The eye transform gets the eased value and the face transform the raw one; 0.5 sends 0.75
     * and 0.5. With no committed sticker nothing is sent, but the stored value is still used by
     * the next applySticker.
     */
    public void applyIntensity(float intensity) {
        setIntensity(intensity);

        if (this.sticker != null && arComponent != null) {
            arComponent.setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, this.easeIntensity(this.intensity));

            arComponent.setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, this.intensity);
        }
    }

    private void syncWildIntensity(float intensity) {
        this.wildIntensity = intensity;
        this.intensity = this.wildIntensity;
    }

    /**
     * Same effect as applyIntensity: both fields end equal and the same two face-lift values are
     * sent.
     */
    public void applyWildIntensity(float intensity) {
        syncWildIntensity(intensity);

        if (this.sticker != null && this.arComponent != null) {
            this.arComponent
                    .setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, this.easeIntensity(this.wildIntensity));

            this.arComponent.setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, this.wildIntensity);
        }
    }

    /**
     * Clears base effects and background figures, resets key 10000 and applies the batch at once.
     */
    private void clearArState(final ArComponent.EffectBatch batch) {
        this.arActive = false;
        batch.clearBaseEffects();
        batch.clearBackgroundFigures();
        batch.resetFaceEffect(10000);
        batch.applyWithoutTag();
    }

    /**
     * Clears base effects and resets key 10001. When immediately is false the caller must apply
     * the batch itself later.
     */
    private void applyArWithoutSticker(final ArComponent.EffectBatch batch, final boolean immediately) {
        batch.clearBaseEffects();
        batch.resetFaceEffect(10001);
        if (immediately)
            batch.applyWithoutTag();
    }

    /**
     * Scale is zoom divided by the shorter preview side, capped at 1 and floored at 0.5. A zoom of
     * 480 on a 1280x720 preview gives 480/720 ≈ 0.67; on 1920x1080 it gives 0.44, raised to 0.5;
     * zoom 0 gives 1. currentZoom changes only when a preview size is known, so syncZoom can retry
     * later.
     */
    private void applyZoom(int zoom) {
        if (this.previewManager == null) {
            return;
        }

        CameraFragment fragment = this.getCameraFragment();
        if (fragment == null) {
            return;
        }

        MTCamera.Size previewSize = fragment.getPreviewSize();
        if (previewSize != null && previewSize.width > 0) {
            float zoomRatio = 1f;
            if (zoom > 0) {
                zoomRatio = 1f * zoom / Math.min(previewSize.width, previewSize.height);
                zoomRatio = Math.min(1f, zoomRatio);
            }

            // The scale is kept within [0.5, 1]
            this.previewManager.setPreviewScale(Math.max(0.5f, zoomRatio));

            currentZoom = zoom;
        }
    }

    public void syncZoom() {
        if (this.currentZoom != this.targetZoom) {
            applyZoom(targetZoom);
        }
    }

    /**
     * Previews a sticker without changing the committed one. On a load error the callback runs and
     * key 10001 is reset; a null sticker resets key 10001 and turns the movie-filter flag off. The
     * callback is called only on that error.
     */
    public void selectSticker(CameraSticker sticker, final StickerCallback callback) {
        ArComponent.EffectBatch arBatch = null;

        if (this.arComponent != null) {
            arBatch = this.arComponent.createBatch();
        }

        this.pendingSticker = sticker;
        CameraStateHolder.getInstance().pendingSticker.value = sticker;

        if (sticker == null) {
            if (arBatch != null) {
                applyArWithoutSticker(arBatch, true);
            }

            CameraStateHolder.getInstance().movieFilterEnabled.value = false;
        } else {
            CameraStateHolder.getInstance().movieFilterEnabled.value = sticker.isMovieFilter(sticker.getInnerARIndex());

            final ArEffect backgroundArComponent =
                    this.buildPendingArComponent(sticker.getInnerARIndex());


            // Only an effect that loaded but is invalid counts as an error; a null result, from an
            // exception, is not one and just resets key 10001.
            final boolean arError = backgroundArComponent != null && !backgroundArComponent.isValid();

            if (arError) {
                if (callback != null) {
                    callback.onSticker(sticker);
                }

                if (arBatch != null) {
                    applyArWithoutSticker(arBatch, true);
                }
            } else {
                if (backgroundArComponent != null) {
                    if (arBatch != null) {
                        arBatch.putFaceEffect(backgroundArComponent, 10001);
                    }
                } else if (arBatch != null) {
                    // Deferred so that the single applyWithoutTag below applies the batch.
                    this.applyArWithoutSticker(arBatch, false);
                }

                this.advancedFilterActive = sticker.getCategoryId() == Category.CAMERA_ADVANCED_FILTER_V.getCategoryId();

                if (arBatch != null) {
                    arBatch.applyWithoutTag();
                }
            }
        }
    }

    /**
     * When postOnArQueue is true the helper applies the batch; otherwise it is applied right
     * after, so either way it is applied once.
     */
    public void resetArState(boolean postOnArQueue) {
        final ArComponent.EffectBatch arBatch;

        if (this.arComponent != null) {
            arBatch = this.arComponent.createBatch();
            applyArWithoutSticker(arBatch, postOnArQueue);
            if (!postOnArQueue) {
                arBatch.applyWithoutTag();
            }
        }

        CameraStateHolder.getInstance().movieFilterEnabled.value = false;
    }

    /**
     * Returns true when the sticker was cleared or its effects were applied; false when there is
     * no AR component, when loading failed, or when the same couple package was chosen again.
     */
    public boolean applySticker(CameraSticker sticker, final StickerCallback callback, boolean applyZoomNow) {
        boolean handled = false;

        // Choosing the same non-wild couple-package sticker again rotates the face effects instead
        // of reloading it.
        if (this.sticker != null && sticker != null
                && this.sticker.getMaterialId() == sticker.getMaterialId()
                && this.sticker.isCouplePackage()
                && !this.sticker.isWildMaterial) {
            if (this.arComponent != null) {
                this.arComponent.rotateFaceEffects();
            }
        } else {
            // With no AR component nothing changes, not even the stored sticker.
            if (this.arComponent == null) return false;

            this.loadedArs.clear();
            this.sticker = sticker;
            CameraStateHolder.getInstance().sticker.value = sticker;
            if (this.sticker != null) {
                // Posts a count of 2 for a wild sticker and 1 otherwise, with a flag that is true
                // when the sticker is wild or its face-lift is adjustable.
                EventBus.getDefault().post(new EnabledCountEvent(
                        this.sticker.isWildMaterial ? 2 : 1,
                        this.sticker.isWildMaterial || this.sticker.isFaceLiftParamAdjustable()));
            }

            final ArComponent.EffectBatch arBatch = this.arComponent.createBatch();

            if (this.sticker == null) {
                // Clearing the sticker drops the target zoom to 0, a preview scale of 1.
                this.targetZoom = 0;
                if (applyZoomNow)
                    this.applyZoom(targetZoom);
                this.clearArState(arBatch);
                handled = true;
            } else {
                // Stickers with feature 1 load the segment model first, only when that module is
                // usable. A failure is printed and the sticker is still applied.
                if (segmentDetector != null && this.sticker.hasFeature(1)) {
                    try {
                        if (ModuleManager.getInstance().allUsable(new ModuleEnum[]{ModuleEnum.MODULE_SEGMENT_DETECT
                        })) {
                            segmentDetector.loadModel(ModuleEnum.MODULE_SEGMENT_DETECT.getModulePath(), true, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Starts from an empty batch; the branches below either put new effects in or
                // clear them again.
                arBatch.clearAll();

                final ArEffect arComponentAfterLoading =
                        this.buildArComponent(this.sticker.getInnerARIndex());

                final ArEffect backgroundArComponent =
                        this.buildBackgroundArComponent(this.sticker.getInnerARIndex());

                // An error is an effect that loaded but is invalid. A null effect, such as a
                // missing background file, is allowed.
                final boolean arError =
                        (arComponentAfterLoading != null && !arComponentAfterLoading.isValid())
                                ||
                                (backgroundArComponent != null && !backgroundArComponent.isValid());

                if (arError) {
                    if (callback != null) {
                        callback.onSticker(sticker);
                    }
                    this.clearArState(arBatch);

                    this.targetZoom = 0;
                    if (applyZoomNow)
                        this.applyZoom(targetZoom);
                } else {
                    // Neither the wild sticker nor a sticker with id 200199999L counts as active
                    // AR, even when effects were loaded.
                    this.arActive = !this.sticker.isWildMaterial && this.sticker.getMaterialId() != 200199999L && (arComponentAfterLoading != null || backgroundArComponent != null);

                    if (arComponentAfterLoading != null) {
                        arBatch.putFaceEffect(arComponentAfterLoading, 10000);
                    } else {
                        arBatch.clearBaseEffects();
                    }

                    if (backgroundArComponent != null) {
                        arBatch.addBackgroundFigure(backgroundArComponent);
                    } else {
                        arBatch.clearBackgroundFigures();
                    }

                    // Wild stickers use wildIntensity and the rest use intensity; the setters keep
                    // these equal.
                    this.arComponent.setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS,
                            this.easeIntensity((this.sticker.isWildMaterial ? this.wildIntensity : this.intensity)));

                    this.arComponent
                            .setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS,
                                    this.sticker.isWildMaterial ? this.wildIntensity : this.intensity);


                    // The target is 480 only when a filter is set and the sticker has feature 1,
                    // otherwise 0; see applyZoom for the scale this gives.
                    this.targetZoom =
                            (this.filter == null) || !this.sticker.hasFeature(1) ?
                                    0 : 480;

                    // When applyZoomNow is false the caller applies the target later through
                    // syncZoom.
                    if (applyZoomNow)
                        this.applyZoom(this.targetZoom);

                    arBatch.applyWithoutTag();

                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * A negative index is treated as 0. The configuration path is the content dir plus the inner
     * AR dir plus configuration.plist, with res beside it. Any exception, such as an index past
     * the end of the inner AR dirs, is printed and gives null.
     */
    private ArEffect buildPendingArComponent(int index) {
        if (index < 0) {
            index = 0;
        }

        ArEffect arComponentAfterLoading = null;
        if (this.pendingSticker != null) {
            try {
                arComponentAfterLoading = ArEffect.load(
                        this.pendingSticker.getContentDir()
                                + this.pendingSticker.getInnerARDirs().get(index)
                                + File.separator + "configuration.plist",
                        this.pendingSticker.getContentDir()
                                + this.pendingSticker.getInnerARDirs().get(index)
                                + File.separator + "res",
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return arComponentAfterLoading;
    }

    /**
     * Same loading as buildPendingArComponent but for the committed sticker; applySticker calls it
     * only when that sticker is non-null.
     */
    private ArEffect buildArComponent(int index) {
        if (index < 0) {
            index = 0;
        }

        ArEffect arComponentAfterLoading = null;
        try {
            arComponentAfterLoading = ArEffect.load(
                    this.sticker.getContentDir()
                            + this.sticker.getInnerARDirs().get(index)
                            + File.separator + "configuration.plist",
                    this.sticker.getContentDir()
                            + this.sticker.getInnerARDirs().get(index)
                            + File.separator + "res",
                    null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arComponentAfterLoading;
    }

    /**
     * Loads background.plist only when the file exists; a missing file gives null, which
     * applySticker treats as no background rather than an error.
     */
    private ArEffect buildBackgroundArComponent(int index) {
        if (index < 0) {
            index = 0;
        }

        ArEffect backgroundArComponent = null;
        try {
            String path = this.sticker.getContentDir()
                    + this.sticker.getInnerARDirs().get(index)
                    + File.separator + "background.plist";

            File configFile = new File(path);
            if (configFile.exists()) {
                backgroundArComponent = ArEffect.load(
                        path,
                        this.sticker.getContentDir()
                                + this.sticker.getInnerARDirs().get(index)
                                + File.separator + "res",
                        null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return backgroundArComponent;
    }

    // Ease-out curve: 2x - x^2
    private float easeIntensity(float intensity) {
        // Maps 0..1 onto 0..1 while raising the middle: 0 stays 0, 0.5 becomes 0.75 and 1 stays 1.
        return -1 * (float) Math.pow(intensity, 2) + 2 * intensity;
    }

    public void setFilterIndex(int index) {
        if (this.filterRenderer != null) {
            this.filterRenderer.setFilterIndex(index);
        }
    }

    /**
     * A null filter clears the current filter and both state slots and does nothing to the
     * renderer.
     */
    public void applyFilter(CameraFilter cameraFilter) {
        if (cameraFilter == null) {
            this.filter = null;
            final ValueHolder slot = CameraStateHolder.getInstance().wildFilter;
            CameraStateHolder.getInstance().filter.value = null;
            slot.value = null;
        } else {
            this.filter = cameraFilter;

            // Wild or act-as-wild filters go only into the wildFilter slot and leave the filter
            // slot as it was; others set the filter slot and clear wildFilter.
            if (this.filter.isWildMaterial || this.filter.actAsWildMaterial) {
                CameraStateHolder.getInstance().wildFilter.value = cameraFilter;
            } else {
                CameraStateHolder.getInstance().filter.value = cameraFilter;
                CameraStateHolder.getInstance().wildFilter.value = null;
            }

            if (this.filterRenderer != null) {
                // For online or wild filters the index comes from the filter's own config file.
                // Built-in filters use their stored index, the style/filter dir and alpha 70.
                if (filter.isOnline() || filter.isWildMaterial) {
                    try {
                        String configPath = this.filter.getContentDir() + "filterConfig.plist";
                        String contentDir = this.filter.getContentDir();

                        if (!TextUtils.isEmpty(configPath)) {
                            // The parser reads through the AssetManager, so every "assets/" in the
                            // paths is removed first; the renderer is still given the paths as
                            // stored.
                            configPath = configPath.replaceAll("assets/", "");
                        }

                        if (!TextUtils.isEmpty(contentDir)) {
                            contentDir = contentDir.replaceAll("assets/", "");
                        }

                        List<?> configList = FilterConfigParser.parse(configPath, BaseApplication.getApplication().getAssets(), contentDir);

                        // Only the first parsed config's index is used. An empty list throws, and
                        // the catch below leaves the renderer unchanged.
                        int configId = ((FilterOnlineConfig) configList.get(0)).getFilterIndex();

                        this.filterRenderer.applyFilter(
                                configId,
                                0,
                                this.filter.getContentDir() + "filterConfig.plist",
                                this.filter.getContentDir(),
                                this.filter.getFilterAlpha()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.filterRenderer.applyFilter(
                            filter.getFilterIndex(),
                            0,
                            filter.getContentDir() + "filterConfig.plist",
                            "style/filter",
                            70);
                }
            }
        }
    }

    @Override
    public boolean onCameraEvent(CameraEvent event) {
        // Returns false for every event, so this controller never reports an event handled.
        if (!isPreviewEvent(event)) {
        }

        return false;
    }

    /**
     * Called by selectSticker and applySticker only when a loaded effect is invalid, with the
     * sticker that failed.
     */
    public interface StickerCallback {
        void onSticker(final CameraSticker sticker);
    }

}
