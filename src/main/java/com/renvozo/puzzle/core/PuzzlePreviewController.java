/*
 * Drives the puzzle editing canvas: a PatchedWorldView shows a PatchedWorldEntity whose photo
 * patches are filled from an ImagePipelineWarehouse of per-photo processing pipelines. Heavy work
 * (building a world, rendering the final bitmap, applying filters, switching backgrounds) runs on
 * ThreadPool workers and reports back by posting the MSG_* codes to the UI handler, with view
 * changes marshalled onto the UI thread. The volatile mIsProcessingPuzzle flag is raised on the
 * caller thread before a job is queued and cleared by the worker, so filter and world jobs refuse
 * to start while another is running. Weather updates arrive through EventBus, registered in the
 * constructor and unregistered in destroy(), and refresh the location-based text and image
 * patches.
 */
package com.renvozo.puzzle.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvozo.app.params.BuiltinParams;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ErrorCallback;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.library.uxkit.util.weather.WeatherEvent;
import com.renvozo.library.uxkit.util.weather.WeatherRequest;
import com.renvozo.meitupic.cache.BitmapCache;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleJointEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleTemplateEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchFilter;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.WorldAwareComponent;
import com.renvozo.puzzle.effect.BlurEffectProcedure;
import com.renvozo.puzzle.effect.DarkCornerEffectProcedure;
import com.renvozo.puzzle.effect.FilterEffectProcedure;
import com.mt.mtxx.mtxx.res.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EssenceEvaluable(value = {"image_hue", "content"})
public class PuzzlePreviewController<ActivityAsCentralController extends Activity & CentralController>
		extends AbsUIController {

	// Message codes posted to the UI handler; each completion path below sends exactly one of
	// them, except a missing filter config, which only restores interaction.
	public static final int MSG_PUZZLE_PREVIEW_PROCESS_SUCCESS = allocateUniqueMessageWhat();
	public static final int MSG_PUZZLE_PROCESS_SUCCESS = allocateUniqueMessageWhat();
	public static final int MSG_PUZZLE_PROCESS_FAILED = allocateUniqueMessageWhat();
	public static final int MSG_PUZZLE_LOAD_IMAGE_FAILED = allocateUniqueMessageWhat();
	public static final String KEY_PUZZLE_SELECTED_PICTURE_NUMBER = "key_puzzle_selected_picture_number";
	private static final String TAG = "PuzzlePreviewController";
	/**
	 * 宽度为屏幕减去左右边距的距离
	 */
	private final static int PATCHED_WORLD_VIEW_WIDTH = DensityUtil.getScreenWidth() - BaseApplication.getApplication().getResources()
			.getDimensionPixelSize(R.dimen.meitu_puzzle__patched_world_view_margin_left_right) * 2;
	/**
	 * 高度为屏幕减去上下边距的距离
	 */
	private final static int PATCHED_WORLD_VIEW_HEIGHT = DensityUtil.getScreenHeight() - BaseApplication.getApplication().getResources()
			.getDimensionPixelSize(R.dimen.meitu_puzzle__patched_world_view_margin_top) - BaseApplication.getApplication().getResources()
			.getDimensionPixelSize(R.dimen.meitu_puzzle__patched_world_view_margin_bottom);

	// 只筛选照片类型的 patch
	private final PatchFilter mPhotoPatchFilter = patch -> patch != null && patch instanceof PosterPhotoPatch;

	@EssenceField(value = {"content", "image_hue"})
	private PatchedWorldEntity mPatchedWorldEntity; // 当前画布展示的内容参数
	@EssenceField(value = "content")
	private final ImagePipelineWarehouse mImagePipelineWarehouse;
	private PatchedWorldView mPuzzleView; // 最终的画布View
	/**
	 * 当前环境信息
	 */
	private Weather mCurrentGeoEnvironmentInfo;

	// Volatile because it is written on worker threads and read on the UI thread by isProcessing()
	// and the early-return guards.
	private volatile boolean mIsProcessingPuzzle = false;

	// Photo count used for non-template worlds when filtering invalid patches; template worlds use
	// mPhotoExpressionAmount instead.
	private int mUserChosenPicNum;
	private int mPhotoExpressionAmount;

	// Patch index targeted by filter previews; -1 means nothing is selected and makes
	// applyFilterImpl return without work.
	private volatile int mSelectedPatchIndex = -1;

	// 滤镜、虚化、暗角处理
	private final FilterEffectProcedure mFilterProcess = new FilterEffectProcedure();
	private final BlurEffectProcedure mBlurProcess = new BlurEffectProcedure();
	private final DarkCornerEffectProcedure mVignetteProcess = new DarkCornerEffectProcedure();
	// Built-in effect parameters; only the "虚化" sub-dictionary is read, to configure the blur step
	// in filter previews.
	private MteDict mEffectParam = BuiltinParams.loadParam("美化-特效");

	public PuzzlePreviewController(final ActivityAsCentralController ctx, int photoExpressionAmount,
								   int userChosenPicNum) {
		// The superclass must be set up first, because initViews() looks up R.id.frameView through
		// it.
		super(ctx);
		mCurrentGeoEnvironmentInfo = WeatherRequest.fetchCachedWeather(BaseApplication.getApplication());
		// The activity must implement ErrorCallback, or this cast throws ClassCastException during
		// construction.
		mImagePipelineWarehouse = new ImagePipelineWarehouse((ErrorCallback) getActivity());
		mPhotoExpressionAmount = photoExpressionAmount;
		mUserChosenPicNum = userChosenPicNum;
		initViews();
		// Registered last so onEvent cannot fire before the view and warehouse exist; destroy()
		// undoes it.
		EventBus.getDefault().register(this);
	}

	public ImagePipelineWarehouse getNativeBitmapWarehouse() {
		return mImagePipelineWarehouse;
	}

	// Must run before any apply* call; until the warehouse has pipelines, getProcedureFor and
	// getPreviewImageFromPipeline have nothing to hand back.
	public void initWarehouse(ImagePipelineWarehouse.WarehouseConfig config, ImagePipelineWarehouse.PipelineCallback callback) {
		mImagePipelineWarehouse.initWarehouse(config, callback);
	}

	public void setSelectedPatchIndex(int index) {
		mSelectedPatchIndex = index;
	}

	public int getSelectedPatchIndex() {
		return mSelectedPatchIndex;
	}

	public void setOnCheckedChangeListener(PatchedWorldView.OnPatchCheckedListener listener) {
		if (null != mPuzzleView) {
			mPuzzleView.setOnCheckedChangeListener(listener);
		}
	}

	public void setTextEditOnClickListener(TextPatch.TextPatchPredicate listener) {
		if (null != mPuzzleView) {
			mPuzzleView.setTextEditOnClickListener(listener);
		}
	}

	private void initViews() {
		mPuzzleView = (PatchedWorldView) findViewById(R.id.frameView);
		mPuzzleView.setExpressionAmount(mPhotoExpressionAmount);
		mPuzzleView.setPhotoAmount(mUserChosenPicNum);

		mPuzzleView.setUseWorldMaskView(true);

		// A subclass implementing WorldAwareComponent takes precedence over the host activity; if
		// neither implements it, no component is set.
		if (this instanceof WorldAwareComponent) {
			mPuzzleView.setWorldAwareComponent((WorldAwareComponent) this);
		} else {
			Activity activity = getActivity();
			if (activity instanceof WorldAwareComponent) {
				mPuzzleView.setWorldAwareComponent((WorldAwareComponent) activity);
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The warehouse is told whether the activity is finishing, which is false when no secure
		// activity is available.
		Activity activity = getSecureContextForUI();
		boolean finishing;
		if (activity != null && activity.isFinishing()) {
			finishing = true;
		} else {
			finishing = false;
		}
		mImagePipelineWarehouse.cleanUpWarehouse(finishing);
		EventBus.getDefault().unregister(this);
	}

	public PatchedWorldEntity getPatchedWorldEntity() {
		return mPatchedWorldEntity;
	}

	/**
	 * 按内存等级缩放后，将当前画布绘制为位图
	 */
	public Bitmap saveCurrentPatchedWorldToBitmap() {
		Bitmap existingPuzzleBitmap = null;
		if (mPuzzleView != null && mPatchedWorldEntity != null) {
			// Memory level 2 renders at 0.4 scale, level 1 at 0.8, and any other value at full
			// size; e.g. a 1000 px wide canvas at level 1 comes out 800 px wide. Returns null when
			// there is no view or no entity yet.
			int scale = ImagePipelineWarehouse.getMemoryLevel();
			float compensatedScale;
			if (scale == 2) {
				compensatedScale = 0.4f;
			} else if (scale == 1) {
				compensatedScale = 0.8f;
			} else {
				compensatedScale = 1.0f;
			}
			existingPuzzleBitmap = mPuzzleView.renderBitmap(compensatedScale);
		}
		return existingPuzzleBitmap;
	}

	// Each completion handler calls setInteractive(false) to end the wait started by waitFor(200)
	// or setInteractive(true) before the job, then posts its message code; both steps are skipped
	// when the controller or handler is gone.
	final void onPuzzleProcessFailed() {
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			Message message = getUiHandler().obtainMessage(MSG_PUZZLE_PROCESS_FAILED);
			message.sendToTarget();
		}
	}

	private void onLoadImageDataFailed() {
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			Message message = getUiHandler().obtainMessage(MSG_PUZZLE_LOAD_IMAGE_FAILED);
			message.sendToTarget();
		}
	}

	// Stores the entity, then sets the view behaviour from its type: free puzzles cannot swap
	// photos and are not confined, joint puzzles scroll vertically, all others scroll neither way.
	private void onPuzzlePreviewProcessSuccess(final PatchedWorldEntity entity) {
		mPatchedWorldEntity = entity;
		if (mPuzzleView != null) {
			if (mPatchedWorldEntity instanceof NewPuzzleFreeEntity) {
				mPuzzleView.setSupportSwapPatchPhoto(false);
			} else {
				mPuzzleView.setSupportSwapPatchPhoto(true);
			}
			if (mPatchedWorldEntity instanceof NewPuzzleJointEntity) {
				mPuzzleView.setWorldScrollableOnYAxis(true);
			} else {
				mPuzzleView.setWorldScrollableOnYAxis(false);
			}
			mPuzzleView.setPhotoPatchConfined(!(mPatchedWorldEntity instanceof NewPuzzleFreeEntity));
		}
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			Message message = getUiHandler().obtainMessage(MSG_PUZZLE_PREVIEW_PROCESS_SUCCESS);
			message.sendToTarget();
		}
	}

	// Unlike the preview message, this one carries the entity in obj so the handler knows which
	// world produced the bitmap placed in BitmapCache.
	private void onPuzzleProcessSuccess(PatchedWorldEntity entity) {
		final Message message = Message.obtain();
		message.what = MSG_PUZZLE_PROCESS_SUCCESS;
		message.obj = entity;
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			getUiHandler().sendMessage(message);
		}
	}

	public void showPatchedWorldEditableArea() {
		if (mPuzzleView != null) {
			mPuzzleView.animateTextEdits();
		}
	}

	public void clearPreviewEditFocus() {
		if (mPuzzleView != null) {
			mPuzzleView.clearChecked();
		}
	}

	/**
	 * 调整拼图边框并刷新界面
	 *
	 * @param margin 边框大小
	 */
	public void updatePatchedWorldByAdjustPatchInsets(float margin) {
		if (mPuzzleView != null) {
			// Only patches accepted by mPhotoPatchFilter (PosterPhotoPatch instances) get the new
			// inset; invalidate() then redraws with the adjusted layout.
			mPuzzleView.recuperatePatches(margin, mPhotoPatchFilter);
			mPuzzleView.invalidate();
		}
	}

	// Renders the final result bitmap instead of rebuilding the preview; see
	// applyPatchedWorldImpl.
	public void applyPatchedWorldOnOriginal(final PatchedWorldEntity entity, final PreviewCompleteCallback callback) {
		applyPatchedWorldImpl(entity, false, callback);
	}

	public void applyPatchedWorldOnPreview(final PatchedWorldEntity entity, final PreviewCompleteCallback callback) {
		applyPatchedWorldImpl(entity, true, callback);
	}

	public void applyPatchedWorldOnPreview(final PatchedWorldEntity entity) {
		applyPatchedWorldOnPreview(entity, null);
	}

	/**
	 * 在原有画布结构下，重新选择背景
	 */
	public void applyBackgroundOnPreview(final NewPuzzleBackgroundEntity entity, final boolean useNativeBitmap) {
		// Nothing happens before a world has been applied; the current entity is cast to
		// PosterEntity, so it must be one.
		if (mPatchedWorldEntity != null) {
			ThreadPool.getInstance().execute(() -> {
				long s = System.currentTimeMillis();
				CentralController controller = getCentralController();
				// Mutates the live entity's size and background path on the worker thread, then
				// reloads the root patch and posts a refresh.
				controller.waitFor(200);

				PosterEntity posterEntity = (PosterEntity) mPatchedWorldEntity;
				posterEntity.setWorldWidth(entity.getWidth());
				posterEntity.setWorldHeight(entity.getHeight());
				posterEntity.setBackgroundImagePath(entity.getSourcePath());
				reloadPatchedWorldBackground(useNativeBitmap);
				controller.setInteractive(false);
				Debug.debug(TAG, "切换自由拼图背景耗时： " + (System.currentTimeMillis() - s));
			});
		}
	}

	// Patches with an initial content transform rotate by matrix, and only when transformable,
	// using the intrinsic and on-screen transform states; patches without one rotate the image
	// itself clockwise.
	public void rotateCheckedPatchContentToRightAngle(boolean needAnimate) {
		if (null != mPuzzleView) {
			PatchView patchView = mPuzzleView.getCheckedPatchView();
			if (null != patchView) {
				VisualPatch testee = patchView.getPatch();
				if (testee instanceof PosterPhotoPatch) {
					PosterPhotoPatch photoPatch = (PosterPhotoPatch) testee;
					if (photoPatch.hasInitialContentTransform()) {
						if (photoPatch.isContentTransformable()) {
							photoPatch.rotateToRightAngleOnMatrix(needAnimate,
									patchView.getPatchIntrinsicContentTransform().state,
									patchView.getPatchOnScreenContentTransform().state);
						}
					} else {
						photoPatch.rotateImageRightAngleClockwise();
					}
					patchView.invalidate();
				}
			}
		}
	}

	/**
	 * 水平翻转当前选择的Patch内容
	 */
	public void horizontalFlipCheckedPatchContent() {
		if (null != mPuzzleView) {
			PatchView patchView = mPuzzleView.getCheckedPatchView();
			if (null != patchView) {
				VisualPatch testee = patchView.getPatch();
				if (testee != null && testee instanceof ImagePatch) {
					((ImagePatch) testee).horizontalFlipImage();
					if (patchView.getPatchOnScreenContentTransform() != null) {
						// After a flip, the matrices are recomputed only when an on-screen
						// transform exists and the patch must keep its viewport filled, so
						// flipping never exposes empty area.
						if (testee.shouldKeepViewportFilled()) {
							patchView.updateMatrices(true, true);
						}
					}
					patchView.invalidate();
				}
			}
		}
	}

	/**
	 * 垂直翻转当前选择的Patch内容
	 */
	public void verticalFlipCheckedPatchContent() {
		if (null != mPuzzleView) {
			PatchView patchView = mPuzzleView.getCheckedPatchView();
			if (null != patchView) {
				VisualPatch testee = patchView.getPatch();
				if (null != testee && testee instanceof ImagePatch) {
					((ImagePatch) testee).verticalFlipImage();
					if (patchView.getPatchOnScreenContentTransform() != null) {
						if (testee.shouldKeepViewportFilled()) {
							patchView.updateMatrices(true, true);
						}
					}
					patchView.invalidate();
				}
			}
		}
	}

	/**
	 * 当前画布不是自由拼图时返回 true
	 */
	public boolean newlySwitchToPuzzleFreeBackground() {
		return !(mPatchedWorldEntity instanceof NewPuzzleFreeEntity);
	}

	public void applyFilterOnPreview(final FilterEntity curEntity, final boolean currentEffectMode) {
		applyFilterImpl(curEntity, currentEffectMode);
	}

	public boolean isProcessing() {
		return mIsProcessingPuzzle;
	}
	
	private void applyFilterImpl(final FilterEntity curEntity, final boolean isCurrentEffectMode) {
		final Activity activity = getSecureContextForUI();
		final CentralController controller = getCentralController();
		// Refuses to start while another job runs, when nothing is selected, or when the view has
		// no world, so at most one filter or world job is in flight.
		if (mImagePipelineWarehouse == null || activity == null
				|| controller == null || mIsProcessingPuzzle
				|| mSelectedPatchIndex == -1
				|| mPuzzleView.getPatchedWorld() == null) {
			return; // 状态错误，不进行预览处理
		}

		final PosterPhotoPatch photoPatch = mPuzzleView.getPatchedWorld().
				getPhotoPatchByPatchIndex(mSelectedPatchIndex);
		if (photoPatch == null) {
			return;
		}

		// Filter choice is recorded on the patch before processing so later rebuilds
		// (assignPhotosToPatches) re-apply it; alpha is stored as a fraction, e.g. 75 becomes
		// 0.75.
		photoPatch.setFilterMaterialId(curEntity.getMaterialId());
		photoPatch.setFilterAlpha(((float) curEntity.getFilterAlpha()) / 100);

		controller.waitFor(200);
		mIsProcessingPuzzle = true;

		// Everything below runs on a worker; the finally block clears mIsProcessingPuzzle on every
		// exit, including the early returns.
		ThreadPool.getInstance().execute(() -> {
			ImageProcessProcedure imageProcess = mImagePipelineWarehouse
					.getProcedureFor(photoPatch.getPhotoIndex());
			if (imageProcess == null) {
				mIsProcessingPuzzle = false;
				onFilterProcessFailed(); // 管线未初始化或初始化失败
				return;
			}

			try {
				// The inner filter index chosen for the current effect mode selects both the
				// effect dictionary and the blur switch below.
				int innerFilterIndex = curEntity.getCurrentInnerFilterIndex(isCurrentEffectMode);

				final boolean globalVignette = curEntity.getFilterVignetteSwitchType(false) == 1;
				final boolean currentVignette = curEntity.getFilterBlurSwitchType(false, innerFilterIndex) == 1;
				final boolean isVignetteAfter = curEntity.doVignetteAfter;
				String path = null;
				// filterIndex 0 means no filter: only blur and vignette are re-applied on the
				// reset preview, and no config path is needed.
				if (curEntity.filterIndex != 0) {
					try {
						path = curEntity.getEffectDict(innerFilterIndex).getConfigPath();
					} catch (Exception e2) {
						e2.printStackTrace();
						// A missing config restores interaction without posting any message,
						// unlike the other failures.
						onFilterConfigMissed();
						return;
					}

					// 从适配预览的状态重新生成预览处理区段
					imageProcess.mProcessPipeline.pipeline_to_state(ImageState.FIT_PREVIEW)
							.pipeline_copyTo(ImageState.PREVIEW_PROCESSED)
							.pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED);
					// Local (non-online) filters use the built-in algorithm flag passed to
					// setConfig.
					final boolean useDefaultMagicAlegfor = !curEntity.isOnline();
					// 应用滤镜
					if (currentVignette) {
						mBlurProcess.setDict(mEffectParam.dictForKey("虚化"))
								.apply(imageProcess.mProcessPipeline);
					}
					// doVignetteAfter decides whether the vignette is applied to the pipeline
					// before the filter or appended after it; with it false the order is blur,
					// vignette, filter.
					if (globalVignette && !isVignetteAfter) {
						mVignetteProcess.setParams(curEntity.vignetteType, curEntity.vignetteAlpha)
								.apply(imageProcess.mProcessPipeline);
					}
					imageProcess.appendProcessOnPreview(mFilterProcess.setConfig(
							curEntity.filterIndex, innerFilterIndex, curEntity.getFilterAlpha() / 100f,
							path, useDefaultMagicAlegfor, false, true));
					if (globalVignette && isVignetteAfter) {
						imageProcess.appendProcessOnPreview(mVignetteProcess.setParams(curEntity.vignetteType, curEntity.vignetteAlpha));
					}
				} else {
					// 无滤镜时只重新应用虚化与暗角
					imageProcess.resetProcessOnPreview();
					if (currentVignette) {
						imageProcess.appendProcessOnPreview(mBlurProcess.setDict(mEffectParam.dictForKey("虚化")), false);
					}
					if (globalVignette) {
						imageProcess.appendProcessOnPreview(mVignetteProcess.setParams(curEntity.vignetteType, curEntity.vignetteAlpha), false);
					}
				}

				// 从Native图像仓库中，取出预览结果
				NativeBitmap result = imageProcess.getPreviewProcessedImage();

				// 确保滤镜处理结果的合法性
				if (!BitmapHelper.isAvailableBitmap(result)) {
					onFilterProcessFailed(); // 处理结果非法
					return;
				}

				onFilterPreviewProcessSuccess(result.getImage());
			} catch (Exception e) {
				Debug.error(TAG, e);
				onFilterProcessFailed();
				return;
			} finally {
				mIsProcessingPuzzle = false;
			}
		});
	}

	// 处理失败
	private void onFilterProcessFailed() {
		// 恢复操作
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			Message message = getUiHandler().obtainMessage(MSG_PUZZLE_PROCESS_FAILED);
			message.sendToTarget();
		}
	}

	private void onFilterConfigMissed() {
		// 恢复操作
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
	}

	private void onFilterPreviewProcessSuccess(final Bitmap preview) {
		// The UI runnable looks up the patch view by mSelectedPatchIndex as it is when the
		// runnable runs, then swaps in the filtered bitmap.
		securelyRunOnUiThread(() -> {
			PatchView patchView = mPuzzleView.findPatchViewByIndex(mSelectedPatchIndex);
			if (patchView != null) {
				final PosterPhotoPatch photoPatch = (PosterPhotoPatch) patchView.getPatch();
				photoPatch.setPhoto(preview);
				patchView.invalidate();
			}
		});

		// 恢复操作
		if (getCentralController() != null) {
			getCentralController().setInteractive(false);
		}
		if (getUiHandler() != null) {
			Message message = getUiHandler().obtainMessage(MSG_PUZZLE_PREVIEW_PROCESS_SUCCESS);
			message.sendToTarget();
		}
	}

	// Reads from the stored entity, not the view, and returns null when no entity or world has
	// been applied yet.
	public PosterPhotoPatch getPhotoPatchByPatchIndex(int patchIndex) {
		PosterPhotoPatch patch = null;
		if (mPatchedWorldEntity != null) {
			PatchedWorld world = mPatchedWorldEntity.getPatchedWorld();
			if (world != null) {
				patch = world.getPhotoPatchByPatchIndex(patchIndex);
			}
		}
		return patch;
	}

	public int getPhotoIndexByPatchIndex(int patchIndex) {
		final PosterPhotoPatch p = getPhotoPatchByPatchIndex(patchIndex);
		// -1 signals that no photo patch exists at that index.
		return p != null ? p.getPhotoIndex() : -1;
	}

	/**
	 * 替换PhotoPatch的Bitmap
	 *
	 * @param photoPatchIndex 该PhotoPatch的索引值，Integer.MAX_VALUE 表示全部更新
	 */
	public void replaceBitmapOnPhotoPatchView(int photoPatchIndex) {
		boolean isUsefulPatch = false;
		PatchedWorld world = mPuzzleView.getPatchedWorld();

		if (world != null) {
			// In extend mode 3 the per-patch invalidations are skipped; instead boundaries are
			// resolved once and the whole view is refreshed at the end.
			final boolean optimized = world.getWorldExtendMode() == 3;
			if (photoPatchIndex == Integer.MAX_VALUE) {
				// 全局更新
				for (int i = 0; i < 9; ++i) {
					PatchView patchView = mPuzzleView.findPatchViewByIndex(i);
					if (patchView != null) {
						PosterPhotoPatch patch = (PosterPhotoPatch) patchView.getPatch();
						Bitmap photo = mImagePipelineWarehouse.getPreviewImageFromPipeline(
								patch.getPhotoIndex(), true);
						if (BitmapUtils.isAvailable(photo)) {
							// Flip and rotation are cleared because they belonged to the previous
							// photo; the initial transform is reset only when the patch has none
							// yet.
							patch.resetFlipAndRotate();
							patch.setPhoto(photo);
							// 第一次初始化，才重置石墨矩阵
							if (!patch.hasInitialContentTransform()) {
								patchView.resetInitialTransform();
							}
							if (!optimized) {
								patchView.postInvalidate();
							}
						}
					} else {
						mImagePipelineWarehouse.updatePreviewImageForPipeline(i);
					}
				}
				//do it for assign photo on root patch;
				isUsefulPatch = true;
			} else {
				// 局部更新
				PatchView patchView = mPuzzleView.findPatchViewByIndex(photoPatchIndex);
				if (patchView != null) {
					PosterPhotoPatch patch = (PosterPhotoPatch) patchView.getPatch();
					Bitmap photo = mImagePipelineWarehouse.getPreviewImageFromPipeline(
							patch.getPhotoIndex(), true);
					// Only photo 0 feeds the root background (see assignPhotoToRootPatch), so only
					// replacing it requires re-assigning the root patch.
					isUsefulPatch = (patch.getPhotoIndex() == 0);
					if (BitmapUtils.isAvailable(photo)) {
						patch.resetFlipAndRotate();
						patch.setPhoto(photo);
						// 第一次初始化，才重置石墨矩阵
						if (!patch.hasInitialContentTransform()) {
							patchView.resetInitialTransform();
						}
						if (!optimized) {
							patchView.postInvalidate();
						}
					}
				}
			}

			if (isUsefulPatch) {
				assignPhotoToRootPatch(world, false);
				if (!optimized) {
					mPuzzleView.postInvalidate();
				}
			}

			if (optimized) {
				//被替换照片可能会影响拉伸行为，执行一次拉伸计算后执行绘制。
				world.resolvePatchesAndWorldBoundary();
				securelyRunOnUiThread(() -> {
					mPuzzleView.refresh(false);
				});
			}
		}
	}

	/**
	 * 在后台线程中应用画布，usePreview 为 true 时应用到预览，否则生成结果图
	 */
	private void applyPatchedWorldImpl(final PatchedWorldEntity entity, final boolean usePreview, final PreviewCompleteCallback callback) {
		Activity secureContext = getSecureContextForUI();
		CentralController controller = getCentralController();
		// Same single-job guard as filtering; a null entity or missing context makes the call a
		// no-op with no message and no callback.
		if (entity == null || mImagePipelineWarehouse == null || secureContext == null
				|| controller == null || mIsProcessingPuzzle) {
			return;
		}

		// Previews wait 200 ms through waitFor, while the final render blocks interaction outright
		// with setInteractive(true).
		if (usePreview) {
			controller.waitFor(200);
		} else {
			controller.setInteractive(true);
		}
		mIsProcessingPuzzle = true;

		mPuzzleView.setWorldScrollableOnYAxis(entity instanceof NewPuzzleJointEntity);
		mPuzzleView.setPhotoPatchConfined(!(mPatchedWorldEntity instanceof NewPuzzleFreeEntity));

		ThreadPool.getInstance().execute(() -> {
			try {
				// The worker pauses 50 ms before starting; an interrupt is only logged and the
				// work continues.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Debug.error(TAG, e.toString());
			}
			if (usePreview) {
				try {
					int photoAmount;
					// Template worlds keep patches up to the expression amount, other worlds up to
					// the user's chosen picture count.
					if (entity instanceof NewPuzzleTemplateEntity) {
						photoAmount = mPhotoExpressionAmount;
					} else {
						photoAmount = mUserChosenPicNum;
					}
					entity.filterInvalidVisualPatch(photoAmount);
					PatchedWorld world = entity.getPatchedWorld();
					world.updateTextPatchByLocationInfo(getSecureContextForUI(), mCurrentGeoEnvironmentInfo);
					world.updateImagePatchByLocationInfo(getSecureContextForUI(), mCurrentGeoEnvironmentInfo);

					// A missing photo posts MSG_PUZZLE_LOAD_IMAGE_FAILED, but building continues
					// so the world still shows with whatever photos loaded.
					if (!assignPhotosToPatches(world, true)) {
						onLoadImageDataFailed();
					}
					//计算拉伸数据
					world.resolvePatchesAndWorldBoundary();
					// In extend mode 3 the world is fitted to the view width; e.g. with a 1000 px
					// wide view, a 1000x800 world is 800 px tall, and in a 1200 px tall area the
					// top margin grows by (1200 - 800) / 2 = 200.
					if (world.getWorldExtendMode() == 3) {
						//画布高宽比与显示区域不同时，上方需要留白
						int w = world.getWorldWidth();
						int h = world.getWorldHeight();
						final int worldViewHeight = (int) (PATCHED_WORLD_VIEW_WIDTH * 1.0f / w * h);
						if (worldViewHeight < PATCHED_WORLD_VIEW_HEIGHT) {
							final int extraMarginTop = (PATCHED_WORLD_VIEW_HEIGHT - worldViewHeight) / 2;
							Debug.debug(TAG, "extra margin top: " + extraMarginTop);
							if (null != mPuzzleView) {
								mPuzzleView.post(() -> {
									ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPuzzleView.getLayoutParams();
									params.topMargin = BaseApplication.getApplication().getResources()
											.getDimensionPixelOffset(R.dimen.meitu_puzzle__patched_world_view_margin_top) + extraMarginTop;
									mPuzzleView.setLayoutParams(params);
								});
							}
						}
					} else {
						//恢复原始的上边距
						if (mPuzzleView != null) {
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPuzzleView.getLayoutParams();
							int originMarginTop = BaseApplication.getApplication().getResources()
									.getDimensionPixelOffset(R.dimen.meitu_puzzle__patched_world_view_margin_top);
							if (params.topMargin != originMarginTop) {
								params.topMargin = originMarginTop;
								mPuzzleView.post(() -> {
									mPuzzleView.setLayoutParams(params);
								});
							}
						}
					}
					//切换世界后卸载旧画布的资源
					PatchedWorld oldWorld = mPuzzleView.setPatchedWorld(world);
					if (null != oldWorld) {
						oldWorld.unloadChildPatchManagedBitmapAndDrawables();
					}
					// The callback runs on the UI thread after the view is refreshed and the
					// entity is stored; failures never invoke it.
					securelyRunOnUiThread(() -> {
						mPuzzleView.animateTextEdits();
						mPuzzleView.refresh(true);
						mIsProcessingPuzzle = false;
						onPuzzlePreviewProcessSuccess(entity);
						if (callback != null) {
							callback.onComplete();
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
					mIsProcessingPuzzle = false;
					onPuzzleProcessFailed();
				} finally {
					mIsProcessingPuzzle = false;
				}

			} else {
				// The final render scales by memory level; on success the bitmap is handed over
				// through the static BitmapCache.bitmap field.
				final Bitmap result = saveCurrentPatchedWorldToBitmap();
				if (!BitmapUtils.isAvailable(result)) {
					mIsProcessingPuzzle = false;
					securelyRunOnUiThread(() -> {
						onFilterProcessFailed();
					});
				} else {
					BitmapCache.bitmap = result;
					mIsProcessingPuzzle = false;
					securelyRunOnUiThread(
							() -> {
								onPuzzleProcessSuccess(entity);
								if (callback != null) {
									callback.onComplete();
								}
							}
					);
				}
			}
		});
	}

	// Only root patches with background type 2 take their background from photo 0; an unusable
	// photo makes the result false but leaves the old background in place.
	private boolean assignPhotoToRootPatch(PatchedWorld world, boolean needPreview) {
		boolean success = true;
		//背景patch
		final VisualPatch rootPatch = world.getRootPatch();
		//更新背景板
		if (rootPatch.getBackgroundType() == 2) {
			Bitmap backgroundPhoto = mImagePipelineWarehouse.getPreviewImageFromPipeline(0, !needPreview);
			if (BitmapUtils.isAvailable(backgroundPhoto)) {
				String path = rootPatch.getBackgroundGaussBlurConfigPath();
				// A Gaussian blur config path takes priority over the background filter id; the
				// path counts as built-in when it does not start with "/".
				if (!TextUtils.isEmpty(path)) {
					// Bitmap.copy gives a new mutable bitmap, so the filter renders into the copy
					// and the pipeline's own preview stays unchanged.
					backgroundPhoto = backgroundPhoto.copy(Bitmap.Config.ARGB_8888, true);
					FilterProcessor.renderProc_online(backgroundPhoto, path, !path.startsWith("/"), 1.0f);
				} else {
					long filterId = rootPatch.getBackgroundFilterMaterialId();
					if (filterId > 0) {
						FilterEntity ai = (FilterEntity) MaterialCenterHelper.getMaterial(Category.FILTER, filterId);
						if (ai != null) {
							ai.initExtraFieldsIfNeed();
							String aiPath = null;
							try {
								aiPath = ai.getEffectDict(0).getConfigPath();
							} catch (Throwable e) {
								Debug.error(TAG, e);
							}
							if (!TextUtils.isEmpty(aiPath)) {
								backgroundPhoto = backgroundPhoto.copy(Bitmap.Config.ARGB_8888, true);
								FilterProcessor
										.renderProc_online(backgroundPhoto, aiPath, !ai.isOnline(), 1.0f);
							}
						}
					}
				}
				//更新背景图到root patch
				rootPatch.setBackgroundImage(backgroundPhoto);
			} else {
				success = false;
			}
		}
		return success;
	}

	private boolean assignPhotosToPatches(PatchedWorld world, boolean needPreview) {
		boolean success = assignPhotoToRootPatch(world, needPreview);
		// The layered patch list is locked for the whole loop so other code synchronizing on it
		// cannot change it mid-iteration.
		synchronized (world.getLayeredPatches()) {
			for (VisualPatch candidate : world.getLayeredPatches()) {
				if (candidate instanceof PosterPhotoPatch) {
					PosterPhotoPatch photoPatch = (PosterPhotoPatch) candidate;
					int photoIndex = photoPatch.getPhotoIndex();
					// A photo index of -1 falls back to photo 0.
					if (photoIndex == -1) {
						photoIndex = 0;
					}
					Bitmap previewImage = mImagePipelineWarehouse.getPreviewImageFromPipeline(photoIndex, !needPreview);
					if (!BitmapUtils.isAvailable(previewImage)) {
						// A failing patch marks the whole result false but the loop goes on, so
						// every other patch still gets its photo.
						success = false;
					} else {
						//开始检查有无设置滤镜
						long filterId = photoPatch.getFilterMaterialId();
						// A stored filter id above 0 re-applies that filter to a copy of the
						// preview, the same way the background filter is applied.
						if (filterId > 0) {
							FilterEntity ai = (FilterEntity) MaterialCenterHelper.getMaterial(Category.FILTER, filterId);
							if (ai != null) {
								ai.initExtraFieldsIfNeed();
								String aiPath = null;
								try {
									aiPath = ai.getEffectDict(0).getConfigPath();
								} catch (Throwable e) {
									Debug.error(TAG, e);
								}
								if (!TextUtils.isEmpty(aiPath)) {
									previewImage = previewImage.copy(Bitmap.Config.ARGB_8888, true);
									FilterProcessor.renderProc_online(previewImage, aiPath, !ai.isOnline(), 1.0f);
								}
							}
						}
						photoPatch.setPhoto(previewImage);
					}
				}
			}
		}
		return success;
	}

	/**
	 * 重新载入拼图背景并刷新画布
	 *
	 * @param isOriginal 为 true 时使用 NativeBitmap 载入背景
	 */
	public void reloadPatchedWorldBackground(boolean isOriginal) {
		if (mPuzzleView != null) {
			// 重新绘制背景图片
			PatchedWorld world = mPuzzleView.getPatchedWorld();
			if (world != null) {
				// 更新背景,world 可能为空
				world.coincidePatchesWithWorld(null);
				if (isOriginal) {
					world.getRootPatch()
							.loadManagedBitmapAndDrawablesUsingNativeBitmap(BaseApplication.getApplication());
				} else {
					world.getRootPatch().loadManagedBitmapAndDrawables(BaseApplication.getApplication(), true);
				}
			}
			// The refresh is posted even when the view has no world.
			mPuzzleView.post(() -> {
				mPuzzleView.refresh(true);
			});
		}
	}

	// Delivered on the main thread; the weather is stored for later world builds even when no
	// poster entity is showing.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(WeatherEvent event) {
		final Activity activity = getSecureContextForUI();
		if (activity == null || event == null || event.weather == null) {
			return;
		}
		mCurrentGeoEnvironmentInfo = event.weather;
		// Only poster entities that already have a world get their time and location patches
		// updated and redrawn.
		if (mPatchedWorldEntity instanceof PosterEntity
				&& mPatchedWorldEntity.getPatchedWorld() != null) {
			// 更新时间、地址
			mPatchedWorldEntity.getPatchedWorld().updateTextPatchByLocationInfo(activity, mCurrentGeoEnvironmentInfo);
			mPatchedWorldEntity.getPatchedWorld().
					updateImagePatchByLocationInfo(activity, mCurrentGeoEnvironmentInfo);
			mPuzzleView.postInvalidate();
		}
	}

	// Invoked only on success, on the UI thread, after the preview is refreshed or the final
	// bitmap is cached.
	public interface PreviewCompleteCallback {
		void onComplete();
	}

}
