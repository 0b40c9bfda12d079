/*
 * Lets the user adjust a photo with a GL-rendered enhancement: a fill-light level chosen on a
 * thumb control, plus nine slider parameters. Changes are previewed live, and the result is
 * returned to the caller on confirm. onCreate builds the selector list and wires the views, then
 * loads the source bitmap and shows it on a static cover view. Meanwhile runAsyncTask prepares the
 * EnhanceEffect on a pool thread, and EnhanceGlInitListener later aligns the GL projection and
 * hides the cover. Item 0 shows the thumb control and any other item shows the shared SeekBar,
 * whose progress is stored per item in values and turned into effect parameters by
 * applyEffectValue. The thumb position and values decide, through hasChanges, whether the compare
 * button is enabled and whether saving does any work.
 */
package com.renvozo.meitupic.modularembellish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.core.processor.EnhanceProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.effect.EnhanceEffect;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScrollHelper;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.library.uxkit.widget.WaitingBarrier;
import com.renvozo.library.uxkit.widget.icon.IconView;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.util.MatrixHelper;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.ChooseThumbView;
import com.renvozo.view.MultiFaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 智能补光-GL
 */
public class ActivityEnhanceGL extends MTFragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	// region 变量
	private RecyclerView selectorList = null;

	private ChooseThumbView valueThumbView;   //智能补光中练习点
	private SeekBar valueSeekBar;   //具体一个参数的选项
	MTGLSurfaceView mainPreview;  //主预览图片
	View contrastButton;      //原图按钮
	boolean contrastPressed = false;  //原图按钮是否被按下
	MultiFaceView coverPreview;      //底部预览图

	/**
	 * Index order must match values, getEffectName and the switch in applyEffectValue: 0 is the
	 * level control, 1 to 9 are the sliders.
	 */
	private final ArrayList<SelectorItem> selectorItems = new ArrayList<>();  // 具体智能调节参数选项

	private SelectorAdapter selectorAdapter;

	EnhanceEffect glEffect; // 智能补光的代理模块

	/**
	 * setValue seeds 0 for indexes 3 and 8 and 100 for the rest; hasChanges and collectParams
	 * compare against these same defaults.
	 */
	private int[] values;  // 数组 记录10个调节参数进度
	private PopupWindow tipPopup;
	NativeBitmap previewBitmap;       //当前预览原图
	Bitmap previewImage;  //当前预览 Bitmap 和previewBitmap对应
	/**
	 * Source size in pixels, set only when loading succeeds; onPause and EnhanceGlInitListener use
	 * it to fit the image into the view.
	 */
	float imageWidth;
	float imageHeight;


	/**
	 * Set while the save task runs so a second doWork call returns at once.
	 */
	private boolean processing = false;
	private boolean glInitPosted = false;
	private WaitingBarrier loadingDialog = null;

	private TextView tipText = null;
	private final ItemClickListener itemClickListener = new ItemClickListener();

	@Override
	public boolean isTransparentBar() {
		return false;
	}
	/**
	 * The thumb control and the SeekBar share one slot, so exactly one of them is visible at a
	 * time.
	 */
	private void setValueViewVisible(boolean visible) {
		if (visible) {  //选中具体参数时显示 SeekBar
			valueThumbView.setVisibility(View.INVISIBLE);
			valueSeekBar.setVisibility(View.VISIBLE);
		} else {
			valueThumbView.setVisibility(View.VISIBLE);
			valueSeekBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the same cancel event as the cancel button; the key is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventReporter.onEvent(AnalyticsEvents.mhEnhanceno);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			EventReporter.onEvent(AnalyticsEvents.mhEnhanceno);
			finish();
		} else if (id == R.id.btn_ok) {
			// collectParams reads the live thumb position and values at the moment of confirming.
			EventReporter.dispatchEvent(AnalyticsEvents.mhEnhanceyes,this.collectParams());
			this.saveAndFinish();
		}
	}

	/**
	 * Builds the analytics map. The thumb position becomes a level label, and positions outside 0
	 * to 3 keep the first label. Each of items 1 to 9 is then reported relative to its default.
	 * Sharpen and fade (3 and 8) report half their progress, so 60 gives "30". The others report
	 * progress minus 100, so brightness at 150 gives "50" and at 40 gives "-60".
	 */
	private HashMap<String, String> collectParams() {
		HashMap<String, String> map = new HashMap<>();
		String levelstr = "无";
		switch (this.valueThumbView.getmPosition()) {
			case 0:
				levelstr = "无";
				break;
			case 1:
				levelstr = "低";
				break;
			case 2:
				levelstr = "中";
				break;
			case 3:
				levelstr = "高";
				break;
		}
		map.put("智能补光", levelstr);
		for (int i = 1; i < this.values.length; i++) {
			if (i == 3 || i == 8) {
				map.put(this.getEffectName(i), String.valueOf(this.values[i] / 2));
			} else {
				map.put(this.getEffectName(i), String.valueOf(this.values[i] - 100));
			}
		}
		return map;
	}

	/**
	 * Analytics key for a selector index; any index outside 0 to 9 gives an empty string.
	 */
	private String getEffectName(int index) {
		String result = "";
		switch (index) {
			case 0:
				result = "智能补光";
				break;
			case 1:
				result = "亮度";
				break;
			case 2:
				result = "对比度";
				break;
			case 3:
				result = "锐化";
				break;
			case 4:
				result = "饱和度";
				break;
			case 5:
				result = "色温";
				break;
			case 6:
				result = "高光";
				break;
			case 7:
				result = "暗部";
				break;
			case 8:
				result = "褪色";
				break;
			case 9:
				result = "暗角";
				break;
		}
		return result;
	}

	// endregion

	// region 生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_enhance__activity_enhance);
		// Order matters: initViews needs the items from initSelectors, and initData needs
		// mainPreview and coverPreview, which initViews looks up.
		initSelectors();
		initViews();
		initData();
	}

	private void initData() {
		// The loading dialog stays up until EnhanceGlInitListener dismisses it after GL setup.
		showLoading(true);
		initPreview();
	}

	//获取原图
	private NativeBitmap loadSourceBitmap() {
		// Prefers the processed bitmap of the live procedure registered under the intent's id. If
		// that weak reference is absent or cleared, the stale entry is dropped and the bitmap is
		// read from the cached original path. Returns null when neither source exists, and
		// initPreview then finishes the activity.
		String processId = getIntent().getStringExtra("extra_process_source_procedure_id");
		WeakReference<ImageProcessProcedure> refSource = ProcedureCache.weakProcedures.get(processId);
		NativeBitmap source = null;
		if (refSource != null && refSource.get() != null) {// 有操作序列
			source = refSource.get().mProcessPipeline.processed();
		} else {
			ProcedureCache.weakProcedures.remove(processId);
			String sourcePath = getIntent().getStringExtra(
					"extra_cache_path_as_original");
			if (sourcePath != null) {
				source = CacheIndex.open(sourcePath).takeBitmap();
			}
		}
		return source;
	}

	// 初始化预览
	private void initPreview() {
		MtePlistParser parser = new MtePlistParser();
		MteDict dict = parser.parse("glEffectParams.plist", this.getAssets()); // 获取特效参数
		MteDict rootDict = (MteDict) dict.objectForIndex(0);
		MteDict enhancelDict = (MteDict) rootDict.objectForKey("增强");
		//构造智能补光Effect
		glEffect = new EnhanceEffect(this, enhancelDict, mainPreview) {
			@Override
			protected MTGLBaseListener createListener() {
				MTGLBaseListener mtglBaseListener = new MTGLBaseListener(mainPreview);
				mtglBaseListener.setMaxScale(50F);
				mtglBaseListener.enableLongPress();
				mtglBaseListener.setOnCompareListener(new MTGLBaseListener.OnCompareListener() {    // 设置原图监听
					@Override
					public void onCompareStart() {
						setContrastEffect(true);
						contrastPressed = true;
					}

					@Override
					public void onCompareEnd() {
						// Restores the effect only while a compare is in progress, so a release
						// after the contrast button already restored it does nothing more.
						if (contrastPressed) {
							setContrastEffect(false);
							contrastPressed = false;
						}
					}
				});
				return mtglBaseListener;
			}
		};
		glEffect.setRenderMode(0);

		previewBitmap = loadSourceBitmap();// 获得预览位图
		if (previewBitmap != null) {
			imageWidth = previewBitmap.getWidth();
			imageHeight = previewBitmap.getHeight();
			// A still-valid result bitmap left in ProcedureCache is shown on the cover instead of
			// the source image; onDestroy clears that reference.
			if (BitmapUtils.isAvailable(ProcedureCache.resultBitmap)) {
				previewImage = ProcedureCache.resultBitmap;
			} else {
				previewImage = previewBitmap.getImage();  //获取原图
			}
			//该控件会做Touch监听，所以需要关闭
			coverPreview.setIsCanTouch(false);
			coverPreview.showBitmap(previewImage, false, true);
			// This listener is never removed. It only acts while the cover is visible, and
			// EnhanceGlInitListener hides the cover once GL init finishes. GL setup is posted once,
			// 100 ms after the cover is first fitted.
			coverPreview.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
				if (coverPreview.getVisibility() == View.VISIBLE && BitmapUtils.isAvailable(previewImage)) {
					Matrix matrix = MatrixHelper.getInstance().computeScaledMatrix(coverPreview.getWidth(),
							coverPreview.getHeight(), previewImage.getWidth(), previewImage.getHeight());
					if (matrix != null) {
						coverPreview.setBitmapMatrix(matrix);
						coverPreview.invalidate();
					}
					if (!glInitPosted) {
						glInitPosted = true;
						coverPreview.postDelayed(this::runAsyncTask, 100L);
					}
				}
			});
		} else {
			Log.e("ActivityEnhanceGL","fail to load preview bitmap");
			finish();
		}
	}

	/**
	 * 在后台线程中初始化特效
	 */
	public void runAsyncTask() {
		ThreadPool.getInstance().execute(() -> {
			glEffect.setSourceBitmap(previewBitmap);
			glEffect.render();
			NativeBitmap shadowHighLightMask = EnhanceProcessor.getShadowHighLightMask(previewBitmap, 30);
			glEffect.setMaskBitmap(shadowHighLightMask.getImage());
			shadowHighLightMask.recycle();
			glEffect.setLevel(0);
			glEffect.render();
			glEffect.setGLStateListener(new EnhanceGlInitListener(this));
		});
	}

	/**
	 * 初始化选项列表的选项
	 */
	private void initSelectors() {
		selectorItems.add(0, new SelectorItem(R.string.icon_embellish_enhance_fill_light,
				R.string.meitu_enhance__exposure,false));
		selectorItems.add(1,
				new SelectorItem(R.string.icon_embellish_bright, R.string.meitu_enhance__brightness,false));
		selectorItems.add(2,
				new SelectorItem(R.string.icon_embellish_contrast_radio, R.string.meitu_enhance__contrast,false));
		selectorItems.add(3,
				new SelectorItem(R.string.icon_embellish_sharpen, R.string.meitu_edit__sharpen,false));
		selectorItems.add(4,
				new SelectorItem(R.string.icon_embellish_saturation, R.string.meitu_enhance__saturation,false));
		selectorItems.add(5, new SelectorItem(R.string.icon_embellish_color_temperature,
				R.string.meitu_enhance__color_temperature,false));
		selectorItems.add(6, new SelectorItem(R.string.icon_embellish_highlight_adjust,
				R.string.meitu_enhance__bloom,false));
		selectorItems.add(7,
				new SelectorItem(R.string.icon_embellish_shadow_improve, R.string.meitu_enhance__dark,false));
		selectorItems.add(8,
				new SelectorItem(R.string.icon_embellish_color_fade, R.string.meitu_enhance__fade,false));

		// Only item 9's new badge depends on the stored flag; clearNewFlags sets it false the
		// first time item 9 is selected.
		boolean flag = SharedPrefs.getBoolean(this, "7.1_enhance_dim_sp", true);  //获取"7.1_enhance_dim_sp"sp
		selectorItems.add(9,
				new SelectorItem(R.string.icon_embellish_color_dim, R.string.embellish_effect_dim,flag));
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// nav
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_tab)).setText(R.string.mainmenu_enhance);

		//智能补光 参数选择View
		valueThumbView = (ChooseThumbView) findViewById(R.id.enhance_value_ctv);
		valueThumbView.setmPosition(0);
		valueThumbView.setOnCheckedPositionListener(new ThumbValueListener());  //设置监听

		//预览图
		mainPreview = (MTGLSurfaceView) findViewById(R.id.imgView_main_preview);

		contrastButton = findViewById(R.id.btn_contrast);
		// The touch is consumed here: a press shows the original, and a release or cancel shows
		// the effect again. performClick is called on every event, including moves.
		contrastButton.setOnTouchListener((view, event) -> {
			view.performClick();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setPressed(true);
					setContrastEffect(true);
					contrastPressed = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					view.setPressed(false);
					setContrastEffect(false);
					contrastPressed = false;
					break;
				default:
					break;
			}
			return true;
		});
		// Stays disabled until refreshEffectPreview finds a change through hasChanges.
		contrastButton.setEnabled(false);

		//底部预览控件
		coverPreview = (MultiFaceView) findViewById(R.id.imgView_cover_preview);

		//下方选项列表
		selectorList = (RecyclerView) findViewById(R.id.enhance_selectors_list);
		selectorList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		selectorList.setItemViewCacheSize(1);
		selectorAdapter = new SelectorAdapter(0);
		selectorList.setAdapter(selectorAdapter);    //设置列表Adapter

		MTLinearLayoutManager mtLinearLayoutManager = new MTLinearLayoutManager(this);
		mtLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mtLinearLayoutManager.setDistanceFactor(500.0F);
		//禁止在滚动或者任何动画发生的时候界面发生local image change
		RecyclerView.ItemAnimator itemAnimator = selectorList.getItemAnimator();
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		selectorList.setLayoutManager(mtLinearLayoutManager);

		valueSeekBar = (SeekBar) findViewById(R.id.enhance_value_seekbar);
		valueSeekBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		valueSeekBar.setOnSeekBarChangeListener(this);

		// The SeekBar listener is already attached, so each setValue here can also run
		// onProgressChanged. With selection 0 that records the progress in values[0],
		// updateTipText does nothing because tipPopup is still null, and applyEffectValue does
		// nothing because glEffect is not built yet.
		values = new int[10];   //记录具体调节各个参数的进度值
		for (int i = 1; i < values.length; i++) {
			if (i == 3 || i == 8) {
				setValue(i, 0);
			} else {
				setValue(i, 100);
			}
		}

		View contentView = this.getLayoutInflater().inflate(R.layout.seekbar_tip_content, null);
		this.tipText = (TextView) contentView.findViewById(R.id.pop_text);
		this.tipPopup = new PopupWindow(contentView, PopupHelper.popupWidth, PopupHelper.popupHeight);

		// Starts on item 0, the level control, with the SeekBar hidden.
		selectorAdapter.setSelectedPosition(0);
		setValueViewVisible(false);
	}

	/**
	 * Does nothing until initPreview has built glEffect; otherwise it also keeps contrastPressed
	 * in step with what is shown.
	 */
	private void setContrastEffect(boolean onLongPress) {  //原图
		if (glEffect != null) {
			if (onLongPress) {
				glEffect.showOriginal();
			} else {
				glEffect.showEffect();
			}
			contrastPressed = onLongPress;
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each change records the progress for the selected item and re-renders on a pool thread.
		// Programmatic changes (fromUser false) from onBindViewHolder or the snap in
		// onStopTrackingTouch take the same path but show no tip.
		if (seekBar == valueSeekBar) {
			this.updateTipText(progress);

			if (fromUser) {
				PopupHelper.showSeekBarTip(tipPopup, null, valueSeekBar);
			}

			if (selectorAdapter.getSelectedPosition() != -1) {
				this.setValue(selectorAdapter.getSelectedPosition(), progress);
			}
			ThreadPool.getInstance().execute(() -> applyEffectValue(seekBar));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.updateTipText(seekBar.getProgress());
		PopupHelper.showSeekBarTip(tipPopup, null, valueSeekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == valueSeekBar) {
			// Snaps progress 95 to 105 to 100 for every item. setProgress fires onProgressChanged
			// again, which stores 100 and re-applies it.
			if (95 <= seekBar.getProgress() && seekBar.getProgress() <= 105) {
				seekBar.setProgress(100);
			}
		}
		if(tipPopup != null && tipPopup.isShowing()){
			tipPopup.dismiss();
		}
	}

	//设置当前选项的值
	private void applyEffectValue(SeekBar seekBar) {
		if (glEffect != null) {
			float effectValue = 0;
			//将100设置为0 所以除以2
			int value = seekBar.getProgress() / 2;
			switch (selectorAdapter.getSelectedPosition()) {
				// 亮度
				case 1:
					effectValue = value / 50.0f - 1;
					glEffect.setBrightness(effectValue);
					break;
				// 对比度
				case 2:
					effectValue = value / 50.0f - 1;
					glEffect.setContrast(effectValue);
					break;
				// 锐化
				case 3:
					effectValue = value / 100.f;
					glEffect.setSharpness(effectValue);
					break;
				// 饱和度
				case 4:
					effectValue = value / 50.0f - 1;
					glEffect.setSaturation(effectValue);
					break;
				// 色温
				case 5:
					effectValue = value / 50.0f - 1;
					glEffect.setTemperature(effectValue);
					break;
				// 高光
				case 6:
					effectValue = value / 50.0f - 1;
					glEffect.setHighlight(effectValue);
					break;
				// 暗部
				case 7:
					effectValue = value / 50.0f - 1;
					glEffect.setShadow(effectValue);
					break;
				// 褪色
				case 8:
					effectValue = value / 100.f;
					glEffect.setFade(effectValue);
					break;
				// 暗角
				case 9:
					effectValue = value / 50.0f - 1;
					glEffect.setVignette(effectValue);
					break;
			}
			Log.d("ActivityEnhanceGL", selectorAdapter.getSelectedPosition() + "  " + effectValue);
			glEffect.render();
			refreshEffectPreview();
		}
	}

	/** 根据是否有改动刷新原图按钮状态 */
	private void refreshEffectPreview() {
		if (contrastButton != null) {
			getSafeActivity().runOnUiThread(() -> contrastButton.setEnabled(hasChanges()));
		}
	}

	/**
	 * With no changes it finishes without setting a result. Otherwise the work runs in a
	 * TaskDialog, where a live procedure accepts the result directly. If the procedure is gone and
	 * a cached original path was given, the result is written to a new cache index that is
	 * returned in the result intent. If neither applies, or anything throws before setResult, no
	 * result is set, but finally still dismisses the dialog and finishes.
	 */
	private void saveAndFinish() {
		if (hasChanges()) {
			new TaskDialog(this, false) {

				@Override
				public void doWork() {
					if (processing) {
						return;
					}
					try {
						processing = true;
						NativeBitmap result = glEffect.getResultBitmap();

						String processId = getIntent().getStringExtra("extra_process_source_procedure_id");
						WeakReference<ImageProcessProcedure> refProcedure = ProcedureCache.weakProcedures
								.get(processId);
						ImageProcessProcedure procedure = null;
						if (refProcedure != null) {
							procedure = refProcedure.get();
						}
						if (procedure != null) {
							procedure.accept(result);
							setResult(RESULT_OK);
						} else {
							ProcedureCache.weakProcedures.remove(processId);
							if (getIntent().getStringExtra("extra_cache_path_as_original") != null) {
								CacheIndex cacheIndex = CacheIndex.createDelegated(StoragePaths.BEAUTIFY_DIR
										+ File.separator + "增强" + "_" + ImageState.PROCESSED.name());
								cacheIndex.saveImage(result);

								Intent data = new Intent();
								data.putExtra("extra_cache_path_as_process_result", cacheIndex);
								setResult(RESULT_OK, data);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dismissDialog();
						finish();
						processing = false;
					}
				}
			}.execute();
		} else {
			Log.d("ActivityEnhanceGL","no operation");
			finish();
		}
	}

	// region 工具

	final boolean hasChanges() {
		boolean result = true;
		if (valueThumbView.getmPosition() == 0) {
			result = false;
			for (int i = 1; i < values.length; i++) {
				if (i == 3 || i == 8) {
					if (values[i] != 0) {
						result = true;
						break;
					}
				} else {
					if (values[i] != 100) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	private class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// RecyclerView returns NO_POSITION (-1) for a view not bound to the adapter, and such
			// clicks are ignored.
			int position = selectorList.getChildAdapterPosition(v);

			if (position >= 0) {
				selectorAdapter.setSelectedPosition(position);
				RecyclerViewScrollHelper.scrollToPosition(selectorList.getLayoutManager(), selectorList, position);
				SelectorItem item = selectorItems.get(position);
				if (item != null) {
					// This clears the badge only in memory; the stored flags for items 3 and 9 are
					// cleared by clearNewFlags through setSelectedPosition.
					if (item.isNew) {
						item.setNew(false);
					}
				}
				selectorAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the value relative to the item's default as a whole number. For centred items, half
	 * the SeekBar maximum counts as zero: with a maximum of 200, progress 150 gives 50 and 40
	 * gives -60. Sharpen and fade show half the progress, so 60 gives 30. Ratios within 0.001 of
	 * zero are forced to 0 so that a tiny negative does not print as "-0".
	 */
	public void updateTipText(int progress) {
		if (tipPopup != null) {
			float ratio;
			if (selectorAdapter.getSelectedPosition() != 3 && selectorAdapter.getSelectedPosition() != 8) {
				int max = valueSeekBar.getMax() >> 1;
				ratio = (float) (progress - max) / max;
			} else {
				ratio = progress / 2f / 100f;
			}
			if (ratio > -0.001F && ratio < 0.001F) {
				ratio = 0.0f;
			}
			DecimalFormat df = new DecimalFormat("0");
			tipText.setText(df.format(ratio * 100F));
		}
	}
	// endregion

	// region 数据类

	/** 给每个调节参数 设置进度 */
	private void setValue(int tag, int value) {
		// Also moves the SeekBar, which can re-enter onProgressChanged and store the progress
		// under the currently selected item.
		values[tag] = value;
		valueSeekBar.setProgress(value);
		Debug.d("ActivityEnhanceGL", tag + "  " + values[tag]);
	}

	/** 获取调节参数的进度值 */
	private int getValue(int tag) {
		Debug.d("ActivityEnhanceGL", tag + "  " + values[tag]);
		return values[tag];
	}

	/**
	 * Records that a badge was seen. The first selection of item 9 or 3 sets its stored flag false
	 * and clears the in-memory badge; other indexes do nothing.
	 */
	private void clearNewFlags(int tag) {
		if (tag == 9) {
			if (SharedPrefs.getBoolean(this, "7.1_enhance_dim_sp", true)) {
				SharedPrefs.putBoolean(this, "7.1_enhance_dim_sp", false);
				selectorItems.get(9).setNew(false);
			}
		}
		if (tag == 3) { //锐化
			if (SharedPrefs.getBoolean(this, "6.0_enhance_sharp_sp", true)) {
				SharedPrefs.putBoolean(this, "6.0_enhance_sharp_sp", false);
				selectorItems.get(3).setNew(false);
			}
		}
	}

	private class ThumbValueListener implements ChooseThumbView.OnCheckedPositionListener {  //智能补光的 调节Point的监听

		@Override
		public void onPositionDragging(float progress) {
		}

		@Override
		public void onPositionChecked(int position) {  //选择了一个调节Point
			// Level changes are applied directly in this callback, not on the thread pool as
			// slider changes are.
			glEffect.setLevel(position);
			glEffect.render();
			refreshEffectPreview();
		}

		@Override
		public void onTouchUp() {
		}
	}

	/**
	 * iconRes and textRes are resource ids; isNew drives the badge in onBindViewHolder.
	 */
	private class SelectorItem { // 呈现选项
		int iconRes, textRes;
		boolean isNew;

		SelectorItem(int iconRes, int textRes,boolean isNew) {
			this.iconRes = iconRes;
			this.textRes = textRes;
			this.isNew = isNew;
		}

		public void setNew(boolean aNew) {
			isNew = aNew;
		}
	}

	private class SelectorAdapter extends RecyclerView.Adapter<SelectorViewHolder> {

		private int selectedPosition = 0;

		SelectorAdapter(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		/**
		 * Switches the visible control, clears stored badges, then rebinds every row. Rebinding
		 * the selected row pushes its stored value into the SeekBar.
		 */
		void setSelectedPosition(int selectedPosition) {
			if (selectedPosition != 0) {
				setValueViewVisible(true);
			} else {
				setValueViewVisible(false);
			}
			clearNewFlags(selectedPosition);
			this.selectedPosition = selectedPosition;
			selectorAdapter.notifyDataSetChanged();
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayout = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.meitu_enhance__selector_item, parent, false);
			SelectorViewHolder holder = new SelectorViewHolder(itemLayout);
			holder.titleView = (TextView) itemLayout.findViewById(R.id.selector_text);
			holder.iconView =(IconView) itemLayout.findViewById(R.id.icon_view);
			holder.newBadge = (ImageView) itemLayout.findViewById(R.id.selector_is_new);
			return holder;
		}

		@Override
		public void onBindViewHolder(SelectorViewHolder holder, int position) {
			if(position < selectorItems.size()) {
				SelectorItem item = selectorItems.get(position);

				String title = getResources().getString(item.textRes);
				if (!TextUtils.isEmpty(title)) {
					holder.titleView.setText(title);
				}
				holder.iconView.setIconRes(item.iconRes);
				holder.newBadge.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

				if (position == selectedPosition) {
					holder.titleView.setSelected(true);
					holder.iconView.setSelected(true);
					// Restores the slider to this item's stored progress, which is how each item
					// shows its own value after switching.
					valueSeekBar.setProgress(getValue(position));
				} else {
					holder.iconView.setSelected(false);
					holder.titleView.setSelected(false);
				}
			}
		}

		@Override
		public int getItemCount() {
			return selectorItems.size();
		}
	}

	private class SelectorViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		IconView iconView;

		ImageView newBadge;

		SelectorViewHolder(View itemView) {
			super(itemView);
			// All rows share one click listener, which resolves the row position from the clicked
			// view.
			itemView.setOnClickListener(itemClickListener);
		}
	}

	/**
	 * Synchronized. It lazily creates one dialog that is then reused, and does nothing if
	 * getSafeActivity returns null.
	 */
	public synchronized void showLoading(boolean show) {
		Activity activity = getSafeActivity();
		if (activity != null) {
			if (show) {
				if (this.loadingDialog == null) {
					this.loadingDialog = new WaitingBarrier(activity);
				}
				this.loadingDialog.show();
				this.loadingDialog.setMessage("");
			} else {
				if (this.loadingDialog != null) {
					this.loadingDialog.dismiss();
				}
			}
		}
	}

	// endregion

	@Override
	protected void onPause() {
		super.onPause();
		// Runs only with a known image size and a loading dialog that exists but is hidden, that
		// is, after GL setup. It then re-fits the preview projection to the view using
		// MatrixHelper.
		if (imageWidth != 0 && imageHeight != 0) {
			if (null != loadingDialog && !loadingDialog.isShowing()) {
				Matrix transLate = new Matrix();
				MatrixHelper.getInstance().applyFitMatrix(transLate, mainPreview.getProjectionMatrix(),
						mainPreview.getWidth(), mainPreview.getHeight(), imageWidth,
						imageHeight).setMatrix(transLate);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared result bitmap reference that initPreview may have shown.
		ProcedureCache.resultBitmap = null;
	}

}
