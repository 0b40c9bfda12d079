/*
 * Displays a captured still picture on an OpenGL surface and applies filters, stickers and beauty
 * settings to it through a PreviewRenderer. The constructor reads the mode, ratio and landscape
 * flag from the post-process activity, then builds the views and sizes the picture area.
 * surfaceLatch is released when the GL surface is created, and setBeautyLevel, applyFilterEffect
 * and applyMaterialInternal wait on it. applyMaterialInternal loads the source picture from
 * ProcedureCache before it applies a material. Outcomes reach the activity as MSG_APPLY_FILTER or
 * MSG_PREVIEW_FAILED on the UI handler, and requestResultBitmap writes the rendered image back to
 * the cache.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.procedure.ProcedureCache;
import com.renvozo.app.meitucamera.effect.PreviewRenderer;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.widget.CameraLayoutAdjuster;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.camera.component.ar.ArEffect;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.anim.AnimationState;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.SkinCareSettings;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.abtest.AbTestVariants;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.render.MTBeautyRender;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class PicturePreviewController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController {

    /**
     * Source mode, where 1 selects square mode, which changes layout, cropping and preview-resume
     * rules. It is set from the extra's sourceType, is 2 when the extra is null, and stays 0 when
     * the activity is not ActivityPicturePostProcess.
     */
    private int postProcessMode;
    /**
     * Message codes sent to the UI handler: MSG_APPLY_FILTER after a material has been applied,
     * and MSG_PREVIEW_FAILED when a source bitmap is missing.
     */
    public static final int MSG_APPLY_FILTER = AbsUIController.allocateUniqueMessageWhat();
    public static final int MSG_PREVIEW_FAILED = AbsUIController.allocateUniqueMessageWhat();

    private View rootLayout;
    private View pictureLayout;
    private View placeHolderView;

    private MTSurfaceView surfaceView;
    /**
     * Plain image view that shows the first preview bitmap until the GL surface exists;
     * onSurfaceCreated then hides it and drops its bitmap.
     */
    ImageView previewImageView;

    private PreviewRenderer renderer;
    private CameraSticker defaultSticker;

    /**
     * Starts as the shared filter at construction time. applyMaterialInternal replaces it with the
     * filter it used, which is null for a sticker that has no filter.
     */
    private CameraFilter currentFilter = CameraStateHolder.getInstance().filter.value;
    /**
     * This controller's own copy of the cached pre-processed image. It is recycled before each
     * reload and in destroy, and it is this copy, not the cached bitmap, that gets cut for movie
     * stickers.
     */
    private NativeBitmap originalBitmap;
    /**
     * Copy of the shared face data, so cropping adjusts only this copy; it is cleared before each
     * replacement and in destroy.
     */
    private FaceData faceData;

    private boolean filterReady = false;
    /**
     * Set by the first usable bitmap, so later showPreviewBitmap calls do nothing.
     */
    private boolean bitmapShown = false;
    private boolean previewEnabled = false;

    /**
     * Snapshot taken by saveFilterState for hasFilterChanged, where -1 means nothing has been
     * saved yet. savedFilterIndex holds the skin-care level, savedFilterId the filter index and
     * savedFilterAlpha the filter alpha.
     */
    private int savedFilterIndex = -1;
    private int savedFilterId = -1;
    private float savedFilterAlpha = -1f;
    /**
     * Holds the activity's isLandscape() result. When true, layoutPreview takes the landscape
     * branches and shouldCropPreview returns false.
     */
    private boolean fromPostProcess = false;

    /**
     * bitmapLatch is released by the result-bitmap callback in requestResultBitmap, and
     * surfaceLatch by onSurfaceCreated. Both start at one and are created once, so after their
     * first countDown every await returns at once.
     */
    CountDownLatch bitmapLatch = new CountDownLatch(1);
    CountDownLatch surfaceLatch = new CountDownLatch(1);
    /**
     * Decided once, before the first source load in applyMaterialInternal; movie stickers crop
     * only when it is true.
     */
    boolean cropEnabled = false;
    /**
     * Used in layoutPreview as picture height divided by width. It stays 0 unless the constructor
     * takes it from the extra or from the shared pictureRatio.
     */
    private float aspectRatio;

    public float getAspectRatio() {
        return aspectRatio;
    }

    private boolean isSquareMode() {
        return postProcessMode == 1;
    }

    /**
     * Enabling resumes the renderer only in square mode or when no sticker is selected, yet the
     * flag becomes true either way; disabling always pauses.
     */
    public void setPreviewEnabled(boolean toEnable) {
        if (toEnable) {
            if (isSquareMode()||CameraStateHolder.getInstance().sticker.value == null) {
                renderer.resumePreview();
            }
        } else {
            renderer.pausePreview();
        }
        previewEnabled = toEnable;
    }

    public void releaseSurface(boolean shouldRelease) {
        if (shouldRelease && surfaceView != null) {
            surfaceView.releaseGL();
        }
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Chooses a face-lift intensity and, when the makeup layer should be live, hands the default
     * sticker's AR configuration to the renderer. Example: with the feature disabled, no wild
     * filter and a face-lift preference of 60, intensity is 60 / 100 = 0.6; with a wild filter it
     * is 0.2. Nothing is applied in square mode when the community feature is on.
     */
    private void applyArConfig() {
        boolean filterDisabled = CameraPrefs.isFeatureDisabled();
        // True when the selected sticker has the same material id that defaultSticker is loaded
        // with.
        boolean isLipsStickEqual0 = CameraStateHolder.getInstance().sticker.value != null && CameraStateHolder.getInstance().sticker.value.getMaterialId() == 200199999L;
        boolean hasFilter = CameraStateHolder.getInstance().wildFilter.value != null;
        // Intensity falls back to 0.2 unless the face-lift preference applies
        float facelift;
        if (filterDisabled) {
            facelift = hasFilter ? 0.2f : (CameraPrefs.faceLiftIntensityPref.getIntValue() / 100f);
        } else {
            facelift = isLipsStickEqual0 ? (CameraPrefs.faceLiftIntensityPref.getIntValue() / 100f) : 0.2f;
        }
        // Makeup goes live when the feature is disabled, beauty shape is on, or that sticker is
        // selected.
        boolean shouldLive = filterDisabled || CameraPrefs.beautyShapePref.getBooleanValue() || isLipsStickEqual0;
        boolean shouldHold = isSquareMode() && AppConfig.isCommunityEnabled();
        if (shouldLive && !shouldHold) {
            // Looked up once and cached; a null lookup leaves nothing applied and is retried on
            // the next call.
            if (defaultSticker == null) {
                defaultSticker = (CameraSticker) MaterialCenterHelper.getMaterial(Category.CAMERA_STICKER, 200199999L);
            }
            if (defaultSticker != null) {
                // The configuration path is contentDir/ar/configuration.plist of the default
                // sticker.
                renderer.setMakeup(defaultSticker.getContentDir() + File.separator + "ar" + File.separator + "configuration.plist", facelift);
            }
        }
    }

    /**
     * Finds the views, builds the renderer and its callbacks, then sizes the picture area.
     */
    private void initViews(boolean fromPostProcess) {
        rootLayout = findViewById(R.id.layout_root);
        pictureLayout = findViewById(R.id.layout_picture);
        placeHolderView = findViewById(R.id.place_holder_above_picture);
        surfaceView = (MTSurfaceView) findViewById(R.id.photo_preview_view_with_filter_gl);
        surfaceView.setBackgroundColor(255, 255, 255, 255);
        renderer = new PreviewRenderer(surfaceView, true, true, false, false, true, true);
        // The A/B variant picks which beauty type the renderer uses.
        if (AbTestManager.isFeatureEnabled(getActivity(), AbTestVariants.variantD)) {
            renderer.setBeautyType(MTBeautyRender.BeautyType.Beauty_Meiyan_Anatta);
        } else {
            renderer.setBeautyType(MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel);
        }

        renderer.setRenderStateCallback(PreviewStateCallback.create(this));
        // Makeup is set up here without waiting for the surface, unlike the material and beauty
        // calls.
        applyArConfig();
        surfaceView.setRenderComplete(new MTRenderer.RenderComplete() {
            @Override
            public void onSurfaceCreated() {
                Debug.log("PicturePreviewController", "render surface created");
                // Releases every thread blocked in awaitSurfaceReady. The overlay image view is
                // then hidden through post, so the view change runs on the view's UI thread.
                surfaceLatch.countDown();
                previewImageView.postDelayed(() -> {
                    previewImageView.setVisibility(View.GONE);
                    previewImageView.setImageBitmap(null);
                }, 0);
            }

            @Override
            public void onSurfaceDestroyed() {
                Debug.log("PicturePreviewController", "render surface destroyed");
            }

            @Override
            public void onDrawFrame() {
                Debug.log("PicturePreviewController", "render onDrawFrame");
            }
        });
        // Only the filtered views are used here; the unfiltered preview stays hidden.
        findViewById(R.id.photo_preview_view_no_filter).setVisibility(View.GONE);
        previewImageView = (ImageView) findViewById(R.id.photo_preview_view_with_filter);
        FlingImageView interactionView = (FlingImageView) findViewById(R.id.photo_interaction_view);
        if (interactionView != null) {
            // Gestures on the picture go to the central controller only when it implements the
            // fling listener.
            if (getCentralController() instanceof FlingImageView.GestureListener) {
                interactionView.setExternalGestureListener((FlingImageView.GestureListener) getCentralController());
            }
        }
        filterNameView = (TextView) findViewById(R.id.tv_show_filter_name);
        layoutPreview(fromPostProcess);
    }

    /**
     * False in square mode; otherwise true only when the stored ratio equals 16f / 9f exactly and
     * the activity is not landscape.
     */
    public boolean shouldCropPreview() {
        if (postProcessMode == 1) {
            return false;
        }
        float curRatio = CameraPrefs.photoRatioPref.getFloatValue();
        return (curRatio == (16f / 9f) || curRatio == (16f / 9f)) && !fromPostProcess;
    }

    /**
     * Sorts the picture into one case (square, 4:3, landscape 16:9 box, landscape 4:3 box or full
     * height) and sizes pictureLayout, with placeHolderView above it supplying the top gap.
     */
    private void layoutPreview(boolean fromPostProcess) {
        boolean isScreenFits169 = ScreenMetrics.screenFits169;

        //初始化
        int currentViewSize = 0;
        boolean isScreenSquare = false;

        boolean is43Screen = false;
        boolean isLandScape169 = false;
        boolean isLandScape43 = false;

        // Square mode reads the picture's own ratio with a 0.01 tolerance. Any ratio other than 1
        // or 4/3 is shown in a landscape box, chosen by whether the screen fits 16:9.
        if (postProcessMode == 1) {
            if (Math.abs(aspectRatio - 1f) < 0.01f) {
                isScreenSquare = true;
            } else if (Math.abs(aspectRatio - 4f / 3) < 0.01f) {
                is43Screen = true;
            } else {
                if (isScreenFits169) {
                    isLandScape169 = true;
                } else {
                    isLandScape43 = true;
                }
            }
        } else {
            // Otherwise the stored photo ratio is compared exactly. Portrait 4:3 sets only
            // is43Screen, portrait 16:9 becomes full height (currentViewSize 2), and either ratio
            // in landscape gets a landscape box. Any other ratio matches no case below, so the
            // picture keeps its previous height.
            float ratio = CameraPrefs.photoRatioPref.getFloatValue();
            is43Screen = ratio == 4f / 3;
            boolean is169Screen = ratio == 16f / 9;
            isScreenSquare = ratio == 1f;
            if (is43Screen) {
                if (!fromPostProcess) {
                } else {
                    if (isScreenFits169) {
                        isLandScape169 = true;
                    } else {
                        isLandScape43 = true;
                    }
                }
            } else if (is169Screen) {
                if (!fromPostProcess) {
                    currentViewSize = 2;
                } else {
                    if (isScreenFits169) {
                        isLandScape169 = true;
                    } else {
                        isLandScape43 = true;
                    }
                }

            }
        }
        RelativeLayout.LayoutParams pictureParam = (RelativeLayout.LayoutParams) pictureLayout.getLayoutParams();
        // Passing 0 removes the centering and BELOW rules left from an earlier layout before the
        // new case adds its own.
        pictureParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        pictureParam.addRule(RelativeLayout.BELOW, 0);
        pictureParam.width = ScreenMetrics.getInstance().getScreenWidth();

        RelativeLayout.LayoutParams placeHolderParam = (RelativeLayout.LayoutParams) placeHolderView.getLayoutParams();
        placeHolderParam.height = 0;

        // Full-height 16:9 drops the root background; every other case uses white.
        if (currentViewSize == 2) {
            rootLayout.setBackgroundDrawable(null);
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        // Landscape cases are tested first, so a 4:3 ratio in landscape uses the box even though
        // is43Screen is also true. The picture is width × aspectRatio, capped at a 4:3 box, and
        // the placeholder centers it. Example: width 1080 and ratio 1.0 give height 1080 and a gap
        // of (1440 − 1080) / 2 = 180; ratio 1.5 exceeds 4/3, so the height is 1440 and the gap 0.
        if (isLandScape43) {
            if (aspectRatio > 4f / 3) {
                pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * (4f / 3));
                placeHolderParam.height = 0;
                pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            } else {
                pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * aspectRatio);
                placeHolderParam.height = ((int) (ScreenMetrics.getInstance().getScreenWidth() * (4f / 3)) - pictureParam.height) / 2;
                pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            }
        } else if (isLandScape169) {
            // Same as above with a 14:9 box: width 1080 gives a 1680 box, so ratio 1.0 yields
            // height 1080 and a gap of (1680 − 1080) / 2 = 300.
            if (aspectRatio > 14f / 9) {
                pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * 14f / 9f);
                placeHolderParam.height = 0;
                pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            } else {
                pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * aspectRatio);
                placeHolderParam.height = ((int) (ScreenMetrics.getInstance().getScreenWidth() * 14f / 9f) - pictureParam.height) / 2;
                pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            }
        } else if (is43Screen) {
            pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * (4f / 3));
            placeHolderParam.height = CameraLayoutAdjuster.standardTopMargin;
            pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
        } else if (isScreenSquare) {
            pictureParam.height = (int) (ScreenMetrics.getInstance().getScreenWidth() * (1f));
            placeHolderParam.height = CameraLayoutAdjuster.squareTopMargin;
            pictureParam.addRule(RelativeLayout.BELOW, placeHolderView.getId());
        } else if (currentViewSize == 2) {
            pictureParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        placeHolderView.setLayoutParams(placeHolderParam);
        pictureLayout.setLayoutParams(pictureParam);
        // The parent is asked to lay out again so the new heights take effect.
        pictureLayout.getParent().requestLayout();
    }

    public CameraFilter getCurrentFilter() {
        return currentFilter;
    }

    public boolean isFilterReady() {
        return filterReady;
    }

    /**
     * Shows the bitmap at once in the image view and hands it to the surface. Only the first
     * usable bitmap is taken, and nothing happens before the surface view exists.
     */
    public void showPreviewBitmap(Bitmap bitmap) {
        if (surfaceView != null && !bitmapShown && BitmapUtils.isAvailable(bitmap)) {
            bitmapShown = true;
            previewImageView.setImageBitmap(bitmap);
            setSurfaceBitmap(bitmap);
        }
    }

    private void setSurfaceBitmap(Bitmap previewBitmap) {
        surfaceView.setBitmap(previewBitmap, null);
    }

    /**
     * Snapshots the skin-care level, filter index and alpha for hasFilterChanged; with no current
     * filter, the previous snapshot is kept.
     */
    public void saveFilterState() {
        CameraFilter filter = getCurrentFilter();
        if (filter != null) {
            savedFilterId = filter.getFilterIndex();
            savedFilterAlpha = filter.getFilterAlpha();
            savedFilterIndex = CameraPrefs.skinCareLevelPref.getIntValue();
        }
    }

    /**
     * Reports a change when any of the three snapshotted values differs, and as a side effect
     * marks the shared preview as not reusable; with no current filter it reports false. Example:
     * a saved alpha of 0.8 against a current alpha of 0.6 returns true.
     */
    public boolean hasFilterChanged() {
        CameraFilter filter = getCurrentFilter();
        boolean currentFilterChanged;
        if (filter != null) {
            int skinCareLevel = CameraPrefs.skinCareLevelPref.getIntValue();
            currentFilterChanged = savedFilterIndex != skinCareLevel || filter.getFilterAlpha() != savedFilterAlpha || filter.getFilterIndex() != savedFilterId;
            if (currentFilterChanged) {
                CameraStateHolder.getInstance().previewReusable.value = false;
            }
        } else {
            currentFilterChanged = false;
        }
        return currentFilterChanged;
    }

    /**
     * Asks the surface for its rendered image and stores it in the original ProcedureCache under
     * the pre-processed tag, which applyMaterialInternal reads as its source. It blocks the
     * calling thread until the callback has run. An interrupt is logged and the method returns,
     * possibly before the bitmap is stored.
     */
    public void requestResultBitmap() {
        surfaceView.getResultBitmap(resultBitmap -> {
            ProcedureCache.getOriginalInstance().createFromNative("tag_image_original__pre_processed", resultBitmap);
            bitmapLatch.countDown();
        });
        try {
            bitmapLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the surface, then sets the level and requests one render.
     */
    public void setBeautyLevel(int level) {
        awaitSurfaceReady();
        renderer.setBeautyLevel(level);
        renderer.requestRender();
    }

    /**
     * After the surface is ready, resets the beauty level from the skin-care preference mapped to
     * a renderer value.
     */
    public void applyFilterEffect(CameraFilter filter) {
        awaitSurfaceReady();
        // 需要对特技指定磨皮级别
        renderer.setBeautyLevel(SkinCareSettings.SkinCareLevelPref.mapLevelToValue(CameraPrefs.skinCareLevelPref.getIntValue()));
        renderer.requestRender();
    }

    /**
     * Blocks until onSurfaceCreated has run; an interrupt is logged and ends the wait early.
     */
    private void awaitSurfaceReady() {
        try {
            surfaceLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ActivityPicturePostProcess supplies the mode, ratio and landscape flag; a null extra
     * falls back to mode 2 and the shared picture ratio.
     */
    public PicturePreviewController(Activity activity) {
        super(activity);

        if (activity instanceof ActivityPicturePostProcess) {
            PostProcessIntentExtra extra = (PostProcessIntentExtra) ((ActivityPicturePostProcess) activity).getPostProcessExtra();
            postProcessMode = extra != null ? extra.sourceType : 2;
            aspectRatio = extra != null ? extra.ratio : CameraStateHolder.getInstance().pictureRatio.value.floatValue();
            fromPostProcess = ((ActivityPicturePostProcess) activity).isLandscape();
        }
        // Must follow the assignments above, because layoutPreview reads postProcessMode,
        // aspectRatio and the landscape flag.
        initViews(fromPostProcess);
    }

    /**
     * Frees the image copy and the face-data copy that this controller made for itself.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (BitmapHelper.isAvailable(originalBitmap)) {
            originalBitmap.recycle();
        }
        if (faceData != null) {
            faceData.clear();
        }
    }

    /**
     * Animation state objects handed to the fade-in and fade-out of the filter name.
     */
    final AnimationState fadeInCallback = new AnimationState();
    final AnimationState fadeOutCallback = new AnimationState();

    /**
     * Applies the material and, in every outcome, including an exception that still propagates,
     * turns interaction off on the central controller.
     */
    public void applyMaterialSafely(MaterialEntity material, boolean saveToPersistence) {
        try {
            applyMaterialInternal(material, saveToPersistence);
        } finally {
            if (getCentralController() != null) {
                getCentralController().setInteractive(false);
            }
        }
    }

    /**
     * Stops any running name animation and hides the name on the UI thread before a new material
     * is applied.
     */
    private void hideFilterName() {
        securelyRunOnUiThread(() -> {
            if (filterNameView != null) {
                filterNameView.clearAnimation();
                filterNameView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * On the UI thread, shows the material name with a fade-in and then a fade-out, but only when
     * the material changed and no guide is pending. MSG_APPLY_FILTER is sent from the calling
     * thread whether or not the name is shown. Nothing happens when no UI context is available.
     */
    private void postMaterialUpdate(MaterialEntity material, boolean changed) {
        Activity activity = getSecureContextForUI();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                boolean hasPendingGuide = CameraStateHolder.getInstance().pendingGuide.value != null;
                if (changed && !hasPendingGuide) {
                    filterNameView.setText(material.getMaterialName());
                    VisibilityAnimationUtils.playAnimation(filterNameView, R.anim.meitu_camera__anim_fade_in_short2x_time, VisibilityAnimationUtils.SHOW, null, fadeInCallback,
                            getUiHandler(), 300L);
                    VisibilityAnimationUtils.playAnimation(filterNameView, R.anim.meitu_camera__anim_fade_out_short_time, VisibilityAnimationUtils.HIDE, null, fadeOutCallback,
                            getUiHandler(), 1300L);
                }
            });
            if (getUiHandler() != null) {
                getUiHandler().obtainMessage(PicturePreviewController.MSG_APPLY_FILTER).sendToTarget();
            }
        }
    }


    /**
     * applied is set once the source image has been loaded. firstApply lets only the first sticker
     * filter take the advanced alpha preference. currentSticker is the last sticker applied, used
     * to detect a switch between movie and non-movie stickers.
     */
    private boolean applied = false;
    private boolean firstApply = true;
    private CameraSticker currentSticker;


    /**
     * Waits for the surface and loads the source picture into the renderer on first use, or when a
     * movie-sticker change needs a different crop. It then applies the material's filter and AR
     * data and announces the result. A missing cache bitmap ends in onApplyFailed.
     */
    public void applyMaterialInternal(MaterialEntity material, boolean saveToPersistence) {
        awaitSurfaceReady();

        // cropEnabled is true when a wild filter is set or the original ratio is not kept.
        if (!applied) {
            cropEnabled = CameraStateHolder.getInstance().wildFilter.value != null || !CameraStateHolder.getInstance().originalRatio.value;
        }

        boolean needReRunFilter = false;
        // Switching between a movie sticker and a non-movie sticker forces a reload, since only
        // movie stickers crop the source.
        if (material instanceof CameraSticker && currentSticker != null) {
            CameraSticker current = (CameraSticker) material;
            boolean currentIsMovieSticker = currentSticker.isMovieFilter(currentSticker.getInnerARIndex());
            boolean toApplyIsMovieSticker = current.isMovieFilter(current.getInnerARIndex());
            if (currentIsMovieSticker != toApplyIsMovieSticker) {
                needReRunFilter = true;
            }
        }

        // Each reload starts from a fresh copy of the cached image, so every crop begins from the
        // uncropped cache bitmap.
        if (!applied || needReRunFilter) {
            applied = true;
            if (BitmapHelper.isAvailable(originalBitmap)) {
                originalBitmap.recycle();
            }
            NativeBitmap sourceBitmap = ProcedureCache.getOriginalInstance().getBitmap("tag_image_original__pre_processed");
            if (sourceBitmap == null) {
                onApplyFailed();
                return;
            }
            originalBitmap = sourceBitmap.copy();

            // Face data is used only when the shared holder has faces, and it is copied so
            // cropping changes only this controller's copy.
            boolean needFaceData = CameraStateHolder.getInstance().faceData != null&&(CameraStateHolder.getInstance().faceData.value != null) && CameraStateHolder.getInstance().faceData.value.getFaceCount() > 0;
            if (needFaceData) {
                if (faceData != null) {
                    faceData.clear();
                }
                faceData = CameraStateHolder.getInstance().faceData.value.copy();
            }

            if (material instanceof CameraSticker) {
                CameraSticker sticker = (CameraSticker) material;
                // Movie stickers crop the picture to 16:9, keeping the first face inside when there is one
                if (sticker.isMovieFilter(sticker.getInnerARIndex()) && cropEnabled) {
                    final int width = originalBitmap.getWidth();
                    final int height = originalBitmap.getHeight();
                    // newPortrait means the image is wider than 16:9 (height / width below 9 /
                    // 16), so the width is cut; otherwise the height is. Example: 4000 × 2000
                    // gives 0.5, so the clip keeps the full height and a width of 2000 / 9 × 16 =
                    // 3555.
                    boolean newPortrait = ((float) height / width) < 0.5625f;
                    Rect clipRect = new Rect();
                    if (needFaceData) {
                        // Only the first face steers the crop. The window is centered on that face
                        // unless it would cross an edge, in which case it is pinned to that edge.
                        Rect faceRect = faceData.getFaceRect(0);
                        int faceCenterX, faceCenterY;
                        if (newPortrait) {
                            int targetClipWidth = (int) ((height / 9f) * 16f);
                            faceCenterX = faceRect.centerX();
                            boolean leftWall = (faceCenterX <= targetClipWidth / 2);
                            boolean rightWall = width - faceCenterX <= targetClipWidth / 2;
                            clipRect.top = 0;
                            clipRect.bottom = height;
                            if (leftWall) {
                                clipRect.left = 0;
                                clipRect.right = targetClipWidth;
                            } else if (rightWall) {
                                clipRect.left = width - targetClipWidth;
                                clipRect.right = width;
                            } else {
                                clipRect.left = faceCenterX - targetClipWidth / 2;
                                clipRect.right = faceCenterX + targetClipWidth / 2;
                            }
                        } else {
                            // Example: a 3000 × 4000 image keeps a height of 3000 / 16 × 9 = 1687.
                            // A face centered at y = 500 is within 843 of the top, so the clip
                            // runs from 0 to 1687, while one at y = 2000 gives 1157 to 2843.
                            int targetHeight = (int) ((width / 16f) * 9f);
                            faceCenterY = faceRect.centerY();
                            boolean topWall = (faceCenterY <= targetHeight / 2);
                            boolean bottomWall = height - faceCenterY <= targetHeight / 2;
                            clipRect.left = 0;
                            clipRect.right = width;
                            if (topWall) {
                                clipRect.top = 0;
                                clipRect.bottom = targetHeight;
                            } else if (bottomWall) {
                                clipRect.top = height - targetHeight;
                                clipRect.bottom = height;
                            } else {
                                clipRect.top = faceCenterY - targetHeight / 2;
                                clipRect.bottom = faceCenterY + targetHeight / 2;
                            }
                        }
                        MTFaceUtils.cutFaceData(faceData, clipRect);
                    } else {
                        // Without a face the crop is centered: 3000 × 4000 gives a margin of (4000
                        // − 1687) / 2 = 1156, so the clip spans 1156 to 2843.
                        if (newPortrait) {
                            int targetClipWidth = (int) ((height / 9f) * 16f);
                            clipRect.left = (width - targetClipWidth) / 2;
                            clipRect.top = 0;
                            clipRect.right = clipRect.left + targetClipWidth;
                            clipRect.bottom = height;
                        } else {
                            int targetHeight = (int) ((width / 16f) * 9f);
                            int margin = (height - targetHeight) / 2;
                            clipRect.left = 0;
                            clipRect.top = margin;
                            clipRect.right = width;
                            clipRect.bottom = clipRect.top + targetHeight;
                        }
                    }
                    ImageEditProcessor.cut(originalBitmap, clipRect);
                }
            }

            // ISO comes from EXIF when present, else null. The EXIF map is keyed by the tag names
            // of ExifTags, so the ISO value is under "ISOSpeedRatings".
            renderer.setStillImage(originalBitmap, faceData, CameraStateHolder.getInstance().orientation.value.intValue(),
                    CameraStateHolder.getInstance().exifData.value != null ? CameraStateHolder.getInstance().exifData.value.get("ISOSpeedRatings") : null);
            // The texture comes from a different cache entry than the still image given to
            // setStillImage, and either one missing fails the apply.
            NativeBitmap displayBitmap = ProcedureCache.getOriginalInstance().getBitmap("tag_image_original");
            if (displayBitmap == null) {
                onApplyFailed();
                return;
            }
            renderer.loadImageTexture(displayBitmap.getImage(), true);
            renderer.refresh();
        }
        final Activity activity = getSecureContextForUI();
        final CentralController controller = getCentralController();

        // Without a UI context, central controller or material, the call stops here, after any
        // source reload, without applying a material or sending a message.
        if (activity == null || controller == null || material == null) {
            return;
        }
        hideFilterName();
        Debug.log("PicturePreviewController", "apply");
        // The makeup layer is cleared and the default AR configuration reapplied, so each material
        // starts from the same base.
        renderer.clearMakeup();
        applyArConfig();
        CameraFilter cameraFilter = null;

        if (material instanceof CameraFilter) {
            CameraFilter realFilter = (CameraFilter) material;
            int innerFilterIndex = realFilter.getCurrentInnerFilterIndex(false);
            renderer.applyFilter(realFilter.getFilterIndex(), innerFilterIndex, material.getContentDir() + "filterConfig.plist", material.getContentDir(), realFilter.getFilterAlpha(), SkinCareSettings.SkinCareLevelPref.mapLevelToValue(CameraPrefs.skinCareLevelPref.getIntValue()), false, false);
            renderer.refresh();
            renderer.hideTexture();
            // The filter is persisted only when asked; applyMaterial always asks.
            if (saveToPersistence) {
                CameraStateHolder.getInstance().filter.value = realFilter;
            }
            cameraFilter = realFilter;
        } else if (material instanceof CameraSticker) {
            CameraSticker realSticker = (CameraSticker) material;
            // The sticker's filter for its current AR index may be null. In that case only AR data
            // is applied, and null is stored as the filter.
            CameraFilter filter = realSticker.getCameraFilter(realSticker.getInnerARIndex(), false);
            if (filter != null) {
                filter.actAsWildMaterial = false;
                // Only the first sticker filter in this controller's life takes the advanced alpha
                // preference, and only when that preference differs from its default.
                if (firstApply) {
                    firstApply = false;
                    int advancedAlphaPref = CameraPrefs.advancedFilterAlphaPref.getIntValue();
                    int advancedAlphaDefault = CameraPrefs.advancedFilterAlphaPref.getDefaultInt();
                    if (advancedAlphaPref != advancedAlphaDefault) {
                        filter.setFilterAlphaByUser(advancedAlphaPref);
                    }
                }
                int innerFilterIndex = filter.getCurrentInnerFilterIndex(false);
                renderer.applyFilter(filter.getFilterIndex(), innerFilterIndex, filter.getContentDir() + "filterConfig.plist", filter.getContentDir(), filter.getFilterAlpha(), SkinCareSettings.SkinCareLevelPref.mapLevelToValue(CameraPrefs.skinCareLevelPref.getIntValue()), false, false);
            }
            // A load failure is logged and treated as no AR data.
            ArEffect arMeterial = null;
            try {
                arMeterial = ArEffect.load(realSticker.getContentDir() + realSticker.getInnerARDirs().get(
                        realSticker.getInnerARIndex()) + File.separator + "configuration.plist",
                        realSticker.getContentDir() + realSticker.getInnerARDirs().get(
                                realSticker.getInnerARIndex()) + File.separator + "res", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (arMeterial != null && arMeterial.isValid()) {
                renderer.addMakeupData(arMeterial.getArData());
            }
            renderer.refresh();
            renderer.hideTexture();
            if (saveToPersistence) {
                CameraStateHolder.getInstance().filter.value = filter;
            }
            cameraFilter = filter;
            currentSticker = realSticker;

        }
        // Compared against the previous filter's material id before currentFilter is replaced; a
        // differing id makes the name show.
        boolean isTheSameFilterWithPreviousOne = currentFilter != null && currentFilter.getMaterialId() == material.getMaterialId();
        postMaterialUpdate(material, !isTheSameFilterWithPreviousOne);

        currentFilter = cameraFilter;
    }

    public void applyMaterial(MaterialEntity material) {
        applyMaterialSafely(material, true);
    }

    /**
     * Filter-name label found in initViews; it is touched only inside UI-thread runnables.
     */
    TextView filterNameView;

    /**
     * Turns interaction off and reports the failure to the UI handler.
     */
    private void onApplyFailed() {
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(PicturePreviewController.MSG_PREVIEW_FAILED).sendToTarget();
        }
    }
}
