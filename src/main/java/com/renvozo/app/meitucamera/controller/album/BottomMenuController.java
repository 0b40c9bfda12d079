/*
 * Drives the camera screen's bottom bar: the sticker, AR-operate and filter shortcuts, the capture
 * button, the mode switch bar and a cancel/confirm pair. It lays these out and animates them as
 * the screen state and the stored photo ratio change. The constructor inflates the menu and wires
 * listeners, but cameraActivity stays null until refresh() runs, so clicks and several visibility
 * paths do nothing before then and after destroy(). setState records currentState, and
 * setBottomMenuVisible reads it to pick the translations it animates toward. Colours and drawables
 * come from comparing CameraPrefs.photoRatioPref with 1.7777778F, so reset() or updateIconColors()
 * must be called again after the ratio changes.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.AROperateSelectorFragment;
import com.renvozo.app.meitucamera.CameraEffectFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.StickerSelectorFragment;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.meitucamera.widget.CameraLayoutAdjuster;
import com.renvozo.app.meitucamera.widget.EffectMenuController;
import com.renvozo.app.meitucamera.widget.OrientationRotator;
import com.renvozo.app.meitucamera.widget.SplitSlideAnimator;
import com.renvozo.app.meitucamera.widget.SwitchBar.AlbumSwitchListener;
import com.renvozo.app.meitucamera.widget.SwitchBar.SwitchBar;
import com.renvozo.app.meitucamera.widget.SwitchBar.SwitchBarHelper;
import com.renvozo.app.throttle.ClickThrottle;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.layout.MaskableRelativeLayout;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.widget.BubbleTips;
import com.renvozo.library.uxkit.widget.ScaleAnimButton;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.util.prefs.SharedPrefs;

public class BottomMenuController extends AbsUIController implements View.OnClickListener {

    private static final String TAG = "BottomMenuController";
    /**
     * Key of the persisted count of beauty bubbles shown; showBeautyTips stops once this count
     * reaches MAX_BEAUTY_TIPS_SHOWN, so across launches the bubble can appear at most twice.
     */
    private static final String KEY_BEAUTY_TIPS_SHOWN = "key_beauty_tips_shown";
    private static final int MAX_BEAUTY_TIPS_SHOWN = 2;

    /**
     * Static, so every instance in the process shares it. It is set true the first time the beauty
     * bubble shows, which limits the bubble to once per process even while the persisted count is
     * still under two.
     */
    public static boolean beautyTipsDismissed = false;
    private static long lastClickBottomController = 0L;

    /**
     * Label colour used when the stored ratio equals 1.7777778F; darkTextColor is used for every
     * other ratio.
     */
    private final int highlightTextColor = Color.parseColor(
            "#99ffffff");
    private final int darkTextColor = Color.parseColor(
            "#cc000000");
    /**
     * Groups the shortcut layouts, capture button and album entry so they rotate together;
     * register() in refresh and unregister() in destroy bracket its activity.
     */
    private final OrientationRotator buttonGroup = new OrientationRotator();
    MaskableRelativeLayout stickerLayout;
    MaskableRelativeLayout arOperateLayout;
    MaskableRelativeLayout filterLayout;
    TextView stickerText;
    TextView arOperateText;
    TextView filterText;
    CameraActionButton takePhotoButton;
    private ScaleAnimButton cancelButton;
    private ScaleAnimButton confirmButton;
    RelativeLayout bottomMenuLayout;
    private SwitchBar switchBar;
    /**
     * Cleared in album mode by refresh; applyStickerLayout and animateStickerLayout then keep
     * filterLayout GONE whatever state is requested.
     */
    private boolean filterVisible = true;
    /**
     * Slides cancelButton and confirmButton as a left/right pair; it is reconfigured and run in
     * updateConfirmButtons.
     */
    private final SplitSlideAnimator buttonAnimator = new SplitSlideAnimator();
    private SwitchBarHelper switchBarController;
    private int cameraType;
    /**
     * Looked up after initViews has already built the switch-bar listener, which is why that
     * listener checks it for null.
     */
    private AlbumController uiController;
    /**
     * Last value passed to setState: 0 shows the icons expanded with labels, 1 and 2 collapse
     * them. setBottomMenuVisible treats any non-zero value as collapsed.
     */
    private int currentState = 0;
    private boolean hidePickPhoto = false;
    private boolean photoOnly = false;
    private int mode = 0;
    /**
     * 63dp and 49dp in pixels; their average, 56dp, is how far the icons sit below rest when the
     * expanded bar is hidden.
     */
    final int heightLarge = DensityUtil.dip2px(63f);
    final int heightSmall = DensityUtil.dip2px(49f);

    /**
     * Collapsed icons rest at heightLarge - translateDistance, which is 63dp - 120dp = -57dp,
     * above their expanded spot; translateMargin trims the hidden offset of collapsed icons in
     * setBottomMenuVisible.
     */
    final int translateDistance = DensityUtil.dip2px(120f);
    final int translateMargin = DensityUtil.dip2px(7f);
    /**
     * Each animator is cancelled before it is replaced, so two runs never write the same views at
     * once.
     */
    private ValueAnimator translateAnimator;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Null until refresh() and again after destroy(); click handlers and visibility logic check it
     * before use.
     */
    private ActivityCamera cameraActivity;
    /**
     * How far the capture button drops when the bar hides. It starts at (63dp + 49dp) / 2 = 56dp,
     * and adjustCameraButtonMargin may lower it for the 1.3333334F ratio.
     */
    int bottomOffset = (heightLarge + heightSmall) / 2;

    private final int expandedSize = 80;
    private final int collapsedSize = 54;

    // AR操作贴图相关数据
    private SubCategoryCameraARSticker arSticker;

    // 设置当前选中的AR操作贴图数据
    private void setArSticker(SubCategoryCameraARSticker arSticker) {
        this.arSticker = arSticker;
    }

    /**
     * A recorded AR sticker widens the icon row used to centre collapsed icons in
     * applyStickerLayout, animateStickerLayout and setBottomMenuVisible, and turns on the bundled
     * AR icon fallback in updateIconColors.
     */
    private boolean hasArSticker() {
        return arSticker != null;
    }

    /**
     * Stores the flags before initViews because initViews reads hidePickPhoto, photoOnly and mode
     * while it builds the switch bar. The activity is cast to UIControllerManager, so it must
     * implement that interface.
     */
    public BottomMenuController(Activity activity, UiWrapper uiWrapper, int cameraType, boolean photoOnly, boolean hidePickPhoto, int mode) {
        super(activity, (UIControllerManager) activity, uiWrapper);

        this.cameraType = cameraType;
        this.hidePickPhoto = hidePickPhoto;
        this.photoOnly = photoOnly;
        this.mode = mode;

        initViews(activity);

        // Runs once here; reset() repeats it when the ratio may have changed.
        adjustCameraButtonMargin();

        UIControllerManager uiControllerManager = getUIControllerManager();
        if (uiControllerManager != null) {
            uiController = (AlbumController) uiControllerManager.findController(AlbumController.class.getName());
        }
    }

    /**
     * Must run before clicks have any effect, because it supplies cameraActivity. It also reloads
     * the remote sticker icon and recolours icons for the current ratio.
     */
    public void refresh() {
        cameraActivity = (ActivityCamera) getActivity();
        loadStickerIcon();
        buttonGroup.register();
        updateIconColors();
        if (cameraActivity == null) {
            // Icon loading and colouring above don't depend on the activity; only the album-mode
            // switch below needs it.
            return;
        }
        // Album mode swaps the three shortcut icons for the album entry; setting filterVisible
        // false keeps the filter hidden in later layout passes too.
        if (cameraActivity.isAlbumMode()) {
            filterVisible = false;
            findViewById(R.id.rl_album).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_album).setOnClickListener(this);
            findViewById(R.id.rl_sticker).setVisibility(View.GONE);
            findViewById(R.id.rl_ar_operate).setVisibility(View.GONE);
            findViewById(R.id.rl_filter).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the sticker button exists and a non-empty remote icon URL was handed
     * to the loader, so updateIconColors falls back to a bundled drawable only when this returns
     * false.
     */
    private boolean loadStickerIcon() {
        ImageView imageView;
        if ((imageView = findViewById(R.id.sticker_btn)) != null) {
            String iconUrl = HomeIconStore.getIcon(5);

            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.with(imageView.getContext())
                        .load(iconUrl)
                        .into(imageView);
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the switch bar helper and does nothing if the helper was never created.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (switchBarController != null) {
            switchBarController.restoreState(savedInstanceState);
        }
    }

    /**
     * Mirror of restoreState: writes the switch bar helper's state into the bundle when the helper
     * exists.
     */
    public void saveState(Bundle savedInstanceState) {
        if (switchBarController != null) {
            switchBarController.saveState(savedInstanceState);
        }
    }

    // 展示AR操作贴图
    public void showArSticker(SubCategoryCameraARSticker subCategoryCameraARSticker) {
        // Works only when community features are off; otherwise nothing changes. A null sticker
        // hides the AR layout, and an empty icon URL or missing button makes it INVISIBLE. Only a
        // sticker whose icon loads outside album mode is recorded as arSticker.
        if (!AppConfig.isCommunityEnabled()) {
            if (cameraActivity != null) {
                AROperateSelectorFragment operateSelectorFragment = cameraActivity.getArOperateFragment();
                if (operateSelectorFragment != null && !operateSelectorFragment.isHidden()) {
                    // AR操作选择界面正在显示时不展示图标
                    return;
                }
            }

            if (subCategoryCameraARSticker != null) {
                final MaskableRelativeLayout sticker = findViewById(R.id.rl_ar_operate);
                final float ratio = CameraPrefs.photoRatioPref.getValue();
                // The placeholder follows the ratio, using the light drawable for 1.7777778F and
                // the dark one otherwise, the same choice updateIconColors makes for the fallback
                // icon.
                Drawable placeholder = ContextCompat.getDrawable(BaseApplication.getApplication(), (ratio == 1.7777778F) ? R.drawable.meitu_camera__sing : R.drawable.meitu_camera__sing_dark);

                final String iconUrl = subCategoryCameraARSticker.getIconUrl();
                final String name = subCategoryCameraARSticker.getName();
                ImageView arOperateBtn = findViewById(R.id.ar_operate_btn);
                if (!TextUtils.isEmpty(iconUrl) && arOperateBtn != null) {
                    ImageLoader.with(arOperateBtn.getContext())
                            .load(iconUrl)
                            .placeholder(placeholder)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets the load fall through to the target's
                                    // own failure handling.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    // The overlay is refreshed once the icon is ready; returning
                                    // false below still lets the drawable be set into the button.
                                    if (cameraActivity != null && cameraActivity.getOverlayController() != null) {
                                        cameraActivity.getOverlayController().refresh();
                                    }
                                    return false;
                                }
                            })
                            .into(arOperateBtn);

                    // 设置AR操作名称
                    if (!TextUtils.isEmpty(name)) {
                        ((TextView) findViewById(R.id.ar_operate_tv)).setText(name);
                    }

                    // 影集模式下不显示
                    if ((cameraActivity == null) || (!cameraActivity.isAlbumMode())) {
                        // When an effect menu is open the layout is made visible without the fade
                        // and intercepts touches instead.
                        boolean isEffectControllerVisible = false;
                        UIControllerManager uiControllerManager = getUIControllerManager();
                        if (uiControllerManager != null) {
                            EffectMenuController menuController = (EffectMenuController) uiControllerManager.findController(
                                    EffectMenuController.class.getName());
                            if (menuController != null) {
                                isEffectControllerVisible = menuController.isAnyMenuVisible();
                            }
                        }
                        sticker.setVisibility(View.VISIBLE);

                        // 统计AR操作图标曝光
                        EventReporter.onEvent(CameraStatEvents.AR_OPERATION_ICON_SHOW);

                        // 特效菜单未展开时渐显
                        if (!isEffectControllerVisible) {
                            // Fades to full opacity over 200 ms with a strong deceleration,
                            // starting from whatever alpha the layout last had.
                            sticker.animate()
                                    .alpha(1.0f)
                                    .setInterpolator(new DecelerateInterpolator(2.0f))
                                    .setDuration(200L)
                                    .start();
                        } else {
                            sticker.setInterceptTouchEvent(true);
                        }

                        // 记录当前AR操作贴图
                        setArSticker(subCategoryCameraARSticker);
                    }
                } else {
                    // sticker is the AR layout looked up above; the check covers a lookup that
                    // found nothing.
                    if (sticker != null) {
                        sticker.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // 没有贴图时隐藏AR操作图标
                View arOperate = findViewById(R.id.rl_ar_operate);
                if (arOperate != null) {
                    arOperate.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Call after a theme or ratio change: it updates the switch bar theme and re-runs the capture
     * button margin logic.
     */
    public void reset() {
        if (switchBarController != null) {
            switchBarController.updateTheme();
        }
        adjustCameraButtonMargin();
    }

    /**
     * Only acts when CameraLayoutAdjuster.standardBottomMargin is below minHeight = 100dp + 35.5dp
     * - 10dp = 125.5dp. For the 1.3333334F ratio the button's bottom margin shrinks by the
     * shortfall plus 1dp: with 110dp available, 35.5 - 15.5 - 1 = 19dp, and bottomOffset becomes
     * 19 + 10 + 5 = 34dp. Other ratios get 35.5dp and the 56dp offset. Exact float equality picks
     * the ratio.
     */
    private void adjustCameraButtonMargin() {
        if (takePhotoButton == null) {
            return;
        }
        float currentRatio = CameraPrefs.photoRatioPref.getValue();
        boolean threeToFour = currentRatio == 1.3333334F;
        int heightSize = DensityUtil.dip2px(100f);
        int topMargin = DensityUtil.dip2px(35.5f);
        int bottomMargin = DensityUtil.dip2px(20f) / 2;
        int minHeight = heightSize + topMargin - bottomMargin;
        // 底部区域高度不足时调整拍照按钮位置
        if (CameraLayoutAdjuster.standardBottomMargin < minHeight) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) takePhotoButton.getLayoutParams();
            lp.bottomMargin = threeToFour ? (topMargin - (minHeight - CameraLayoutAdjuster.standardBottomMargin) - (DensityUtil.dip2px(1f))) : topMargin;
            bottomOffset = threeToFour ? (lp.bottomMargin + bottomMargin + DensityUtil.dip2px(5f)) : ((heightLarge + heightSmall) / 2);
            takePhotoButton.requestLayout();
            // A non-zero translation means setBottomMenuVisible has the button pushed down, so it
            // is moved to the new offset to keep the hidden position consistent.
            if (takePhotoButton.getTranslationY() != 0) {
                takePhotoButton.setTranslationY(bottomOffset);
            }
        }
    }

    /**
     * Releases the helper and drops the activity, so later clicks and load callbacks see
     * cameraActivity as null.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (switchBarController != null) {
            switchBarController.release();
        }
        cameraActivity = null;
        buttonGroup.unregister();
    }

    public boolean isPhotoOrVideoMode() {
        return isVideoMode() || isPhotoMode();
    }

    /**
     * State 0 counts as video and 1 as photo; both read switchBarController, which initViews
     * creates.
     */
    public boolean isVideoMode() {
        return switchBarController.getCurrentState() == 0;
    }

    public boolean isPhotoMode() {
        return switchBarController.getCurrentState() == 1;
    }

    public void selectMode(int index) {
        switchBar.selectState(index, false);
    }


    void setSwitchBarEnabled(boolean enabled) {
        switchBar.setEnabled(enabled);
    }

    /**
     * Inflates the menu into the container, then trims the switch bar: pick-photo is removed when
     * hidePickPhoto is set, and video is removed and capture touch disabled when photoOnly is set.
     */
    private void initViews(Activity activity) {
        //所有界面的初始化
        ((MaskableRelativeLayout) findViewById(R.id.rl_container_bottom_select_menu)).addView(activity.getLayoutInflater()
                .inflate(R.layout.meitu_camera__fragment_bottom_select_menu, null));

        takePhotoButton = findViewById(R.id.btn_take_photo);
        switchBar = findViewById(R.id.sb_model_selector);

        TextView takePhorto = findViewById(R.id.tv_take_photo);
        TextView takeVideo = findViewById(R.id.tv_take_video);
        TextView pickPhorto = findViewById(R.id.tv_pick_photo);

        if (hidePickPhoto) {
            switchBar.removeView(pickPhorto);
        }
        if (photoOnly) {
            switchBar.removeView(takeVideo);
            takePhotoButton.setTouchEnabled(false);
        }

        // The tab array leaves out pick-photo exactly when it was removed from the bar. The
        // listener forwards album open and close to AlbumController and shows or hides the overlay
        // to match.
        switchBarController = new SwitchBarHelper(switchBar, hidePickPhoto ? new TextView[]{takeVideo, takePhorto} : new TextView[]{takeVideo, takePhorto, pickPhorto}, findViewById(R.id.view_bottom_line), takePhotoButton,
                mode, new AlbumSwitchListener() {

            @Override
            public void onAlbumSwitched(boolean isAlbumOpened, boolean immediate) {
                // Either may still be null here: uiController is assigned after initViews, and
                // cameraActivity only in refresh.
                if (cameraActivity != null && uiController != null) {
                    uiController.switchMode(isAlbumOpened, immediate);
                    if (cameraActivity.getOverlayController() != null) {
                        if (isAlbumOpened) {
                            cameraActivity.getOverlayController().show();
                        } else {
                            cameraActivity.getOverlayController().hide();
                        }
                    }
                }
            }

            @Override
            public void onAlbumVisibilityChanged(boolean visible) {
                if (uiController != null) {
                    uiController.setAlbumVisible(visible);
                }
            }
        }, photoOnly);
        // With one tab left there is nothing to switch, so the helper is locked and its UI hidden.
        if (switchBar.getChildCount() == 1) {
            switchBarController.lock();
            switchBarController.setUiVisible(false);
        }

        stickerLayout = findViewById(R.id.rl_sticker);
        // The icon and label of each shortcut share this controller as listener; onClick routes
        // them by id.
        findViewById(R.id.sticker_btn).setOnClickListener(this);
        findViewById(R.id.sticker_tv).setOnClickListener(this);

        arOperateLayout = findViewById(R.id.rl_ar_operate);
        findViewById(R.id.ar_operate_btn).setOnClickListener(this);
        findViewById(R.id.ar_operate_tv).setOnClickListener(this);

        filterLayout = findViewById(R.id.rl_filter);
        findViewById(R.id.filter_btn).setOnClickListener(this);
        findViewById(R.id.filter_tv).setOnClickListener(this);

        // rl_album rotates with the shortcuts; refresh makes it visible in album mode.
        buttonGroup.addRotatingView(stickerLayout)
                .addRotatingView(arOperateLayout)
                .addRotatingView(filterLayout)
                .addRotatingView(takePhotoButton)
                .addRotatingView(findViewById(R.id.rl_album));
        stickerText = findViewById(R.id.sticker_tv);
        arOperateText = findViewById(R.id.ar_operate_tv);
        filterText = findViewById(R.id.filter_tv);

        // These ids live in the inflated menu, so the lookups must follow the addView above.
        cancelButton = findViewById(R.id.btn_cancel_temp);
        confirmButton = findViewById(R.id.btn_confirm_temp);
        bottomMenuLayout = findViewById(R.id.layout_bottom_menu_temp);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Same gate as showBeautyTips but needs no UI context: the feature flag, a persisted count
     * under 2 and the static dismissed flag.
     */
    public static boolean shouldShowBeautyTips() {
        return CameraPrefs.isFeatureDisabled() && SharedPrefs.getInt(BaseApplication.getApplication(), KEY_BEAUTY_TIPS_SHOWN, 0) < MAX_BEAUTY_TIPS_SHOWN
                && !beautyTipsDismissed;
    }

    /**
     * Reads the count before building the bubble and writes count + 1 only in onShow, so a bubble
     * that never appears does not use up a showing.
     */
    public void showBeautyTips() {

        if (!CameraPrefs.isFeatureDisabled()) {
            return;
        }
        final int tipsShownCount = SharedPrefs.getInt(BaseApplication.getApplication(), KEY_BEAUTY_TIPS_SHOWN, 0);

        if (tipsShownCount >= MAX_BEAUTY_TIPS_SHOWN || beautyTipsDismissed) {
            return;
        }

        // Returns without touching the count when no UI context is available.
        final Activity context = getSecureContextForUI();
        if (context == null) {
            return;
        }

        BubbleTips tips = new BubbleTips(context)
                .setTextResId(R.string.meitu_camera__filter_beauty_shape_tips)
                .setMarginRight(DensityUtil.dip2px(10f));

        tips.setListener(new BubbleTips.Listener() {
            @Override
            public void onShow() {
                // After the count is persisted, the static flag also blocks further bubbles in
                // this process even while the count is below 2.
                SharedPrefs.putInt(BaseApplication.getApplication(), KEY_BEAUTY_TIPS_SHOWN, tipsShownCount + 1);
                beautyTipsDismissed = true;
            }

            @Override
            public void onDismiss() {
                Debug.log(TAG, "onDismiss");
            }
        });
        // Shown above filterLayout: the y offset is minus the sum of its height and the bubble's
        // height, and it stays 3000 ms.
        if (filterLayout != null) {
            tips.show(filterLayout, 0, -(filterLayout.getHeight() + tips.resolveHeight()), 3000);
        }
    }

    public void setSwitchBarInteractive(boolean isInteractive) {
        if (switchBar != null) {
            switchBar.selectLastItem(isInteractive);
        }
    }

    /**
     * Checks the ratio on each call. 1.7777778F gives light labels, light bundled drawables and a
     * WHITE capture button; any other value gives dark ones and a RED button. A remote sticker
     * icon, when available, is used instead of the bundled one.
     */
    public void updateIconColors() {
        float currentRatio = CameraPrefs.photoRatioPref.getValue();
        // Requires the three layouts that initViews assigns.
        TextView tvSticker = stickerLayout.findViewById(R.id.sticker_tv);
        TextView tvArOperate = arOperateLayout.findViewById(R.id.ar_operate_tv);
        TextView tvFilter = filterLayout.findViewById(R.id.filter_tv);
        ImageView ivSticker = stickerLayout.findViewById(R.id.sticker_btn);
        ImageView ivAROperate = arOperateLayout.findViewById(R.id.ar_operate_btn);
        ImageView ivFilter = filterLayout.findViewById(R.id.filter_btn);

        // 没有图标地址时使用默认的AR操作图标
        if (hasArSticker() && TextUtils.isEmpty(arSticker.getIconUrl())) {
            if (currentRatio == 1.7777778F) {
                ivAROperate.setImageResource(R.drawable.meitu_camera__sing);
            } else {
                ivAROperate.setImageResource(R.drawable.meitu_camera__sing_dark);
            }
        }
        if (currentRatio == 1.7777778F) {
            tvSticker.setTextColor(highlightTextColor);
            tvArOperate.setTextColor(highlightTextColor);
            tvFilter.setTextColor(highlightTextColor);
            if (!loadStickerIcon()) {
                ivSticker.setImageResource(R.drawable.meitu_camera__sticker);
            }
            ivFilter.setBackgroundResource(R.drawable.meitu_camera__filter_big);
            if (takePhotoButton != null) {
                takePhotoButton.setMode(CameraActionButton.Mode.WHITE);
            }
        } else {
            tvSticker.setTextColor(darkTextColor);
            tvArOperate.setTextColor(darkTextColor);
            tvFilter.setTextColor(darkTextColor);
            if (!loadStickerIcon()) {
                ivSticker.setImageResource(R.drawable.meitu_camera__sticker_dark);
            }
            ivFilter.setBackgroundResource(R.drawable.meitu_camera__filter_dark_big);
            if (takePhotoButton != null) {
                takePhotoButton.setMode(CameraActionButton.Mode.RED);
            }
        }
    }

    /**
     * Animates only across the boundary with state 0: 0 after 1 or 2 animates open, and 1 after 0
     * animates closed. Every other change, including 2 from any state, is applied at once.
     * currentState is written last, so the branches compare against the previous state.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                if (currentState != 0) {
                    animateStickerLayout(true);
                } else {
                    applyStickerLayout(true);
                }
                setViewsAlpha(1);
                // The switch bar is shown only in state 0.
                switchBarController.setUiVisible(true);
                break;
            case 1:
                if (currentState == 0) {
                    animateStickerLayout(false);
                } else {
                    applyStickerLayout(false);
                }
                // State 1 disables the shortcuts and cancel/confirm and dims them to 0.3; state 2
                // collapses the same way but re-enables them at full alpha.
                stickerLayout.setEnabled(false);
                arOperateLayout.setEnabled(false);
                filterLayout.setEnabled(false);
                confirmButton.setEnabled(false);
                cancelButton.setEnabled(false);
                setViewsAlpha(.3f);
                switchBarController.setUiVisible(false);
                break;
            case 2:
                applyStickerLayout(false);
                setViewsAlpha(1);
                stickerLayout.setEnabled(true);
                arOperateLayout.setEnabled(true);
                filterLayout.setEnabled(true);
                confirmButton.setEnabled(true);
                cancelButton.setEnabled(true);
                switchBarController.setUiVisible(false);
                break;
            default:
                break;
        }
        currentState = state;
    }

    /**
     * confirmButton dims with the rest but returns to full alpha only when video segments exist,
     * so after the last segment is deleted it stays at 0.3. Reaching the segment check needs
     * cameraActivity from refresh.
     */
    private void setViewsAlpha(float alpha) {
        stickerLayout.setAlpha(alpha);
        arOperateLayout.setAlpha(alpha);
        filterLayout.setAlpha(alpha);
        if (alpha < 1 || cameraActivity.hasVideoSegments()) {
            confirmButton.setAlpha(alpha);
        }
        cancelButton.setAlpha(alpha);
    }

    /**
     * Jumps to the end positions that animateStickerLayout slides to. iconWidth is 45dp + 8dp
     * without an AR sticker, or 2 × 45dp + side margin + 8dp with one, and the centre is
     * (screenWidth - iconWidth) / 2. On a 1080px screen at 3x density without AR this is (1080 -
     * 159) / 2 = 460px, and a dimen is subtracted for each X target. Y moves to heightLarge -
     * translateDistance.
     */
    private void applyStickerLayout(boolean expand) {
        TextView tvSticker = stickerLayout.findViewById(R.id.sticker_tv);
        TextView tvArOperate = arOperateLayout.findViewById(R.id.ar_operate_tv);
        TextView tvFilter = filterLayout.findViewById(R.id.filter_tv);

        int iconWidth = hasArSticker() ? (DensityUtil.dip2px(45f) * 2 + BaseApplication
                .getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__bottom_icon_margin_sides) + DensityUtil.dip2px(8f)) :
                (DensityUtil.dip2px(45f) + DensityUtil.dip2px(8f));
        int stickerLeftMarginCenter = (DensityUtil.getScreenWidth() - iconWidth) / 2;

        int stickerXTranslation = expand ? 0 : (stickerLeftMarginCenter - BaseApplication.getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__sticker_up_x_translation));
        int arOperateXTranslation = expand ? 0 : (stickerLeftMarginCenter - BaseApplication
                .getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__operate_sticker_up_x_translation));
        int stickerYTranslation = expand ? 0 : (heightLarge - translateDistance);
        int visibility = expand ? View.VISIBLE : View.GONE;
        stickerLayout.setTranslationX(stickerXTranslation);
        stickerLayout.setTranslationY(stickerYTranslation);
        arOperateLayout.setTranslationX(arOperateXTranslation);
        arOperateLayout.setTranslationY(stickerYTranslation);
        // filterVisible overrides the requested visibility so album mode keeps the filter hidden.
        filterLayout.setVisibility(filterVisible ? visibility : View.GONE);
        if (expand) {
            if (filterVisible) {
                tvFilter.setVisibility(View.VISIBLE);
            }
            tvSticker.setVisibility(View.VISIBLE);
            tvArOperate.setVisibility(View.VISIBLE);
        } else {
            tvFilter.setVisibility(View.GONE);
            tvSticker.setVisibility(View.GONE);
            tvArOperate.setVisibility(View.GONE);
        }
        stickerLayout.invalidate();
        arOperateLayout.invalidate();

        // Expanded hides the cancel/confirm row; collapsed shows it opaque and places the buttons
        // without animation.
        if (expand) {
            bottomMenuLayout.setVisibility(View.GONE);
        } else {
            bottomMenuLayout.setAlpha(1.0f);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            updateConfirmButtons(false);
        }
    }

    /**
     * Uses the same targets as applyStickerLayout. Each frame sets translation = target × fraction
     * over 200 ms, counting from zero rather than from the current position. Labels are hidden
     * when a collapse starts and shown when an expand ends, so they never appear mid-slide.
     */
    private void animateStickerLayout(final boolean expand) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        final TextView tvSticker = stickerLayout.findViewById(R.id.sticker_tv);
        final TextView tvArOperate = arOperateLayout.findViewById(R.id.ar_operate_tv);
        final TextView tvFilter = filterLayout.findViewById(R.id.filter_tv);

        int iconWidth = hasArSticker() ? (DensityUtil.dip2px(45f) * 2 + BaseApplication
                .getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__bottom_icon_margin_sides) + DensityUtil.dip2px(8f)) :
                (DensityUtil.dip2px(45f) + DensityUtil.dip2px(8f));
        int stickerLeftMarginCenter = (DensityUtil.getScreenWidth() - iconWidth) / 2;

        final int stickerXTranslation = expand ? 0 : (stickerLeftMarginCenter - BaseApplication.getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__sticker_up_x_translation));
        final int arOperateXTranslation = expand ? 0 : (stickerLeftMarginCenter - BaseApplication.getApplication()
                .getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__operate_sticker_up_x_translation));
        final int stickerYTranslation = expand ? 0 : (heightLarge - translateDistance);
        final int visibility = expand ? View.VISIBLE : View.GONE;
        // Cancelling first stops an older run from overwriting these views after the new one
        // starts.
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        translateAnimator = ValueAnimator.ofFloat(0, 1);
        translateAnimator.setDuration(200);
        translateAnimator.setInterpolator(interpolator);
        translateAnimator.addUpdateListener(animation -> {
            float percent = animation.getAnimatedFraction();
            stickerLayout.setTranslationX(stickerXTranslation * percent);
            stickerLayout.setTranslationY(stickerYTranslation * percent);
            arOperateLayout.setTranslationX(arOperateXTranslation * percent);
            arOperateLayout.setTranslationY(percent * stickerYTranslation);
        });
        translateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (expand) {
                    tvSticker.setVisibility(View.VISIBLE);
                }

                if (expand) {
                    tvArOperate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!expand) {
                    tvSticker.setVisibility(View.GONE);
                }
                if (!expand) {
                    tvArOperate.setVisibility(View.GONE);
                }
            }
        });

        translateAnimator.start();
        // The filter's visibility is set at once rather than animated.
        filterLayout.setVisibility(filterVisible ? visibility : View.GONE);

        if (expand) {
            // Expanding fades the cancel/confirm row from opaque to 0 and then removes it;
            // collapsing shows it at once and slides the buttons in with
            // updateConfirmButtons(true).
            bottomMenuLayout.animate()
                    .setInterpolator(interpolator)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            bottomMenuLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Resetting alpha makes the fade start from opaque even if an earlier
                            // fade left it lower.
                            bottomMenuLayout.setAlpha(1.0f);
                        }
                    })
                    .setDuration(200)
                    .start();
        } else {
            bottomMenuLayout.setAlpha(1.0f);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            updateConfirmButtons(true);
        }
    }

    /**
     * Picks backgrounds by ratio: any value other than 1.7777778F gets the dark cancel drawable,
     * and confirm gets the same drawable either way. Both buttons become squares of the confirm
     * icon dimen with a 22.5dp bottom margin. SplitSlideAnimator then animates them or snaps them
     * into place.
     */
    private void updateConfirmButtons(boolean needAnim) {
        float currentRatio = CameraPrefs.photoRatioPref.getValue();
        boolean fourToThree = currentRatio != 1.7777778F;

        if (fourToThree) {
            cancelButton.setBackgroundResource(R.drawable.meitu_camera__video_delete_back_dark_sel);
            confirmButton.setBackgroundResource(R.drawable.meitu_camera__video_next);
        } else {
            cancelButton.setBackgroundResource(R.drawable.meitu_camera__video_delete_back_sel);
            confirmButton.setBackgroundResource(R.drawable.meitu_camera__video_next);
        }

        int width = ResourcesUtils.getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__picture_confirm_icon_height);
        int margin = DensityUtil.dip2px(22.5f);

        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelParams.width = width;
        cancelParams.height = width;
        cancelParams.bottomMargin = margin;
        cancelButton.setLayoutParams(cancelParams);

        RelativeLayout.LayoutParams confirmParams = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmParams.width = width;
        confirmParams.height = width;
        confirmParams.bottomMargin = margin;
        confirmButton.setLayoutParams(confirmParams);

        // The animator is reconfigured on every call, so its targets and offsets always match the
        // layout params just set.
        buttonAnimator.setLeftTarget(cancelButton)
                .setRightTarget(confirmButton);
        buttonAnimator.setLeftOffset(ResourcesUtils.getResources()
                .getDimensionPixelSize(R.dimen.meitu_camera__picture_confirm_icon_height));
        buttonAnimator.setRightOffset(DensityUtil.dip2px(18f));

        if (needAnim) {
            buttonAnimator.start();
        } else {
            buttonAnimator.resetPosition();
        }
    }

    /**
     * Same as setState(0), which animates back to expanded when the previous state was 1 or 2.
     */
    public void resetState() {
        setState(0);
    }

    public void setCancelSelected(boolean cancelSelected) {
        if (cancelButton != null) {
            cancelButton.setSelected(cancelSelected);
        }
    }

    /**
     * The cancel id is handled before the throttle, so each rapid tap deletes a segment; every
     * other id must pass ClickThrottle.isRepeatedCall first. Every action needs cameraActivity, so
     * taps before refresh or after destroy do nothing, apart from the album entry still reporting
     * its event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel_temp) {

            if (cameraActivity != null) {
                cameraActivity.deleteLastVideoSegment();
                // Once no segments remain, confirm is dimmed to 0.3; setViewsAlpha restores it
                // only when segments exist.
                if (!cameraActivity.hasVideoSegments()) {
                    confirmButton.setAlpha(.3f);
                }
            }
        } else if (!ClickThrottle.isRepeatedCall()) {
            int id = v.getId();
            if (id == R.id.sticker_btn || id == R.id.sticker_tv) {
                if (cameraActivity != null) {
                    // The fragment is shown before the selector helper runs, so the helper can
                    // find it and scroll its presenter.
                    cameraActivity.showFragment("FragmentARStickerSelector", true);
                    openStickerSelector();
                }
            } else if (id == R.id.ar_operate_btn || id == R.id.ar_operate_tv) {
                if (cameraActivity != null) {
                    cameraActivity.showFragment("FragmentAROperateSelector", true);
                    openArOperateSelector();
                }
            } else if (id == R.id.filter_btn || id == R.id.filter_tv) {
                if (cameraActivity != null) {
                    cameraActivity.showFragment("FragmentCameraEffect", true);
                    openFilterSelector();
                }
            } else if (id == R.id.btn_cancel_temp) {
                if (cameraActivity != null) {
                    cameraActivity.deleteLastVideoSegment();
                }
            } else if (id == R.id.btn_confirm_temp) {
                // Confirm does nothing without recorded segments.
                if (cameraActivity != null && cameraActivity.hasVideoSegments()) {
                    cameraActivity.confirmVideo();
                }
            } else if (id == R.id.rl_album) {
                EventReporter.onEvent(CameraStatEvents.CAMERA_ALBUM_CLICK);
                openAlbum();
            }
        }
    }

    /**
     * Launches the album picker for a single selection with cancel disabled. FromTo depends on
     * album mode, and the stored channel is passed as the default bucket only when it is
     * non-empty. The result returns to cameraActivity under request code 500.
     */
    private void openAlbum() {
        if (cameraActivity == null) {
            return;
        }
        //打开相册
        Intent intent = new Intent(BaseApplication.getApplication(), AlbumActivity.class);
        intent.putExtra("FromTo", cameraActivity.isAlbumMode() ? 7 : 9);
        intent.putExtra("enable_cancel_button", false);
        intent.putExtra("isMultipleSelected", false);
        String bucketPath = AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication());

        if (!TextUtils.isEmpty(bucketPath)) {
            intent.putExtra("DefaultBucketPath", bucketPath);
        }

        cameraActivity.startActivityForResult(intent, 500);
    }

    //打开贴纸选择器
    private void openStickerSelector() {
        //隐藏新贴纸小红点
        findViewById(R.id.sticker_has_new).setVisibility(View.INVISIBLE);
        // Clears both the sub-module new flag and the category's new count in
        // MaterialCenterHelper, besides hiding the dot in this view.
        MaterialCenterHelper.setSubModuleNew(Category.CAMERA_STICKER.getSubModuleId(), false);
        MaterialCenterHelper.clearNewCount(Category.CAMERA_STICKER.getCategoryId());

        if (cameraActivity != null) {
            StickerSelectorFragment fragment = cameraActivity.getStickerFragment();
            if (fragment != null) {
                // Scrolls the list to the current selection when the fragment already exists.
                fragment.getMaterialPresenter().scrollToSelected();
            }
        }

    }

    //打开AR操作贴图选择器
    private void openArOperateSelector() {
        //隐藏新AR操作贴纸小红点
        findViewById(R.id.ar_operate_has_new).setVisibility(View.INVISIBLE);
        // Same clearing as for stickers, applied to the AR operate sticker category.
        MaterialCenterHelper.setSubModuleNew(Category.CAMERA_AR_OPERATE_STICKER.getSubModuleId(), false);
        MaterialCenterHelper.clearNewCount(Category.CAMERA_AR_OPERATE_STICKER.getCategoryId());

        if (cameraActivity != null) {
            AROperateSelectorFragment fragment = cameraActivity.getArOperateFragment();
            if (fragment != null) {
                fragment.getMaterialPresenter().scrollToSelected();
            }
        }
    }

    private void openFilterSelector() {

        //隐藏新滤镜小红点
        findViewById(R.id.filter_has_new).setVisibility(View.INVISIBLE);
        // Same clearing as for stickers, applied to the filter category.
        MaterialCenterHelper.setSubModuleNew(Category.CAMERA_FILTER.getSubModuleId(), false);
        MaterialCenterHelper.clearNewCount(Category.CAMERA_FILTER.getCategoryId());

        if (cameraActivity != null) {
            CameraEffectFragment fragment = cameraActivity.getEffectFragment();
            if (fragment != null) {
                // The filter fragment refreshes its filter rather than scrolling a presenter.
                fragment.refreshFilter();
            }
        }
    }

    /**
     * Shows or hides the whole bottom bar over duration ms. The collapsed flag comes from
     * currentState at call time, and collapsed X targets are computed as in applyStickerLayout.
     * Each branch cancels both animators before starting its own, so only one direction runs.
     */
    public void setBottomMenuVisible(boolean isVisible, long duration) {
        final boolean iconsCollapsed = currentState != 0;
        final int stickerXTranslation;
        final int arOperateXTranslation;

        if (iconsCollapsed) {
            int iconWidth = hasArSticker() ? (DensityUtil.dip2px(45f) * 2 + BaseApplication
                    .getApplication()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.meitu_camera__bottom_icon_margin_sides) + DensityUtil.dip2px(8f)) :
                    (DensityUtil.dip2px(45f) + DensityUtil.dip2px(8f));
            int stickerLeftMarginCenter = (DensityUtil.getScreenWidth() - iconWidth) / 2;
            stickerXTranslation = stickerLeftMarginCenter - BaseApplication.getApplication()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.meitu_camera__sticker_up_x_translation);
            arOperateXTranslation = stickerLeftMarginCenter - BaseApplication.getApplication()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.meitu_camera__operate_sticker_up_x_translation);
        } else {
            stickerXTranslation = 0;
            arOperateXTranslation = 0;
        }

        if (isVisible) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(duration);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.addUpdateListener(animation -> {
                float percent = (Float) animation.getAnimatedValue();
                stickerLayout.setAlpha(percent);
                arOperateLayout.setAlpha(percent);
                filterLayout.setAlpha(percent);
                // The capture button's alpha is only written while it reads exactly 0.
                if (takePhotoButton.getAlpha() == 0.0f) {
                    takePhotoButton.setAlpha(percent);
                }
                // Labels fade with the icons only when showing; hiding leaves their alpha alone
                // and sets them GONE at the end.
                stickerText.setAlpha(percent);
                arOperateText.setAlpha(percent);
                filterText.setAlpha(percent);
                float translationY;
                if (iconsCollapsed) {
                    // Collapsed: at percent 0 this is (120 - 7) - (120 - 63) = 56dp, and at 1 it
                    // is -57dp, the collapsed rest position. Expanded: it runs from (63 + 49) / 2
                    // = 56dp down to 0, so both cases start 56dp below their rest position.
                    translationY = (translateDistance - translateMargin) * (1.0f - percent) - (translateDistance - heightLarge);
                } else {
                    translationY = (heightLarge + heightSmall) / 2 * (1.0f - percent);
                }
                stickerLayout.setTranslationY(translationY);
                arOperateLayout.setTranslationY(translationY);
                // The capture button drops by bottomOffset when hidden, the value
                // adjustCameraButtonMargin may lower.
                takePhotoButton.setTranslationY(bottomOffset * (1.0f - percent));
                stickerLayout.setTranslationX(stickerXTranslation * percent);
                arOperateLayout.setTranslationX(arOperateXTranslation * percent);
                bottomMenuLayout.setAlpha(percent);
                // 拍照按钮尺寸由54过渡到80
                takePhotoButton.setCaptureProgress((int) (26.0f * percent + 54.0f), percent);
            });

            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The icons and capture button intercept touches while the animation runs and
                    // are released in onAnimationEnd; labels become visible only when expanded.
                    stickerLayout.setInterceptTouchEvent(true);
                    arOperateLayout.setInterceptTouchEvent(true);
                    filterLayout.setInterceptTouchEvent(true);
                    takePhotoButton.setInterceptTouchEvent(true);
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    if (!iconsCollapsed) {
                        stickerText.setVisibility(View.VISIBLE);
                        arOperateText.setVisibility(View.VISIBLE);
                        filterText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!iconsCollapsed) {
                        // The switch bar returns only when the icons are expanded, matching
                        // setState.
                        switchBarController.setUiVisible(true);
                    }
                    stickerLayout.setInterceptTouchEvent(false);
                    arOperateLayout.setInterceptTouchEvent(false);
                    filterLayout.setInterceptTouchEvent(false);
                    cancelButton.setEnabled(true);
                    confirmButton.setEnabled(true);
                    takePhotoButton.setInterceptTouchEvent(false);
                }
            });
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            showAnimator.start();

        } else {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            // Runs from 1 to 0, so percent falls. The same formulas move views back to their
            // hidden offsets and shrink the capture size from 80 to 54.
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(duration);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(animation -> {
                float percent = (Float) animation.getAnimatedValue();
                stickerLayout.setAlpha(percent);
                arOperateLayout.setAlpha(percent);
                filterLayout.setAlpha(percent);
                if (takePhotoButton.getAlpha() == 0.0f) {
                    takePhotoButton.setAlpha(percent);
                }
                float translationY;
                if (iconsCollapsed) {
                    translationY = (translateDistance - translateMargin) * (1.0f - percent) - (translateDistance - heightLarge);
                } else {
                    translationY = (heightLarge + heightSmall) / 2 * (1.0f - percent);
                }
                stickerLayout.setTranslationY(translationY);
                arOperateLayout.setTranslationY(translationY);
                takePhotoButton.setTranslationY(bottomOffset * (1.0f - percent));
                stickerLayout.setTranslationX(stickerXTranslation * percent);
                arOperateLayout.setTranslationX(arOperateXTranslation * percent);
                bottomMenuLayout.setAlpha(percent);
                // 拍照按钮尺寸由80过渡到54
                takePhotoButton.setCaptureProgress((int) (-26.0f * (1.0f - percent) + 80.0f), percent);
            });

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Hides the switch bar and disables cancel/confirm at the start, so neither
                    // takes clicks while fading.
                    if (!iconsCollapsed) {
                        switchBarController.setUiVisible(false);
                    }
                    stickerLayout.setInterceptTouchEvent(true);
                    arOperateLayout.setInterceptTouchEvent(true);
                    filterLayout.setInterceptTouchEvent(true);
                    takePhotoButton.setInterceptTouchEvent(true);
                    cancelButton.setEnabled(false);
                    confirmButton.setEnabled(false);

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    takePhotoButton.setInterceptTouchEvent(false);
                    // At the end the cancel/confirm pair and all labels are set GONE; showing
                    // again makes them visible in onAnimationStart.
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    stickerText.setVisibility(View.GONE);
                    arOperateText.setVisibility(View.GONE);
                    filterText.setVisibility(View.GONE);
                }
            });
            // Cancelled after hideAnimator is built, mirroring the show branch.
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            hideAnimator.start();
        }
    }

    /**
     * Fixed 200 ms, the same length as the other menu animations here.
     */
    public void toggleBottomMenu(boolean isVisible) {
        setBottomMenuVisible(isVisible, 200L);
    }
}
