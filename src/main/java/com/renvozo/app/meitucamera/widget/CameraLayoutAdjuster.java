/*
 * Sizes the camera screen's top and bottom menu masks, the timing view's margins and the no-face
 * indicator's vertical offset to match the photo aspect ratio stored in CameraPrefs. The static
 * calculateDimensions fills the public static size fields from screen metrics and dimension
 * resources. It runs once when the class loads and again at the start of the constructor,
 * initLayout and updateLayout, so the fields follow the current metrics. The constructor looks up
 * the views before calling initLayout, which applies masks, timing margins and indicator offset.
 * updateLayout first notifies an optional listener, then applies only the timing margins and
 * indicator offset.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

/**
 * 相机view布局调整. 1. 比例对应布局尺寸 2. 比例对应top，bottom mask尺寸
 *
 */
public class CameraLayoutAdjuster extends AbsUIController {
	public static int screenWidth; // full screen
	public static int screenHeight;
	/**
	 * The preview is as wide as the screen and 4:3 tall; for example, a width of 1080 gives a
	 * height of 1440.
	 */
	public static float previewWidth;
	public static float previewHeight;
	/**
	 * Pixel margins for the 1:1, 4:3 and 16:9 layouts. The 1:1 case takes its top from
	 * standardBottomMargin and its bottom from squareTopMargin.
	 */
	public static int squareTopMargin;
	public static int standardTopMargin;
	public static int squareBottomMargin;
	public static int standardBottomMargin;
	public static int wideTopMargin;
	public static int wideBottomMargin;
	public static float screenWidthFloat;
	public static float screenHeightFloat;

	private View topMenuMask;
	private View bottomMenuMask;
	private View timingView;
	private View noFaceIndicator;

	static {
		// Fills the static fields on first use of the class, so ScreenMetrics and BaseApplication
		// must already be usable at that point.
		calculateDimensions();
	}

	/**
	 * 构造方法
	 * 
	 * @param activity  Activity
	 */
	public CameraLayoutAdjuster(Activity activity) {
		// The activity is cast to UIControllerManager, so passing an activity that does not
		// implement it throws ClassCastException.
		super(activity, (UIControllerManager) activity);
		// The view lookups must come before initLayout; otherwise its helpers find null views and
		// skip every update.
		findViews();
		calculateDimensions();
		initLayout();
	}

	private void findViews() {
		topMenuMask = findViewById(R.id.top_menu_mask);
		bottomMenuMask = findViewById(R.id.bottom_menu_mask);
		timingView = findViewById(R.id.tv_timing);
		noFaceIndicator = findViewById(R.id.no_face_indicator);

		// Centers the indicator vertically in its RelativeLayout parent; updateNoFaceIndicator
		// later shifts it from this center with translationY.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noFaceIndicator.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		noFaceIndicator.setLayoutParams(layoutParams);
		noFaceIndicator.requestLayout();
	}

	/**
	 * 计算各种size
	 */
	public static void calculateDimensions() {
		screenWidth = ScreenMetrics.getInstance().getScreenWidth();
		screenHeight = ScreenMetrics.getInstance().getScreenHeight();
		screenWidthFloat = screenWidth;
		previewWidth = screenWidthFloat;
		previewHeight = (screenWidthFloat / 3) * 4;
		screenHeightFloat = screenHeight;
		// On tall screens, the 4:3 bottom mask is the filter menu height and the 4:3 top gets the
		// space left over. For example, with a height of 2340, a preview of 1440 and a menu of
		// 300, the top is 600.
		if (ScreenMetrics.isTallScreen) {
			squareTopMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.meitu_camera__filter_menu_height_tool_preview) + BaseApplication.getApplication()
				.getResources().getDimensionPixelSize(R.dimen.meitu_camera__beauty_level_seekbar_container_height);
			squareBottomMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.meitu_camera__filter_menu_height_tool_preview);
			standardTopMargin = (int) (screenHeight - previewHeight - squareBottomMargin);
		} else {
			squareTopMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.meitu_camera__filter_menu_height_tool_preview) + BaseApplication.getApplication()
				.getResources().getDimensionPixelSize(R.dimen.meitu_camera__effect_switch_height);
			// On other screens the 4:3 preview starts at the top and the bottom mask fills the
			// rest; for example, 1920 - 1440 = 480.
			squareBottomMargin = (int) (screenHeight - previewHeight);
			standardTopMargin = 0;
		}
		// The square preview is width × width, so top + width + squareTopMargin equals
		// screenHeight. For example, 1920 - 1080 - 400 gives a top of 440.
		standardBottomMargin = (int) (screenHeight - previewWidth - squareTopMargin);
		// The 16:9 layout uses no masks.
		wideTopMargin = 0;
		wideBottomMargin = 0;
	}

	/**
	 * 更新布局，根据当前比例调整布局
	 */
	public void updateLayout() {
		int topMargin = 0, bottomMargin = 0;

		calculateDimensions();
		final float aspectRatio = getAspectRatio();

		if (layoutListener != null) {
			layoutListener.onLayoutChanged();
		}

		// use update margin size
		if (aspectRatio == 1.0F) {
			topMargin = standardBottomMargin;
			bottomMargin = squareTopMargin;
		} else if (aspectRatio == 1.7777778F) {
			topMargin = wideTopMargin;
			bottomMargin = wideBottomMargin;
		} else if (aspectRatio == 1.3333334F) {
			topMargin = standardTopMargin;
			bottomMargin = squareBottomMargin;
		}

		// Mask heights are not changed here; only initLayout resizes them.
		updateTimingMargins(topMargin, bottomMargin);
		updateNoFaceIndicator(topMargin, bottomMargin);
	}

	private void updateTimingMargins(float topMargin, float bottomMargin) {
		if (timingView != null) {
			RelativeLayout.LayoutParams timingLayoutParams = (RelativeLayout.LayoutParams) timingView.getLayoutParams();
			// Float margins are truncated to whole pixels.
			timingLayoutParams.topMargin = (int) topMargin;
			timingLayoutParams.bottomMargin = (int) bottomMargin;
			timingView.requestLayout();
		}
	}

	public void updateNoFaceIndicator(float topMargin, float bottomMargin) {
		if (noFaceIndicator != null) {
			// Moves the indicator by half the difference between the margins, which puts it at the
			// visible area's center. For example, 4:3 with a top of 0 and a bottom of 480 gives
			// -240. In 16:9 the indicator is raised a further 45dp.
			float noFaceIndicatorY = (topMargin - bottomMargin) / 2 - ((getAspectRatio() == 1.7777778F) ? DensityUtil.dip2px(45.0F) : 0.0F);
			noFaceIndicator.setTranslationY(noFaceIndicatorY);
		}
	}

	/**
	 * 根据需要由外界显示的地方调用，以刷新保存的ratio对应的UI
	 */
	public void initLayout() {
		// Public so that callers can reapply the saved ratio whenever the view is shown; unlike
		// updateLayout, it also resizes the masks and does not notify the listener.
		int topMargin = 0, bottomMargin = 0;

		calculateDimensions();

		final float aspectRatio = getAspectRatio();
		if (aspectRatio == 1.0F) {
			topMargin = standardBottomMargin;
			bottomMargin = squareTopMargin;
		} else if (aspectRatio == 1.7777778F) {
			topMargin = wideTopMargin;
			bottomMargin = wideBottomMargin;
		} else if (aspectRatio == 1.3333334F) {
			topMargin = standardTopMargin;
			bottomMargin = squareBottomMargin;
		}

		updateMenuMasks(topMargin, bottomMargin);
		updateTimingMargins(topMargin, bottomMargin);
		updateNoFaceIndicator(topMargin, bottomMargin);
	}

	/**
	 * 析构方法
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Mask heights are truncated to int pixels; the change only takes effect after requestLayout.
	 */
	private void updateMenuMasks(float topMaskHeight, float bottomMaskHeight) {
		if (topMenuMask != null) {
			ViewGroup.LayoutParams lp = topMenuMask.getLayoutParams();
			lp.height = (int) topMaskHeight;
			topMenuMask.requestLayout();
		}
		if (bottomMenuMask != null) {
			ViewGroup.LayoutParams lp = bottomMenuMask.getLayoutParams();
			lp.height = (int) bottomMaskHeight;
			bottomMenuMask.requestLayout();
		}
	}

	/**
	 * 获取当前比例
	 *
	 * @return  比例
	 */
	public float getAspectRatio() {
		// The preference is read on every call, so updateNoFaceIndicator's 16:9 check reflects the
		// current setting.
		return CameraPrefs.photoRatioPref.getFloatValue();
	}

	/**
	 * Stays null until setLayoutListener is called; updateLayout checks for null before calling
	 * it.
	 */
	private LayoutChangeListener layoutListener;

	/**
	 * 设置布局监听
	 * 
	 * @param listener  布局监听
	 */
	public void setLayoutListener(LayoutChangeListener listener) {
		this.layoutListener = listener;
	}

	/**
	 * 布局变化监听
	 * 
	 */
	public interface LayoutChangeListener {
		/**
		 * 布局变化
		 */
		void onLayoutChanged();
	}
}
