/*
 * Drives a home screen whose entry cards fade in one after another. Each card tap first fades out
 * part of the card, then grows a shared overlay (animRoot with animIcon, both found in the host
 * activity) to fill the screen, and only then launches the matching screen from onToolClick. The
 * overlay's start positions and layout params are shared fields: startExpandAnimation writes them,
 * and resetIconAnimation restores them on resume and after certain events. A promoted slot shows
 * either default community content or a fetched PopIcon, and its exposure report is held back
 * while the fragment is hidden. The download service is bound in onStart and unbound in onStop,
 * and EventBus is registered in onCreate and unregistered in onDestroy.
 */
package com.renvozo.mtxx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.renvozo.account.AbsUserBean;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.MTXXApplication;
import com.renvozo.album2.ui.SelectionManager;
import com.renvozo.business.ads.core.util.AdsUtils;
import com.renvozo.business.ads.core.util.bridge.AdsBridge;
import com.renvozo.business.ads.model.AdSlotInfo;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.common.CommonInfo;
import com.renvozo.event.LogoLongClickEvent;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.context.UserAgreementDialog;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.weather.WeatherManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.meitupic.bridge.CloudFilterBridge;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.camera.CameraEvent;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.analytics.FacebookEventLogger;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.framework.util2.CountFormatter;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.net.download.DownloadCallback;
import com.renvozo.net.download.DownloadInfo;
import com.renvozo.net.download.DownloadService;
import com.renvozo.net.download.ResourceHelper;
import com.renvozo.net.download.ServiceBridge;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.tips.controller.ModularTipsController;
import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.util.ThumbnailUtil;
import com.renvozo.util.TransitionUtil;
import com.renvozo.view.NoSwipeViewpager;
import com.renvozo.view.web.share.ShareIdHolder;
import com.renvozo.view.web.utils.WebH5Constants;
import com.renvozo.wakeup.WakeupNotifier;
import com.mt.common.util.ActivityStateUtil;
import com.mt.mtxx.media.MediaStorage;
import com.mt.mtxx.mtxx.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MainActivity 首页
 */
public class MainHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag passed to every Debug.log call in this fragment.
     */
    public static final String TAG = MainHomeFragment.class.getName();

    /**
     * Set when the download service connects and cleared on disconnect; unbindDownloadService
     * unregisters it while the service is still bound.
     */
    private ServiceBridge downloadBinder;
    /**
     * 根布局
     */
    private FrameLayout rootLayout;
    /**
     * Built in onViewCreated, and onResume, onDestroy and fadeInView call it without a null check,
     * so the view must have been created before any of those run.
     */
    private ModularTipsController tipsHelper;
    /**
     * Stays null until the end of onViewCreated, which is why every caller checks it before use.
     */
    private MainHomeBgManager bgManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view to the container itself.
        return inflater.inflate(R.layout.meitu_app__fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order below matters: tipsHelper must exist before initEntryButtons, because the tips
        // button's fade-in end callback calls tipsHelper.resetAndShow.
        ImageView logo = view.findViewById(R.id.iv_logo);
        // 刘海屏需要下移LOGO
        if (NotchHelper.isNotchDevice()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
            // Pushes the logo below the status bar by adding its height to the margin set in the
            // layout, for example 20px plus a 66px status bar gives 86px.
            layoutParams.topMargin += StatusBarHelper.getStatusBarHeight();
            logo.setLayoutParams(layoutParams);
        }

        // Returning false leaves the long press unconsumed; the event is posted only when
        // AppConfig enables it.
        logo.setOnLongClickListener(v -> {
            if (AppConfig.isLogoLongClickEnabled()) {
                EventBus.getDefault().post(new LogoLongClickEvent());
            }
            return false;
        });

        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        // 设置根布局
        rootLayout = view.findViewById(R.id.root_layout);

        // Pairs three entry view ids with numeric tip keys so the controller can attach its tips
        // to those views inside rootLayout.
        tipsHelper = new ModularTipsController(rootLayout, new MTTipsTable[]{new MTTipsTable(R.id.btn_embellish, 11L),
                new MTTipsTable(R.id.btn_cloud_filter, 1001L),
                new MTTipsTable(R.id.btn_beautify, 12L)});

        // Integer.MIN_VALUE means no custom background was chosen; any other value is used as a
        // background resource.
        if (backgroundRes != Integer.MIN_VALUE) {
            rootLayout.setBackgroundResource(backgroundRes);
        }
        // Sets up the entry buttons and the overlay references before the ad, avatar and corner
        // images load, since those do not depend on each other.
        initEntryButtons(view);
        initAdLayout(view);
        loadAvatar();
        loadCornerImages(view);
        // While the audit switch is on, external push is turned off in AppConfig.
        if (OnOffSwitchHelper.isAuditOpen()) {
            AppConfig.setNeedExternalPush(false);
        }
        if (FeedbackSettings.hasNewFeedbackUpdate() || !SharedPrefs.getBoolean(getActivity(), "showNew")) {
        }

        // These views must be found here, because bindPopIcon writes to them as soon as onStart
        // calls refreshOnStart.
        feedPanel = view.findViewById(R.id.feed_panel);
        bgView = view.findViewById(R.id.beauty_bg);
        userNameView = view.findViewById(R.id.tv_entry_user_name);
        likeCountView = view.findViewById(R.id.tv_entry_like_count);
        communityText = view.findViewById(R.id.tv6);
        communityIcon = view.findViewById(R.id.iv3);
        // Waits for the embellish card's first pre-draw so that getTop() returns its laid-out
        // position instead of 0.
        if (UserAgreementDialog.needsAgreement()) {
            final View embellishView = view.findViewById(R.id.btn_embellish);
            embellishView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //view渲染完成后只会回调一次
                    embellishView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Posts the card's top minus 34dp converted to pixels, so the dialog can place
                    // itself relative to that card.
                    EventBus.getDefault().post(new UserAgreementDialog.IntHolder(embellishView.getTop()
                            - DensityUtil.dip2px(34)));
                    return true;
                }
            });
        }
        ImageView mainBgView = view.findViewById(R.id.iv_main_bg);
        // Created last, because it needs the rootLayout found above and the background image view.
        bgManager = new MainHomeBgManager(this, rootLayout, mainBgView);
    }

    /**
     * Registers with EventBus as early as onCreate, so that avatar, reset and camera events can
     * arrive before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the call is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Cancels and drops only animators that are still running; a finished animator keeps its
     * reference until the next startExpandAnimation replaces it.
     */
    private void cancelAnimators() {
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }

        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
    }

    /**
     * Sets skipNextStart so that the next onStart does not reload the pop icon and background and
     * overwrite what this call chose. Type 1 picks a background by index, type 2 fetches a pop
     * icon by index, and any other type only sets the flag.
     */
    public void handleEntryClick(int type, int index) {
        skipNextStart = true;
        if (type == 1) {
            if (bgManager != null) {
                bgManager.selectBg(index);
            }
        } else if (type == 2) {
            requestPopIcon(index);
        }
    }

    /**
     * 加载圆形头像
     */
    private void loadAvatar() {
        // With no logged-in user or an empty avatar URL, the default header drawable is shown.
        // Otherwise a thumbnail URL of size 34 is built and shown through the shared CircleCrop,
        // with the default header as placeholder.
        AbsUserBean currentUser = AccountHelper.getCurrentUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getAvatar_url())) {
            ImageLoader.with(this).load(Integer.valueOf(R.drawable.icon_default_header))
                    .into(avatarView);
        } else {
            ImageLoader.with(this).load(ThumbnailUtil.buildThumbnailUrl(currentUser.getAvatar_url(), 34))
                    .transform(bitmapTransform)
                    .placeholder(R.drawable.icon_default_header)
                    .into(avatarView);
        }
    }

    /**
     * 工具栏item点击事件处理
     */
    private void onToolClick(View v) {
        // Runs from the expand animator's end callback, which can fire after the activity has
        // gone, so both a null activity and a dead activity end the call.
        final Activity activity = getSafeActivity();
        if (activity == null)
            return;
        if (!ActivityStateUtil.isAlive(activity))
            return;
        switch (v.getId()) {
            case R.id.btn_eighth: {
                EventReporter.onEvent(AnalyticsEvents.homeEighthiconclic);
                //启动H5页面
                if (TransitionUtil.isApi22OrLater()) {
                    WebH5Constants.startOnlinePromotionH5WithTransition(activity, getActivity().findViewById(R.id.eighth_bg), Color.parseColor("#FF63A4"));
                } else {
                    WebH5Constants.startOnlinePromotionH5(activity);
                }
                // Replaces the default window transition with a cross-fade for the screen just
                // started.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.btn_material_center: {
                //素材中心模块
                EventReporter.onEvent(AnalyticsEvents.homeGoodies);
                Intent intent = new Intent();
                // Clears the stored new-material count before the material screen opens.
                SharedPrefs.putInt(activity, "material", "totalNewMaterialCount", 0);
                if (TransitionUtil.isApi22OrLater()) {
                    View sharedView = getActivity().findViewById(R.id.material_center_bg);
                    int color = Color.parseColor("#8C9FFD");
                    String transitionName = "toolsShareElementView";
                    // The transition name set on the view must match the name passed to
                    // makeSceneTransitionAnimation, or the shared-element transition has no view
                    // to move.
                    ViewCompat.setTransitionName(sharedView, transitionName);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName).toBundle();
                    TransitionUtil.putShareColor(intent, color);
                    // A false result means the material screen could not be started, and the user
                    // is told so with a toast.
                    boolean result = MaterialRouter.startMaterialCategory(activity, intent, bundle);
                    if (!result) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolean result = MaterialRouter.startMaterialCategory(activity, intent, null);
                    if (!result) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.btn_camera: {
                EventReporter.onEvent(AnalyticsEvents.homeCamera);
                // Clears the current share id before the camera opens.
                ShareIdHolder.setCurrentShareId(null);
                IntentLauncher.openSecondaryCamera(activity);
                break;
            }
            case R.id.btn_embellish: {
                /*美图*/
                AdsUtils.AdsLogger.log("save_share_page_banner");
                AdsUtils.AdsLogger.log("save_share_page_interstitial");


                EventReporter.onEvent(AnalyticsEvents.homeBeautify);
                if (TransitionUtil.isApi22OrLater()) {
                    View view = getActivity().findViewById(R.id.beautify_bg2);
                    // The customizer adds the tint color to the album intent, and the background
                    // view is passed as the shared element.
                    IntentLauncher.openAlbumWithTransition(activity, 0, 1, false, 10, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            int color = Color.parseColor("#578FFF");
                            TransitionUtil.putShareColor(intent, color);
                        }
                    }, view);
                } else {
                    IntentLauncher.openAlbum(activity, 0, 1, false, 10, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            // setFlags replaces every flag already on the intent, leaving only
                            // NO_ANIMATION.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                    });
                }
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.btn_cloud_filter: {
                //手绘自拍模块
                EventReporter.onEvent(AnalyticsEvents.homeCloudfilter);
                if (TransitionUtil.isApi22OrLater()) {
                    View sharedView = getActivity().findViewById(R.id.cloud_filter_bg3);
                    int color = Color.parseColor("#8C9FFD");
                    // If the launch fails, the overlay that the expand animation left covering the
                    // screen is reset, so the home cards show again.
                    boolean result = CloudFilterBridge.startCloudFilterWithShareView(activity, "", sharedView, color);
                    if (!result) {
                        Toast.makeText(getContext(), "手绘自拍模块不存在", Toast.LENGTH_SHORT).show();
                        resetIconAnimation();
                    }
                } else {
                    boolean result = CloudFilterBridge.startCloudFilter(activity, "");
                    if (!result) {
                        Toast.makeText(getContext(), "手绘自拍模块不存在", Toast.LENGTH_SHORT).show();
                        resetIconAnimation();
                    }
                }
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.btn_beautify: {
                /*修图美容*/
                AdsUtils.AdsLogger.log("save_share_page_banner");
                AdsUtils.AdsLogger.log("save_share_page_interstitial");


                EventReporter.onEvent(AnalyticsEvents.homeCosme);
                if (TransitionUtil.isApi22OrLater()) {
                    View view = getActivity().findViewById(R.id.retouch_bg);
                    // Same album flow as the embellish card, but with its own argument set and
                    // tint color.
                    IntentLauncher.openAlbumWithTransition(activity, 0, 2, false, 12, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            int color = Color.parseColor("#FF7EA2");
                            TransitionUtil.putShareColor(intent, color);
                        }
                    }, view);
                } else {
                    IntentLauncher.openAlbum(activity, 0, 2, false, 12, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                    });
                }

                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.btn_puzzle: {
                /*拼图*/
                EventReporter.onEvent(AnalyticsEvents.homePuzzle);
                ShareIdHolder.setCurrentShareId(null);
                if (TransitionUtil.isApi22OrLater()) {
                    View view = getActivity().findViewById(R.id.puzzle_bg2);
                    // Gives the shared element a rounded-corner background before the transition
                    // captures it.
                    view.setBackground(getResources().getDrawable(R.drawable.shape_main_corner));
                    // The puzzle entry opens the album with its own argument set and tint color.
                    IntentLauncher.openAlbumWithTransition(activity, 1, 3, false, 13, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            int color = Color.parseColor("#74DDE3");
                            TransitionUtil.putShareColor(intent, color);
                        }
                    }, view);
                } else {
                    IntentLauncher.openAlbum(activity, 1, 3, false, 13, new IntentLauncher.IntentCustomizer() {
                        @Override
                        public void customize(Intent intent) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                    });
                }
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.btn_tips:
                // The tips card opens its web page through openTipsPage instead of an inline
                // branch.
                openTipsPage();
                break;
            default:
        }

    }

    /**
     * Returns early with a toast when storage is low, before touching the pager or the overlay.
     * Otherwise it positions the overlay, fades out one child of the tapped view over 300 ms, then
     * expands the overlay over the platform short animation time. Only when the expansion ends
     * does onToolClick launch the destination.
     */
    private void startExpandAnimation(final ViewGroup v, final int method) {
        if (!MediaStorage.hasEnoughStorage()) {
            ToastUtils.showToast(R.string.storage_no_enough);
            return;
        }

        ensureAnimRoot();

        // Turns off pager swiping while the animation runs; onAnimationEnd turns it back on.
        if (rootLayout != null && rootLayout.getParent() instanceof NoSwipeViewpager) {
            ((NoSwipeViewpager) rootLayout.getParent()).setPagingEnabled(false);
        }

        int animIndex;
        int sourceViewIndex;
        // In the tips card the icon is child 0 and the faded child is child 1; every other view
        // uses children 1 and 2.
        if (v.getId() == R.id.btn_tips) {
            animIndex = 0;
            sourceViewIndex = 1;
        } else {
            animIndex = 1;
            sourceViewIndex = 2;
        }
        screenWidth = DensityUtil.getScreenWidth();
        final boolean set;
        if (v instanceof CardView) {
            set = false;

            // For cards the target area is the fragment's root height, not the device height.
            screenHeight = rootLayout.getHeight();

            animRoot.setX(v.getX());
            animRoot.setY(v.getY());

            // Starts the icon at the child's offset inside the card plus the card's position, so
            // it sits exactly over the card's own icon.
            animIcon.setTranslationX(v.getChildAt(animIndex).getX() + animRoot.getX());
            animIcon.setTranslationY(v.getChildAt(animIndex).getY() + animRoot.getY());

            GradientDrawable normalDrawable = new GradientDrawable();
            // GradientDrawable takes the radius in pixels; with the card's default background
            // color, the overlay looks like the tapped card.
            normalDrawable.setCornerRadius(3.0f);
            normalDrawable.setColor(((CardView) v).getCardBackgroundColor().getDefaultColor());
            animRoot.setBackgroundDrawable(normalDrawable);
        } else {
            set = true;
            // For the non-card camera entry, the overlay starts just below the screen at full
            // width, and a 60dp icon at 0.85 scale is centered horizontally.
            screenHeight = ScreenMetrics.getInstance().getScreenHeight();

            animRoot.setX(0);
            animRoot.setY(screenHeight);
            animIcon.setTranslationX(0);
            animIcon.setTranslationY(v.getChildAt(animIndex).getY() + v.getY());

            animIcon.setScaleX(0.85f);
            animIcon.setScaleY(0.85f);
            iconLayoutParams.width = DensityUtil.dip2px(60);
            iconLayoutParams.height = DensityUtil.dip2px(60);
            iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            animIcon.requestLayout();
            animRoot.setBackgroundColor(getResources().getColor(R.color.meitu_app__pull_to_selfie_bg));
        }

        // The tapped view's tag must be a String naming a drawable resource; that name is resolved
        // to an id for the overlay icon.
        int iconId = ResourceHelper.getDrawableResId(BaseApplication.getApplication(), (String) v.getTag());
        animIcon.setImageResource(iconId);

        // Kept in a field so resetIconAnimation can restore the faded child's alpha later.
        final View sourceView = animSourceView = v.getChildAt(sourceViewIndex);
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sourceView.setAlpha(value);
            }
        });

        expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

        // Captured after the overlay has been positioned, so the update listener interpolates from
        // these points and resetIconAnimation returns to them.
        rootStartX = animRoot.getX();
        rootStartY = animRoot.getY();
        iconStartX = animIcon.getX();
        iconStartY = animIcon.getY();

        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay appears only when the expansion starts, after the fade-out has
                // finished.
                animRoot.setVisibility(View.VISIBLE);
                animIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The destination launches from the end of the expansion, so every launch path in
                // onToolClick runs after the full animation.
                onToolClick(v);
                if (rootLayout != null && rootLayout.getParent() instanceof NoSwipeViewpager) {
                    ((NoSwipeViewpager) rootLayout.getParent()).setPagingEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Slide-up mode: y goes from rootStartY to 0 while height goes from 0 to
                // rootStartY. With rootStartY 1920 and value 0.5, y is 960 and height is 960; at 1
                // the overlay covers 0 to 1920. Meanwhile the icon moves to the vertical center
                // and scales from 0.85 to 1.
                if (set) {
                    animRoot.setX(0);
                    animRoot.setY(rootStartY * (1 - value));
                    rootLayoutParams.width = screenWidth;
                    rootLayoutParams.height = (int) (rootStartY * value);
                    animRoot.requestLayout();

                    animIcon.setY(iconStartY + (screenHeight / 2 - animIcon.getHeight() / 2 - iconStartY) * value);
                    animIcon.setScaleX(0.85f + ((1 - 0.85f) * value));
                    animIcon.setScaleY(0.85f + ((1 - 0.85f) * value));

                } else {
                    // Card mode: the overlay's center moves to the screen center and its scale
                    // goes from 1 to size ratio plus 0.1. For a 300px card on a 1080px screen, the
                    // final scaleX is 1080/300 − 0.9 + 1 = 3.7. The icon moves to the center and
                    // grows from 1 to 1.5. The halves use integer division.
                    animRoot.setX(rootStartX + (screenWidth / 2 - animRoot.getWidth() / 2 - rootStartX) * value);
                    animRoot.setY(rootStartY + (screenHeight / 2 - animRoot.getHeight() / 2 - rootStartY) * value);
                    animRoot.setScaleX((screenWidth / (float) animRoot.getWidth() - 0.9f) * value + 1.0F);
                    animRoot.setScaleY((screenHeight / (float) animRoot.getHeight() - 0.9f) * value + 1.0F);

                    animIcon.setX(iconStartX + (screenWidth / 2 - animIcon.getWidth() / 2 - iconStartX) * value);
                    animIcon.setY(iconStartY + (screenHeight / 2 - animIcon.getHeight() / 2 - iconStartY) * value);
                    animIcon.setScaleY(1 + 0.5f * value);
                    animIcon.setScaleX(1 + 0.5f * value);
                }
            }
        });


        AnimatorSet as = new AnimatorSet();
        // playSequentially makes the expansion wait for the 300 ms fade-out to finish.
        as.playSequentially(fadeOutAnimator, expandAnimator);
        as.start();
    }


    /**
     * Undoes startExpandAnimation: hides the overlay, restores the faded child's alpha, moves back
     * to the captured start points and restores the dimension-resource size and the 40dp icon.
     * Before any expansion the start points are still 0. It needs the overlay views and their
     * layout params that initEntryButtons found.
     */
    public void resetIconAnimation() {
        animRoot.setVisibility(View.INVISIBLE);
        animIcon.setVisibility(View.INVISIBLE);

        if (animSourceView != null) {
            animSourceView.setAlpha(1.0F);
        }

        animRoot.setX(rootStartX);
        animRoot.setY(rootStartY);
        animIcon.setX(iconStartX);
        animIcon.setY(iconStartY);
        animIcon.setScaleX(0.85f);
        animIcon.setScaleY(0.85f);

        rootLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.meitu_app__tools_button_width);
        rootLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.meitu_app__tools_button_height);
        animRoot.requestLayout();
        iconLayoutParams.width = DensityUtil.dip2px(40);
        iconLayoutParams.height = DensityUtil.dip2px(40);
        // addRule with subject 0 removes CENTER_HORIZONTAL, which was added for the slide-up mode.
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        animIcon.requestLayout();
    }

    /**
     * Attaches the click listener and puts the button in its hidden start state, fully transparent
     * and shifted 50px right, before fadeInView animates it in.
     */
    private void showEntryButton(View view, int startDelay) {
        view.setOnClickListener(this);
        view.setAlpha(0);
        view.setTranslationX(50);

        fadeInView(view, startDelay);
    }

    private void initEntryButtons(View view) {
        // These casts require the six entries to be CardView in the layout; the material center,
        // eighth and camera entries are looked up as plain views.
        CardView btnEmbellish = (CardView) view.findViewById(R.id.btn_embellish);
        CardView btnBeautify = (CardView) view.findViewById(R.id.btn_beautify);
        CardView btnCollage = (CardView) view.findViewById(R.id.btn_puzzle);

        CardView btnAutoBeauty = (CardView) view.findViewById(R.id.btn_auto_beauty);
        CardView btnCloudFilter = (CardView) view.findViewById(R.id.btn_cloud_filter);
        CardView btnTips = (CardView) view.findViewById(R.id.btn_tips);

        //添加动画view
        animRoot = getActivity().findViewById(R.id.v_home_anim);
        // When the host activity lacks the overlay view, the method returns before any
        // showEntryButton call, so no entry button gets a click listener.
        if (animRoot == null) {
            return;
        }
        rootLayoutParams = (RelativeLayout.LayoutParams) animRoot.getLayoutParams();
        animIcon = getActivity().findViewById(R.id.iv_home_anim);
        iconLayoutParams = (RelativeLayout.LayoutParams) animIcon.getLayoutParams();

        // Stagger delays in ms, added to fadeInView's fixed 1000 ms: embellish 0, collage 80,
        // beautify 160, auto beauty 240, cloud filter 320, three entries at 400 and tips last at
        // 480.
        showEntryButton(btnEmbellish, 0);
        showEntryButton(btnBeautify, 160);
        showEntryButton(btnCollage, 80);

        showEntryButton(btnAutoBeauty, 240);
        showEntryButton(btnCloudFilter, 320);
        showEntryButton(view.findViewById(R.id.btn_material_center), 400);
        showEntryButton(view.findViewById(R.id.btn_eighth), 400);
        showEntryButton(view.findViewById(R.id.btn_camera), 400);
        showEntryButton(btnTips, 480);
    }

    /**
     * The overlay's own layout params, changed in place and applied with requestLayout during the
     * animation and the reset.
     */
    private RelativeLayout.LayoutParams rootLayoutParams;
    private RelativeLayout.LayoutParams iconLayoutParams;

    /**
     * Fetches the overlay again if initEntryButtons did not find it; animIcon and the layout
     * params are not fetched again here.
     */
    private void ensureAnimRoot() {
        if (animRoot == null) {
            animRoot = getActivity().findViewById(R.id.v_home_anim);
        }
    }

    /**
     * Runs for 1000 ms after a delay of 1000 ms plus startDelay, decelerating. At value 0.5 the
     * view has alpha 0.5 and is 25px right of its place.
     */
    private void fadeInView(View view, long startDelay) {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
                view.setTranslationX(50 - 50 * value);
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Tips appear only after the tips button, the last one to fade in, has finished
                // its animation.
                if (view.getId() == R.id.btn_tips) {
                    tipsHelper.resetAndShow();
                }
            }
        });

        va.setInterpolator(new DecelerateInterpolator());
        va.setStartDelay(1000 + startDelay);
        va.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tips are shown before the activity check, so they run even when the activity is already
        // gone.
        tipsHelper.show();
        if (getSafeActivity() == null) {
            return;
        }
        Debug.log(TAG, "onResume");
        MaterialCenterHelper.loadMaterialsAsync(null, 1, 0, null);
        // Returning from a launched screen leaves the overlay expanded over the cards, so it is
        // reset on every resume.
        resetIconAnimation();
        showMainAd();
        // Stores −1 under function_module on each resume, and re-arms back-press handling.
        SharedPrefs.putInt(MTXXApplication.getApplication(), "function_module", -1);
        backPressEnabled = true;
        exitPending = false;
    }

    private void openTipsPage() {
        Activity activity = getSafeActivity();
        if (activity == null)
            return;
        // Builds the tips page intent, passing whether the network is available right now.
        Intent intent = WebH5Constants.buildStrategyIntent(activity, NetworkUtils.isNetworkAvailable(BaseApplication.getApplication()));
        if (TransitionUtil.isApi22OrLater()) {
            // 过渡动画
            intent.setFlags(0);
            View sharedView = getActivity().findViewById(R.id.tip_bg);
            int color = Color.parseColor("#CC66FF");
            String transitionName = "toolsShareElementView";
            ViewCompat.setTransitionName(sharedView, transitionName);
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName).toBundle();
            TransitionUtil.putShareColor(intent, color);
            // The transition bundle needs the activity's startActivity; the older path goes
            // through the fragment.
            getActivity().startActivity(intent, bundle);
        } else {
            startActivity(intent);
        }
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Time of the last accepted back press in ms; 0 means the first press always passes the 2000
     * ms window.
     */
    private long lastBackPressTime = 0;
    private boolean backPressEnabled = true;
    private boolean exitPending = false;

    /**
     * Returns true and shows the repeat-to-exit toast when more than 2000 ms have passed since the
     * last accepted press; otherwise returns false. Presses at 0 ms, 1500 ms and 2500 ms give
     * true, false, true, because only accepted presses update the time. It returns false whenever
     * backPressEnabled is false.
     */
    @Override
    public boolean isReady() {
        if (backPressEnabled) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(R.string.main_repeat_exit);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Debug.log(TAG, "onDestroy");
        // Hides tips and then lets the base class run, before the ad, animators, EventBus
        // registration, weather location and wakeup are handled.
        tipsHelper.hide();
        super.onDestroy();
        destroyAd();
        cancelAnimators();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        WeatherManager.resetLocation();

        WakeupNotifier.scheduleWakeup(BaseApplication.getApplication());
    }

    /**
     * Static and synchronized, so one 1000 ms window covers every instance; the check itself is
     * isRapidRepeat.
     */
    private static synchronized boolean isClickThrottled() {
        return isRapidRepeat(1000L);
    }

    @Override
    public synchronized void onClick(View view) {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if (isClickThrottled()) {
            return;
        }
        tipsHelper.showTipsEvent();
        SelectionManager.savedParcelable = null;
        SelectionManager.savedPath = null;
        if (view instanceof CardView) {
            CardView entry = (CardView) view;
            switch (entry.getId()) {
                case R.id.btn_embellish:
                    ModuleBridge.appsFlyerStatistics(activity, "home_edit_photo", null);
                    FacebookEventLogger.logAppEvent(activity, "home_edit_photo");
                    startExpandAnimation(entry, 1);
                    break;
                case R.id.btn_beautify:
                    ModuleBridge.appsFlyerStatistics(activity, "home_retouch_selfie", null);
                    FacebookEventLogger.logAppEvent(activity, "home_retouch_selfie");
                    startExpandAnimation(entry, 1);
                    break;
                case R.id.btn_cloud_filter:
                    ModuleBridge.appsFlyerStatistics(activity, "home_cloud_filter", null);
                    FacebookEventLogger.logAppEvent(activity, "home_cloud_filter");
                    startExpandAnimation(entry, 1);
                    break;
                case R.id.btn_tips:
                    startExpandAnimation(entry, 1);
                    EventReporter.reportEventWithParam(AnalyticsEvents.adEnter,
                            "广告ID点击量", "0");
                    break;
                case R.id.btn_auto_beauty:
                    // The promoted slot has no expand animation: it records the visit, appends
                    // from-type 6 to the scheme and routes the URL. Failures while routing are
                    // only printed, so the click reports with the current materialId still run.
                    CommunityBridge.visitCommunityOnHomeIcon(scheme);
                    try {
                        String url = AnalyticsEvents.appendCommunityFromTypeToUrl(scheme, 6);
                        WebUrlRouter.routeUrlDefault(getActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventReporter.reportEventWithParam(AnalyticsEvents.homeOperationclick,
                            "物料ID", String.valueOf(materialId));
                    CommunityBridge.reportHomeGridClick(materialId);
                    break;
                case R.id.btn_material_center: //素材中心
                    // Checks storage here as well, so a low-storage tap returns before the
                    // analytics calls below run.
                    if (!MediaStorage.hasEnoughStorage()) {
                        ToastUtils.showToast(R.string.storage_no_enough);
                        return;
                    }
                    startExpandAnimation(entry, 2);
                    ModuleBridge.appsFlyerStatistics(activity, "home_material_center", null);
                    FacebookEventLogger.logAppEvent(activity, "home_material_center");
                    break;
                case R.id.btn_puzzle:
                    ModuleBridge.appsFlyerStatistics(activity, "home_collage", null);
                    FacebookEventLogger.logAppEvent(activity, "home_collage");
                    startExpandAnimation(entry, 2);
                    break;
                case R.id.btn_eighth:
                    startExpandAnimation(entry, 2);
                    EventReporter.reportEventWithParam(AnalyticsEvents.adEnter,
                            "广告ID点击量", "1");
                    break;
                default:
                    break;
            }
        } else {
            switch (view.getId()) {
                case R.id.btn_camera: {
                    ModuleBridge.appsFlyerStatistics(activity, "home_camera", null);
                    FacebookEventLogger.logAppEvent(activity, "home_camera");
                    // The camera entry is not a CardView, but it must be a ViewGroup for the cast;
                    // it runs the slide-up expansion.
                    startExpandAnimation((ViewGroup) view, 1);
                    break;
                }
                case R.id.iv_avatar: {
                    //头像
                    if (AccountHelper.isCurrentUserCreated()) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("enter_type", "4");
                        StatisticsManager.getInstance().logEvent("community/visit", jsonObject);
                        CommunityBridge.startUserMainActivity(getActivity(), AccountHelper.getCurrentUid());
                    } else {
                        ModuleBridge.startSettingActivity(getActivity(), true, true);
                        getActivity().overridePendingTransition(R.anim.slide_in_right_fast,
                                R.anim.fade_out_fast);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.log(TAG, "onPause");
    }

    /**
     * One-shot flag that handleEntryClick sets and refreshOnStart consumes; onStop also clears it.
     */
    private boolean skipNextStart = false;

    @Override
    public void onStart() {
        Debug.log(TAG, "onStart");
        super.onStart();
        // Binding is attempted on every start, paired with the unbind in onStop.
        bindDownloadService();
        refreshOnStart();
    }

    private void refreshOnStart() {
        // Consumes the flag so that only a single start is skipped.
        if (skipNextStart) {
            skipNextStart = false;
            return;
        }
        loadPopIcon();
        if (bgManager != null) {
            bgManager.refresh();
        }
    }

    /**
     * Flushes an exposure report that applyPendingMaterial held back while the fragment was
     * hidden, then resumes the background manager.
     */
    public void onShow() {
        visible = true;
        if (pendingRefresh) {
            pendingRefresh = false;
            applyPendingMaterial();
        }
        if (bgManager != null) {
            bgManager.onResume();
        }
    }

    /**
     * Clearing visible makes later applyPendingMaterial calls hold their report until onShow.
     */
    public void onHide() {
        visible = false;
        if (bgManager != null) {
            bgManager.onPause();
        }
    }

    /**
     * 0 means the slot shows default community content; bindPopIcon sets the id and the scheme
     * together.
     */
    private int materialId = 0;
    private String scheme;
    private boolean visible = true;
    private boolean pendingRefresh = false;
    private TextView userNameView;
    private TextView likeCountView;
    private TextView communityText;
    private ImageView communityIcon;
    private ImageView bgView;

    /**
     * Resets the slot to default content at once, with animation, and then fetches the icon for
     * the given scene. The callback binds it without animation, and only while the activity is
     * attached.
     */
    public void requestPopIcon(int backgroundScene) {
        showPopIcon((PopIcon) null);
        PopIconManager.fetchIconById(backgroundScene, new PopIconManager.IconCallback() {
            @Override
            public void onIconLoaded(PopIcon icon) {
                if (getSafeActivity() == null) {
                    return;
                }
                bindPopIcon(icon, false);
            }
        });
    }

    public void loadPopIcon() {
        // The next icon is chosen relative to the current materialId; null falls back to default
        // content.
        PopIcon icon = PopIconManager.getNextIconById(materialId);
        if (icon == null) {
            showPopIcon((PopIcon) null);
        } else {
            showPopIcon(icon);
        }
    }

    private void showPopIcon(PopIcon popIcon) {
        bindPopIcon(popIcon, true);
    }

    /**
     * A null icon restores default text, hides the user panel, clears the image and reports
     * exposure right away. A non-null icon reports only once its image is ready; if loading fails,
     * the load is reported as failed and the default content is restored.
     */
    private void bindPopIcon(PopIcon popIcon, boolean withAnimation) {
        if (popIcon == null) {
            materialId = 0;
            scheme = "meituxiuxiu://community/popular";
            // 显示社区内容
            communityText.setText(R.string.community_home_community_icon);
            communityIcon.setVisibility(View.VISIBLE);

            // 隐藏用户和点赞
            feedPanel.setVisibility(View.INVISIBLE);

            // 清空加载的图片
            bgView.setImageDrawable(null);

            applyPendingMaterial();
        } else {
            materialId = popIcon.id;
            scheme = popIcon.scheme;
            // 不显示文字
            communityText.setText("");
            communityIcon.setVisibility(View.GONE);

            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    PopIconManager.onIconLoadFailed();
                    showPopIcon((PopIcon) null);
                    // Returning true tells Glide the failure is handled, so the target gets no
                    // error callback after the slot has switched to default content.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    applyPendingMaterial();
                    // Returning false lets Glide put the drawable into bgView as usual.
                    return false;
                }
            };
            // 展示图片
            ImageLoader.with(this).load(popIcon.iconUrl)
                    .animate(withAnimation)
                    .listener(listener).into(bgView);

            // 显示用户，如果有用户的话
            if (TextUtils.isEmpty(popIcon.screenName)) {
                feedPanel.setVisibility(View.INVISIBLE);
            } else {
                feedPanel.setVisibility(View.VISIBLE);
                userNameView.setText(popIcon.screenName);

                // 显示点赞数
                if (popIcon.likeCount == 0) {
                    likeCountView.setText(" ");
                } else {
                    likeCountView.setText(String.valueOf(CountFormatter.formatCount(popIcon.likeCount)));
                }
            }
        }
    }


    /**
     * While hidden, only a flag is set, so several calls made during that time collapse into one
     * report on onShow. A show event is always reported, and the grid exposure only when
     * materialId is positive.
     */
    private void applyPendingMaterial() {
        if (!visible) {
            pendingRefresh = true;
            return;
        }

        EventReporter.reportEventWithParam(AnalyticsEvents.homeOperationshow,
                "物料ID", String.valueOf(materialId));
        if (materialId > 0) {
            CommunityBridge.reportHomeGridExpose(materialId);
        }
    }

    @Override
    public void onStop() {
        // Destroys the ad when ads are not allowed for this activity's simple class name; the same
        // layout may be loaded again in onResume.
        if (!AdsUtils.AdsChecks.isAllowed(getActivity().getClass().getSimpleName()) && adLayout != null) {

            adLayout.destroy();
        }
        Debug.log(TAG, "onStop");
        super.onStop();
        unbindDownloadService();
        // Clearing the flag here means a skip applies only when handleEntryClick runs between this
        // stop and the next start.
        skipNextStart = false;
    }

    /**
     * The single callback handed to ServiceBridge; it forwards each event to downloadListeners.
     */
    private DownloadCallback downloadListener = new DownloadDispatcher();

    /**
     * Forwards start, resume, finish, pause and failure to every listener in list order; progress
     * events stop here.
     */
    private class DownloadDispatcher extends DownloadCallback {
        @Override
        public void onStart(int downloadType, DownloadInfo info) {
            for (DownloadCallback listener : downloadListeners) {
                listener.onStart(downloadType, info);
            }
        }

        @Override
        public void onResume(int downloadType, DownloadInfo info) {
            for (DownloadCallback listener : downloadListeners) {
                listener.onResume(downloadType, info);
            }
        }

        @Override
        public void onFinish(int downloadType, DownloadInfo info) {
            for (DownloadCallback listener : downloadListeners) {
                listener.onFinish(downloadType, info);
            }
        }

        @Override
        public void onPause(int downloadType, DownloadInfo info) {
            for (DownloadCallback listener : downloadListeners) {
                listener.onPause(downloadType, info);
            }
        }

        @Override
        public void onProgress(int downloadType, DownloadInfo info) {

        }

        @Override
        public void onFailed(int downloadType, DownloadInfo info) {
            for (DownloadCallback listener : downloadListeners) {
                listener.onFailed(downloadType, info);
            }
        }
    }

    /**
     * Listeners that receive each forwarded download event except progress.
     */
    private ArrayList<DownloadCallback> downloadListeners = new ArrayList<>();
    /**
     * Shared circle-crop transform for avatar loads.
     */
    private com.bumptech.glide.load.resource.bitmap.CircleCrop bitmapTransform = new com.bumptech.glide.load.resource.bitmap.CircleCrop();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder event) {
        if (getSafeActivity() == null) {
            return;
        }
        if (event == null) {
            return;
        }
        // Types 0 and 3 reload the avatar from the current user, type 2 puts back the default
        // header, and any other type is ignored.
        switch (event.getType()) {
            case 0:
            case 3:
                loadAvatar();
                break;
            case 2:
                ImageLoader.with(MainHomeFragment.this)
                        .load(Integer.valueOf(R.drawable.icon_default_header))
                        .into(avatarView);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommonInfo event) {
        // Resets the overlay 600 ms after the event, only if the activity is still attached;
        // animRoot must be non-null when the event arrives.
        animRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSafeActivity() == null) {
                    return;
                }
                resetIconAnimation();
            }
        }, 600);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraEvent event) {
        // The event decides whether it applies and handles itself; the fragment only delivers it
        // on the main thread.
        if (event.shouldHandle()) {
            event.handle();
        }
    }

    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service binder with the dispatcher so service callbacks reach
            // downloadListeners, then registers the wrapper.
            downloadBinder = new ServiceBridge(service, downloadListener);
            downloadBinder.register();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the reference when the service disconnects; the binder is not unregistered
            // here.
            downloadBinder = null;
        }
    };
    private View animRoot;
    private ImageView animIcon;
    private ValueAnimator expandAnimator;
    private ValueAnimator fadeOutAnimator;

    /**
     * Overlay and icon start positions, written in startExpandAnimation and read by its update
     * listener and by resetIconAnimation.
     */
    private float rootStartX;
    private float rootStartY;
    private float iconStartX;
    private float iconStartY;
    private ImageView avatarView;
    private MtbBaseLayout adLayout;
    private View feedPanel;
    private int screenWidth;
    private int screenHeight;
    private View animSourceView;
    /**
     * Sentinel meaning no custom background; onViewCreated applies only values other than this
     * one.
     */
    private int backgroundRes = Integer.MIN_VALUE;
    /**
     * True between a successful bind and the next unbind; it keeps the connection from being bound
     * twice.
     */
    private boolean serviceBound = false;

    private boolean bindDownloadService() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return false;
        }
        try {
            // Binds only when the download service is already running and not yet bound. Any
            // throwable is logged, and the return value is whether a binding is currently held.
            if (DownloadService.isDownloadServiceRunning(activity)) {
                if (!serviceBound && downloadConnection != null) {
                    serviceBound = DownloadService.bindDownloadService(activity, downloadConnection);
                }
            }
        } catch (Throwable e) {
            Debug.logThrowable(e);
        }
        return serviceBound;
    }

    private void unbindDownloadService() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        // Runs only while bound. The flag is cleared after the try, so a failed unregister or
        // unbind still allows a fresh bind on the next start.
        if (serviceBound) {
            try {
                if (downloadBinder != null) {
                    downloadBinder.unregister();
                }
                if (downloadConnection != null) {
                    DownloadService.unbindDownloadService(activity, downloadConnection);
                }
            } catch (Throwable e) {
                Debug.logThrowable(e);
            }
            serviceBound = false;
        }
    }

    private void initAdLayout(View root) {
        adLayout = root.findViewById(R.id.mtb_4_ad);
        // Always passes false, so the load listener is attached once when the view is set up.
        loadAd(adLayout, false);
    }

    private void loadAd(MtbBaseLayout mtbBaseLayout, boolean isFiterLoad) {
        if (!isFiterLoad) {
            // The listener is attached only when the flag is false.
            mtbBaseLayout.setLoadListener(AdsLayoutCallback.create(this, mtbBaseLayout));
        }
    }


    private void destroyAd() {
        if (adLayout != null) {
            adLayout.destroy();
        }
    }

    private void showMainAd() {
        // Loads the ad unless ads are blocked for the MainActivity class name, then reports a slot
        // with key "1", value "MainActivity" and count −1. adLayout must have been found in
        // initAdLayout.
        if (!AdsUtils.AdsChecks.isBlocked(MainActivity.class.getSimpleName())) {
            adLayout.load();
            AdSlotInfo slotInfo = new AdSlotInfo();
            slotInfo.key = "1";
            slotInfo.value = "MainActivity";
            slotInfo.count = -1;
            AdsBridge.report(slotInfo);
        }
    }

    private void loadCornerImage(com.bumptech.glide.load.resource.bitmap.RoundedCorners bitmapTransform, final View rootLayout, int constantType,
                                 int imgId, final int progressId) {
        // Looks up the image URL stored for the given type code and loads it with the
        // rounded-corner transform into imgId. The view with progressId is shown when the load
        // fails and hidden when it succeeds.
        String iconString = HomeIconStore.getIcon(constantType);
        ImageLoader.with(this).load(iconString)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        View progress = rootLayout.findViewById(progressId);
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        // Returning false in both callbacks leaves Glide's normal handling of the
                        // target in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        View progress = rootLayout.findViewById(progressId);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .transform(bitmapTransform)
                .into((ImageView) rootLayout.findViewById(imgId));
    }

    /**
     * 加载四角图片
     */
    private void loadCornerImages(View rootLayout) {
        // Offline, nothing is requested, so all four slots keep the content from the layout.
        if (!NetworkUtils.isNetworkAvailable(MTXXApplication.getApplication())) {
            return;
        }
        // One 3dp rounded-corner transform is shared by all four loads, which pair type codes 14,
        // 15, 18 and 17 with their image and indicator views.
        com.bumptech.glide.load.resource.bitmap.RoundedCorners bitmapTransform = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil.dip2px(3));
        loadCornerImage(bitmapTransform, rootLayout, 14,
                R.id.cloud_filter_bg, R.id.iv5);
        loadCornerImage(bitmapTransform, rootLayout, 15,
                R.id.beautify_bg, R.id.iv1);
        loadCornerImage(bitmapTransform, rootLayout, 18,
                R.id.retouch_bg, R.id.iv2);
        loadCornerImage(bitmapTransform, rootLayout, 17,
                R.id.puzzle_bg, R.id.iv7);
    }
}
