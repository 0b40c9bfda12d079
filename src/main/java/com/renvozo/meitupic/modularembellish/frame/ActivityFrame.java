/*
 * Runs the frame editing screen. The current photo goes to a FramePreviewController, a
 * FrameFragment lists frame materials, and a bottom radio group switches among the poster, simple
 * and colourful categories while showing or hiding the controller's colour panel. Confirming asks
 * the controller to apply the chosen PatchedWorldEntity; a MSG_ENTITY_UPDATED message carrying it
 * makes reportResult attach the material scheme, build the result, send analytics and finish.
 * Setup order in onCreate matters, because the button wiring sets checkedId before the fragment is
 * built from it. Controller status callbacks reach the UI thread through small runnables.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.library.uxkit.util.weather.WeatherManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks.CategoryHandler;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrame;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.library.util.bitmap.BitmapUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActivityFrame extends MTImageProcessActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CentralController,
		CategoryHandler {

	/**
	 * Lets a fragment that already exists under this tag be found and reused instead of being
	 * added twice.
	 */
	private static final String fragmentTag = FrameFragment.class.getSimpleName();
	private static final int defaultCheckedId = R.id.rb_poster_frame;//默认选中海报边框

	/**
	 * Exposed through getUiHandler; the messages it receives are dispatched in
	 * FrameHandler.onActivityMessage.
	 */
	private final FrameHandler uiHandler = new FrameHandler(this);
	private AnimatedTipView statePrompt;//状态提示
	private FrameFragment frameFragment;
	private FramePreviewController imageProcessor;//负责加载边框

	/**
	 * Starts on the poster button. onCheckedChanged and onMaterialRedirect keep it in step with
	 * the radio group.
	 */
	private int checkedId = defaultCheckedId;
	private RadioGroup bottomMenu;//边框分类
	private boolean pendingRefresh = false;//切换分类后是否需要刷新列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_frames__activity_frame);
		// Must run before the fragment setup below, which reads checkedId to choose the initial
		// sub-category.
		clearMaterialCache();
		showExitConfirmDialog();
		// Only coarse location is requested; a grant or a rationale request both start a weather
		// lookup, and the rationale callback returns false.
		requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				new EmptyPermissionCallback() {
					@Override
					public void onPermissionsGranted(String[] permissions) {
						final String permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
						// Only the first entry is checked, which matches the single permission
						// requested.
						if (permissionCoarseLocation.equals(permissions[0])) {
							//若有定位权限,则开始定位
							WeatherManager manager = new WeatherManager();
							manager.requestWeather(ActivityFrame.this, true);
						}
					}

					@Override
					public boolean shouldShowRationale(String[] permissions) {
						final String permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
						if (permissionCoarseLocation.equals(permissions[0])) {
							WeatherManager manager = new WeatherManager();
							manager.requestWeather(ActivityFrame.this, true);
						}
						return false;
					}
				});
	}

	/**
	 * Wires the cancel and confirm buttons and the category group, then checks the button for
	 * checkedId; if the group reports that check, the fragment and controller are still null, so
	 * only checkedId is set.
	 */
	private void clearMaterialCache() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		bottomMenu = (RadioGroup) findViewById(R.id.frame_bottom_menu);
		bottomMenu.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(checkedId)).setChecked(true);
	}

	@Override
	public ImageProcessProcedure createProcedure() {
		return new ImageProcessProcedure("边框",
				StoragePaths.FRAME_DIR,
				162,
				0,
				true);
	}

	@Override
	protected boolean shouldSkipPreview() {
		// The preview is generated at the size that calculateFitSize returns for the original
		// inside a 2500 by 2500 box, and the method always returns true afterwards.
		int[] metrics = BitmapHelper.calculateFitSize(processProcedure.getOriginalImage(), 2500, 2500);
		processProcedure.generatePreview(metrics[0], metrics[1]);
		return true;
	}

	/**
	 * Builds the prompt and the controller, gives the controller its source bitmap, and attaches a
	 * FrameFragment or reuses an existing one.
	 */
	private void showExitConfirmDialog() {
		statePrompt = new AnimatedTipView<>(this, R.id.state_prompt);
		imageProcessor = new FramePreviewController<>(this, processProcedure);
		// In async-initialize mode with no bitmap ready yet, the cached result from ProcedureCache
		// is used (it may be null) and the sync lock is bound to the controller's
		// display-initialized condition; otherwise the processed bitmap is used directly.
		if (processProcedure.isModeAsyncInitialize()) {
			if (!isBitmapReady()) {
				Bitmap originalBitmap = afterCreate();
				imageProcessor.setOriginalBitmap(originalBitmap);
				setSyncLock(imageProcessor.newCondition("condition__display_image_initialized"), imageProcessor
						.getConditionCoordinateLock());
			} else {
				imageProcessor.setOriginalBitmap(getProcessedBitmap());
			}
		} else {
			imageProcessor.setOriginalBitmap(getProcessedBitmap());
		}
		frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
		// A new fragment starts without the sub-category list UI, limited to the frame sub-module
		// and preselected on the category that matches checkedId; any other id falls back to
		// poster.
		if (frameFragment == null) {
			frameFragment = new FrameFragment();
			//关闭二级界面
			Bundle args = new Bundle();
			args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
			args.putLong("long_arg_key_involved_sub_module", SubModule.FRAME.getSubModuleId());
			long initialSubId = Category.FRAME_POSTER.getDefaultSubCategoryId();//默认海报边框
			if (checkedId == R.id.rb_simple_frame) { //简单边框
				initialSubId = Category.FRAME_SIMPLE.getDefaultSubCategoryId();
			} else if (checkedId == R.id.rb_colorful_frame) { //炫彩边框
				initialSubId = Category.FRAME_COLOR.getDefaultSubCategoryId();
			} else if (checkedId == R.id.rb_poster_frame) { //海报边框
				initialSubId = Category.FRAME_POSTER.getDefaultSubCategoryId();
			}
			args.putLong("arg_key_initial_selected_subcategory_id", initialSubId);
			frameFragment.setArguments(args);
			// commitAllowingStateLoss lets the transaction go through even after state has been
			// saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_frame_list, frameFragment, fragmentTag).commitAllowingStateLoss();
		}
		// Also runs for a reused fragment, so it always works with this activity's new controller
		// and prompt.
		frameFragment.setController(imageProcessor);
		frameFragment.materialViewModel.setListener(statePrompt);
	}

	//子分类id转换为按钮id
	private int toCheckedId(long subCategoryId) {
		// Example: 1001 maps to the simple button; any id not listed returns -1, which
		// onMaterialRedirect ignores.
		if (subCategoryId == 0) {//默认为海报
			return defaultCheckedId;
		} else if (subCategoryId == 1009L) {
			return R.id.rb_poster_frame;
		} else if (subCategoryId == 1001L) {
			return R.id.rb_simple_frame;
		} else if (subCategoryId == 1002L) {
			return R.id.rb_colorful_frame;
		}
		return -1;
	}

	//更新imageProcessor的原图
	@Override
	protected void setProcessedBitmap(Bitmap bitmap) {
		// imageProcessor stays null until setup in onCreate, so earlier calls only update the base
		// class.
		super.setProcessedBitmap(bitmap);
		if (imageProcessor != null) {
			imageProcessor.setOriginalBitmap(bitmap);
		}
	}

	@Override
	public void onMaterialRedirect(long subCategoryId) {
		// Checking the button lets onCheckedChanged switch the fragment's category;
		// RadioGroup.check does nothing for an id that is already checked, so a redirect within
		// the current category switches nothing.
		int checkedId = toCheckedId(subCategoryId);
		if (checkedId != -1) {
			if (checkedId != this.checkedId) {
				this.checkedId = checkedId;
			}
			if (bottomMenu != null) {
				bottomMenu.check(checkedId);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton btn = (RadioButton) group.findViewById(checkedId);
		// The group reports unchecked ids as well as checked ones, and only a checked button or a
		// null lookup goes on. Each branch records checkedId and switches the fragment category;
		// the colour panel is shown only for poster frames.
		if (btn == null || btn.isChecked()) {
			if (checkedId == R.id.rb_poster_frame) { //海报边框
				this.checkedId = checkedId;
				if (frameFragment != null) {
					frameFragment.getMaterialPresenter().switchCategory(Category.FRAME_POSTER, true);
				}
				if (imageProcessor != null) {
					imageProcessor.showColorPanel();
				}
			} else if (checkedId == R.id.rb_simple_frame) { //简单边框
				this.checkedId = checkedId;
				if (frameFragment != null) {
					frameFragment.getMaterialPresenter().switchCategory(Category.FRAME_SIMPLE, true);
				}
				if (imageProcessor != null) {
					imageProcessor.hideColorPanel();
				}
			} else if (checkedId == R.id.rb_colorful_frame) { //炫彩边框
				this.checkedId = checkedId;
				if (frameFragment != null) {
					frameFragment.getMaterialPresenter().switchCategory(Category.FRAME_COLOR, true);
				}
				if (imageProcessor != null) {
					imageProcessor.hideColorPanel();
				}
			}
			// A pending refresh runs once after the switch, and then the flag is cleared.
			if (pendingRefresh && frameFragment != null) {
				frameFragment.getMaterialPresenter().refreshLists();
				pendingRefresh = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) { //取消
			// Cancel exits only when no apply is in progress and interceptBackPress returns false.
			if ((imageProcessor == null || !imageProcessor.isApplying()) && !interceptBackPress()) {
				onExitConfirmed();
			}
		} else if (id == R.id.btn_ok) { //确认
			if (imageProcessor != null && !imageProcessor.isApplying()) {
				ModuleBridge.appsFlyerStatistics(this, "mh_framesyes");
				// Every category takes the same path. With a selection and a changed entity,
				// applyEntity is called, and reportResult later finishes the screen when
				// FrameHandler receives MSG_ENTITY_UPDATED; otherwise the unchanged result is
				// reported and the screen closes at once.
				if (frameFragment != null && frameFragment.getMaterialPresenter().getSelectedMaterial() != null) {
					Category currentCategory = frameFragment.getMaterialPresenter().getCategory();
					switch (currentCategory) {
						case FRAME_SIMPLE:
						case FRAME_COLOR:
						case FRAME_POSTER:
						default:
							if (processProcedure != null && imageProcessor != null && imageProcessor.hasChangedEntity()) {
								PatchedWorldEntity entity = imageProcessor.getCurrentEntity();
								if (entity != null) {
									imageProcessor.applyEntity(entity);
								}
							} else {
								reportUnchanged();
								finish();
							}
							break;
					}
				} else {
					reportUnchanged();
					finish();
				}
			}
		}
	}

	@Override
	public void onExitConfirmed() {
		// Logs the cancel event before closing.
		onBackNavigate();
		finish();
	}

	@Override
	protected void onBackNavigate() {
		super.onBackNavigate();
		if (isFromBeautyPlus()) {
			EventReporter.onEvent(AnalyticsEvents.bPlusMhFramesno);
		} else {
			EventReporter.onEvent(AnalyticsEvents.mhFramesno);
		}
	}

	@Override
	public boolean isExitConfirmEnabled() {
		// True only when a changed entity exists, that is, something is waiting to be applied.
		return processProcedure != null && imageProcessor != null && imageProcessor.hasChangedEntity();
	}

	/**
	 * A null entity runs the data-lost path. Otherwise the topic scheme is attached, the result is
	 * built, and one analytics map is sent whose material-type label maps to the material id; for
	 * example, a simple frame with id 1234 gives {简单边框=1234}.
	 */
	private void reportResult(PatchedWorldEntity entity) {
		if (entity == null) {
			showDataLostAndFinish();
		} else {
			Bundle data = new Bundle(1);
			data.putSerializable("image_process_extra__material", new TopicEntity().processTopicScheme(entity.getTopicScheme()));
			processProcedure.appendExtraData(data);
			buildResultIntent();

			HashMap<String, String> map = new HashMap<>();
			String materialType = "原图", filterType = "原图";
			MaterialEntity currentMaterial = frameFragment.getMaterialPresenter().getSelectedMaterial();

			if (currentMaterial != null) {
				filterType = String.valueOf(currentMaterial.getMaterialId());

				Category category = Category.getCategoryBySubCategory(currentMaterial.getSubCategoryId());
				switch (category) {
					case FRAME_POSTER:
						materialType = "海报边框";
						boolean hasTextPatch = false;//是否包含文字
						boolean hasEdited = false;//是否编辑了文字

						// The cast relies on poster-category materials being PosterEntity
						// instances. The text flag is 是 when any TextPatch was edited, 否 when text
						// exists but none was edited, and 无 when there is no TextPatch.
						List<VisualPatch> patchList = ((PosterEntity) currentMaterial).getPatchedWorld().getLayeredPatches();
						if (patchList != null) {
							for (VisualPatch patch : patchList) {
								if (patch instanceof TextPatch) {
									if (!hasTextPatch) {
										hasTextPatch = true;
									}

									TextPatch textPatch = (TextPatch) patch;
									if (textPatch.hasEdit()) {
										hasEdited = true;
									}
								}
							}
						}

						if (hasTextPatch) {
							map.put("是否更改文案", hasEdited ? "是" : "否");
						} else {
							map.put("是否更改文案", "无");
						}
						break;
					case FRAME_SIMPLE:
						materialType = "简单边框";
						break;
					case FRAME_COLOR:
						materialType = "炫彩边框";
						break;
					default:
						materialType = "原图";
						filterType = materialType;
						break;
				}

				// For this one material id, the controller's current colour hex is logged as well.
				if (currentMaterial.getMaterialId() == 10099000L) {
					map.put("颜色", imageProcessor.getCurrentColorHex());
				}

				//是否使用到滤镜
				PatchedWorld patchedWorld = entity.getPatchedWorld();
				// Filter use is logged only for non-simple worlds with at least one
				// PosterPhotoPatch that has a filter path: 滤镜 if such a patch has its filter
				// enabled, otherwise 原图.
				if (patchedWorld != null) {
					if (!SimpleFrame.class.isInstance(patchedWorld)) {//非简单边框：统计照片是否使用滤镜
						boolean hasPhotoPatch = false;
						boolean hasFilter = false;

						LinkedList<VisualPatch> patches = patchedWorld.getLayeredPatches();
						for (int i = 0; i < patches.size(); i++) {
							VisualPatch patch = patches.get(i);
							if (patch instanceof PosterPhotoPatch) {
								PosterPhotoPatch pPatch = (PosterPhotoPatch) patch;
								if (!TextUtils.isEmpty(pPatch.getFilterFilePath())) {
									if (!hasPhotoPatch) {
										hasPhotoPatch = true;
									}
									if (pPatch.isFilterEnabled()) {
										hasFilter = true;
										break;//有滤镜就直接退出
									}
								}
							}
						}

						if (hasPhotoPatch) {
							map.put("分类", hasFilter ? "滤镜" : "原图");
						}
					}
				}
			}
			// Added last; in the default case both key and value are 原图.
			map.put(materialType, filterType);

			if (isFromBeautyPlus()) {
				EventReporter.dispatchEvent(AnalyticsEvents.bPlusMhFramesyes, map);
			} else {
				EventReporter.dispatchEvent(AnalyticsEvents.mhFramesyes, map);
			}
			finish();
		}
	}

	//未改变
	private void reportUnchanged() {
		// Sends the same event as reportResult, carrying only {原图=原图}.
		HashMap<String, String> map = new HashMap<>();
		map.put("原图", "原图");
		if (isFromBeautyPlus()) {
			EventReporter.dispatchEvent(AnalyticsEvents.bPlusMhFramesyes, map);
		} else {
			EventReporter.dispatchEvent(AnalyticsEvents.mhFramesyes, map);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statePrompt != null) {
			statePrompt.destroy();
		}
		if (imageProcessor != null) {
			imageProcessor.destroy();
		}
	}

	@Override
	public Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public void setInteractive(boolean interruptable) {
		// runOnUiThread runs at once on the UI thread and posts the runnable otherwise, so these
		// callbacks can be called from any thread.
		runOnUiThread(FrameProgressRunnable.create(this, interruptable));
	}

	@Override
	public void notifyStatus(boolean errorMessage, String message) {
		// The errorMessage flag becomes FrameMessageRunnable's show flag.
		runOnUiThread(FrameMessageRunnable.create(this, errorMessage, message));
	}

	@Override
	public void waitFor(long timeout) {
		runOnUiThread(FrameSelectRunnable.create(this, timeout));
	}

	@Override
	public boolean isFeatureEnabled() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// 正在应用，或 clearCheckedPatch() 返回 true 时拦截返回键
			if (imageProcessor == null || !imageProcessor.isApplying() && !imageProcessor.clearCheckedPatch()) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is always consumed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Bitmap afterCreate() {
		// Returns the shared cached result bitmap only when BitmapUtils reports it available, and
		// null otherwise.
		if (BitmapUtils.isAvailable(ProcedureCache.resultBitmap)) {
			return ProcedureCache.resultBitmap;
		} else {
			return null;
		}
	}

	private static class FrameHandler extends WeakActivityHandler<ActivityFrame> {

		public FrameHandler(ActivityFrame activity) {
			super(activity);
		}

		@Override
		protected void onActivityMessage(ActivityFrame activity, Message msg) {
			// A render failure ends the screen through the data-lost path; an update message whose
			// obj is not a PatchedWorldEntity is ignored.
			if (msg.what == FramePreviewController.MSG_RENDER_FAILED) {
				activity.showDataLostAndFinish();
			} else if (msg.what == FramePreviewController.MSG_ENTITY_UPDATED) {
				if (msg.obj instanceof PatchedWorldEntity) {
					activity.reportResult((PatchedWorldEntity) msg.obj);
				}
			} else if (msg.what == FramePreviewController.MSG_WORLD_SET) {
				Debug.log("ActivityFrame", "frame process success");
			} else if (msg.what == MaterialBaseFragment.uniqueMessageWhat) {  //素材缺失提示
				if (activity.statePrompt != null) {
					// An arg1 above 0 picks the online-missed text, otherwise the inline-missed
					// one.
					activity.statePrompt.show((msg.arg1 > 0) ? R.string.material_online_missed : R.string.material_inline_missed);
				}
			}
		}
	}
}
