/*
 * Runs the collage editing screen: it takes the photo URIs chosen in the album, builds a preview
 * controller for the canvas and a fragments controller for the material panels, then loads the
 * images on a background thread and marks the screen initialized when loading finishes. Until then
 * a material selection is held in materialHolder and replayed afterwards. Selection callbacks from
 * the panels apply an entity or background to the preview and record it in currentEntity and
 * currentBackground, which saving later reads to fill the save-and-share intent. Two field
 * watchers on the preview controller decide whether saving must render again and whether leaving
 * needs a confirmation. The album is opened with request code 2 to go back, 3 to replace a photo
 * and 4 to pick a free-layout background, and onActivityResult handles each of these.
 */
package com.renvozo.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.album2.ui.SelectionManager;
import com.renvozo.analytics.EventReporter;
import com.renvozo.image_process.ErrorCallback;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.uxkit.util.codingUtil.FieldChangeWatcher;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.o.MediaStoreHelper;
import com.renvozo.library.uxkit.util.weather.WeatherManager;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.cache.BitmapCache;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.popicon.PopIconView;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleJointEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzlePosterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleTemplateEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.WorldAwareComponent;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.ParcelableStateCache;
import com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.puzzle.core.ImagePipelineWarehouse;
import com.renvozo.puzzle.core.PuzzleFragmentsController;
import com.renvozo.puzzle.core.PuzzleFrame;
import com.renvozo.puzzle.core.PuzzlePreviewController;
import com.renvozo.puzzle.material.MaterialEntityFactory;
import com.renvozo.res.R;
import com.mt.mtxx.mtxx.share.ShareDialog;
import com.mt.mtxx.mtxx.share.ShareHelper;
import com.mt.apptools.AppTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拼图页面
 */
public class ActivityPuzzle extends AbsWebviewH5Activity implements View.OnClickListener, ErrorCallback,
        CentralController, RedirectCallbacks.CategoryHandler,
        PatchedWorldView.OnPatchCheckedListener,
        TextPatch.TextPatchPredicate,
        WorldAwareComponent,
        PuzzleFragmentsController.PuzzleEventListener {
    /**
     * The template radio button's id. It is the starting value of currentRadioId and is also what
     * material id 0 maps to in radioIdForTemplateId.
     */
    private static final int defaultRadioId = com.mt.mtxx.mtxx.res.R.id.rb_puzzle_template;
    /**
     * 处理拼图业务的控制器
     */
    PuzzlePreviewController previewController;
    /**
     * 拼图浮层控制器
     */
    PuzzleFragmentsController puzzleController;
    /**
     * 初始拼图框数量
     */
    private int patchCount;
    /**
     * 用户选择的图片数量
     */
    int photoCount;
    /**
     * 是否启动完毕
     */
    volatile boolean initialized;
    /**
     * 底部类型菜单组，用于初始化和重定向
     */
    private RadioGroup bottomMenu;
    /**
     * 屏幕旋转时的缓存状态
     */
    private Bundle savedState;
    /**
     * 启动完毕前请求选择的素材页，启动完毕后通知
     */
    MaterialBaseFragment materialHolder;
    /**
     * 素材id重定向与RadioGroup中按钮的绑定状态
     */
    private int currentRadioId = defaultRadioId;
    /**
     * 当前应用的拼图素材
     */
    private PatchedWorldEntity currentEntity;
    /**
     * 自由拼图的背景变更
     */
    private NewPuzzleBackgroundEntity currentBackground;
    /**
     * 筛选出来的图片路径
     */
    private ArrayList<Uri> selectedUris;
    /**
     * 图片边框的样式
     */
    private PuzzleFrame frameStyle = PuzzleFrame.NONE;
    /**
     * 加载进度对话框
     */
    private LoadingDialog loadingDialog = null;
    /**
     * 处理拼图处理返回的异步结果消息
     */
    private final Handler handler = new PuzzleHandler(this);
    /**
     * Detect changes of the preview controller's fields.
     */
    private FieldChangeWatcher imageHueBinder, contentBinder;

    // =========================初始化布局=========================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The restored bundle is kept in savedState so that readIntentPhotos can prefer the URI
        // list saved before recreation over the one in the launch intent.
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The enter event is reported only on a fresh start, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            EventReporter.onEvent(AnalyticsEvents.ptEnter);
        }
        setContentView(com.mt.mtxx.mtxx.res.R.layout.meitu_puzzle__activity_puzzle);
        // The order matters: readIntentPhotos sets photoCount and patchCount, which
        // initControllers reads. initWarehouse comes last because its background task calls
        // previewController, which initControllers creates.
        readIntentPhotos();
        bindViews();
        initControllers();
        initWarehouse();
        // Weather is requested both when the location permission is granted and when a rationale
        // would be shown. In the second case false is returned from shouldShowRationale.
        requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, new EmptyPermissionCallback() {
            @Override
            public void onPermissionsGranted(String[] permissions) {
                new WeatherManager().requestWeather(ActivityPuzzle.this, true);
            }

            @Override
            public boolean shouldShowRationale(String[] permissions) {
                new WeatherManager().requestWeather(ActivityPuzzle.this, true);
                return false;
            }
        });
        initRedirectIcon();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list is saved under the same key the launch intent uses. Photos replaced through
        // onActivityResult change selectedUris, so those replacements survive recreation.
        bundle.putParcelableArrayList("album_selected_multiple_paths", selectedUris);
    }

    private void clearMaterialCache() {
        // Clears the static parcelable cache shared by the material fragments, so cached panel
        // state does not outlive this screen.
        ParcelableStateCache.parcelableCache.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearMaterialCache();
        // Both controllers are null-checked before being released.
        if (previewController != null) {
            previewController.destroy();
        }
        if (puzzleController != null) {
            puzzleController.destroy();
        }
    }

    @Override
    public boolean enableImmersive() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // 浮层未处理返回键时，执行页面返回
        if (puzzleController == null || !puzzleController.handleBackPressed()) {
            // Runs only when there is no fragments controller or when it did not consume the back
            // press, for example by closing an open panel.
            handleBack();
        }
    }

    private void readIntentPhotos() {
        // On a first start the URIs come from the intent. After recreation they come from the
        // saved bundle, falling back to the intent when the bundle has no list.
        if (savedState == null) { // 首次创建Activity
            // 相册选中的图片，根据图片的数量选择不同的编辑排版
            selectedUris = getIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
        } else { // 旋转屏幕后重建Activity
            selectedUris = savedState.getParcelableArrayList("album_selected_multiple_paths");
            if (selectedUris == null) {
                selectedUris = getIntent().getParcelableArrayListExtra("album_selected_multiple_paths");
            }
        }

        // 如无法取到UriList，结束
        if (selectedUris == null) {
            // With no URI list the user sees a load-failure toast and finish is called. photoCount
            // and patchCount then stay 0 for the steps that follow in onCreate.
            showLoadFailAndFinish();
        } else {
            // 获取拼图的图片，计算patch数，根据patch数量判断当前是否单图拼图
            photoCount = selectedUris.size();
            // A single photo is laid out in nine patches that all show it; otherwise there is one
            // patch per photo. For example, 1 photo gives 9 patches and 4 photos give 4.
            patchCount = photoCount == 1 ? 9 : photoCount;
        }
    }

    /**
     * {@link #photoCount} must be initialized before calling this.
     */
    private void initWarehouse() {
        // Any exception thrown while building the config or scheduling the load goes to onError,
        // which shows a restart toast and finishes.
        try {
            // Shows the loading dialog. It is hidden again only in the UI-thread part of the
            // load-completion callback.
            setInteractive(true);
            Debug.log("ActivityPuzzle", "initWarehouseStart: ");
            final long start = System.currentTimeMillis();

            ImagePipelineWarehouse.WarehouseConfig wc = new ImagePipelineWarehouse.WarehouseConfig();
            int memoryLevel = ImagePipelineWarehouse.getMemoryLevel();
            // The longest image side is capped by the reported memory level: level 2 gives 640,
            // level 1 gives 720, and any other level gives 1080.
            wc.maxSize = memoryLevel == 2 ? 640 :
                    (memoryLevel == 1 ? 720 : 1080);
            wc.cacheDir = StoragePaths.PUZZLE_DIR;
            wc.enableCache = false;
            wc.cacheName = "拼图";
            // Loading runs on several threads only when there is more than one photo.
            wc.multiThreaded = photoCount != 1; // For single-patch-world, single-threaded.
            wc.reuseLoadedImages = true;

            if (selectedUris == null) {
                showLoadFailAndFinish();
            } else {
                // photoCount is taken again from the list, which readIntentPhotos has already set.
                photoCount = selectedUris.size();
                List<String> imagePaths = new ArrayList<>();
                String fileName = "";

                // For a single photo its resolved path is added nine times, one for each patch. In
                // both branches an unresolvable URI aborts the whole load with a toast and finish
                // before anything is scheduled.
                if (photoCount == 1) {
                    for (int i = 0; i < 9; i++) {
                        fileName = UriUtils.getPath(BaseApplication.getBaseApplication(), selectedUris.get(0));
                        if (!TextUtils.isEmpty(fileName)) {
                            imagePaths.add(fileName);
                        } else {
                            showLoadFailAndFinish();
                            return;
                        }
                    }
                } else {
                    for (int i = 0; i < photoCount; i++) {
                        fileName = UriUtils.getPath(BaseApplication.getBaseApplication(), selectedUris.get(i));
                        if (!TextUtils.isEmpty(fileName)) {
                            imagePaths.add(fileName);
                        } else {
                            showLoadFailAndFinish();
                            return;
                        }

                    }
                }
                wc.imagePaths = imagePaths;
                // The warehouse load runs on the shared thread pool, and its completion callback
                // hops back to the UI thread before it touches activity state.
                ThreadPool.getInstance().execute(() -> previewController.initWarehouse(wc, warehouse -> {
                    Debug.log("ActivityPuzzle", "init photos finished...");
                    runOnUiThread(() -> {
                        // Setting initialized here makes onMaterialSelected apply later selections
                        // at once. A selection that arrived during loading is replayed through the
                        // held fragment.
                        initialized = true;
                        if (materialHolder != null) {
                            materialHolder.notifyMaterialSelection();
                        }
                        Debug.log("ActivityPuzzle", "init Duration: " + (System.currentTimeMillis() - start));
                        setInteractive(false);
                    });
                }));
            }
        } catch (Exception e) {
            // The null state argument is ignored by onError.
            onError(null);
        }
    }

    /**
     * Wires the save and return buttons to onClick and keeps the bottom radio group so that
     * onMaterialRedirect can check buttons in it.
     */
    private void bindViews() {
        // 保存按钮
        findViewById(com.mt.mtxx.mtxx.res.R.id.btn_save).setOnClickListener(this);
        // 返回按钮
        findViewById(com.mt.mtxx.mtxx.res.R.id.btn_return).setOnClickListener(this);
        // 底部类型菜单组，用于初始化和重定向
        bottomMenu = findViewById(com.mt.mtxx.mtxx.res.R.id.bottom_menu);
    }

    /**
     * {@link #patchCount} and {@link #photoCount} must be initialized before calling this.
     */
    @SuppressWarnings("unchecked")
    private void initControllers() {
        // The preview controller receives both counts and reports text-edit clicks and patch-check
        // changes back to this activity.
        previewController = new PuzzlePreviewController(this, patchCount, photoCount);
        previewController.setTextEditOnClickListener(this);
        previewController.setOnCheckedChangeListener(this);
        // The fragments controller gets a UiWrapper holding the material container, its top
        // divider, the switch area, the bottom menu and the text preview. The switch area and
        // bottom menu are registered with an extra true flag.
        puzzleController = new PuzzleFragmentsController(this, new UiWrapper("ActivityPuzzle")
                .wrapUi(com.mt.mtxx.mtxx.res.R.id.fl_material_container, findViewById(com.mt.mtxx.mtxx.res.R.id.fl_material_container))
                .wrapUi(com.mt.mtxx.mtxx.res.R.id.divider_material_fragment_top, findViewById(com.mt.mtxx.mtxx.res.R.id.divider_material_fragment_top))
                .wrapUi(com.mt.mtxx.mtxx.res.R.id.fl_fragment_switch, findViewById(com.mt.mtxx.mtxx.res.R.id.fl_fragment_switch), true)
                .wrapUi(com.mt.mtxx.mtxx.res.R.id.bottom_menu, findViewById(com.mt.mtxx.mtxx.res.R.id.bottom_menu), true)
                .wrapUi(com.mt.mtxx.mtxx.res.R.id.puzzle_text_preview, findViewById(com.mt.mtxx.mtxx.res.R.id.puzzle_text_preview))
        , patchCount, photoCount);
        // Each watcher tracks one named field of PuzzlePreviewController on this controller
        // instance. saveResult queries them with true as the second argument and hasUnsavedChanges
        // with false.
        imageHueBinder = new FieldChangeWatcher(PuzzlePreviewController.class, "image_hue");
        imageHueBinder.watch(previewController);
        contentBinder = new FieldChangeWatcher(PuzzlePreviewController.class, "content");
        contentBinder.watch(previewController);
        // The preview controller is attached before initFragments runs, so the fragments are
        // created with it in place.
        puzzleController.setPreviewController(previewController);
        puzzleController.initFragments();
    }

    private void showDataLostAndFinish() {
        // Used when the puzzle state itself is missing or processing failed. It shows a data-lost
        // toast and finishes.
        ToastUtils.show(BaseApplication.getBaseApplication(), BaseApplication.getBaseApplication().getString(R.string.native_data_lose));
        finish();
    }

    private void showLoadFailAndFinish() {
        // Used when images cannot be loaded. It shows a reload-the-app toast and finishes.
        ToastUtils.show(BaseApplication.getBaseApplication(), BaseApplication.getBaseApplication().getString(com.mt.mtxx.mtxx.res.R.string.beauty_unable_to_load_the_image_and_reload_app));
        finish();
    }

    //implement ErrorCallback
    @Override
    public void onError(ImageState imageState) {
        // Handles every image error the same way: a restart hint followed by finish.
        showToast((CharSequence) getString(R.string.img_recommend_restart_after_failed));
        finish();
    }
    // =========================初始化布局=========================//

    // =========================保存结果=========================//

    /**
     * 获取当前边框样式
     */
    private String getBorderLabel() {
        // Turns the current frame style into the border label sent with the save intent. NONE and
        // any other value give the no-border label.
        switch (frameStyle) {
            case SMALL:
                return "小边框";
            case MEDIUM:
                return "中边框";
            case LARGE:
                return "大边框";
            case NONE:
            default:
                return "无边框";
        }
    }

    /**
     * Maps the entity type to the mode code put in the save intent: template 0, free 1, poster 2,
     * joint 3. A null or unrecognised entity also gives 0.
     */
    private int getPuzzleModeCode() {
        int code = 0;
        if (currentEntity instanceof NewPuzzleTemplateEntity) {
            code = 0;
        } else if (currentEntity instanceof NewPuzzlePosterEntity) {
            code = 2;
        } else if (currentEntity instanceof NewPuzzleFreeEntity) {
            code = 1;
        } else if (currentEntity instanceof NewPuzzleJointEntity) {
            code = 3;
        }
        return code;
    }

    /**
     * 跳转下一页面，进入分享保存
     */
    private void returnResult(PatchedWorldEntity entity) {
        // 如果正在生成大图中则Return
        if (previewController != null && previewController.isProcessing()) {
            // Ignores the request while the preview controller reports that it is still rendering.
            return;
        }
        if (entity == null) {
            // With no entity there is nothing to save, so the data-lost toast is shown and the
            // screen closes.
            showDataLostAndFinish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("from_model", 2);
        intent.putExtra("puzzle_mode", getPuzzleModeCode());
        Bundle bundle = new Bundle();
        bundle.putInt("PicOperateType", 2);
        bundle.putString("extra_key_photo_amount", String.valueOf(photoCount));
        bundle.putString("extra_key_photo_inset_style", getBorderLabel());
        // For a free layout the applied material id is the background's id, and it is left out
        // when no background was chosen. Every other type reports its own entity id.
        if (currentEntity != null) {
            if (currentEntity instanceof NewPuzzleFreeEntity) {
                if (currentBackground != null) {
                    bundle.putString("extra_applied_material_id",
                            String.valueOf(currentBackground.getMaterialId()));
                }
            } else {
                bundle.putString("extra_applied_material_id",
                        String.valueOf(currentEntity.getMaterialId()));
            }
        }
        // Share texts come from the background when one is set, otherwise from the entity. An
        // online material's topic scheme supplies the three texts; an offline one uses the same
        // default string for all three.
        MaterialEntity shareEntity = currentBackground != null ? currentBackground : entity;
        String shareText4Qzone;
        String shareText4Weibo;
        String shareText4Meipai;
        if (shareEntity.isOnline()) {
            TopicEntity te = new TopicEntity().processTopicScheme(shareEntity.getTopicScheme());
            shareText4Qzone = te.getTopicQzone();
            shareText4Weibo = te.getTopicSina();
            shareText4Meipai = te.getTopicMeipai();
        } else {
            shareText4Qzone = BaseApplication.getBaseApplication().getString(com.mt.mtxx.mtxx.res.R.string.share_from_mtxx_android);
            shareText4Weibo = BaseApplication.getBaseApplication().getString(com.mt.mtxx.mtxx.res.R.string.share_from_mtxx_android);
            shareText4Meipai = BaseApplication.getBaseApplication().getString(com.mt.mtxx.mtxx.res.R.string.share_from_mtxx_android);
        }
        intent.putExtra("extra_material_share_text_for_qzone", shareText4Qzone);
        intent.putExtra("extra_material_share_text_for_weibo", shareText4Weibo);
        intent.putExtra("extra_material_share_text_for_meipai", shareText4Meipai);
        intent.putExtras(bundle);

        // The app config decides which save-and-share screen is started. Both receive the same
        // intent and the value 2.
        if (AppConfig.isCommunityEnabled()) {
            ModuleBridge.startCommunitySaveAndShare(this, intent, 2);
        } else {
            ModuleBridge.startSaveAndShare(this, intent, 2);
        }
    }

    private void saveResult() {
        if (puzzleController != null && previewController != null) {
            // The entity is captured in a final local so that the asynchronous render callback
            // saves the entity that was current at click time.
            final PatchedWorldEntity entity = currentEntity;
            if (entity == null) {
                return;
            }
            long c = System.currentTimeMillis();
            // If either watched field changed, the puzzle is rendered again on the original images
            // before leaving. Otherwise the existing result is passed straight to returnResult.
            boolean contentChanged = contentBinder.hasChanged(previewController, true);
            boolean hueChanged = imageHueBinder.hasChanged(previewController, true);
            //如果有textPatch内容变化，或滤镜强度有变化需要再次绘制
            if (contentChanged || hueChanged) {
                Debug.log("Essence", "## 需要再次保存, 测算耗时: " + (System.currentTimeMillis() - c));
                previewController.applyPatchedWorldOnOriginal(entity, () -> {
                    // 统计保存时与默认不同的滤镜
                    PatchedWorld patchedWorld = entity.getPatchedWorld();
                    if (patchedWorld != null) {
                        // Locks the patched world while its layered patches are iterated, so the
                        // patch list is read under the same lock as other code that synchronizes
                        // on it.
                        synchronized (entity.getPatchedWorld()) {
                            for (VisualPatch patch : patchedWorld.getLayeredPatches()) {
                                if (patch instanceof PosterPhotoPatch) {
                                    PosterPhotoPatch photoPatch = (PosterPhotoPatch) patch;
                                    // Reports one filter event per poster photo patch whose filter
                                    // differs from its default. The filter material id is
                                    // formatted as a decimal number.
                                    if (photoPatch.filterDifferFromDefault()) {
                                        EventReporter.reportEventWithParam(AnalyticsEvents.ptPicsfilterchoose, "滤镜",
                                                String.format(Locale.getDefault(), "%d", photoPatch.getFilterMaterialId()));
                                    }
                                }
                            }
                        }
                    }
                    returnResult(entity);
                });
                // This event fires as soon as the render is started, not when it completes.
                EventReporter.onEvent(AnalyticsEvents.ptHomesaveDup);
            } else {
                Debug.log("Essence", "## 不需要再次保存，测算耗时: " + (System.currentTimeMillis() - c));
                returnResult(entity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 限制点击事件间隔
        if (isFastClick(300L)) {
            // A second tap within 300 ms of the previous one is dropped.
            return;
        }
        int id = v.getId();
        if (id == com.mt.mtxx.mtxx.res.R.id.btn_save) {
            saveResult();
        } else if (id == com.mt.mtxx.mtxx.res.R.id.btn_return) {
            handleBack();
        }
    }

    @Override
    public boolean onMaterialSelected(MaterialBaseFragment holder) {
        // Before loading finishes, the fragment is stored so that initWarehouse's callback can
        // notify it later, and only the most recent one is kept. The return value tells the caller
        // whether the selection can be applied now.
        if (!initialized) {
            materialHolder = holder;
        }
        return initialized;
    }
    // =========================保存结果=========================//

    /*回调方法*/

    // =========================界面切换回调=========================//
    @Override
    public void onPatchedWorldSelected(PatchedWorldEntity entity) {
        // Applies the entity to the preview and pauses every selector except the poster selector
        // for poster entities or the joint selector for all others. The background is cleared so
        // that saving reports the entity's own id.
        Debug.log("ActivityPuzzle", "onPuzzleAppliedOnPreview");
        if (previewController != null) {
            previewController.applyPatchedWorldOnPreview(entity);
        }
        if (puzzleController != null) {
            puzzleController.pauseSelectorsExcept
                    (entity instanceof NewPuzzlePosterEntity
                            ? "FragmentPuzzlePosterSelector"
                            : "FragmentPuzzleJointSelector");
        }
        currentEntity = entity;
        currentBackground = null;
    }

    @Override
    public void onFrameApplied(PatchedWorldEntity entity, PuzzleFrame frameId) {
        // The frame inset is applied only in the callback after the entity has been applied, so it
        // acts on the new layout rather than the old one.
        if (previewController != null) {
            previewController.applyPatchedWorldOnPreview(entity,
                    () -> onFrameSelected(frameId));
        }
        if (puzzleController != null) {
            puzzleController.pauseSelectorsExcept("FragmentPuzzleTemplateSelector");
        }
        currentEntity = entity;
        currentBackground = null;
    }

    @Override
    public void onBackgroundApplied(PatchedWorldEntity entity,
                                    NewPuzzleBackgroundEntity background, boolean animated) {
        Debug.log("ActivityPuzzle", "onBackgroundAppliedOnPreview");
        if (previewController != null) {
            // On the first switch to a free-layout background the entity is applied first and the
            // background in its callback. Later switches apply the background directly. In both
            // paths an animated change resumes the free selector.
            if (previewController.newlySwitchToPuzzleFreeBackground()) {
                // 首次切换背景，先应用拼图再应用背景
                previewController.applyPatchedWorldOnPreview(entity, () -> {
                    previewController.applyBackgroundOnPreview(background, animated);
                    if (animated) {
                        puzzleController.resumeSelector("FragmentPuzzleFreeSelector");
                    }
                });
            } else {
                previewController.applyBackgroundOnPreview(background, animated);
                if (animated) {
                    puzzleController.resumeSelector("FragmentPuzzleFreeSelector");
                }
            }
        }
        // Whichever path was taken, every selector except the free one is paused, and both the
        // entity and its background are recorded for saving.
        if (puzzleController != null) {
            puzzleController.pauseSelectorsExcept("FragmentPuzzleFreeSelector");
        }
        currentEntity = entity;
        currentBackground = background;
    }

    @Override
    public void onFrameSelected(PuzzleFrame frameId) {
        // The inset ratio per frame is SMALL 0.012, MEDIUM 0.025, LARGE 0.035, and 0 for NONE.
        // frameStyle is updated only when a preview controller exists.
        float ratio = 0;
        if (previewController != null) {
            switch (frameId) {
                case SMALL:
                    ratio = 0.012f;
                    break;
                case MEDIUM:
                    ratio = 0.025f;
                    break;
                case LARGE:
                    ratio = 0.035f;
                    break;
            }
            frameStyle = frameId;
            previewController.updatePatchedWorldByAdjustPatchInsets(ratio);
        }
    }
    // =========================界面切换回调=========================//



    // 照片处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 returns a replacement photo and request 4 a free-layout background image.
        // Result code 48 for request 2, the album reopened on back, closes this screen too.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // 获取图片的地址
                int selectedIndex = data.getIntExtra("isReplaceId", -1);
                if (photoCount == 1 && selectedIndex > 0) {
                    selectedIndex = 0;
                }
                Uri imageUri = data.getData();
                String imagePath = UriUtils.getPath(BaseApplication.getBaseApplication(), imageUri);
                if (previewController != null && !TextUtils.isEmpty(imagePath) && selectedIndex != -1) {
                    Intent intent = getIntent();
                    // 向Intent中保存新的Uri
                    selectedUris.set(selectedIndex, imageUri);
                    intent.putParcelableArrayListExtra("album_selected_multiple_paths", selectedUris);
                    // The patch index is turned into a warehouse photo index, and -1 means the
                    // patch has no photo, so nothing is replaced.
                    final int photoIndex = previewController.getPhotoIndexByPatchIndex(selectedIndex);
                    if (photoIndex != -1) {
                        setInteractive(true);
                        final int patchIndex = selectedIndex;
                        ThreadPool.getInstance().execute(() -> previewController.getNativeBitmapWarehouse()
                                .replaceImage(photoCount == 1 ? Integer.MAX_VALUE : photoIndex, imagePath, warehouse -> {
                                    Debug.log("ActivityPuzzle", "replace image finished.");
                                    runOnUiThread(() -> {
                                        if (previewController != null) {
                                            previewController.replaceBitmapOnPhotoPatchView(
                                                    photoCount == 1 ? Integer.MAX_VALUE : patchIndex);
                                        }
                                        if (puzzleController != null) {
                                            // After the new bitmap is in place the panels go back
                                            // to their default material, and the replaced patch's
                                            // filter id is set to a fixed value.
                                            puzzleController.selectDefaultMaterial();
                                            PosterPhotoPatch photoPatch = previewController.getPhotoPatchByPatchIndex(patchIndex);
                                            if (photoPatch != null) {
                                                photoPatch.setFilterMaterialId(1010201000L);
                                            }
                                        }
                                        setInteractive(false);
                                    });
                                }));
                    }
                }
            } else if (requestCode == 4) {
                // 自由拼图背景图片选择后返回
                Uri imageUri = data.getData();
                // Builds a free-layout entity for the current photo count and a background entity
                // from the chosen image path, then applies them with animation through
                // onBackgroundApplied.
                String imagePath = UriUtils.getPath(BaseApplication.getBaseApplication(), imageUri);
                onBackgroundApplied(MaterialEntityFactory.createFreeEntity(photoCount), MaterialEntityFactory.createBackgroundEntity(imagePath), true);
            }
        } else if (resultCode == 48 && requestCode == 2) {
            // The album reopened by reopenAlbum reported result 48, so this screen finishes as
            // well.
            finish();
        }
    }

    // ===================== 拼图切换图片回调 ===================== //
    @Override
    public void onPuzzleReset() {
        // Opens the album in replace mode with the current URIs and the selected patch index. The
        // result comes back as request 3 in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("isReplace", true);
        intent.putExtra("extra_key_puzzle_images_uris", selectedUris);
        intent.putExtra("back_enable", false);
        intent.putExtra("isReplaceId",
                previewController.getSelectedPatchIndex());
        intent.putExtra("FromTo", 5);
        // When a folder was saved earlier, the album reopens in it.
        if (!TextUtils.isEmpty(SelectionManager.savedPath)) {
            intent.putExtra("DefaultBucketPath",
                    SelectionManager.savedPath);
        }
        intent.setClass(BaseApplication.getBaseApplication(),
                AlbumActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * 选择图片作为自由拼图背景
     */
    @Override
    public void onPuzzleCleared() {
        // Opens the album to pick one background image with a minimum side of 360. The result
        // comes back as request 4.
        Intent intent = new Intent();
        intent.putExtra("isReplace", true);
        intent.putExtra("back_enable", false);
        intent.putExtra("FromTo", 5);
        intent.putExtra("extra_select_photo_min_side", 360);
        if (!TextUtils.isEmpty(SelectionManager.savedPath)) {
            intent.putExtra("DefaultBucketPath",
                    SelectionManager.savedPath);
        }
        intent.setClass(BaseApplication.getBaseApplication(), AlbumActivity.class);
        startActivityForResult(intent,
                4);
    }
    // ===================== 拼图切换图片回调 ===================== //

    // ===================== 拼图编辑器回调 ===================== //

    @Override
    public boolean test(TextPatch gesturePatch) {
        // Always returns false for every text patch; the call is only logged.
        Debug.log("ActivityPuzzle", "onTextPatchClick");
        return false;
    }

    @Override
    public void onPatchChecked(PatchedWorldView patchedWorldView, int position) {
        // The work is posted to the UI thread. Position -1 means no patch is checked, and the
        // photo edit panel is hidden if it is showing.
        Debug.log("ActivityPuzzle", "onCheckedChanged: " + position);
        // 切换界面更新UI
        runOnUiThread(() -> {
            if (previewController != null && puzzleController != null) {
                previewController.setSelectedPatchIndex(position);
                if (position == -1) {
                    if (puzzleController.isPhotoEditVisible()) {
                        puzzleController.hidePhotoEdit();
                    }
                } else {
                    // For a checked photo patch its filter id and alpha are loaded into the edit
                    // panel. A hidden panel is shown, with false passed for joint entities and
                    // true otherwise; a panel already showing has its state reset instead.
                    PosterPhotoPatch photoPatch = previewController.getPhotoPatchByPatchIndex(position);
                    if (photoPatch != null) {
                        long filterMaterialId = photoPatch.getFilterMaterialId();
                        float filterAlpha = photoPatch.getFilterAlpha();
                        Debug.log("ActivityPuzzle",
                                "onCheckedChanged: filterMaterialId: " + filterMaterialId + " ;alphaRatio: " + filterAlpha);
                        puzzleController.applyPhotoEditParam(filterMaterialId, filterAlpha);
                        if (!puzzleController.isPhotoEditVisible()) {
                            puzzleController.showPhotoEdit(
                                    !(previewController.getPatchedWorldEntity() instanceof NewPuzzleJointEntity));
                        } else {
                            puzzleController.resetPhotoEditState();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPatchTouched(PatchView patchView, MotionEvent event) {
        // Acts only when the touch is over the bottom panel area. For example, with a 2000 px
        // screen and a 600 px panel height, a raw Y above 1400 qualifies. The photo editor is then
        // closed, the material panel expanded and preview focus cleared.
        if (patchView != null && patchView.getPatch() != null) {
            // 触点位于底部浮层高度范围内时
            if (event.getRawY() > DensityUtil.getScreenHeight() - getResources()
                    .getDimension(com.mt.mtxx.mtxx.res.R.dimen.meitu_puzzle__fragments_height)) {
                puzzleController.hidePhotoEdit();
                puzzleController.expandMaterialPanel();
                patchView.setTouchInteractingIntentionAware(true);
                previewController.clearPreviewEditFocus();
            }
        }
    }

    @Override
    public void onPatchedWorldClicked(PatchedWorldView patchedWorldView) {
        // 隐藏图片编辑并退出编辑模式
        puzzleController.hidePhotoEdit();
        // A click on empty canvas hides photo editing, expands the material panel and clears edit
        // focus on the preview.
        puzzleController.expandMaterialPanel();
        previewController.clearPreviewEditFocus();
    }

    /**
     * Touching the canvas collapses the material panel if it is expanded.
     */
    @Override
    public void onPatchedWorldTouched(PatchedWorldView patchedWorldView) {
        // 如果素材浮层已展开，则收起
        puzzleController.collapseMaterialPanelIfExpanded();
    }

    @Override
    public Handler getUiHandler() {
        // Returns the handler whose PuzzleHandler maps controller result messages to finish or log
        // actions.
        return handler;
    }

    @Override
    public void setInteractive(boolean processing) {
        // Callers may be on a worker thread, so the dialog change is always posted to the UI
        // thread.
        runOnUiThread(() -> setLoadingVisible(processing));
    }

    /**
     * Status notifications are ignored here.
     */
    @Override
    public void notifyStatus(boolean withProgress, String extra) {
    }

    @Override
    public void waitFor(long period) {
        // Posts to the UI thread a call that shows the shared loading dialog after the given
        // delay.
        runOnUiThread(() -> showProgress(period));
    }

    // ===================== 拼图编辑器回调 ===================== //

    // ===================== 私有方法 ===================== //

    private void handleBack() {
        // With unsaved changes the user must confirm leaving. Otherwise the album reopens at once
        // and the static cached bitmap is cleared.
        if (hasUnsavedChanges()) {
            showExitDialog();
        } else {
            reopenAlbum();
            BitmapCache.bitmap = null;
        }
    }

    /**
     * Determine whether there were changes.
     *
     * @return true if the patched world need to be saved.
     */
    private boolean hasUnsavedChanges() {
        // Uses the same watchers as saveResult but with false as the second argument. A change in
        // either field counts as unsaved.
        boolean contentChanged = contentBinder.hasChanged(previewController, false);
        boolean hueChanged = imageHueBinder.hasChanged(previewController, false);
        return contentChanged || hueChanged;
    }

    private void showExitDialog() {
        // Confirming does the same as the no-change path in handleBack. Cancel and dismiss do
        // nothing, and the final argument is false.
        AppTools.showCancelableDialog(this, null,
                getString(com.mt.mtxx.mtxx.res.R.string.alert_dialog_img_edit_back_title),
                getString(com.mt.mtxx.mtxx.res.R.string.ok),
                (dialog, which) -> {
                    reopenAlbum();
                    BitmapCache.bitmap = null;
                },
                getString(com.mt.mtxx.mtxx.res.R.string.cancel),
                (dialog, which) -> {
                }, dialog -> {
                }
                , false);
    }

    final void reopenAlbum() {
        // Reopens the album with every extra this screen was started with, plus multiple selection
        // and the current URIs. Request code 2 lets result 48 from the album finish this screen.
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("isMultipleSelected", true);
        intent.putExtra("extra_key_puzzle_images_uris", selectedUris);
        intent.putExtra("FromTo", 5);
        if (!TextUtils.isEmpty(SelectionManager.savedPath)) { // 图片选择界面恢复默认文件夹
            intent.putExtra("DefaultBucketPath", SelectionManager.savedPath);
        }
        startActivityForResult(intent, 2);
        // The album slides in from the left while this screen fades out.
        overridePendingTransition(com.mt.mtxx.mtxx.res.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * 显示或者隐藏加载进度对话框
     */
    private void setLoadingVisible(boolean visible) {
        // The dialog is created lazily and shared with showProgress, so only one instance is ever
        // shown or dismissed.
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示进度对话框
     */
    private void showProgress(long ms) {
        // Shares the same lazily created dialog as setLoadingVisible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showDelayed(ms);
    }
    // ===================== 私有方法 ===================== //

    // ===================== 素材功能接口 ===================== //

    // MaterialFragment请求重定向
    @Override
    public void onMaterialRedirect(long materialId) {
        // Material ids that map to no radio button (-1) leave the bottom menu as it is. The
        // listener is still set from whatever selector matches the id.
        int originalRadioId = radioIdForTemplateId(materialId);
        if (originalRadioId != -1) {
            if (originalRadioId != currentRadioId) {
                currentRadioId = originalRadioId;
            }
            if (bottomMenu != null) {
                bottomMenu.check(originalRadioId);
            }
        }
        if (puzzleController != null) {
            setListener(puzzleController.getSelectorByMaterialId(materialId));
        }
    }

    private int radioIdForTemplateId(long materialId) {
        // Id 0 maps to the default template button, 3001 to template, 3011 to 3019 inclusive to
        // poster, 3003 to free and 3004 to joint. Any other id gives -1.
        if (materialId == 0L) {
            return defaultRadioId;
        } else if (materialId == 3001L) {
            return com.mt.mtxx.mtxx.res.R.id.rb_puzzle_template;
        } else if (materialId >= 3011L && materialId <= 3019L) {
            return com.mt.mtxx.mtxx.res.R.id.rb_puzzle_poster;
        } else if (materialId == 3003L) {
            return com.mt.mtxx.mtxx.res.R.id.rb_puzzle_free;
        } else if (materialId == 3004L) {
            return com.mt.mtxx.mtxx.res.R.id.rb_puzzle_joint;
        }
        return -1;
    }
    // ===================== 素材功能接口 ===================== //

    // ===================== 控制层Getter ===================== //
    public PuzzlePreviewController getPreviewController() {
        return previewController;
    }

    public PuzzleFragmentsController getPuzzleController() {
        return puzzleController;
    }
    // ===================== 控制层Getter ===================== //

    // ===================== 消息回调 ===================== //
    private static class PuzzleHandler extends WeakActivityHandler<ActivityPuzzle> {

        PuzzleHandler(ActivityPuzzle activity) {
            super(activity);
        }

        @Override
        protected void onActivityMessage(ActivityPuzzle activity, Message msg) {
            // Processing failure gives the data-lost toast and image-load failure gives the
            // load-failure toast, and both finish the screen. The two success messages are only
            // logged.
            if (msg.what == PuzzlePreviewController.MSG_PUZZLE_PROCESS_FAILED) {
                activity.showDataLostAndFinish();
            } else if (msg.what == PuzzlePreviewController.MSG_PUZZLE_LOAD_IMAGE_FAILED) {
                activity.showLoadFailAndFinish();
            } else if (msg.what == PuzzlePreviewController.MSG_PUZZLE_PROCESS_SUCCESS) {
                Debug.log("ActivityPuzzle", "Puzzle process successfully");
            } else if (msg.what == PuzzlePreviewController.MSG_PUZZLE_PREVIEW_PROCESS_SUCCESS) {
                Debug.log("ActivityPuzzle", "Message not cared.");
            }
        }
    }
    // ===================== 消息回调 ===================== //

    private void initRedirectIcon() {
        // Pop icon control.
        PopIconView piv_small_entrance = new PopIconView(this, (ImageView) findViewById(
                com.mt.mtxx.mtxx.res.R.id.iv_redirect_icon), 5);

        // Icons whose scheme contains the given scheme text are handled here by openMeipaiScheme
        // and marked as intercepted. A null icon or any other scheme is left to the view.
        piv_small_entrance.setInterceptor(popIcon -> {
            // 跳转美拍的图标由本页面处理
            boolean intercepted;
            if (popIcon != null && popIcon.scheme.contains("meituxiuxiu://goto_meipai")) {
                openMeipaiScheme(popIcon.scheme);
                intercepted = true;
            } else {
                intercepted = false;
            }
            return intercepted;
        });
        piv_small_entrance.bindIcon(1);
        // The pending action renders the current puzzle to a bitmap and writes it as a JPEG to the
        // bridge's save path. The media store scan runs only when that write succeeds.
        piv_small_entrance.setPendingAction(() -> {
            // 保存当前拼图并通知媒体库
            if (previewController != null) {
                Bitmap bitmap = previewController.saveCurrentPatchedWorldToBitmap();
                if (BitmapUtils.isAvailable(bitmap)) {
                    String path = ModuleBridge.getSavePath(2);
                    if (BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
                        MediaStoreHelper.scanFile(path, BaseApplication.getBaseApplication());
                    }
                }
            }
        });
    }

    private void openMeipaiScheme(String schemeUrl) {
        // The url query parameter is read before branching because only the dialog path uses it.
        // The share helper is created lazily and reused.
        final Uri uri = Uri.parse(schemeUrl);

        String url = uri.getQueryParameter("url");
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }

        // When sharing is unavailable a dialog is shown, and its OK button opens the url.
        // Otherwise the warehouse paths are shared as one comma-joined string.
        if (!shareHelper.isAvailable()) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(getActivity());
            }
            shareDialog.setListener(new ShareDialog.ShareDialogListener() {
                @Override
                public void onDialogDismiss() {
                    Debug.log("ActivityPuzzle", "onDialogDismiss");
                }

                @Override
                public void onOkPressed() {
                    Debug.log("ActivityPuzzle", "onOkPressed");
                    ShareHelper.openUrl(ActivityPuzzle.this.getActivity(), url);
                }
            });
            shareDialog.show();

        } else {
            List<String> paths = previewController.getNativeBitmapWarehouse().getWarehouseConfig().imagePaths;
            if (paths != null && paths.size() > 0) {
                StringBuilder builder = null;
                // Only the first photoCount paths are joined. For example, paths a and b give
                // "a,b". A single-photo puzzle shares only the first of its nine identical paths.
                for (int i = 0; i < photoCount; i++) {
                    String path = paths.get(i);
                    if (builder == null) {
                        builder = new StringBuilder(path);
                    } else {
                        builder.append(",").append(path);
                    }
                }
                shareHelper.share(builder == null ? null : builder.toString(), null);
            }
        }
    }

    /**
     * Both helpers are created on first use in openMeipaiScheme and kept for later calls.
     */
    private ShareHelper shareHelper;
    private ShareDialog shareDialog;

    @ExportedMethod
    public static boolean startPuzzleActivity(Context context, Intent intent) {
        // Copies every extra of the given intent into an explicit intent for this screen and
        // starts it with the given context. It always returns true.
        Intent puzzle = new Intent(context, ActivityPuzzle.class);
        puzzle.putExtras(intent);
        context.startActivity(puzzle);
        return true;
    }
}
