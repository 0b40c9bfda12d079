/*
 * Runs the main embellish screen: it loads one image into an ImageProcessProcedure on a background
 * TaskDialog, shows a screen-fitted copy in a MultiFaceView, and hands the procedure's id and last
 * cache path to feature activities started for a result. Setup waits for the storage permission
 * callback, which calls initContent; that creates the procedure, picks the image source (a
 * procedure handed over through ProcedureCache, an explicit path, or a path resolved from the
 * intent) and calls startProcessing, whose outcome reaches MainHandler as a message. Each feature
 * result returns a CacheIndex that onActivityResult passes to the procedure before refetching and
 * redisplaying processedBitmap. The static SavePaths.lastPath, the ProcedureCache maps and the
 * MatrixHelper singleton carry state between these steps, so the order in which they are written
 * matters.
 */
package com.renvozo.mtxx.img;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.params.ProcessKey;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapPreparer;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.bridge.BeautyBridge;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.bridge.intent.IntentResolver;
import com.renvozo.meitupic.framework.util.BitmapFileUtils;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.popicon.PopIconView.SavePhotoTask;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.framework.promotion.DrawableTextViewTarget;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.modularembellish.MagicPenTips;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.paths.TempPaths;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.album.AlbumImageHelper;
import com.renvozo.mtxx.size.SizeCalculator;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.tips.controller.SubModuleTipsController;
import com.renvozo.tips.entity.MTTipsTable;
import com.renvozo.tips.widget.MTHorizontalScrollView;
import com.renvozo.util.CacheDirs;
import com.renvozo.util.ImagePathResolver;
import com.renvozo.util.MatrixHelper;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.MultiFaceView;
import com.mt.apptools.AppTools;
import com.mt.mtxx.media.MediaStorage;
import com.mt.mtxx.media.SavePaths;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for every menu button wired in initContent, and through onProgress turns a
 * feature id from an operate-ad flow into the same handleMenuClick call with src_click false.
 */
public class IMGMainActivity extends AbsOperateWebviewActivity implements View.OnClickListener,
        OperateAdDialog.DownloadProgressListener {
    /**
     * Bundle from onCreate, kept because initContent runs later from the permission callback;
     * startProcessing also reads it and skips clearing the cache when it is non-null.
     */
    private Bundle savedState;
    private static final String TAG = "IMGMainActivity";
    /**
     * Shows the current bitmap and owns the zoom matrix, fit scale and anchor that
     * recordBitmapMatrix and the redisplay methods read.
     */
    private MultiFaceView imageView;
    private View undoButton;
    private View redoButton;
    private View contrastButton;
    /**
     * True from a contrast press until its release; the Glide callback in loadProcessedImage
     * checks it so an original that finishes loading after the finger lifted is not drawn over the
     * processed image.
     */
    private boolean showProcessedImage = false;
    /**
     * Set by finishWithResult and cleared in onResume, so a save works again after returning from
     * the save screen; while it is set, further save taps do nothing.
     */
    private boolean saveHandled = false;// 保存标记, 防止保存二次触发

    /**
     * Outcome codes that the startProcessing worker sends to MainHandler; the handler displays the
     * image on success and closes the screen on failure.
     */
    private static final int MESSAGE_GL_INITIALIZATION_FAILED = 257;
    private static final int MESSAGE_GL_INITIALIZATION_SUCCEED = 258;

    /**
     * Handled by MainHandler with a refresh of the undo and redo buttons.
     */
    private static final int MESSAGE_UPDATE_UNDO_REDO_STATE = 0x103;

    // 处理后的图片, 注意: 此图的分辨率不一定等于原图分辨率
    Bitmap processedBitmap;

    /**
     * Request code of the last feature result that was displayed; when it equals 1100, the code
     * launchEditActivity uses, displayBitmap and displayBitmapWithMatrix keep the view scale
     * instead of following the caller or carrying the matrix over.
     */
    private int lastRequestCode;

    // 当前操作过程的数据缓存
    ImageProcessProcedure imageProcedure;

    /**
     * Static so the throttle spans every instance of this screen; isFastClick reads and writes
     * both fields under the class lock.
     */
    private static long lastClickTime;
    /**
     * Id of the button handleMenuClick ran for most recently, including calls from onProgress;
     * isFastClick uses it to choose the window for the next click, and initContent resets it to
     * -1.
     */
    private static int lastClickedButton;
    /**
     * Replaced each time yes is chosen in showSaveDialog.
     */
    SavePhotoTask saveTask;
    /**
     * Handoff file for the export flow: launchExportActivity writes the processed image here
     * before starting the external activity, and the 4660 branch of onActivityResult loads the
     * edited image back from the same path.
     */
    String tempSavePath = TempPaths.EXPORT_IMAGE_PATH;//临时保存路径
    /**
     * Receives the processing outcome posted from the startProcessing worker and applies it on the
     * main thread.
     */
    private final Handler handler = new MainHandler(this);
    /**
     * Icon picked by showRedirectIcon; its id and scheme are read by the click listener when the
     * icon is tapped.
     */
    PopIcon popIcon;

    /**
     * True while a feature opened by onProgress is running; showRedirectIcon skips loading the
     * icon image while it is set, and onActivityResult clears it and shows the icon again.
     */
    private boolean popIconPending = false;// 由功能跳转触发的菜单操作是否进行中
    /**
     * Set by onProgress for module 12; jumpToBeautyModule then forwards this screen's own intent
     * as data and marks the jump accordingly.
     */
    private boolean hairdressingPending;// 是否由功能跳转进入美容模块
    /**
     * Makes hasUnsavedChanges count a photo taken from the album camera as unsaved once the
     * procedure reports a change since the last save.
     */
    private boolean takePhotoInAlbum;// 是否是从相册拍照跳过来的
    /**
     * Read at the end of initContent and cleared by showRedirectIcon before the icon image loads.
     */
    private boolean pressToEdit;// 标记按钮让用户编辑图片
    /**
     * Set when a filter result comes back with undo available; finishWithResult then adds the
     * filter extra to the save intent.
     */
    private boolean embellishFilterPending;

    /**
     * Icon URL for the sticker entry, taken from HomeIconStore slot 20; an empty value keeps the
     * layout's own drawable.
     */
    private String stickerUrl;//美化贴纸 部分

    /**
     * Returns true to drop a click that comes too soon after the previous one. The window depends
     * on lastClickedButton, the button of the previous accepted click: 400 ms after undo or redo,
     * 1000 ms otherwise. Each call, rejected or not, moves lastClickTime to now, so steady tapping
     * stays blocked. Example: undo at 0 ms, then redo at 350 ms is dropped and restarts the clock,
     * and a tap at 800 ms, 450 ms later, passes.
     */
    public static synchronized boolean isFastClick() {
        // 撤销/重做按钮的点击间隔更短
        if (lastClickedButton == R.id.btn_last || lastClickedButton == R.id.btn_next) {
            // Math.abs makes a clock set backwards count as elapsed time rather than as a negative
            // gap.
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 400) {
                lastClickTime = System.currentTimeMillis();
                return true;
            }
        } else {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
                lastClickTime = System.currentTimeMillis();
                return true;
            }
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * 原始图片的加载器, 用于对比时显示原图
     */
    private ProcessKey originalImageLoader;

    /**
     * Runs once the storage permission is granted. It stops with a toast on low storage, creates
     * the procedure, wires the menu, then chooses the image source: with no saved state, a
     * procedure id extra takes the handed-over procedure from ProcedureCache, else an explicit
     * path extra is loaded, else a path resolved from the intent must point to an existing regular
     * file; with saved state, the procedure restores itself. Every load path ends in
     * startProcessing, whose outcome arrives later at MainHandler.
     */
    private void initContent(Bundle savedInstanceState) {
        // Checked before any procedure or view is set up, so a full device leaves the screen with
        // only a toast.
        if (!MediaStorage.hasEnoughStorage()) {
            ToastUtils.show(R.string.img_storage_unavailable);
            finish();
            return;
        }

        // Read before initProcedure, which marks a photo taken in the album as changed.
        takePhotoInAlbum = getIntent().getBooleanExtra("key_take_photo_in_album", false);
        initProcedure();

        SharedPrefs.putInt(BaseApplication.getBaseApplication(), "function_module", 0);
        imageView = findViewById(R.id.ImageViewMain);
        // Touching the image itself switches between the original and processed views, the same as
        // holding the contrast button; the callback's flag goes straight to loadProcessedImage.
        imageView.setOnTouchBitmapInterface(
                touched -> loadProcessedImage(touched));

        undoButton = findViewById(R.id.btn_last);
        redoButton = findViewById(R.id.btn_next);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Both stay hidden until updateUndoRedoState first finds an undo or redo step; after that
        // they stay visible and only their enabled state changes.
        undoButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);

        contrastButton = findViewById(R.id.btn_contrast);
        contrastButton.setOnTouchListener(new ContrastTouchListener());

        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        View editView = findViewById(R.id.btn_edit);
        editView.setVisibility(View.VISIBLE);
        editView.setOnClickListener(this);

        View enhanceView = findViewById(R.id.btn_color);
        enhanceView.setVisibility(View.VISIBLE);
        enhanceView.setOnClickListener(this);

        View aroundBlurView = findViewById(R.id.btn_blur);
        // Hidden entries keep their listener because onProgress can still open these features
        // through handleMenuClick, which needs no visible button.
        aroundBlurView.setVisibility(View.GONE);
        aroundBlurView.setOnClickListener(this);

        View filterView = findViewById(R.id.btn_effect);
        filterView.setVisibility(View.VISIBLE);
        filterView.setOnClickListener(this);

        View frameView = findViewById(R.id.btn_frame);
        frameView.setVisibility(View.VISIBLE);
        frameView.setOnClickListener(this);

        View stickerView = findViewById(R.id.btn_sticker);
        stickerView.setVisibility(View.GONE);
        stickerView.setOnClickListener(this);

        View wordView = findViewById(R.id.btn_words);
        wordView.setOnClickListener(this);

        View mosaicView = findViewById(R.id.btn_mosaic);
        mosaicView.setOnClickListener(this);

        View paintView = findViewById(R.id.btn_magic_pen);
        paintView.setVisibility(View.GONE);
        paintView.setOnClickListener(this);

        View meihuaView = findViewById(R.id.btn_auto_meihua);
        meihuaView.setVisibility(View.VISIBLE);
        meihuaView.setOnClickListener(this);

        View removerView = findViewById(R.id.btn_remover);
        removerView.setVisibility(View.GONE);
        removerView.setOnClickListener(this);

        findViewById(R.id.btn_go2hairdressing).setOnClickListener(this);

        findViewById(R.id.icon_mosaic_pen_pro).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_words_pro).setVisibility(View.VISIBLE);

        // Reset so the first click on a new screen uses the 1000 ms window in isFastClick.
        lastClickedButton = -1;

        onProcedureReady();

        if (savedInstanceState == null) {
            // Set when the beauty module hands its procedure over; the object is looked up in
            // ProcedureCache.procedures by this id and must still be there, or the screen closes
            // with a data-lost toast.
            String procedureId = getIntent().getStringExtra("key_beautify_to_embellish_process_id");
            if (!TextUtils.isEmpty(procedureId)) {
                ImageProcessProcedure procedure = ProcedureCache.procedures.get(procedureId);
                if (procedure == null) {
                    Toast.makeText(this, getString(R.string.beauty_data_lost_and_back_home), Toast.LENGTH_LONG).show();
                    finish();// 直接返回
                    return;
                }
                // The cached result is shown at once so the screen is not blank during the delayed
                // copy in startProcessing.
                if (BitmapUtils.isAvailable(ProcedureCache.resultBitmap)) {
                    imageView.showBitmap(ProcedureCache.resultBitmap, false, true);
                }
                // Copies the handed-over procedure into this screen's own; startProcessing then
                // removes it from ProcedureCache and destroys it.
                startProcessing(procedure, true);
                // Index 3 makes exitActivity reopen the album instead of finishing; an index of 2
                // that is already set is kept.
                if (getSecondaryIndex() != 2) {
                    setSecondaryIndex(3);
                }
                applySecondaryIndex(getSecondaryIndex());
            } else {
                // An explicit path extra skips the file checks below; only a path resolved from
                // the intent's data is checked for existence.
                String path = getIntent().getStringExtra("extra_edit_image_filepath");
                if (TextUtils.isEmpty(path)) {
                    path = ImagePathResolver.resolveImagePath(this, getIntent());
                    // A null from the resolver means the intent carries no usable image, so the
                    // screen closes.
                    if (path == null) {
                        Toast.makeText(this, R.string.text_tip_info_file_no_exist,
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    File file = new File(path);

                    // A directory or other non-file entry at the path is rejected the same way as
                    // an absent file.
                    if (!file.exists() || (file.exists() && !file.isFile())) {
                        Toast.makeText(this, R.string.img_file_not_exist,
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    // Index 2 makes exitActivity finish rather than reopen the album.
                    setSecondaryIndex(2);

                    setSecondaryFlag(false);
                    applySecondaryIndex(getSecondaryIndex());

                    // SavePaths.lastPath is static and is read later by getImageRotation, the file
                    // load in startProcessing and its SizeCalculator, so it must be set before
                    // those run.
                    SavePaths.lastPath = path;

                    // A screen-sized decode, turned by the EXIF rotation, is shown right away as a
                    // preview while the full procedure loads in the background.
                    Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(SavePaths.lastPath, DensityUtil.getScreenWidth(),
                            DensityUtil.getScreenHeight());
                    if (BitmapUtils.isAvailable(bitmap)) {
                        bitmap = rotateBitmap(bitmap, getImageRotation());
                        imageView.showBitmap(bitmap, false, true);
                    }
                    // clearAll true wipes cached files on a fresh start before loading from
                    // SavePaths.lastPath.
                    startProcessing(null, true);
                } else {
                    if (getSecondaryIndex() != 2) {
                        setSecondaryIndex(3);
                    }
                    applySecondaryIndex(getSecondaryIndex());
                    SavePaths.lastPath = path;

                    // Same preview step as the resolved-path branch, for a path given directly by
                    // the caller.
                    Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(SavePaths.lastPath, DensityUtil.getScreenWidth(),
                            DensityUtil.getScreenHeight());
                    if (BitmapUtils.isAvailable(bitmap)) {
                        bitmap = rotateBitmap(bitmap, getImageRotation());
                        imageView.showBitmap(bitmap, false, true);
                    }
                    startProcessing(null, true);
                }
            }
        } else {
            // restore
            imageProcedure.restoreInstanceState(savedInstanceState);
            // getProcessedBitmap also stores the full-size image in processedBitmap for later
            // contrast and redisplay.
            Bitmap bitmap = getProcessedBitmap();
            if (BitmapUtils.isAvailable(bitmap)) {
                displayBitmap(bitmap, true);
                updateUndoRedoState();
            } else {
                // A restored procedure without an image means its data is gone, so the screen
                // closes with a data-lost toast.
                showDataLostAndExit();
            }
        }
        // This extra is read after the image load has started. The rest of the file reads the
        // field from here on.
        pressToEdit = getIntent().getBooleanExtra("tag_press_to_edit", false);
        // Reached on every path that did not close the screen, restore included.
        loadMainStickerIcon();
    }

    /**
     * Shows a redirect icon picked at random for module 1, or nothing when none is returned. Its
     * bottom margin centers it in the space left above a 94 dp bottom band after a 3:4 image area
     * based on screen width: on a 1080 by 2160 px screen at density 3, the band is 282 px, the
     * image 1440 px, and the margin (2160 - 282 - 1440) / 2 = 219 px. The icon image loads only
     * when no onProgress feature is pending; onActivityResult calls this again once that feature
     * returns.
     */
    private void showRedirectIcon() {
        popIcon = PopIconManager.getRandomIconByModule(1);
        if (popIcon != null) {
            final ImageView redirectIcon = findViewById(R.id.iv_redirect_icon);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) redirectIcon.getLayoutParams();
            int rootLayoutHeight = DensityUtil.getScreenHeight();
            float bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, getResources().getDisplayMetrics());
            int imageHeight = (int) (DensityUtil.getScreenWidth() / 3f * 4f);
            int ivMargin = ((int) (rootLayoutHeight - bottomPadding) - imageHeight) / 2;
            layoutParams.bottomMargin = ivMargin;
            redirectIcon.requestLayout();

            // On tap the scheme is dispatched with a callback that, like IMGMainActivity$1, offers
            // to save first when hasUnsavedChanges is true.
            redirectIcon.setOnClickListener(v -> {
                EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "美化主页面", String.valueOf(popIcon.id));
                PopIconManager.dispatchIconScheme(popIcon, new PopIconManager.SchemeCallback() {
                    @Override
                    public void onNormalScheme(final PopIcon popIcon) {
                        if (hasUnsavedChanges()) {
                            showSaveDialog(
                                    () -> loadLastSaved(),
                                    () -> WebUrlRouter.routeUrlDefault(IMGMainActivity.this, popIcon.scheme));
                        } else {
                            onSpecialScheme(popIcon);
                        }
                    }

                    @Override
                    public void onSpecialScheme(final PopIcon popIcon) {
                        WebUrlRouter.routeUrlDefault(IMGMainActivity.this, popIcon.scheme);
                    }
                });
            });
            // Cleared before the load, so the fade-in check in onResourceReady depends only on
            // popIconPending.
            if (pressToEdit) {
                pressToEdit = false;
            }
            if (!popIconPending) {
                ImageLoader.with(this)
                        .load(popIcon.iconUrl)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target,
                                                        boolean b) {
                                // Returning false lets Glide go on with its normal failure
                                // handling for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Drawable drawable, Object o,
                                                           Target<Drawable> target, DataSource dataSource, boolean b) {
                                // The icon is made visible either way; the fade and slide run only
                                // when no feature is pending.
                                if (!pressToEdit && !popIconPending) {
                                    animateIconFadeIn(redirectIcon, 0, 1);
                                }
                                redirectIcon.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(redirectIcon);
            }
            reportRedirectClick(popIcon.id);
        }
    }

    private void reportRedirectClick(int id) {
        EventReporter.reportEventWithParam(AnalyticsEvents.bannerShow, "美化主页面", id + "");
    }

    /**
     * Replaces the sticker entry's top drawable with a remote icon when HomeIconStore has one for
     * slot 20. The image is requested at the menu icon size, and setBounds is needed because
     * setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic size.
     */
    private void loadMainStickerIcon() {
        stickerUrl = HomeIconStore.getIcon(20);
        if (TextUtils.isEmpty(stickerUrl)) {
            return;
        }
        final TextView stickerText = findViewById(R.id.embellish_main_sticker_tv);
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.beauty_main_menu_icon_size);
        ImageLoader.with(this)
                .load(stickerUrl)
                .override(iconSize)
                .into(new DrawableTextViewTarget(stickerText) {
                    @Override
                    public void setResource(Object o) {
                        applyIcon((Drawable) o);
                    }

                    public void applyIcon(Drawable resource) {
                        // A null resource leaves the current drawable in place.
                        if (resource != null) {
                            resource.setBounds(0, 0, iconSize, iconSize);
                            stickerText.setCompoundDrawables(null, resource, null, null);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        super.onLoadCleared(drawable);
                    }
                });
    }

    /**
     * Animates alpha from fromAlpha to toAlpha over 2000 ms with a strong deceleration, sliding
     * the view in from the right at the same time. The offset is (1.1 - value) times 64 dp: with
     * 64 dp = 192 px, the view starts 211.2 px to the right at value 0 and ends 19.2 px to the
     * right at value 1.
     */
    private void animateIconFadeIn(View view, float fromAlpha, float toAlpha) {
        float slideDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        ValueAnimator anim = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        anim.setDuration(2000);
        anim.setInterpolator(new DecelerateInterpolator(2.8f));
        anim.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            view.setAlpha(value);
            view.setTranslationX((1.1f - value) * slideDistance);
        });
        anim.start();
    }

    /**
     * Returns the analytics label for how the screen was entered: the with-image label when a
     * handed-over procedure id is present or the intent resolves to a path, the no-image label
     * otherwise.
     */
    private String getEntrySource() {
        String source = "无图进入";
        if (!TextUtils.isEmpty(getIntent().getStringExtra("key_beautify_to_embellish_process_id"))) {
            source = "带图进入";
        } else {
            String path = ImagePathResolver.resolveImagePath(this, getIntent());
            if (!TextUtils.isEmpty(path)) {
                source = "带图进入";
            }
        }
        return source;
    }

    /**
     * If the superclass setup throws, the screen closes at once. Otherwise it sets the layout, the
     * tips controller for five menu entries and the scroll hook, then requests the storage
     * permission; all image loading waits for the grant callback to run initContent, so no
     * procedure exists before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
            return;
        }
        // On notched displays the window background is replaced by a drawable resource before the
        // layout is set.
        if (NotchHelper.isNotchDevice()) {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.lucency);
            }
        }

        Intent intent = getIntent();
        // Album-edit launches are reported to AlbumImageHelper; finishWithResult and
        // jumpToBeautyModule read the same extra later.
        if (intent != null && intent.getBooleanExtra("edit_from_meitu_album", false)) {
            AlbumImageHelper.onEditFromAlbum();
        }

        // Entry analytics are sent only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEnter, "分类", getEntrySource());
        }

        savedState = savedInstanceState;

        setContentView(View.inflate(this, R.layout.meitu_embellish__activity_main, null));
        List<MTTipsTable> tips = new ArrayList<>();
        // Each entry pairs a menu button with a tip id; the same ids map back to these buttons in
        // onProgress, for example 120 to the auto button and 113 to the filter button.
        tips.add(new MTTipsTable(R.id.btn_auto_meihua, 120));
        tips.add(new MTTipsTable(R.id.btn_edit, 121));
        tips.add(new MTTipsTable(R.id.btn_color, 122));
        tips.add(new MTTipsTable(R.id.btn_effect, 113));
        tips.add(new MTTipsTable(R.id.btn_frame, 101));
        tipsHelper = new SubModuleTipsController(findViewById(R.id.root_layout), tips.size() > 0 ? tips.toArray(new MTTipsTable[tips.size()]) : null);

        MTHorizontalScrollView scrollView = findViewById(R.id.mainmenu_scrollview);
        // Tips are placed relative to their buttons, so each scroll of the menu repositions them.
        scrollView.setScrollListener(
                scrollX -> tipsHelper.refreshLocation());

        requestPermissions(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new EmptyPermissionCallback() {
                    @Override
                    public void onPermissionsGranted(String[] deniedPermissions) {
                        // initContent runs only when the first entry of the array passed to the
                        // callback is the write permission.
                        if (deniedPermissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            initContent(savedState);
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // Logs every close, including those from failed loads and exits.
        Debug.log("gwtest", "IMGMainActivity finish");
        super.finish();
    }

    /**
     * Creates a fresh procedure and an original-image key tied to its pipeline, then registers the
     * procedure weakly in ProcedureCache under its id. The key is built from SavePaths.lastPath as
     * it stands at this moment, which in initContent is before the new path is set;
     * startProcessing later renames it to the pipeline's original file path. A photo taken from
     * the album camera is marked as changed so back and save treat it as unsaved.
     */
    private void initProcedure() {
        imageProcedure = new ImageProcessProcedure(
                "美化",
                StoragePaths.RETOUCH_DIR,
                1308,
                20,
                true);
        originalImageLoader = new ProcessKey(
                imageProcedure.mProcessPipeline,
                ImageState.ORIGINAL,
                SavePaths.lastPath,
                DensityUtil.getScreenWidth(),
                DensityUtil.getScreenHeight());
        ProcedureCache.weakProcedures.put(imageProcedure.getProcedureId(), new WeakReference<>(imageProcedure));
        if (takePhotoInAlbum) {
            imageProcedure.setImageChangedFromLastSave();
        }
    }

    /**
     * Loads a new image into this same screen; onActivityResult calls it when the album returns a
     * picture. takePhotoInAlbum can only turn on here. An existing procedure has destroy(true)
     * called on it and is then reused for the new load, and clearAll false keeps the cache.
     * getIntent is not replaced, so startProcessing and MainHandler still read the extras of the
     * intent that first started the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Debug.log("gwtest", "IMGMainActivity onNewIntent:" + hashCode());
        super.onNewIntent(intent);

        if (!takePhotoInAlbum) {
            takePhotoInAlbum = intent.getBooleanExtra("key_take_photo_in_album", false);
        }

        if (imageProcedure != null) {
            imageProcedure.destroy(true);

            if (takePhotoInAlbum) {
                imageProcedure.setImageChangedFromLastSave();
            }
        } else {
            initProcedure();
        }
        // An absent path extra leaves SavePaths.lastPath null when the load starts.
        String path = intent.getStringExtra("extra_edit_image_filepath");
        applySecondaryIndex(getSecondaryIndex());
        SavePaths.lastPath = path;
        startProcessing(null, false);
    }

    private void onProcedureReady() {
    }

    /**
     * Back is reported and handled entirely by handleBackPress; other keys keep the default
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键
            EventReporter.onEvent(AnalyticsEvents.mhHomeback);
            handleBackPress();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Tips are shown again and the save latch is released, so a save tap after returning from the
     * save screen is accepted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        tipsHelper.show();
        saveHandled = false;
    }

    /**
     * Holding the contrast button shows the original image; lifting or cancelling restores the
     * processed one. Returning false lets the view's own touch handling run as well.
     */
    private class ContrastTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    loadProcessedImage(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    loadProcessedImage(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Throttled clicks are dropped before the tips controller sees them; accepted ones go to
     * handleMenuClick as user taps.
     */
    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        tipsHelper.onViewClicked(v.getId());
        handleMenuClick(v.getId(), true);
    }

    SubModuleTipsController tipsHelper;

    /**
     * Routes a menu id to its action. src_click true marks a user tap, which most branches report
     * to analytics, and the launched intent starts empty; false marks a call from onProgress, and
     * the launchers copy this screen's intent extras into the new intent. Most feature entries
     * first ask IntentResolver whether the target action can be handled and do nothing when it
     * cannot. The id is stored before anything else so the next isFastClick call sees it.
     */
    private void handleMenuClick(int id, boolean src_click) {
        lastClickedButton = id;

        if (id == R.id.btn_return) {
            EventReporter.onEvent(AnalyticsEvents.mhHomeback);
            handleBackPress();
        } else if (id == R.id.btn_last) {

            // undo returns false when there is no step to undo, and then nothing changes. After a
            // step, the procedure's image is fetched at a size fitted to the screen and shown with
            // the current zoom kept.
            if (imageProcedure != null && imageProcedure.undo()) {
                NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                if (BitmapHelper.isAvailable(nativeBitmap)) {
                    int[] consumesize = BitmapHelper.computeFitSize(nativeBitmap, DensityUtil.getScreenWidth(),
                            DensityUtil.getScreenHeight());
                    processedBitmap = nativeBitmap.getImage(consumesize[0], consumesize[1]);
                    displayBitmapWithMatrix(processedBitmap);
                    updateUndoRedoState();
                } else {
                    // An unavailable image after a successful undo means the cached data is gone,
                    // so the screen closes.
                    showDataLostAndExit();
                }
            }
        } else if (id == R.id.btn_next) {
            if (imageProcedure != null && imageProcedure.redo()) {
                NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                if (BitmapHelper.isAvailable(nativeBitmap)) {
                    int[] consumesize = BitmapHelper.computeFitSize(nativeBitmap, DensityUtil.getScreenWidth(),
                            DensityUtil.getScreenHeight());
                    processedBitmap = nativeBitmap.getImage(consumesize[0], consumesize[1]);
                    displayBitmapWithMatrix(processedBitmap);
                    updateUndoRedoState();
                } else {
                    showDataLostAndExit();
                }
            }
        } else if (id == R.id.btn_save) {
            HashMap<String, String> map = new HashMap<>();
            // The current picture-quality setting becomes one analytics parameter; an unlisted
            // value leaves the map empty.
            switch (AppConfig.getInstance().getPicQuality(BaseApplication.getBaseApplication())) {
                case Small:
                    map.put("画质设置", "一般");
                    break;
                case Normal:
                    map.put("画质设置", "普通");
                    break;
                case HD:
                    map.put("画质设置", "高清");
                    break;
                case FHD:
                    map.put("画质设置", "全高清");
                    break;
                default:
                    break;
            }
            EventReporter.dispatchEvent(AnalyticsEvents.mhHomesave, map);
            ModuleBridge.appsFlyerStatistics(this, "mh_homesave");
            // finishWithResult ignores this tap if a save is already under way.
            finishWithResult();
        } else if (id == R.id.btn_edit) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.IMGEditActivity")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhEdit);
                }
                launchEditActivity(id, src_click);
            }
        } else if (id == R.id.btn_color) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.ActivityEnhanceGL")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhEnhance);
                }
                // The current zoom is stored before opening this feature; applyResultMatrix
                // restores it for the same four request codes when the result comes back.
                recordBitmapMatrix();
                launchEnhanceActivity(id, src_click);
            }
        } else if (id == R.id.btn_blur) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.ActivityAroundBlur")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhBlur);
                }
                launchBlurActivity(id, src_click);
            }
        } else if (id == R.id.btn_frame) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.ActivityFrame")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhFrames);
                    ModuleBridge.appsFlyerStatistics(this, "mh_frames");
                }
                launchFrameActivity(id, src_click);
            }
        } else if (id == R.id.btn_effect) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.ActivityFilter")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhEffects);
                    ModuleBridge.appsFlyerStatistics(this, "mh_effects");
                }
                recordBitmapMatrix();
                launchFilterActivity(id, src_click);
            }
        } else if (id == R.id.btn_sticker) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.IMGStickerActivity")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhStickers);
                }
                launchStickerActivity(id, src_click);
            }
        } else if (id == R.id.btn_words) {
            EventReporter.onEvent(AnalyticsEvents.mhText);
            ModuleBridge.appsFlyerStatistics(this, "mh_text");
            // Text and mosaic run through an external export activity; 109 and 103 are the same
            // codes onProgress maps to these two buttons.
            launchExportActivity(109L);
        } else if (id == R.id.btn_mosaic) {
            EventReporter.onEvent(AnalyticsEvents.mhMosaic);
            ModuleBridge.appsFlyerStatistics(this, "mh_mosaic");
            launchExportActivity(103L);
        } else if (id == R.id.btn_magic_pen) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.IMGMagicPenActivity")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhMagicbrush);
                }
                launchMagicPen(id, src_click);
            }
        } else if (id == R.id.btn_auto_meihua) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.AutoMeihuaActivity")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhAuto);
                }
                recordBitmapMatrix();
                launchAutoMeihua(id, src_click);
            }
        } else if (id == R.id.btn_remover) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.ActivityRemover")) {
                if (src_click) {
                    EventReporter.onEvent(AnalyticsEvents.mhEraserbrush);
                }
                recordBitmapMatrix();
                launchRemover(id, src_click);
            }
        } else if (id == R.id.btn_go2hairdressing) {
            EventReporter.onEvent(AnalyticsEvents.mhHomemr);
            jumpToBeautyModule();
        }
    }

    /**
     * Copies the view's matrix, fit scale and anchor into the shared MatrixHelper, so a later
     * computeScaledMatrix can place a bitmap of another size at the same zoom and position.
     * Nothing is stored when the view or its matrix is null, leaving the previous snapshot in
     * place.
     */
    public void recordBitmapMatrix() {
        if (imageView != null) {
            Matrix mtxShow = imageView.getBitmapMatrix();
            if (mtxShow != null) {
                MatrixHelper.getInstance()
                        .setMatrix(mtxShow)
                        .setScale(imageView.getFitScale())
                        .setOffset(imageView.getAnchorX(), imageView.getAnchorY());

            }
        }
    }

    private void launchExportActivity(final long functionCode) {
        final Intent intent = new Intent("com.renvozo.intent.action.export.JumpActivity");
        intent.setComponent(new ComponentName("com.mt.mtxx.mtxx", "com.renvozo.mtxx.img.JumpActivity"));
        intent.putExtra("extra_function_code", (int) functionCode);
        intent.putExtra("extra_export_package_name", this.getPackageName());
        if (intent.resolveActivityInfo(getPackageManager(), 0) == null ||
                !IntentResolver.canHandleIntentForPackage("com.renvozo.intent.action.export.JumpActivity", "com.mt.mtxx.mtxx", "image/*")) {
            String function = "";
            if (functionCode == 109L) {
                function = "文字";
            } else if (functionCode == 103L) {
                function = "马赛克";
            }
            EventReporter.reportEventWithParam(AnalyticsEvents.loadwindowshow, "功能", function);
            final EmbellishMenuFragment fragment = new EmbellishMenuFragment(functionCode);
            fragment.show(getSupportFragmentManager());
            return;
        }
        // noinspection all
        new TaskDialog(this, false) {
            @Override
            public void doWork() {
                // With no procedure nothing is written and no activity starts.
                if (imageProcedure != null) {
                    // Written before startActivityForResult so the file exists when the other
                    // activity opens it.
                    imageProcedure.saveProcessedImageForce(tempSavePath);
                    intent.putExtra("extra_src_image_filepath", tempSavePath);
                    startActivityForResult(intent, 4660);
                }
            }
        }.execute();
    }

    /**
     * Starts the magic pen feature in this app's package with request code 1512. A first user tap
     * stores a tried flag and hides the new badge. A call from onProgress copies this screen's
     * intent extras first, so the procedure id and cache path that attachProcessState writes
     * afterwards replace copied values with the same keys.
     */
    private void launchMagicPen(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "7.3.0.0_magic_brush_tried")) {
                SharedPrefs.putBoolean(this, "7.3.0.0_magic_brush_tried", true);
                findViewById(R.id.icon_magic_pen_new).setVisibility(View.GONE);
            }
        }

        Intent magicPenIntent = new Intent("com.renvozo.intent.action.IMGMagicPenActivity");

        if (!src_click) {
            magicPenIntent.putExtras(getIntent());
        }

        magicPenIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        attachProcessState(id, magicPenIntent, src_click);
        startActivityForResult(magicPenIntent, 1512);
    }

    /**
     * Same launch pattern with request code 1513 and no badge; handleMenuClick records the zoom
     * first, and the result comes back through the shared feature branch of onActivityResult.
     */
    private void launchAutoMeihua(int id, boolean src_click) {
        Intent meihuaIntent = new Intent("com.renvozo.intent.action.AutoMeihuaActivity");

        if (!src_click) {
            meihuaIntent.putExtras(getIntent());
        }

        meihuaIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        attachProcessState(id, meihuaIntent, src_click);
        startActivityForResult(meihuaIntent, 1513);
    }

    /**
     * Same pattern with request code 1511; the first user tap records a tried flag and hides the
     * remover badge.
     */
    private void launchRemover(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "6.7.5.0_remover_function_tried")) {
                SharedPrefs.putBoolean(this, "6.7.5.0_remover_function_tried", true);
                findViewById(R.id.remover_new).setVisibility(View.GONE);
            }
        }

        Intent removerIntent = new Intent("com.renvozo.intent.action.ActivityRemover");

        if (!src_click) {
            removerIntent.putExtras(getIntent());
        }

        removerIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        attachProcessState(id, removerIntent, src_click);
        startActivityForResult(removerIntent, 1511);
    }

    /**
     * Reads the EXIF orientation of SavePaths.lastPath and maps the three pure rotations to 90,
     * 180 or 270 degrees. Every other orientation, mirrored ones included, and any read failure
     * give 0, so the preview is shown as decoded.
     */
    private int getImageRotation() {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(SavePaths.lastPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a copy of the bitmap turned clockwise by rotate degrees with filtering. If
     * allocating the copy runs out of memory, the input is returned unrotated, so the caller still
     * gets a bitmap to show.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
        }
        if (result == null) {
            result = bitmap;
        }
        return result;
    }

    /**
     * Swaps the displayed bitmap between the original and processed image while keeping the zoom.
     * In contrast mode the original is loaded by Glide through the ProcessKey with disk caching
     * off; otherwise processedBitmap is shown. Each swap records the current matrix, shows the new
     * bitmap and applies a matrix computed for its size, since the two images can differ in
     * resolution. A contrast request with no key falls through to showing processedBitmap, and an
     * unusable processedBitmap leaves the display as it is.
     */
    private void loadProcessedImage(boolean isContrastMode) {
        this.showProcessedImage = isContrastMode;
        if (isContrastMode && originalImageLoader != null) {
            Glide.with(this)
                    .load(originalImageLoader)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            // showProcessedImage is false if the press ended before the load
                            // finished, and the late original is then dropped.
                            if (resource != null && showProcessedImage) {
                                MatrixHelper.getInstance()
                                        .setMatrix(imageView.getBitmapMatrix())
                                        .setScale(imageView.getFitScale())
                                        .setOffset(imageView.getAnchorX(), imageView.getAnchorY());
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Debug.log("bitmapWidth", bitmap.getWidth() + "," + bitmap.getHeight());
                                imageView.showBitmap(bitmap, false, true);
                                Matrix mtx = MatrixHelper.getInstance().computeScaledMatrix(imageView.getWidth(), imageView.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                                imageView.setBitmapMatrix(mtx);
                                imageView.invalidate();
                            }
                        }
                    });
        } else {
            if (BitmapUtils.isAvailable(processedBitmap)) {
                MatrixHelper.getInstance()
                        .setMatrix(imageView.getBitmapMatrix())
                        .setScale(imageView.getFitScale())
                        .setOffset(imageView.getAnchorX(), imageView.getAnchorY());
                imageView.showBitmap(processedBitmap, false, true);
                Debug.log("bitmapWidth", processedBitmap.getWidth() + "," + processedBitmap.getHeight());
                Matrix mtx = MatrixHelper.getInstance().computeScaledMatrix(imageView.getWidth(), imageView.getHeight(), processedBitmap.getWidth(), processedBitmap.getHeight());
                imageView.setBitmapMatrix(mtx);
                imageView.invalidate();
            }
        }
    }

    /**
     * The procedure writes its own state into the bundle; initContent reads it back through
     * restoreInstanceState when the screen is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SAVE_INSTANCE_TYPE", true);
        if (imageProcedure != null) {
            imageProcedure.saveInstanceState(outState);
        }
    }

    /**
     * Loads the procedure on a TaskDialog worker, from the handed-over procedure when
     * existProcedure is given and from SavePaths.lastPath otherwise, sizing the file load by the
     * preview size, quality setting and path. Any exception is logged and leaves the result false.
     * The finally block runs on every outcome: it carries over the changed flag, drops the
     * handed-over procedure, renames the original-image key, fills processedBitmap and posts
     * success or failure to MainHandler. The start is delayed 200 ms when copying from a
     * procedure.
     */
    private void startProcessing(final ImageProcessProcedure existProcedure, final boolean clearAll) {
        // noinspection all
        new TaskDialog(this, false) {

            @Override
            public void doWork() {
                boolean result = false;
                // Cached files are wiped only when clearAll is set and there is no saved state;
                // onNewIntent passes false to keep them.
                if (clearAll && savedState == null) {
                    // 清理缓存数据
                    StorageDirs.clearCache();
                }
                try {
                    try {
                        long startTime;
                        if (existProcedure != null) {
                            startTime = System.currentTimeMillis();
                            result = imageProcedure.startFromProcedure(existProcedure, false);
                            Debug.log(TAG, "start From procedure: " + (System.currentTimeMillis() - startTime) + "ms");
                        } else {
                            Debug.log(TAG, "input max dimension: "
                                    + SavePaths.previewWidth + " ;"
                                    + SavePaths.previewHeight);
                            startTime = System.currentTimeMillis();
                            result = imageProcedure.startFromFile(SavePaths.lastPath,
                                    new SizeCalculator(
                                            SavePaths.previewWidth,
                                            SavePaths.previewHeight,
                                            AppConfig.getInstance().getPicQuality(
                                                    BaseApplication.getBaseApplication()).ordinal(),
                                            SavePaths.lastPath).calculate(),
                                    getIntent().getBooleanExtra("extra_edit_image_tipsave", false));
                            Debug.log(TAG, "start From File: " + (System.currentTimeMillis() - startTime) + "ms");
                        }
                    } catch (final Exception e) {
                        Debug.printException(e);
                    }
                } finally {
                    if (existProcedure != null) {
                        // The changed-since-save flag moves over only when the copy succeeded.
                        if (result && existProcedure.isImageChangedFromLastSave()) {
                            Debug.log(TAG, "image changed from last save");
                            imageProcedure.setImageChangedFromLastSave();
                        }
                        // Removed and destroyed on failure too, so ProcedureCache does not keep
                        // the handed-over procedure after this load.
                        ProcedureCache.procedures.remove(existProcedure.getProcedureId());
                        existProcedure.destroy(true);
                    }
                    // 使用当前处理好的原图路径更新原图加载器
                    if (originalImageLoader != null) {
                        // The key was built before the loaded path was known, so it is pointed at
                        // the pipeline's original file here for the contrast view.
                        originalImageLoader.setName(imageProcedure.mProcessPipeline.getOriginalImageFilePath());
                    }
                    Message message = handler.obtainMessage();// 仅仅返回消息对象
                    if (result) {
                        // Run on the worker thread so the full-size bitmap is already in
                        // processedBitmap when MainHandler reads it.
                        getProcessedBitmap();
                        message.what = MESSAGE_GL_INITIALIZATION_SUCCEED;
                    } else {
                        message.what = MESSAGE_GL_INITIALIZATION_FAILED;
                    }
                    handler.sendMessage(message);
                }
            }
        }.executeDelayed(existProcedure != null ? 200 : 0);
    }

    /**
     * Adds the procedure id, the last processed cache path and the processed-state flag to the
     * feature intent, plus a tip category extra for user taps, and publishes the full processed
     * image in ProcedureCache.resultBitmap. Any throwable is logged so the launch still goes
     * ahead; with no procedure or intent nothing is added. The return value is always null.
     */
    private Bundle attachProcessState(int id, Intent intent, boolean src_click) {
        if (imageProcedure != null && (intent != null)) {
            try {
                if (src_click) {
                    tipsHelper.putCategoryExtra(id, intent);
                }

                intent.putExtra("extra_process_source_procedure_id",
                        imageProcedure.getProcedureId());

                intent.putExtra("extra_cache_path_as_original",
                        imageProcedure.getLastProcessedImageCacheIndex().getPath());
                intent.putExtra("extra_processed_state_flag_as_original",
                        imageProcedure.getImageProcessedState());
                if (imageProcedure != null) {
                    NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                    if (BitmapHelper.isAvailable(nativeBitmap)) {
                        ProcedureCache.resultBitmap = nativeBitmap.getImage();
                    }
                }
            } catch (Throwable e) {
                Debug.error(TAG, e);
            }
        }
        return null;
    }

    /**
     * Applies the startProcessing outcome on the main thread. On success with a bitmap it shows
     * it, then either runs the feature named by the module-id extra or offers the operate ad for
     * module 11; when that call returns null the redirect icon and magic pen tip are shown at
     * once, otherwise the icon appears when the dialog is dismissed. A success with no bitmap, or
     * a failure, clears SavePaths.lastPath and closes the screen with a toast.
     */
    static class MainHandler extends WeakActivityHandler<IMGMainActivity> {
        public MainHandler(IMGMainActivity activity) {
            super(activity);
        }

        @Override
        protected void onActivityMessage(IMGMainActivity activity, Message msg) {
            switch (msg.what) {
                case MESSAGE_GL_INITIALIZATION_SUCCEED: {
                    if (BitmapUtils.isAvailable(activity.processedBitmap)) {
                        activity.displayBitmap(activity.processedBitmap, true);
                        activity.updateUndoRedoState();
                        // The extra's value is passed as the feature id, so for example 113 opens
                        // the filter feature through onProgress, which also sets popIconPending;
                        // the redirect icon image then waits for that feature's result.
                        long moduleId = activity.getIntent().getLongExtra("extra_function_on_module_id", 0);
                        if (moduleId != 0) {
                            activity.onProgress(-1, moduleId);
                            activity.showRedirectIcon();
                        } else {
                            if (activity.showOperateAdDialog(11L, dialog -> activity.showRedirectIcon()) == null) {
                                activity.showRedirectIcon();
                                activity.showMagicPenTip();
                            }
                        }
                    } else {
                        SavePaths.lastPath = null;
                        activity.showToast(activity.getString(R.string.img_recommend_restart_after_failed));
                        activity.finish();
                    }
                    break;
                }
                case MESSAGE_GL_INITIALIZATION_FAILED: {
                    SavePaths.lastPath = null;
                    activity.finish();
                    activity.showToast(activity.getString(R.string.img_recommend_restart_after_failed));
                    break;
                }
                case MESSAGE_UPDATE_UNDO_REDO_STATE:
                    activity.updateUndoRedoState();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Starts the sticker feature with type 1501 and request code 1501; a first user tap stores a
     * tried flag under the key shown and hides the sticker badge.
     */
    private void launchStickerActivity(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "5.0.0_enhance_function_tried")) {
                SharedPrefs.putBoolean(this, "5.0.0_enhance_function_tried", true);
                findViewById(R.id.btn_sticker_new).setVisibility(View.GONE);
            }
        }

        Intent stickerIntent = new Intent("com.renvozo.intent.action.IMGStickerActivity");

        if (!src_click) {
            stickerIntent.putExtras(getIntent());
        }

        stickerIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        stickerIntent.putExtra("type", 1501);
        attachProcessState(id, stickerIntent, src_click);
        startActivityForResult(stickerIntent, 1501);
    }

    /**
     * Starts the filter feature with type 1200 and request code 1510. Unlike the other launchers,
     * the badge check runs on every call, including ones from onProgress. A filter result that
     * leaves undo visible sets embellishFilterPending.
     */
    private void launchFilterActivity(int id, boolean src_click) {
        if (!SharedPrefs.getBoolean(this, "7.0.8_filter_function_tried")) {
            SharedPrefs.putBoolean(this, "7.0.8_filter_function_tried", true);
            findViewById(R.id.filter_effect_new).setVisibility(View.GONE);
        }

        Intent filterIntent = new Intent("com.renvozo.intent.action.ActivityFilter");

        if (!src_click) {
            filterIntent.putExtras(getIntent());
        }

        filterIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        filterIntent.putExtra("type", 1200);
        attachProcessState(id, filterIntent, src_click);
        startActivityForResult(filterIntent, 1510);
    }

    /**
     * Starts the frame feature with type and request code 1400; the badge is handled only for user
     * taps.
     */
    private void launchFrameActivity(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "4.2_frame_function_tried")) {
                SharedPrefs.putBoolean(this, "4.2_frame_function_tried", true);
                findViewById(R.id.frame_effect_new).setVisibility(View.GONE);
            }
        }

        Intent frameIntent = new Intent("com.renvozo.intent.action.ActivityFrame");

        if (!src_click) {
            frameIntent.putExtras(getIntent());
        }
        frameIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        frameIntent.putExtra("type", 1400);
        attachProcessState(id, frameIntent, src_click);
        startActivityForResult(frameIntent, 1400);
    }

    /**
     * Starts the blur feature with type and request code 1201 and asks it not to show its own init
     * dialog. The start waits for BitmapPreparer to prepare the processed image, and happens on
     * its failure callback as well as on success.
     */
    private void launchBlurActivity(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "blur_tried_7030")) {
                SharedPrefs.putBoolean(this, "blur_tried_7030", true);
                findViewById(R.id.blur_effect_new).setVisibility(View.GONE);
            }
        }

        final Intent aroudBlurActivity = new Intent("com.renvozo.intent.action.ActivityAroundBlur");

        if (!src_click) {
            aroudBlurActivity.putExtras(getIntent());
        }

        aroudBlurActivity.setPackage(BaseApplication.getBaseApplication().getPackageName());
        aroudBlurActivity.putExtra("type", 1201);
        aroudBlurActivity.putExtra("extra_show_dialog_during_init", false);
        attachProcessState(id, aroudBlurActivity, src_click);
        BitmapPreparer.getInstance().prepare(imageProcedure.getProcessedImage(), new BitmapPreparer.Callback() {
            @Override
            public void onFailed(int code) {
                startActivityForResult(aroudBlurActivity, 1201);
            }

            @Override
            public void onPrepared() {
                startActivityForResult(aroudBlurActivity, 1201);
            }
        });
    }

    /**
     * Starts the enhance feature with request code 1514 and no type extra; handleMenuClick records
     * the zoom first so applyResultMatrix can restore it.
     */
    private void launchEnhanceActivity(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "7.0.8_enhance_function_tried")) {
                SharedPrefs.putBoolean(this, "7.0.8_enhance_function_tried", true);
                findViewById(R.id.enhance_effect_new).setVisibility(View.GONE);
            }
        }

        Intent enhanceIntent = new Intent("com.renvozo.intent.action.ActivityEnhanceGL");

        if (!src_click) {
            enhanceIntent.putExtras(getIntent());
        }
        enhanceIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        attachProcessState(id, enhanceIntent, src_click);
        startActivityForResult(enhanceIntent, 1514);
    }

    /**
     * Starts the edit feature with type and request code 1100. Once its result is shown,
     * lastRequestCode 1100 makes later redisplays keep the view scale and skip the matrix
     * carry-over.
     */
    private void launchEditActivity(int id, boolean src_click) {
        if (src_click) {
            if (!SharedPrefs.getBoolean(this, "6.0_edit_function_tried")) {
                SharedPrefs.putBoolean(this, "6.0_edit_function_tried", true);
                findViewById(R.id.edit_effect_new).setVisibility(View.GONE);
            }
        }

        Intent imgEditIntent = new Intent("com.renvozo.intent.action.IMGEditActivity");
        if (!src_click) {
            imgEditIntent.putExtras(getIntent());
        }
        imgEditIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
        imgEditIntent.putExtra("type", 1100);
        attachProcessState(id, imgEditIntent, src_click);
        startActivityForResult(imgEditIntent, 1100);
    }

    /**
     * Ends the editing session once per visit. In album-edit mode with that mode enabled, the
     * image is written on a worker to the requested result path or a temp path, RESULT_OK carries
     * the path only when the write worked, and the screen finishes either way. Otherwise a result
     * intent with the procedure id, cache path, save state and material data starts the
     * save-and-share screen, or its community variant when enabled, with request code 3001. Errors
     * are logged and the latch stays set until onResume.
     */
    private synchronized void finishWithResult() {
        if (saveHandled) {// 防止重复触发保存
            return;
        }
        try {
            // Latched before any work so a second tap during the save returns at once.
            saveHandled = true;
            Intent intent = getIntent();
            if (intent != null) {
                boolean isEditFromMeitu = intent.getBooleanExtra("edit_from_meitu_album", false);
                if (AlbumImageHelper.isAlbumEditEnabled() && isEditFromMeitu) {
                    final String meituEditResultPath = intent.getStringExtra("meitu_edit_result_path");
                    final String resultPath = TextUtils.isEmpty(meituEditResultPath)
                            ? CacheDirs.getTempPicPath() : meituEditResultPath;

                    // noinspection all
                    new TaskDialog(this, false) {
                        @Override
                        public void doWork() {
                            // recycle false keeps the procedure's image usable after the write.
                            if (saveProcessedTo(resultPath, false)) {
                                Intent intent = new Intent();
                                intent.putExtra("meitu_edit_result_path", resultPath);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    }.execute();

                    return;
                }
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_process_source_procedure_id",
                    imageProcedure.getProcedureId());
            resultIntent.putExtra("extra_cache_path_as_original",
                    imageProcedure.getLastProcessedImageCacheIndex().getPath());
            resultIntent.putExtra("extra_need_save", imageProcedure.isNeedSaveImage());
            resultIntent.putExtra("extra_last_save_path", imageProcedure.getLastImageSaveFilePath());
            // Tells the save screen whether leaving would lose edits, using the same rule as back
            // handling.
            resultIntent.putExtra("extra_has_available_unsaved_image", hasUnsavedChanges());
            if (imageProcedure.getExtraData() != null) {
                try {
                    // Material topic and filter name come from the procedure's extra data; a cast
                    // or read error is caught and logged, keeping whatever was already put into
                    // the intent.
                    TopicEntity topic = (TopicEntity) imageProcedure.getExtraData()
                            .getSerializable("image_process_extra__material");
                    resultIntent.putExtra("extra_community_picture_filter_name",
                            imageProcedure.getExtraData().getString("image_process_extra__filter_name"));
                    if (null != topic) {
                        resultIntent.putExtra("extra_material_share_text_for_qzone", topic.getTopicQzone());
                        resultIntent.putExtra("extra_material_share_text_for_weibo", topic.getTopicSina());
                        resultIntent.putExtra("extra_material_share_text_for_meipai", topic.getTopicMeipai());
                    }
                } catch (Exception e) {
                    Debug.error(TAG, e);
                }
            }
            resultIntent.putExtra("extra_data_start_from_material_center",
                    getIntent().getBooleanExtra("extra_data_start_from_material_center", false));
            Bundle bundle = new Bundle();
            bundle.putInt("PicOperateType", 0);
            bundle.putInt("from_model", 0);
            resultIntent.putExtras(bundle);
            if (embellishFilterPending) {
                resultIntent.putExtra("extra_embellish_filter", true);
            }
            if (AppConfig.isCommunityEnabled()) {
                // Request code 3001 brings the saved path back into onActivityResult, where the
                // procedure's save state is updated.
                ModuleBridge.startCommunitySaveAndShare(this, resultIntent, 3001);
            } else {
                ModuleBridge.startSaveAndShare(this, resultIntent, 3001);
            }
        } catch (Exception e) {
            Debug.printException(e);
        }
    }


    /**
     * Asks before leaving only when hasUnsavedChanges is true; the dialog's confirm button then
     * calls exitActivity.
     */
    private void handleBackPress() {
        if (hasUnsavedChanges()) {
            showDiscardDialog(null);
        } else {
            exitActivity();
        }
    }

    /**
     * True when the procedure holds an unsaved image, or when the photo came from the album camera
     * and changed since the last save. With no procedure the answer is false.
     */
    final boolean hasUnsavedChanges() {
        boolean hasUnsavedChange = false;
        if (imageProcedure != null) {
            if (imageProcedure.hasAvailableUnsavedImage() || (takePhotoInAlbum && imageProcedure.isImageChangedFromLastSave())) {
                hasUnsavedChange = true;
            }
        }
        return hasUnsavedChange;
    }

    /**
     * Leaves the screen, or with secondary index 3 opens the album again with the material-center
     * flag carried over. The tipsave extra is cleared first so a later load from this intent does
     * not ask to save. Unless started from the material center, the module-id extra is reset to 0,
     * so the next image picked from the album does not replay the feature run that MainHandler
     * starts for a non-zero module id.
     */
    final void exitActivity() {
        getIntent().putExtra("extra_edit_image_tipsave", false);
        if (getSecondaryIndex() != 3) {
            finish();
        } else {
            boolean startFromMaterialCenter = getIntent()
                    .getBooleanExtra("extra_data_start_from_material_center", false);
            if (!startFromMaterialCenter && getIntent().getLongExtra("extra_function_on_module_id", 0L) != 0L) {
                getIntent().putExtra("extra_function_on_module_id", 0L);
            }
            IntentLauncher.openAlbum(this,
                    0, 1, 3, albumIntent -> albumIntent.putExtra("extra_data_start_from_material_center",
                            getIntent().getBooleanExtra("extra_data_start_from_material_center", false))
            );
            // Applied right after the album start so it slides in from the left.
            overridePendingTransition(R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    /**
     * Confirm runs postClickListener when one is given and exitActivity otherwise; cancel and
     * dismiss both report the keep choice and stay on the screen.
     */
    void showDiscardDialog(DialogInterface.OnClickListener postClickListener) {
        AppTools.showCancelableDialog(this, null,
                getString(R.string.alert_dialog_img_edit_back_title),
                getString(R.string.ok),
                (dialog, which) -> {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "放弃");
                    if (postClickListener != null) {
                        postClickListener.onClick(dialog, which);
                    } else {
                        exitActivity();
                    }
                },
                getString(R.string.cancel),
                (dialog, which) -> EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "不放弃"),
                dialog -> EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "不放弃"),
                false);
    }

    /**
     * Yes starts a SavePhotoTask on the shared thread pool with both handlers as its arguments; no
     * runs only skipHandler, and a null skipHandler is allowed there.
     */
    void showSaveDialog(final Runnable saveHandler, final Runnable skipHandler) {
        AppTools.showCancelableDialog(this, null,
                getString(com.renvozo.common.R.string.question_need_to_save_photo),
                getString(com.renvozo.common.R.string.option_yes),
                (dialog, which) -> {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "放弃");
                    saveTask = new SavePhotoTask(this);
                    saveTask.executeOnExecutor(ThreadPool.getInstance(), new Runnable[]{saveHandler, skipHandler});
                },
                getString(com.renvozo.common.R.string.option_no),
                (dialog, which) -> {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "不放弃");
                    if (skipHandler != null) {
                        skipHandler.run();
                    }
                },
                dialog -> EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "不放弃"),
                false);
    }

    /**
     * Hands the procedure to the beauty module. Cleanup is delegated so onDestroy leaves the
     * procedure alone, and it is put in ProcedureCache.procedures under its id, with the full
     * processed image in resultBitmap. The data intent is this screen's own after an onProgress
     * jump for module 12, a new one with the album-edit flag and result path in album-edit mode,
     * and null otherwise. closeAfterJump runs even when the start fails and the toast is shown.
     */
    private void jumpToBeautyModule() {
        if (imageProcedure != null) {
            imageProcedure.setCleanJobDelegatedToOtherObject(true);
            ProcedureCache.procedures.put(imageProcedure.getProcedureId(), imageProcedure);

            boolean isFromCamera = false;
            boolean isFromMeituAlbum = false;
            Intent data = null;
            if (hairdressingPending) {
                data = getIntent();
            } else {
                Intent albumIntent = getIntent();
                if (albumIntent != null) {
                    isFromMeituAlbum = albumIntent.getBooleanExtra("edit_from_meitu_album", false);
                    if (isFromMeituAlbum) {//美图相册模式
                        data = new Intent();
                        data.putExtra("edit_from_meitu_album", isFromMeituAlbum);
                        String meituEditResultPath = albumIntent.getStringExtra("meitu_edit_result_path");
                        data.putExtra("meitu_edit_result_path", meituEditResultPath);
                    }
                }
            }
            if (imageProcedure != null) {
                NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                if (BitmapHelper.isAvailable(nativeBitmap)) {
                    ProcedureCache.resultBitmap = nativeBitmap.getImage();
                }
            }
            if (!BeautyBridge.startBeautyMainActivityFromImgMain(this,
                    "key_take_photo_in_album",
                    takePhotoInAlbum && imageProcedure.isImageChangedFromLastSave(),
                    imageProcedure.getProcedureId(), isFromCamera,
                    hairdressingPending || isFromMeituAlbum, data, isFromMeituAlbum)) {
                Toast.makeText(this, "美容模块不存在", Toast.LENGTH_SHORT).show();
            }

            closeAfterJump();
        }
    }

    /**
     * Fetches the procedure's current image at full size, unlike the undo and result paths that
     * fit it to the screen, and stores it in processedBitmap. With no procedure or image it
     * returns null and leaves the field unchanged.
     */
    private Bitmap getProcessedBitmap() {
        if (imageProcedure != null) {
            NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
            if (BitmapHelper.isAvailable(nativeBitmap)) {
                processedBitmap = nativeBitmap.getImage();
                return processedBitmap;
            }
        }
        return null;
    }

    /**
     * Used wherever the procedure has no image where one is expected.
     */
    final void showDataLostAndExit() {
        Toast.makeText(this, getString(R.string.beauty_data_lost_and_back_home), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shows the bitmap; after an edit result the view scale is kept regardless of keepScale. An
     * unusable bitmap is ignored.
     */
    private void displayBitmap(Bitmap bitmap, boolean keepScale) {
        if (BitmapUtils.isAvailable(bitmap)) {
            if (lastRequestCode == 1100) {
                imageView.showBitmap(bitmap, false, true);
            } else {
                imageView.showBitmap(bitmap, false, keepScale);
            }
        }
    }

    /**
     * Used by undo and redo. The matrix is computed from the view's current state before
     * showBitmap replaces the image, then applied after it, so the new bitmap keeps the zoom and
     * position even if its size differs.
     */
    private void displayBitmapWithMatrix(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            if (lastRequestCode == 1100) {
                imageView.showBitmap(bitmap, false, true);
            } else {
                MatrixHelper.getInstance()
                        .setMatrix(imageView.getBitmapMatrix())
                        .setScale(imageView.getFitScale())
                        .setOffset(imageView.getAnchorX(), imageView.getAnchorY());
                Matrix mtx = MatrixHelper.getInstance().computeScaledMatrix(imageView.getWidth(), imageView.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                imageView.showBitmap(bitmap, false, true);
                imageView.setBitmapMatrix(mtx);
                imageView.invalidate();
            }
        }
    }

    /**
     * 更新undo/redo按钮状态
     */
    final void updateUndoRedoState() {
        if (imageProcedure != null) {
            boolean isUndoEnabled = imageProcedure.canUndo();
            boolean isRedoEnabled = imageProcedure.canRedo();
            // Both buttons appear together the first time either step exists, and nothing here
            // hides them again.
            if ((isUndoEnabled || isRedoEnabled)
                    && (undoButton.getVisibility() != View.VISIBLE && redoButton.getVisibility() != View.VISIBLE)) {
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
            }
            undoButton.setEnabled(isUndoEnabled);
            redoButton.setEnabled(isRedoEnabled);

            // Contrast stays usable while undo is possible or the procedure cannot undo back to
            // the original, and it is hidden whenever it is disabled.
            contrastButton.setEnabled(undoButton.isEnabled() || !imageProcedure.canUndoToOriginal());
            contrastButton.setVisibility(!contrastButton.isEnabled() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Called when the album returns a new picture, so the old icon is not shown over the next
     * load.
     */
    private void hideRedirectIcon() {
        ImageView imageView = findViewById(R.id.iv_redirect_icon);
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every result: an album pick (request 3) loads a new image through onNewIntent,
     * result code 48 closes the screen, request 3001 records the saved path, request 4660 reads
     * back the export file, and the listed feature codes accept the returned CacheIndex and
     * redisplay. The feature branch runs for cancelled results too, so the image is refreshed
     * whether or not the feature changed it. A pending onProgress feature is cleared at the end
     * and the redirect icon shown again, except after the early returns.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        Intent intent = null;
        if ((resultCode == Activity.RESULT_OK && requestCode == 3)) {
            if (data == null) {
                return;
            }
            // 隐藏跳转图标
            hideRedirectIcon();
            // Album camera photos come as a path extra; picked files come as a URI and must be an
            // image file, or the result is rejected with a toast.
            takePhotoInAlbum = data.getBooleanExtra("key_take_photo_in_album", false);
            final String path;
            if (takePhotoInAlbum) {
                path = data.getStringExtra("key_take_photo_in_album_result_path");
            } else {
                path = UriUtils.getPath(this, data.getData());
                if (!FileUtils.isImageFile(path)) {
                    Log.v("MainActivity", getString(R.string.img_file_path_illegal));
                    Toast.makeText(this, R.string.text_tip_info_invalide_file_type,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            SavePaths.lastPath = path;

            intent = new Intent();
            intent.setClass(this, IMGMainActivity.class);
            intent.putExtra("key_take_photo_in_album", takePhotoInAlbum);
            intent.putExtra("extra_edit_image_filepath", SavePaths.lastPath);
            intent.putExtra("key_take_photo_in_album", takePhotoInAlbum);
            // onNewIntent is called directly with a built intent, so getIntent still returns the
            // intent that first started the screen.
            onNewIntent(intent);
        } else if (resultCode == 48) {
            // The main activity is opened first unless the session started from the material
            // center.
            if (!getIntent().getBooleanExtra("extra_data_start_from_material_center", false)) {
                ModuleBridge.startMainActivity(this);
            }
            finish();
            return;
        } else if (resultCode == RESULT_OK && requestCode == 3001) {
            if (imageProcedure != null) {
                imageProcedure.markImageSaveState(data.getStringExtra("activity_result_extra__saved_path"));
            }
        } else if (resultCode == RESULT_OK && requestCode == 4660) {
            // noinspection all
            if (imageProcedure != null) {
                // The export file is decoded on a worker with the same size rules as the first
                // load, accepted into the procedure as a new step, then shown on the UI thread; an
                // unavailable image closes the screen.
                new TaskDialog(this, false) {
                    @Override
                    public void doWork() {
                        NativeBitmap savedBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(
                                tempSavePath,
                                new SizeCalculator(
                                        SavePaths.previewWidth,
                                        SavePaths.previewHeight,
                                        AppConfig.getInstance().getPicQuality(
                                                BaseApplication.getBaseApplication()).ordinal(), SavePaths.lastPath).calculate(), true,
                                false);
                        imageProcedure.accept(savedBitmap);
                        IMGMainActivity.this.postOnUiThread(() -> {
                            NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                            if (BitmapHelper.isAvailable(nativeBitmap)) {
                                int[] consumesize = BitmapHelper.computeFitSize(nativeBitmap, DensityUtil.getScreenWidth(),
                                        DensityUtil.getScreenHeight());
                                // The old screen-sized bitmap is recycled before the new one
                                // replaces it.
                                if (processedBitmap != null && !processedBitmap.isRecycled()) {
                                    processedBitmap.recycle();
                                }
                                processedBitmap = nativeBitmap.getImage(consumesize[0], consumesize[1]);
                            }
                            if (BitmapUtils.isAvailable(processedBitmap)) {
                                displayBitmap(processedBitmap, true);
                                updateUndoRedoState();
                            } else {
                                showDataLostAndExit();
                            }
                        });
                    }
                }.execute();
            }
        }
        switch (requestCode) {
            case 1100:
            case 1201:
            case 1400:
            case 1500:
            case 1501:
            case 1510:
            case 1511:
            case 1512:
            case 1513:
            case 1514:
            case 1700:
                if (imageProcedure != null) {
                    // A result without data or without a CacheIndex leaves the procedure as it
                    // was, but the image is still refetched below.
                    if (data != null) {
                        CacheIndex cacheIndex = data
                                .getParcelableExtra("extra_cache_path_as_process_result");
                        if (cacheIndex != null) {
                            imageProcedure.accept(cacheIndex);
                        }
                    }
                    // 重新获取处理结果
                    if (imageProcedure != null) {
                        NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
                        if (BitmapHelper.isAvailable(nativeBitmap)) {
                            int[] consumesize = BitmapHelper.computeFitSize(nativeBitmap, DensityUtil.getScreenWidth(),
                                    DensityUtil.getScreenHeight());
                            // As in the export branch, the previous bitmap is recycled before it
                            // is replaced.
                            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                                processedBitmap.recycle();
                            }
                            processedBitmap = nativeBitmap.getImage(consumesize[0], consumesize[1]);
                        }
                    }
                    if (BitmapUtils.isAvailable(processedBitmap)) {
                        // Stored only when a bitmap is shown, so the display methods take their
                        // scale rule from the last shown result.
                        lastRequestCode = requestCode;
                        displayBitmap(processedBitmap, true);
                        applyResultMatrix(requestCode, processedBitmap);

                        updateUndoRedoState();
                        // Only a filter result with undo visible sets the flag that
                        // finishWithResult forwards to the save screen.
                        if (requestCode == 1510 && undoButton.getVisibility() == View.VISIBLE) {
                            embellishFilterPending = true;
                        }
                    } else {
                        showDataLostAndExit();
                    }
                }
                break;
            default:
                break;
        }
        // The icon waited for this feature result; it is now picked and loaded again.
        if (popIconPending) {
            popIconPending = false;
            showRedirectIcon();
        }
    }

    /**
     * For the filter, enhance, remover and auto codes, whose launch paths recorded the zoom, a
     * matrix is recomputed from that snapshot for the new size and applied; a null matrix leaves
     * the view as it is. Other codes redisplay the bitmap instead. Sizes come from the
     * processedBitmap field, which the caller also passes as resultBitmap.
     */
    public void applyResultMatrix(int requestCode, Bitmap resultBitmap) {
        switch (requestCode) {
            case 1510:
            case 1514:
            case 1511:
            case 1513:
                Matrix mtx = MatrixHelper.getInstance().computeScaledMatrix(imageView.getWidth(), imageView.getHeight(), processedBitmap.getWidth(), processedBitmap.getHeight());
                if (mtx != null) {
                    imageView.setBitmapMatrix(mtx);
                    imageView.invalidate();
                }
                break;
            default:
                displayBitmap(processedBitmap, true);
        }
    }

    /**
     * Unless cleanup was handed to the beauty module, the procedure is destroyed with isFinishing
     * as its flag, false on a recreation, and its weak registration is removed.
     */
    @Override
    protected void onDestroy() {
        Debug.log("gwtest", "IMGMainActivity onDestroy");
        super.onDestroy();

        tipsHelper.hide();
        if (imageProcedure != null && !imageProcedure.isCleanJobDelegatedToOtherObject()) {
            imageProcedure.destroy(isFinishing());
            ProcedureCache.weakProcedures.remove(imageProcedure.getProcedureId());
            imageProcedure = null;
        }
    }

    @Override
    public boolean isOperateAdEnabled() {
        return true;
    }

    /**
     * Only operate-ad modules 11 and 12 continue; onProgress treats module 12 as the jump to the
     * beauty module.
     */
    @Override
    public boolean shouldContinue(long moduleId) {
        return moduleId == 11L || moduleId == 12L;
    }

    /**
     * Turns a feature id into a menu action run from code, with src_click false so the launched
     * feature gets this screen's intent extras. Both pending flags are cleared first. A known id
     * sets popIconPending, which holds back the redirect icon until the feature returns; an
     * unknown id opens nothing. Module 12 also jumps to the beauty module. Example: feature 109
     * maps to the text button and so to launchExportActivity(109).
     */
    @Override
    public void onProgress(long moduleId, long featureId) {
        popIconPending = false;
        hairdressingPending = false;

        int id = -1;
        if (featureId == 120L) {
            id = R.id.btn_auto_meihua;
        } else if (featureId == 121L) {
            id = R.id.btn_edit;
        } else if (featureId == 122L) {
            id = R.id.btn_color;
        } else if (featureId == 113L) {
            id = R.id.btn_effect;
        } else if (featureId == 101L) {
            id = R.id.btn_frame;
        } else if (featureId == 105L) {
            id = R.id.btn_magic_pen;
        } else if (featureId == 103L) {
            id = R.id.btn_mosaic;
        } else if (featureId == 109L) {
            id = R.id.btn_words;
        } else if (featureId == 111L) {
            id = R.id.btn_sticker;
        } else if (featureId == 123L) {
            id = R.id.btn_blur;
        } else if (featureId == 124L) {
            id = R.id.btn_remover;
        }

        if (id != -1) {
            popIconPending = true;
            handleMenuClick(id, false);
        }
        if (moduleId == 12L) {
            hairdressingPending = true;
            jumpToBeautyModule();
        }
    }

    /**
     * Shows a tip over the magic pen icon when the language setting is 1 or 2, tips are enabled
     * and the device runs API 19 or later. The tip is centred above the icon with a 5 dp gap: for
     * a 300 px wide tip and a 120 px icon the x offset is -(300 - 120) / 2 = -90 px, and the y
     * offset is the negated sum of tip height, icon height and 5 dp. The menu scrolls 200 dp first
     * and the tip appears 250 ms later.
     */
    private void showMagicPenTip() {
        final int lang = AppConfig.getInstance().getAppLanguage(BaseApplication.getBaseApplication(), true);
        if ((lang == 1 || lang == 2)
                && MagicPenTips.isTipsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MagicPenTips tips = new MagicPenTips(this);
            tips.setCallback(new MagicPenTips.Callback() {
                @Override
                public void onShow() {
                    Debug.log(TAG, "onShow");
                    // Recorded when the tip actually appears, not when it is requested.
                    MagicPenTips.markTipShown();
                    MagicPenTips.incrementShowCount();
                }

                @Override
                public void onDismiss() {
                    Debug.log(TAG, "onDismiss");
                }
            });


            View paintView = findViewById(R.id.icon_magic_pen);
            if (paintView != null) {

                int XOffSet = -(tips.getContentWidth() - paintView.getMeasuredWidth()) / 2;
                int YOffSet = -(tips.getContentHeight() + paintView.getMeasuredHeight() + DensityUtil.dip2px(5f));
                HorizontalScrollView mainMenuScrollView = findViewById(R.id.mainmenu_scrollview);

                int smoothScrollX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                mainMenuScrollView.smoothScrollTo(smoothScrollX, 0);

                mainMenuScrollView.postDelayed(
                        () -> tips.show(paintView, XOffSet, YOffSet, 3000), 250);
            }
        }
    }

    /**
     * Save handler for the redirect-icon flow. It writes the processed image to save path slot 0
     * and keeps it, since the screen stays open under the redirect.
     */
    final void loadLastSaved() {
        saveProcessedTo(ModuleBridge.getSavePath(0), false);
    }

    /**
     * Returns whether the image was written. Does nothing and returns false when there is no
     * procedure, the path is empty, or there is no image.
     */
    private boolean saveProcessedTo(String path, boolean recycle) {
        // Both callers pass false for recycle.
        if (imageProcedure != null && !TextUtils.isEmpty(path)) {
            NativeBitmap nativeBitmap = imageProcedure.getProcessedImage();
            if (BitmapHelper.isAvailable(nativeBitmap)) {
                return BitmapHelper.saveToFile(nativeBitmap, path, recycle);
            }
        }
        return false;
    }

    /**
     * Starts this screen for a file path. key names the boolean extra that holds takePhotoInAlbum,
     * tipsave is the inverse of enterDirectly, and tag_press_to_edit is always set. Extras from
     * spicIntent are merged last, so they replace any same-named value set above. Returns true.
     */
    @ExportedMethod
    public static boolean startIMGMainActivity(Activity mActivity, String mEditImageFilePath,
                                               String key, boolean takePhotoInAlbum,
                                               boolean enterDirectly, boolean fromSpic,
                                               final android.content.Intent spicIntent) {
        android.content.Intent intent = new android.content.Intent(mActivity, IMGMainActivity.class);
        intent.setType("image/*");
        intent.putExtra("extra_edit_image_filepath", mEditImageFilePath);
        intent.putExtra(key, takePhotoInAlbum);
        intent.putExtra("extra_edit_image_from_save", true);
        intent.putExtra("extra_edit_image_tipsave", !enterDirectly);
        intent.putExtra("tag_press_to_edit", true);
        if (fromSpic) {
            intent.putExtras(spicIntent);
        }
        mActivity.startActivity(intent);
        return true;
    }

    /**
     * Starts this screen on a procedure handed over from the beauty module. The process id is put
     * after the spicIntent merge so it cannot be replaced, and initContent looks it up in
     * ProcedureCache. With isClearTop the intent's flags are set to FLAG_ACTIVITY_FORWARD_RESULT.
     */
    @ExportedMethod
    public static boolean startIMGMainActivityFromBeautyMainActivity(Activity activity, String processId,
                                                                     String key, boolean takePhotoInAlbum,
                                                                     boolean enterDirectly, boolean fromSpic,
                                                                     Intent spicIntent, boolean isClearTop) {
        android.content.Intent intent = new android.content.Intent(activity, IMGMainActivity.class);
        intent.setType("image/*");
        intent.putExtra(key, takePhotoInAlbum);
        intent.putExtra("extra_edit_image_from_save", true);
        intent.putExtra("extra_edit_image_tipsave", !enterDirectly);
        intent.putExtra("tag_press_to_edit", true);
        if (fromSpic) {
            intent.putExtras(spicIntent);
        }
        intent.putExtra("key_beautify_to_embellish_process_id", processId);
        if (isClearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
        return true;
    }


    /**
     * Copies every extra of oldIntent, then overrides the key and the file path; direcly adds the
     * enter-directly flag.
     */
    @ExportedMethod
    public static boolean startIMGMainActivity(final Context context,
                                               final android.content.Intent oldIntent,
                                               String key, boolean takePhotoInAlbum,
                                               String filePath, boolean direcly) {
        Intent newIntent = new Intent(context, IMGMainActivity.class);
        newIntent.setType("image/*");
        newIntent.putExtras(oldIntent);
        newIntent.putExtra(key, takePhotoInAlbum);
        newIntent.putExtra("extra_edit_image_filepath", filePath);
        if (direcly) {
            newIntent.putExtra("extra_enter_directly_from_album", true);
        }
        context.startActivity(newIntent);

        return true;
    }

    /**
     * Starts this screen for a file path only; directly turns off the tipsave prompt.
     */
    @ExportedMethod
    public static boolean startIMGMainActivity(Context context, String image, boolean directly) {

        Intent intent = new Intent(context, IMGMainActivity.class);
        intent.setType("image/*");
        intent.putExtra("extra_edit_image_filepath", image);
        intent.putExtra("extra_edit_image_tipsave", !directly);
        intent.putExtra("extra_edit_image_from_save", true);

        context.startActivity(intent);

        return true;
    }


}
