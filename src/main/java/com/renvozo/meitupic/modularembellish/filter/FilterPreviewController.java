/*
 * Drives the filter preview of an image-editing screen. Given a filter entity, it runs the image
 * pipeline on a thread-pool worker, shows the result, and tells the host through UI handler
 * messages. The two-argument applyFilter takes a skin-beauty preview branch that queues makeup and
 * filter as preview steps; the one-argument form renders the full-size processed state directly.
 * The shared processing flag admits one job at a time and also keeps onShowBitmap from switching
 * images while a job runs. currentBitmap holds the shown preview result, and setPreviewResult
 * recycles the one it replaces.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.app.params.BuiltinParams;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.filter.widget.PictureNormalView;
import com.renvozo.util.MatrixHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class FilterPreviewController<ActivityAsCentralController extends Activity & CentralController>
        extends AbsUIController implements PictureNormalView.ShowBitmapListener {
    /**
     * Message codes posted to the UI handler: filterSelectedWhat after a full render, with the
     * entity as obj; filterChangedWhat after a preview result is set; previewFailedWhat on a
     * failed or invalid result.
     */
    public static final int filterChangedWhat = allocateUniqueMessageWhat();
    public static final int filterSelectedWhat = allocateUniqueMessageWhat();
    public static final int previewFailedWhat = allocateUniqueMessageWhat();
    /**
     * Both helpers are reused across jobs and reconfigured on each one. In the preview branch the
     * configured objects themselves are handed to appendProcessOnPreview, rather than being
     * applied at once.
     */
    final FilterRenderer renderer = new FilterRenderer();
    final MakeupFilterProcedure faceEffectHelper = new MakeupFilterProcedure();
    MteDict effectDict;
    TextView filterNameView;
    Bitmap currentBitmap = null;
    Bitmap previousBitmap = null;
    FilterEntity currentEntity;
    /**
     * Set on the calling thread before the worker is submitted and cleared in the worker's finally
     * block, so a second applyFilter during a job is dropped, not queued. It is volatile because
     * the UI thread reads it in onShowBitmap.
     */
    volatile boolean processing = false;
    PictureNormalView previewView;
    Matrix bitmapMatrix = new Matrix();
    /**
     * Held weakly so this controller does not keep the procedure alive; every use checks for a
     * cleared reference and returns early.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;
    private boolean nameAnimating = false;
    /**
     * Becomes true the first time showFilterName runs. Until then, the first result of a non-zero
     * filter takes the name-fade path instead of the transition path.
     */
    boolean nameShown = false;
    /**
     * True until the first preview result arrives. Only that result gets a freshly computed fit
     * matrix in setPreviewResult.
     */
    boolean firstPreview = true;
    private PictureNormalView transitionView;
    private FilterSelectorFragment selectorFragment;


    public FilterPreviewController(ActivityAsCentralController centralController, ImageProcessProcedure procedure) {
        super(centralController);
        procedureRef = new WeakReference<>(procedure);
        initViews();
        effectDict = BuiltinParams.loadParam("美化-特效");
    }

    /**
     * Copies a measured width, so it only gives a useful result after layout; before layout,
     * getWidth returns 0.
     */
    public void syncEffectLabelWidth() {
        TextView softenEffectLbl = (TextView) findViewById(R.id.tv_beautify_degree);
        TextView struggleEffectLbl = (TextView) findViewById(R.id.tv_effect_degree);
        struggleEffectLbl.setWidth(softenEffectLbl.getWidth());
    }

    private void initViews() {
        previewView = (PictureNormalView) findViewById(R.id.photoView_picture);
        // The host activity becomes the fling listener only if it implements the gesture
        // interface; setFlingListener can replace it later.
        if (getCentralController() instanceof FlingImageView.GestureListener) {
            previewView.setOnFlingGestureListener((FlingImageView.GestureListener) getCentralController());
        }
        previewView.setOnShowBitmapListener(this);
        transitionView = (PictureNormalView) findViewById(R.id.imgTransition);
        transitionView.disableTouch();
        filterNameView = (TextView) findViewById(R.id.tv_show_filter_name);
    }

    public void setSelectorFragment(FilterSelectorFragment selectorFragment) {
        this.selectorFragment = selectorFragment;
    }

    public FilterEntity getFilterEntity() {
        return currentEntity;
    }

    public void setFlingListener(FlingImageView.GestureListener listener) {
        if (previewView != null) {
            previewView.setOnFlingGestureListener(listener);
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Does nothing for a missing view or an unavailable bitmap. Posting runs the fit later on the
     * view's thread, so the matrix uses the view's size at that time.
     */
    public void showPreviewBitmap(Bitmap bitmap) {
        if (previewView != null && BitmapUtils.isAvailable(bitmap)) {
            previewView.post(() -> {
                Debug.d("mainPreview", "onGlobalLayout");
                previewView.setBitmap(bitmap, true);
                bitmapMatrix.set(MatrixHelper.getInstance().computeScaledMatrix(previewView.getWidth(), previewView.getHeight(), bitmap.getWidth(), bitmap.getHeight()));
                if (bitmapMatrix != null) {
                    previewView.setBitmapMatrix(bitmapMatrix);
                    previewView.syncMatrixValues();
                    previewView.adjustToBounds(false, false, 0f, true);
                    previewView.setAnimating(false);
                    previewView.invalidate();
                }
            });
        }
    }

    /**
     * Resets the view to currentBitmap with a new fit matrix and also makes it the view's original
     * bitmap. currentBitmap must be non-null here, because its width and height are read.
     */
    private void updatePreviewMatrix() {
        if (previewView != null) {
            previewView.setBitmap(currentBitmap, true, false);
            previewView.setOriginalBitmap(currentBitmap);
            bitmapMatrix.set(MatrixHelper.getInstance().computeScaledMatrix(previewView.getWidth(), previewView.getHeight(), currentBitmap.getWidth(), currentBitmap.getHeight()));
            previewView.setBitmapMatrix(bitmapMatrix);
            previewView.syncMatrixValues();
            previewView.adjustToBounds(false, false, 0f, true);
            previewView.setAnimating(false);
            previewView.invalidate();
        }
    }

    /**
     * Turns on the skin-beauty preview branch and passes previewOnly on only to pick the inner
     * filter index.
     */
    public void applyFilter(FilterEntity entity, boolean previewOnly) {
        applyFilterInternal(entity, previewOnly, true);
    }

    /**
     * Renders the full-size PROCESSED state, with previewOnly false and no skin-beauty preview
     * branch.
     */
    public void applyFilter(FilterEntity entity) {
        applyFilterInternal(entity, false, false);
    }

    private void applyFilterInternal(FilterEntity entity, boolean previewOnly,
                                     boolean enableSkinBeauty) {
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        Activity context = getSecureContextForUI();
        CentralController activity = getCentralController();
        // Drops the request silently if the screen is gone, the procedure has been collected, no
        // entity is given, or another job is still running.
        if (context == null || procedure == null || entity == null || activity == null || processing) {
            return;
        }

        // Preview mode asks the host to wait 400; full mode calls setInteractive(true). The
        // worker's result paths later call setInteractive(false) through notifyFilterChanged,
        // notifyPreviewFailed, resetLoading or setPreviewResult.
        if (enableSkinBeauty) {
            activity.waitFor(400);
        } else {
            activity.setInteractive(true);
        }

        // Hides the old filter name on the UI thread so it does not stay on screen while the new
        // result is computed.
        prepareUi(entity);

        // Set before submitting, so a call that arrives before the worker even starts is also
        // rejected.
        processing = true;
        ThreadPool.getInstance().execute(() -> {
            // When the activity loads its image asynchronously and the bitmap is not ready yet,
            // this worker blocks for up to 10 seconds for the display image before it touches the
            // pipeline.
            if (context instanceof MTImageProcessActivity && procedure.isModeAsyncInitialize()) {
                MTImageProcessActivity processActivity = (MTImageProcessActivity) context;
                if (!processActivity.isBitmapReady()) {
                    waitCondition(processActivity.getBackPressChecker(),
                            "condition__display_image_initialized",
                            10000L, TimeUnit.MILLISECONDS);
                }
            }
            try {
                // A short fixed pause before pipeline work; an interrupt is only logged, and
                // processing goes on.
                Thread.sleep(50);
            } catch (InterruptedException e1) {
                Debug.e("FilterPreviewController", e1);
            }
            // Face-dependent steps: eye brightening and dark-circle removal run only when at least
            // one face is found, then skin beauty runs every time. The same operation builds both
            // the skin-care preview state and the pre-processed full-size state.
            ImageProcessProcedure.PipelineOperation faceBeautification = pipeline -> {
                if (pipeline.getFaceCount() > 0) {
                    pipeline.pipeline_autoBrightEye(effectDict.dictForKey("亮眼"), 0.6f)
                            .pipeline_autoRemoveBlackEye(effectDict.dictForKey("祛黑眼圈"), 0.5f);
                }
                pipeline.pipeline_skinBeauty(effectDict.dictForKey("7级美颜处理"), 1.f, true);
            };
            // Each beautified base state is built only while it is invalid, so later filter
            // changes reuse it. The preview base branches from FIT_PREVIEW and the full-size base
            // from ORIGINAL, after which the pipeline returns to FIT_PREVIEW.
            if (enableSkinBeauty && !BitmapHelper.isValid(procedure.mProcessPipeline.fetch(ImageState.PREVIEW_SKIN_CARE))) {
                procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.FIT_PREVIEW);
                procedure.mProcessPipeline.branch(ImageState.FIT_PREVIEW, ImageState.PREVIEW_SKIN_CARE, faceBeautification);
            }
            if (!BitmapHelper.isValid(procedure.mProcessPipeline.fetch(ImageState.PRE_PROCESSED))) {
                procedure.mProcessPipeline.pipeline_to_state(ImageState.ORIGINAL);
                procedure.mProcessPipeline.branch(ImageState.ORIGINAL, ImageState.PRE_PROCESSED, faceBeautification);
                procedure.mProcessPipeline.pipeline_to_state(ImageState.FIT_PREVIEW);
            }
            try {
                int innerFilterIndex = entity.getCurrentInnerFilterIndex(previewOnly);
                Debug.d("FilterPreviewController", "inner filter index: " + innerFilterIndex);
                // filterIndex 0 means no filter. Preview mode resets the queued preview steps, and
                // full mode copies ORIGINAL straight into PROCESSED with no beautification.
                if (entity.filterIndex != 0) {
                    String effectValue;
                    // If the effect dictionary cannot be read, the job ends with only the loading
                    // state reset; no failure message is sent.
                    try {
                        effectValue = entity.getEffectDict(innerFilterIndex).getFilterConfigPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Debug.e("FilterPreviewController", e);
                        resetLoading();
                        return;
                    }
                    if (enableSkinBeauty) {
                        // Waits up to 7000 for the branch to produce the skin-care state; a result
                        // that is still invalid ends as a preview failure.
                        if (!BitmapHelper.isValid(procedure.mProcessPipeline.wait(ImageState.PREVIEW_SKIN_CARE, 7000))) {
                            notifyPreviewFailed();
                            return;
                        }
                        // Copies the beautified preview into PREVIEW_PROCESSED and blends it with
                        // the plain fit preview. The weight is the user intensity over 100, for
                        // example 70 gives 0.7; which side that weight favours is set by
                        // pipeline_alphaMix.
                        procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.PREVIEW_SKIN_CARE)
                                .pipeline_copyTo(ImageState.PREVIEW_PROCESSED)
                                .pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED)
                                .pipeline_alphaMix(procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW),
                                        entity.getUserAdjustedBeautyIntensity() / 100f);
                        entity.setActuallyUsedBeautyIntensity(entity.getUserAdjustedBeautyIntensity());
                        // Makeup is added only when face data exists and the entity's dictionary
                        // names a non-empty makeup config path; an exception while reading the
                        // path just means no makeup.
                        if (procedure.mProcessPipeline.getFaceData() != null) {
                            String effectPath = null;
                            try {
                                effectPath = entity.getEffectDict(innerFilterIndex).getMakeupConfigPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Debug.d("FilterPreviewController", "no make up files specified.");
                            }
                            if (!TextUtils.isEmpty(effectPath)) {
                                procedure.appendProcessOnPreview(faceEffectHelper.setup(procedure, entity, effectPath, true));
                            }
                        }

                        // Filter alpha is scaled from a percent, so 80 becomes 0.8. The online
                        // argument is the negation of entity.isOnline(), and feature 2 sets the
                        // renderer's useFace. useMainMask is true here and false in the full
                        // render, so the two modes fill separate mask caches in the renderer.
                        procedure.appendProcessOnPreview(renderer.configure(entity.filterIndex, innerFilterIndex,
                                entity.getFilterAlpha() / 100.f, effectValue,
                                !entity.isOnline(), entity.hasFeature(2), true));
                    } else {
                        if (!BitmapHelper.isValid(procedure.mProcessPipeline.wait(ImageState.PRE_PROCESSED, 7000))) {
                            notifyPreviewFailed();
                            return;
                        }
                        // The same blend at full size: PRE_PROCESSED is copied to PROCESSED and
                        // mixed with ORIGINAL. Makeup and filter are then applied directly to the
                        // pipeline instead of being queued.
                        procedure.mProcessPipeline.pipeline_to_state(ImageState.PRE_PROCESSED)
                                .pipeline_copyTo(ImageState.PROCESSED)
                                .pipeline_to_state__fast(ImageState.PROCESSED)
                                .pipeline_alphaMix(procedure.mProcessPipeline.fetch(ImageState.ORIGINAL),
                                        entity.getUserAdjustedBeautyIntensity() / 100f);
                        entity.setActuallyUsedBeautyIntensity(entity.getUserAdjustedBeautyIntensity());
                        if (procedure.mProcessPipeline.getFaceData() != null) {
                            String effectPath = null;
                            try {
                                effectPath = entity.getEffectDict(innerFilterIndex).getMakeupConfigPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Debug.d("FilterPreviewController", "no make up files specified.");
                            }
                            if (!TextUtils.isEmpty(effectPath)) {
                                faceEffectHelper
                                        .setup(procedure, entity, effectPath, false)
                                        .apply(procedure.mProcessPipeline);
                            }
                        }
                        renderer.configure(entity.filterIndex, innerFilterIndex,
                                entity.getFilterAlpha() / 100f, effectValue,
                                !entity.isOnline(), entity.hasFeature(2), false)
                                .apply(procedure.mProcessPipeline);
                    }
                } else if (enableSkinBeauty) {
                    procedure.resetProcessOnPreview();
                } else {
                    procedure.mProcessPipeline
                            .pipeline_to_state(ImageState.ORIGINAL)
                            .pipeline_copyTo(ImageState.PROCESSED)
                            .pipeline_to_state__fast(ImageState.PROCESSED);
                }
                // Preview mode hands the image on for display and asks for name animations only
                // when the material id differs from the one shown, so reapplying the same material
                // shows no name fade. Full mode only checks that PROCESSED is valid before sending
                // the entity.
                if (enableSkinBeauty) {
                    NativeBitmap bitmap;
                    if (!BitmapHelper.isValid(bitmap = procedure.getPreviewProcessedImage())) {
                        notifyPreviewFailed();
                    } else {
                        setPreviewResult(bitmap.getImage(), entity,
                                currentEntity == null ||
                                        currentEntity.getMaterialId() != entity.getMaterialId());
                    }
                } else if (!BitmapHelper.isValid(procedure.getProcessedImage())) {
                    notifyPreviewFailed();
                } else {
                    notifyFilterChanged(entity);
                }
            } catch (Exception e) {
                Debug.e("FilterPreviewController", e);
                notifyPreviewFailed();
            } finally {
                processing = false;
            }
        });
    }

    private void prepareUi(FilterEntity entity) {
        securelyRunOnUiThread(() -> {
            // prepare for display of new filter name.
            if (filterNameView != null) {
                filterNameView.clearAnimation();
                filterNameView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called on the worker: it returns interactivity to the host and sends the entity to the UI
     * handler in obj.
     */
    final void notifyFilterChanged(FilterEntity entity) {
        Message message = Message.obtain();
        message.what = filterSelectedWhat;
        message.obj = entity;
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }

        if (getUiHandler() != null) {
            getUiHandler().sendMessage(message);
        }
    }

    /**
     * Runs on the worker. The fields are swapped here, and the new bitmap, the bitmap to recycle
     * and the entity are captured for the UI-thread block.
     */
    private void setPreviewResult(Bitmap bitmap, FilterEntity entity, boolean withAnims) {
        currentEntity = entity;
        previousBitmap = currentBitmap;
        currentBitmap = bitmap;
        final Bitmap toRecycle = previousBitmap;
        final Activity context = getSecureContextForUI();
        // If the screen is gone, nothing is shown and no message is sent.
        if (context != null) {
            context.runOnUiThread(() -> {
                Debug.d("mainPreview", "onFilterPreviewProcessSuccess");
                // Only the first result gets a fit matrix computed from the view and bitmap sizes;
                // later results are set with both flags false.
                if (firstPreview) {
                    previewView.setBitmap(bitmap, true, false);
                    bitmapMatrix.set(MatrixHelper.getInstance().computeScaledMatrix(previewView.getWidth(), previewView.getHeight(), bitmap.getWidth(), bitmap.getHeight()));
                    if (bitmapMatrix != null) {
                        previewView.setBitmapMatrix(bitmapMatrix);
                        previewView.syncMatrixValues();
                        previewView.adjustToBounds(false, false, 0f, true);
                        previewView.setAnimating(false);
                        previewView.invalidate();
                    }
                    firstPreview = false;
                } else {
                    previewView.setBitmap(bitmap, false, false);
                }
                // The old bitmap is recycled only after setBitmap has swapped in the new image.
                BitmapUtils.recycle(toRecycle);
                filterNameView.setText(entity.getMaterialName());
                // The first non-zero filter result goes through showFilterName. After that, and
                // for filter 0, the transition path runs, and the name fades in and out only when
                // withAnims is set.
                if (!nameShown && entity.filterIndex != 0) {
                    showFilterName();
                } else {
                    startTransitionAnimation();
                    if (withAnims) {
                        VisibilityAnimationUtils.animate(filterNameView, R.anim.meitu_filters__anim_fade_in_short2x_time, VisibilityAnimationUtils.SHOW, null, 300);
                        VisibilityAnimationUtils.animate(filterNameView, R.anim.meitu_filters__anim_fade_out_short_time, VisibilityAnimationUtils.HIDE, null, 1300);
                    }
                }
            });
            if (getCentralController() != null) {
                getCentralController().setInteractive(false);
            }
            if (getUiHandler() != null) {
                getUiHandler().obtainMessage(filterChangedWhat).sendToTarget();
            }
        }
    }

    /**
     * Called from the UI-thread block in setPreviewResult. nameAnimating is raised around the
     * refit so that onShowBitmap leaves the view alone, and nameShown then stays true.
     */
    final void showFilterName() {
        nameAnimating = true;
        VisibilityAnimationUtils.animate(filterNameView, R.anim.meitu_filters__anim_fade_in_short_time, VisibilityAnimationUtils.SHOW, null, 300);
        VisibilityAnimationUtils.animate(filterNameView, R.anim.meitu_filters__anim_fade_out_medium_time, VisibilityAnimationUtils.HIDE, null, 1300);
        updatePreviewMatrix();
        nameShown = true;
        nameAnimating = false;
    }

    /**
     * Failure exit for the worker: it hands interactivity back to the host and posts
     * previewFailedWhat; no bitmap or entity field changes.
     */
    final void notifyPreviewFailed() {
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(previewFailedWhat).sendToTarget();
        }
    }

    /**
     * Same hand-back as notifyPreviewFailed, but no message is sent.
     */
    final void resetLoading() {
        if (getCentralController() != null) {
            getCentralController().setInteractive(false);
        }
    }

    @Override
    public void onShowBitmap(boolean needFitPreview) {
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        if (!nameAnimating && previewView != null && !processing && procedure != null) {
            if (needFitPreview) {
                NativeBitmap fitImage = procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                if (BitmapHelper.isValid(fitImage)) {
                    previewView.setBitmap(fitImage.getImage(), false, true);
                }
            } else {
                if (BitmapUtils.isAvailable(currentBitmap)) {
                    previewView.setBitmap(currentBitmap, false, false);
                }
            }
        }
    }

    /**
     * Loads the transition animation and registers an end listener that refits the preview to
     * currentBitmap and hides the transition view; without a live screen it does nothing.
     */
    final void startTransitionAnimation() {
        Activity context = getSecureContextForUI();
        if (context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.meitu_filters__edit_img_transition);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updatePreviewMatrix();
                    transitionView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the makeup helper's own resources are destroyed.
        super.destroy();
        if (faceEffectHelper != null) {
            faceEffectHelper.destroy();
        }
    }

    /**
     * Frees the makeup helper's pool and stores the view's current matrix in the shared
     * MatrixHelper instance. previewView must be set, which initViews does in the constructor.
     */
    public void releaseResources() {
        if (faceEffectHelper != null) {
            faceEffectHelper.releasePool();
        }

        Matrix matrix = previewView.getBitmapMatrix();
        if (matrix != null) {
            MatrixHelper.getInstance().setMatrix(matrix);
        }
    }

}
