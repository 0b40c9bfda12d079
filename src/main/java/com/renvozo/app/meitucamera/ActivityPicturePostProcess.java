/*
 * Shows a captured or picked photo, lets the user apply filters and stickers, and then save, share
 * or publish it. onCreate reads the PostProcessIntentExtra, or the saved bundle, and picks a
 * bottom bar layout. It then builds the controllers in a fixed order: the UI router, the preview
 * controller, the post-process panel controller, and last the save controller, which is wired to
 * the preview controller. Controllers and worker threads report back through PostProcessHandler
 * messages and EventBus events, which refresh the save buttons, publish, or finish the screen. A
 * lock and condition let a worker thread wait up to five seconds for the filter panel to have a
 * selection before the recommended filter is applied.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.app.meitucamera.controller.procedure.ProcedureCache;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PictureSaveController;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PostProcessMenuController;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PostProcessPictureController;
import com.renvozo.app.meitucamera.event.CameraStateFlags;
import com.renvozo.app.meitucamera.event.IndexEvent;
import com.renvozo.app.meitucamera.event.LocationEvent;
import com.renvozo.app.meitucamera.event.MaterialEvent;
import com.renvozo.app.meitucamera.event.ModeVisibilityEvent;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.core.types.FaceData;
import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.maps.search.common.Poi;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.DefaultUIControllerManager;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.library.uxkit.widget.WaitingBarrier;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.camera.BaseIntentExtra;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.cloudfilter.FilterState;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.activity.ProcessActivityMarker;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.location.CoordinateParser;
import com.renvozo.app.meitucamera.widget.KeyBoardRelativeLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the CentralController and UIControllerManager for its own controllers: it hands out the
 * UI handler and interaction blocking, and forwards registration and lookup to uiRouter.
 */
public class ActivityPicturePostProcess extends BaseActivity implements
        View.OnClickListener,
        CentralController,
        UIControllerManager,
        Option.OptionListener,
        FlingImageView.GestureListener, ProcessActivityMarker
{
    /**
     * Set only when a sourceType 1 launch with community enabled gives two camera prefs temporary
     * values; onDestroy reverts them only while this is true.
     */
    private boolean cameraLocked;

    /**
     * Comes from cameraExtra.mode, or 1 when there is none. Mode 2 turns on the double-press
     * volume-key exit and affects which bottom bar initLayout inflates.
     */
    private int editMode = 1;
    private UIControllerManager uiRouter;
    private AnimatedTipView promptView;
    PicturePreviewController cameraController;
    PostProcessPictureController postProcessController;
    private PictureSaveController saveController;
    /**
     * Guards message 117 so publishFeed runs at most once per activity instance; it is set to true
     * after the call and never set back to false.
     */
    private volatile boolean publishStarted;
    /**
     * Read by onResume, which calls publishToCommunity once and then clears it.
     */
    private boolean needsResume;
    private Fragment publishFragment;
    /**
     * pendingTitle and pendingSource are passed to publishFeed as its title and source arguments.
     */
    private String pendingTitle;
    private String pendingSource;
    private View rootLayout;
    /**
     * Package-private so PostProcessHandler can read it; after onCreate it is never null, because
     * getPostProcessExtra falls back to a fresh instance.
     */
    PostProcessIntentExtra intentExtra;
    /**
     * The exif map taken from CameraStateHolder. loadExifGps strips its GPS keys, and message 117
     * may add MTFilterName before sending it as JSON.
     */
    private HashMap<String, String> exifInfo;
    /**
     * Decimal degrees parsed from the exif GPS strings; they stay 0 when either string is missing,
     * and they are passed to the publish fragment.
     */
    private double gpsLatitude, gpsLongitude;

    /**
     * Allocated through AbsUIController so it does not clash with the other message codes; it is
     * sent after the material is applied for sourceType 1 launches.
     */
    static final int processMessageWhat = AbsUIController.allocateUniqueMessageWhat();
    /**
     * Created lazily on the UI thread. It is used both as a modal overlay (show, dismiss,
     * showWithDelay) and as a reserve/release counter.
     */
    WaitingBarrier interactionBarrier = null;
    /**
     * Records whether toggleInteractionBlock currently holds a reservation on interactionBarrier,
     * so that reserve and release stay paired.
     */
    private boolean barrierHeld = false;
    /**
     * resolveFilter waits on condition under this lock, and notifyWaiters signals it.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * Returned by getUiHandler, so the messages handled below arrive here; onDestroy clears all of
     * its pending messages and callbacks.
     */
    final PostProcessHandler handler = new PostProcessHandler(this);
    /**
     * Comes from the saved bundle, or is true for a fresh launch whose sourceType is 1. It selects
     * scale types, ratio flags and publish arguments.
     */
    private volatile boolean isFromAlbum = false;
    /**
     * Taken from intentExtra.sequence on a fresh launch and kept across restarts. A value of 2
     * adds a network check and a face check when a filter is applied.
     */
    private int effectMode = 0;
    private boolean hasReturnedFromPicker = false;
    /**
     * Makes onWindowFocusChanged show the publish tip only on the first focus gain.
     */
    private boolean firstFocus = true;

    /**
     * 上次按音量键的时间.
     * 实现两次按键退出.
     */
    private long lastBackPressTime = 0;
    /**
     * Receives messages together with the live activity and branches on msg.what. Each branch
     * either refreshes the save buttons, publishes, or releases the bitmap caches and finishes.
     */
    private static class PostProcessHandler extends WeakActivityHandler<ActivityPicturePostProcess> {
        PostProcessHandler(ActivityPicturePostProcess activity) {
            super(activity);
        }
        @Override
        protected void onActivityMessage(final ActivityPicturePostProcess activity, final Message msg) {
            // A failed preview takes the same exit as lost selfie data: a toast, release of the
            // caches, and finish.
            if (msg.what == PicturePreviewController.MSG_PREVIEW_FAILED) {
                activity.handleSelfieDataLost();
            } else if (msg.what == PicturePreviewController.MSG_APPLY_FILTER) {
                // For effect mode 2, a missing network returns before notifyProcessDone, so the
                // save buttons are not refreshed for this result.
                if (activity.effectMode == 2) {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                        ToastUtils.show(R.string.feedback_error_network);
                        return;
                    }

                    final FaceData faceData = CameraStateHolder.getInstance().faceData.value;
                    // Zero faces, or no face data at all, gives the no-face toast. More than one
                    // face gives the one-face toast only while FilterState.ReportInfo.filterName
                    // is empty. Either way processing goes on to notifyProcessDone.
                    if (faceData == null || faceData.getFaceCount() < 1) {
                        activity.showToast(activity.getString(R.string.no_face));
                    } else if (faceData != null && faceData.getFaceCount() > 1 && TextUtils.isEmpty(FilterState.ReportInfo.filterName)) {
                        activity.showToast(activity.getString(R.string.only_one_face));
                    }
                }

                Debug.d("ActivityPicturePostProcess", "MSG_FILTER_PREVIEW_PROCESS_SUCCESS.");
                activity.notifyProcessDone();
            } else if (msg.what == 118) {
                // Message 118 frees both bitmap caches and returns RESULT_OK with a temp jpg path
                // in the external cache dir, under the take-photo-in-album key.
                ProcedureCache.getPreviewInstance().releaseBitmaps();
                ProcedureCache.getOriginalInstance().releaseBitmaps();
                Intent intent = new Intent();
                intent.putExtra("key_take_photo_in_album_result_path"
                        , activity.getExternalCacheDir() + "/mtxx_album_take_photo_temp.jpg");
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            } else if (msg.what == 116) {
                // Message 116 first dismisses the TaskDialog carried in obj, if there is one.
                if (msg.obj != null && msg.obj instanceof TaskDialog) {
                    ((TaskDialog) msg.obj).dismissDialog();
                }
                // 保存完毕后要处理的动作
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // When the bundle flag is set, the screen frees the caches and finishes. A
                    // sourceType 1 launch also posts a CameraStateFlags with secondFlag set.
                    // Without the flag the screen stays open and only refreshes the save buttons.
                    if (bundle.getBoolean("msg_extra_finish_activity_after_process", false)) {
                        if (activity.intentExtra != null && activity.intentExtra.sourceType == 1) {
                            CameraStateFlags flags = new CameraStateFlags();
                            flags.secondFlag = true;
                            EventBus.getDefault().post(flags);
                        }
                        ProcedureCache.getPreviewInstance().releaseBitmaps();
                        ProcedureCache.getOriginalInstance().releaseBitmaps();
                        activity.finish();
                    } else {
                        activity.notifyProcessDone();
                    }
                } else {
                    ProcedureCache.getPreviewInstance().releaseBitmaps();
                    ProcedureCache.getOriginalInstance().releaseBitmaps();
                }
            } else if (msg.what == 117) {
                // When the magazine extra is missing, the id defaults to Integer.MIN_VALUE widened
                // to long. filterId holds the sticker's material id, not the filter's.
                final long magazineId = activity.getIntent().getLongExtra("intent_extra_selected_magazine_id", -2147483648L);
                String filterId = null;
                if (CameraStateHolder.getInstance().sticker.value != null) {
                    filterId = String.valueOf(CameraStateHolder.getInstance().sticker.value.getMaterialId());
                }
                if (!activity.publishStarted) {

                    TaskDialog taskDialog = null;
                    // A TaskDialog in obj is reused. A null obj gets a new dialog with no work and
                    // auto-dismiss turned off, so it stays up until the publish callback. An obj
                    // of any other type leaves no dialog.
                    if (msg.obj instanceof TaskDialog) {
                        taskDialog = (TaskDialog) msg.obj;
                    } else if (msg.obj == null) {
                        taskDialog = new TaskDialog(activity, false) {
                            @Override
                            public void doWork() {
                            }
                        }.disableAutoDismiss();
                        taskDialog.showDialog();
                    }
                    String exifInfoJson = null;
                    // Runs before exifInfo is read, so the map exists if state now has it, and its
                    // GPS keys are already removed from the JSON.
                    activity.loadExifGps();

                    if (activity.exifInfo != null) {
                        CameraFilter selectedFilter = CameraStateHolder.getInstance().filter.value;
                        // MTFilterName is left out when an album photo with community enabled has
                        // advanced filter pref second value 2002100000L. It is also left out when
                        // there is no filter, or the filter index is 0 or -1.
                        boolean noCameraFilter = activity.isFromAlbum && AppConfig.isCommunityEnabled()
                                ? (Long) CameraPrefs.advancedFilterIdPref.getPairValue().second == 2002100000L
                                : false;
                        if (!noCameraFilter && selectedFilter != null && selectedFilter.getFilterIndex() != 0 && selectedFilter.getFilterIndex() != -1) {
                            activity.exifInfo.put("MTFilterName", selectedFilter.getMaterialName());
                        }
                        exifInfoJson = GsonProvider.getGson().toJson(activity.exifInfo);
                    }
                    final TaskDialog dialog = taskDialog;
                    // The sticker flag is true only for a non-wild sticker. The source code sent
                    // is 6 for album photos and 5 otherwise. The completion callback dismisses
                    // whichever dialog was chosen above.
                    CommunityBridge.publishFeed(2,
                            activity,
                            activity.pendingTitle,
                            CameraStateHolder.getInstance().sticker.value != null
                                    && !CameraStateHolder.getInstance()
                                    .sticker.value.isWildMaterial
                            , 0,
                            null,
                            null,
                            activity.saveController.getSharePath(),
                            activity.saveController.getPendingPath(),
                            magazineId,
                            -1L,
                            filterId,
                            -1L,
                            null,
                            activity.pendingSource,
                            activity.isFromAlbum ? 6 : 5,
                            exifInfoJson,
                            () -> {
                                if (dialog != null) {
                                    dialog.dismissDialog();
                                }
                            });

                    // Set right after the call, so a repeated 117 message while publishing is
                    // ignored.
                    activity.publishStarted = true;

                    EventReporter.dispatchEvent(AnalyticsEvents.CAMERA_PHOTO_POST, activity.saveController.getExtraParams());
                }
            } else if (msg.what == 119) {
                // Message 119 points the share content at the saved result path, then refreshes
                // the save buttons.
                if (activity.postProcessController != null && activity.saveController != null) {
                    activity.postProcessController.updateShareContent(activity.saveController.getResultPath());
                }
                activity.notifyProcessDone();
            } else if (msg.what == MaterialBaseFragment.uniqueMessageWhat) {
                if (activity.promptView != null) {
                    // A positive arg1 picks the online-missed text; zero or a negative value picks
                    // the inline-missed text.
                    activity.promptView.show(msg.arg1 > 0 ? R.string.material_online_missed : R.string.material_inline_missed);
                }
            }
        }
    }

    /**
     * SINGLE_TOP plus CLEAR_TOP reuses an existing instance, which then gets onNewIntent. A
     * negative requestCode starts the screen without expecting a result. The transition animation
     * is turned off.
     */
    public static void start(Activity activity, PostProcessIntentExtra extra, int requestCode, long magazineId, String magazineTitle) {
        Intent intent = new Intent(activity, ActivityPicturePostProcess.class);
        intent.putExtra("PostProcessIntentExtra", extra);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_extra_selected_magazine_id", magazineId);
        intent.putExtra("intent_extra_selected_magazine_title", magazineTitle);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onOptionChanged(Option option) {
        // Only the skin-care level pref is watched (registered in initCameraState); changing it
        // re-applies the current filter so the preview reflects the new level.
        if (option == CameraPrefs.skinCareLevelPref) {
            if (cameraController != null) {
                cameraController.applyFilterEffect(cameraController.getCurrentFilter());
            }
        }
    }

    @Override
    protected void onPause() {
        // releaseSurface is told whether the activity is finishing, so the controller can tell a
        // final pause from a temporary one.
        super.onPause();
        if (cameraController != null) {
            cameraController.releaseSurface(isFinishing());
        }
    }

    @Override
    public void onFling(boolean isToLeft) {
        // Flings change the material only while isEditingAllowed holds. The adjacent material is
        // applied only when the selection really moved and an entity is selected.
        if ((postProcessController != null) && (cameraController != null) && isEditingAllowed()) {
            CameraMaterialPanel filterFragment =
                    postProcessController.getCurrentFilterFragment();

            if (filterFragment != null) {
                boolean result = filterFragment.getMaterialPresenter().selectAdjacent(isToLeft);
                MaterialEntity entity = filterFragment.getMaterialPresenter().getSelectedMaterial();
                if ((entity != null) && result) {
                    cameraController.applyMaterial(entity);
                    filterFragment.setMaterial(entity);
                }
                // This is set even when nothing moved, so the touch-up that ends any fling over a
                // filter panel keeps the panel open.
                hasReturnedFromPicker = true;
            }
        }
    }

    @Override
    public void onLongPress() {
        // The long-press turns the preview mode on; onTouchUp turns it off again.
        if (cameraController != null) {
            cameraController.setPreviewEnabled(true);
        }
    }

    @Override
    public void onTouchUp() {
        // Turns the long-press preview back off when the finger lifts.
        if (cameraController != null && cameraController.isPreviewEnabled()) {
            cameraController.setPreviewEnabled(false);
        }

        // A fling marks hasReturnedFromPicker, which spares the post-process panel from being
        // dismissed for exactly one touch up.
        if (postProcessController != null && !hasReturnedFromPicker) {
            postProcessController.dismissPostProcess();
        }
        hasReturnedFromPicker = false;
    }

    @Override
    public void onDown() {

    }

    @Override
    public void notifyStatus(boolean visible, String word) {
    }

    @Override
    public void registerController(AbsUIController controller) {
        // Registrations made before initControllers creates uiRouter are dropped, and lookups then
        // return null.
        if (uiRouter != null) {
            uiRouter.registerController(controller);
        }
    }

    @Override
    public AbsUIController findController(String tag) {
        return uiRouter != null ? uiRouter.findController(tag) : null;
    }

    /**
     * 通知控制器,图片处理完毕.
     */
    public void notifyProcessDone() {
        if (saveController != null) {
            saveController.refreshSaveButtons();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hands the launching intent to ShareManager, as onNewIntent does for later intents.
        ShareManager.dispatchIntent(this, getIntent());
        // Subscribes the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        if (bundle != null) {
            isFromAlbum = bundle.getBoolean("KEY_IMAGE_SOURCE_IS_FROM_ALBUM");
            effectMode = bundle.getInt("KEY_EFFECT_MODE");
            ProcedureCache.restoreInstanceState(bundle);
            CameraStateHolder.restoreState(bundle);
        }
        intentExtra = getPostProcessExtra() != null ?
                (PostProcessIntentExtra) getPostProcessExtra() : PostProcessIntentExtra.create();
        // Only for a fresh launch: sourceType 1 marks the image as coming from the album, and
        // sequence becomes effectMode.
        if (bundle == null) {
            effectMode = intentExtra.sequence;
            isFromAlbum = intentExtra.sourceType == 1;
        }

        editMode = intentExtra.cameraExtra != null ? intentExtra.cameraExtra.mode : 1;

        setContentView(R.layout.meitu_camera__activity_picture_post_process);
        applyImmersiveMode();
        configurePreviewScale();
        initLayout();
        initControllers(bundle);
        initPlaceholder();
        initCameraState();
        CommunityBridge.refreshPublishPermission();
        loadExifGps();
    }

    /**
     * 加载gps定位信息，解析后从exif信息中移除
     */
    private void loadExifGps() {
        // Runs its body only while exifInfo is still null, so later calls retry until
        // CameraStateHolder has exif data, then do nothing.
        if (exifInfo == null) {
            exifInfo = CameraStateHolder.getInstance().exifData.value;
            if (exifInfo != null) {
                String strGpsLatitude = exifInfo.get("GPSLatitude");
                String strGpsLongitude = exifInfo.get("GPSLongitude");

                // Both coordinates are parsed only when both strings are present. For example,
                // with only a latitude, neither is parsed and the fields keep 0.
                if (!TextUtils.isEmpty(strGpsLatitude) && !TextUtils.isEmpty(strGpsLongitude)) {
                    gpsLatitude = CoordinateParser.parseDmsToDecimal(strGpsLatitude);
                    gpsLongitude = CoordinateParser.parseDmsToDecimal(strGpsLongitude);
                }

                // Both keys are removed from the map held by CameraStateHolder, whether or not
                // they were parsed, so the published exif JSON carries no GPS.
                exifInfo.remove("GPSLatitude");
                exifInfo.remove("GPSLongitude");
            }
        }
    }

    /**
     * 是否允许编辑
     * @return 允许编辑返回true 不允许返回false
     */
    public boolean isEditingAllowed() {
        // Examples: a launch with fromAlbum set, a sequence of 2, or a non-wild sticker with
        // material id 200199999L each return false. A null intentExtra counts as allowed.
        final boolean isFixedMaterial;
        isFixedMaterial = CameraStateHolder.getInstance().sticker.value != null
                && CameraStateHolder.getInstance().sticker.value.getMaterialId() == 200199999L
                && !CameraStateHolder.getInstance().sticker.value.isWildMaterial;
        return (intentExtra == null || (!intentExtra.fromAlbum && intentExtra.sequence != 2)) && !isFixedMaterial;
    }

    private void initCameraState() {
        // For a sourceType 1 launch with community enabled, this sets skin care to -1 and keeps
        // the advanced filter pair's first value while setting its second to 2002100000L. All of
        // these are temporary values, which onDestroy reverts because cameraLocked is set.
        if (intentExtra.sourceType == 1) {
            if (AppConfig.isCommunityEnabled()) {
                cameraLocked = true;
                CameraPrefs.skinCareLevelPref.setTemporaryValue(-1);
                long id = (Long) CameraPrefs.advancedFilterIdPref.getPairValue().first;
                CameraPrefs.advancedFilterIdPref.setTemporaryValue(Pair.create(id, 2002100000L));
            }
        }
        // Registered in every case, so onOptionChanged sees skin-care changes.
        addUiListener(CameraPrefs.skinCareLevelPref);
    }

    private void configurePreviewScale() {
        ImageView noFilterImageView = ((ImageView) findViewById(R.id.photo_preview_view_no_filter));
        ImageView withFilterImageView = ((ImageView) findViewById(R.id.photo_preview_view_with_filter));
        // Album images are fitted whole; camera shots are cropped to fill. Both preview views
        // always get the same scale type.
        if (isFromAlbum) {
            noFilterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            withFilterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            noFilterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            withFilterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only ShareManager sees the new intent; setIntent is not called, so getIntent() and
        // intentExtra keep the first launch's values.
        super.onNewIntent(intent);
        ShareManager.dispatchIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareManager gets every result before the request codes below are checked.
        ShareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request 1 with RESULT_OK sends a go-home intent that clears the stack above
                // home, then closes this screen.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setAction("com.renvozo.intent.action.GO_HOME");
                    intent.putExtra("KEY_NEED_STATISTIC_ENTER_REAL_FROM_CAMERA", true);
                    intent.putExtra("GO_HOME_EXTRA_KEY_REDIRECT_HOT", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case 2:
                // Request 2 posts a LocationEvent; both the POI and the address are null when no
                // data came back.
                if (resultCode == RESULT_OK) {
                    Poi selectedPoi = null;
                    String addressDesc = null;
                    if (data != null) {
                        selectedPoi = data.getParcelableExtra("extra_selected_poi");
                        addressDesc = data.getStringExtra("extra_address_display_name");
                    }
                    EventBus.getDefault().post(new LocationEvent(selectedPoi, addressDesc));
                }
                break;
            case 17:
                // Request 17 answers with result code 101 whatever resultCode was, copies any
                // extras, deletes the crop-temp file in the app files dir, and finishes.
                Intent outData = new Intent();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        outData.putExtras(bundle);
                        setResult(101, outData);
                    } else {
                        setResult(101, null);
                    }
                } else {
                    setResult(101, null);
                }
                if (!getFileStreamPath("crop-temp").delete()) {
                    Debug.w("ActivityPicturePostProcess", "file delete unsuccessfully");
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The panel controller gets the first chance, and back is ignored while the barrier
        // overlay is up.
        boolean consumed = postProcessController != null && postProcessController.onBackPressed();
        if (consumed || (interactionBarrier != null && interactionBarrier.isShowing())) {
            return;
        }
        // An open publish page is hidden, not removed, so openPublish can show it again.
        if (publishFragment != null && publishFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(publishFragment).commitAllowingStateLoss();
            return;
        }
        // A flipped launch reports RESULT_CANCELED. The discard stat is sent and both bitmap
        // caches are freed before the activity closes.
        if (intentExtra.flipped) {
            setResult(RESULT_CANCELED, null);
        }
        reportEditStats();
        ProcedureCache.getPreviewInstance().releaseBitmaps();
        ProcedureCache.getOriginalInstance().releaseBitmaps();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        final boolean showToast;
        // Only edit mode 2 intercepts keys, and only the volume keys. Two presses within 2000 ms
        // leave the screen. Example: the first press at time T shows the tip, since
        // lastBackPressTime 0 is far behind; a press at T+1500 exits; a press at T+2500 shows the
        // tip again.
        if (editMode == 2) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    showToast = true;
                    break;
                default:
                    showToast = false;
                    return super.onKeyDown(keyCode, event);
            }
            // 双击时间超过2秒
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                if (promptView != null && showToast) {
                    promptView.show(R.string.meitu_camera__tips_click_again_to_return_preview);
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (intentExtra.flipped) {
                    setResult(RESULT_CANCELED, null);
                }
                reportEditStats();
                ProcedureCache.getPreviewInstance().releaseBitmaps();
                ProcedureCache.getOriginalInstance().releaseBitmaps();
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public BaseIntentExtra getPostProcessExtra() {
        final Parcelable parcelable = getIntent().getParcelableExtra("PostProcessIntentExtra");
        // A missing extra, or one of another type, yields a fresh default extra, so callers never
        // get null.
        return (parcelable instanceof PostProcessIntentExtra) ? (PostProcessIntentExtra) parcelable : PostProcessIntentExtra.create();
    }

    @Override
    protected void onDestroy() {
        ShareManager.cancelAllPlatforms(this);
        super.onDestroy();
        // The temporary pref values are reverted only if initCameraState set them; the filter
        // alpha pref is reset in every case.
        if (cameraLocked) {
            cameraLocked = false;

            CameraPrefs.skinCareLevelPref.revertTemporary(true);
            CameraPrefs.advancedFilterIdPref.revertTemporary(true);
        }
        CameraPrefs.advancedFilterAlphaPref.resetToDefault();
        // Clears the shared camera state after this screen has used it.
        CameraStateHolder.release();

        EventBus.getDefault().unregister(this);
        // Each controller is destroyed and nulled, so later callbacks hit their null checks
        // instead of a destroyed controller.
        if (cameraController != null) {
            cameraController.destroy();
            cameraController = null;
        }
        if (promptView != null) {
            promptView.destroy();
            promptView = null;
        }
        if (postProcessController != null) {
            postProcessController.destroy();
            postProcessController = null;
        }
        if (saveController != null) {
            saveController.destroy();
            saveController = null;
        }

        CommunityBridge.clearRecommendMagazinesData();
        // Drops pending messages and delayed runnables, including the 15-second unblock posted by
        // initControllers.
        handler.removeCallbacksAndMessages(null);
    }

    private void initPlaceholder() {
        initEmpty();
    }

    private void initLayout() {
        rootLayout = findViewById(R.id.layout_root);

        findViewById(R.id.rl_adjust_music).setVisibility(View.GONE);
        findViewById(R.id.rl_adjust_music).setVisibility(View.GONE);
        // Examples: mode 1 takes the else branch and gets the single tool bar unless saveEnabled
        // or flipped asks for two buttons. Mode 2 with neither flag gets the community bar. Mode 2
        // with saveEnabled gets the two-button bar.
        if (editMode != 1 && (intentExtra == null || (!intentExtra.saveEnabled && !intentExtra.flipped))) {
            ((ViewStub) findViewById(R.id.stub_layout_community_bottom)).inflate();
        } else {
            final boolean doubleButtons = (editMode == 2 || (intentExtra != null && (intentExtra.saveEnabled || intentExtra.flipped)));
            final int stubLayout = (doubleButtons)
                    ? R.id.stub_layout_tool_two_buttons_bottom
                    : R.id.stub_layout_tool_bottom;
            ((ViewStub) findViewById(stubLayout)).inflate();

            findViewById(R.id.layout_bottom_menu).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_discard).setOnClickListener(this);
        // Any touch on the root closes an open panel through the controller's back handling.
        // Returning false lets the touch carry on to other handlers.
        findViewById(R.id.layout_root).setOnTouchListener((v, event) -> {
            if (v != null) {
                v.performClick();
            }
            if (postProcessController != null) {
                postProcessController.onBackPressed();
            }
            return false;
        });
    }

    private void initEmpty() {
    }

    /**
     * Wakes a worker blocked in resolveFilter. signalAll needs the lock held, hence the
     * lock/unlock pair.
     */
    public void notifyWaiters(){
        lock.lock();
        try{
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Meant for a worker thread, since it can block. It returns null without a filter or
     * controller. It prefers the panel's selected filter when its material id matches the given
     * one; otherwise it returns the given filter.
     */
    private CameraFilter resolveFilter(CameraFilter filter) {
        if (filter == null || postProcessController == null) {
            return null;
        }
        try {
            lock.lock();
            if (postProcessController != null) {
                boolean selected = postProcessController.getCurrentFilterFragment() != null
                        && postProcessController.getCurrentFilterFragment().getMaterialPresenter().getSelectedMaterial() != null;
                // With no selection yet, the overlay is shown and the thread waits up to 5000 ms,
                // or until notifyWaiters. It then releases one barrier reservation.
                if (!selected) {
                    // blockUserInteraction posts its work to the UI thread, so it can be called
                    // from this worker.
                    blockUserInteraction(true);
                    condition.await(5000L, TimeUnit.MILLISECONDS);
                    if (interactionBarrier != null) {
                        interactionBarrier.release(1);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // onDestroy may have nulled the controller during the wait.
        if (postProcessController == null) {
            return null;
        }
        CameraMaterialPanel filterFragment = postProcessController.getCurrentFilterFragment();
        if (filterFragment != null) {
            MaterialEntity entity = filterFragment.getMaterialPresenter().getSelectedMaterial();
            CameraFilter selectedFilter = null;
            if (entity instanceof CameraFilter) {
                selectedFilter = (CameraFilter) entity;
            } else if (entity instanceof CameraSticker) {
                CameraSticker tmp = (CameraSticker) entity;
                selectedFilter = tmp.getCameraFilter(tmp.getInnerARIndex(), false);
                selectedFilter.setMaterialName(tmp.getMaterialName());
            }
            if (selectedFilter != null && selectedFilter.getMaterialId() == filter.getMaterialId()) {
                return selectedFilter;
            }
        }
        return filter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (postProcessController != null){
            outState.putString("key_current_showing_fragment_tag", postProcessController.getCurrentFragmentTag());
        }

        outState.putInt("KEY_EFFECT_MODE", effectMode);
        outState.putBoolean("KEY_IMAGE_SOURCE_IS_FROM_ALBUM", isFromAlbum);
        ProcedureCache.saveInstanceState(outState);
        CameraStateHolder.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so postProcessController already exists when the saved
        // fragment is shown again.
        String tag = savedInstanceState.getString("key_current_showing_fragment_tag");
        if (!TextUtils.isEmpty(tag)){
            postProcessController.toggleFragment(tag);
        }
    }

    private void initControllers(Bundle bundle) {
        uiRouter = new DefaultUIControllerManager(this);
        promptView = new AnimatedTipView(this, R.id.state_prompt, true);

        // 初始化辅助模块Controller
        cameraController = new PicturePreviewController(this);

        final boolean cropPreview = cameraController.shouldCropPreview();
        final float surfaceRatio = cameraController.getAspectRatio();
        final boolean isStraight = isLandscape();
        final float photoRatio = CameraPrefs.photoRatioPref.getFloatValue();
        // Full ratio needs a camera shot that is not landscape and whose photoRatio pref equals
        // 1.7777778. The square test allows 0.01 of slack, so a surface ratio of 1.005 counts as
        // square.
        final boolean isRatioFull = !isStraight && !isFromAlbum && photoRatio == 1.7777778F;
        final boolean isRatioSquare = Math.abs(surfaceRatio - 1.0F) < 0.01F;
        //初始化后期处理Controller
        postProcessController = new PostProcessPictureController(
                this,
                new UiWrapper()
                        .wrapUi(findViewById(R.id.ll_right_menu), true)
                        .wrapUi(findViewById(R.id.mask_view))
                        .wrapUi(findViewById(R.id.btn_finish)),
                (PostProcessMenuController) new PostProcessMenuController(isRatioFull, isRatioSquare)
                        .wrapUi(findViewById(R.id.layout_bottom_menu))
                        .wrapUi(findViewById(R.id.ll_right_menu), true),
                intentExtra,
                editMode,
                isEditingAllowed(),
                isStraight,
                isFromAlbum, isRatioFull, isRatioSquare);
        // A restart applies the material at once, without resolveFilter. A wild filter is
        // preferred, and the second argument is true only when there is no wild filter.
        if (bundle != null) {
            if (!intentExtra.fromAlbum && CameraStateHolder.getInstance().recommendEnabled.value) {
                cameraController.applyMaterialSafely(CameraStateHolder.getInstance().wildFilter.value != null ? CameraStateHolder.getInstance().wildFilter.value : CameraStateHolder.getInstance().filter.value, CameraStateHolder.getInstance().wildFilter.value == null);
            }
        } else if (!intentExtra.fromAlbum && CameraStateHolder.getInstance().recommendEnabled.value) {
            // A fresh recommended launch applies the material on the thread pool, because
            // resolveFilter may block for up to 5 seconds.
            ThreadPool.getInstance().execute(() -> cameraController.applyMaterialSafely(
                    resolveFilter(CameraStateHolder.getInstance().wildFilter.value != null ? CameraStateHolder.getInstance().wildFilter.value : CameraStateHolder.getInstance().filter.value),
                    CameraStateHolder.getInstance().wildFilter.value == null));
        } else if (CameraStateHolder.getInstance().recommendFailed.value) {
            ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.img_recommend_restart_after_failed));
            blockUserInteraction(false);
            finish();
        } else if (!intentExtra.fromAlbum) {
            // Otherwise a camera shot reserves the barrier, and a release is scheduled for 15
            // seconds later.
            toggleInteractionBlock(true);
            handler.postDelayed(() -> {
                toggleInteractionBlock(false);
                if (interactionBarrier != null) {
                    interactionBarrier.dismiss();
                }
            }, 15000L);
        }

        // If the bitmap is already there it shows now; otherwise a mode 1 ModeVisibilityEvent
        // shows it later.
        if (BitmapUtils.isAvailable(CameraStateHolder.getInstance().currentBitmap.value)) {
            applySelfieData();
        }
        postProcessController.showPostProcessFragments();

        postProcessController.forwardEvent(cameraController);
        // Built after the other controllers so it can be given the preview controller as
        // post-processor and the tip view as toaster. It also becomes the panel's share intent
        // provider.
        saveController = new PictureSaveController(
                this,
                new UiWrapper("ActivityPicturePostProcess").wrapUi(findViewById(R.id.white_bg_defender))
                        .wrapUi(findViewById(R.id.rl_save), true)
                        .wrapUi(findViewById(R.id.rl_publish), true)
                        .wrapUi(findViewById(R.id.rl_share), true)
                        .wrapUi(findViewById(R.id.rl_return), true),
                intentExtra,
                editMode,
                isFromAlbum,
                cropPreview);
        saveController.setPostProcessor(cameraController);
        saveController.setToaster(promptView);
        // 设置分享参与者
        postProcessController.setShareIntentProvider(saveController);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain shows the publish tip.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (postProcessController != null) {
                postProcessController.showPublishTip();
            }
        }
    }

    public boolean isLandscape() {
        if (CameraStateHolder.getInstance().previewSize != null) {
            // When a preview size is known, only album images wider than tall count as landscape;
            // for example [4000, 3000] gives true. Otherwise an orientation of 90 or 270 counts.
            return isFromAlbum && CameraStateHolder.getInstance().previewSize[0] > CameraStateHolder.getInstance().previewSize[1];
        } else {
            return CameraStateHolder.getInstance().orientation.value == 90
                    || CameraStateHolder.getInstance().orientation.value == 270;
        }
    }

    /**
     * 上报是否使用了贴纸
     */
    private void reportEditStats() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Reports "无" when there is no sticker, the sticker is wild, or the image is from the
        // album, and "有" otherwise. Every back, volume or discard exit sends it.
        map.put("是否使用贴纸", CameraStateHolder.getInstance().sticker.value == null
                || CameraStateHolder.getInstance().sticker.value.isWildMaterial
                || isFromAlbum ? "无" : "有");
        EventReporter.dispatchEvent(CameraStatEvents.CAMERA_PHOTO_DISCARD, map);
    }

    public void showFilterNewBadge() {
        View newFilterTags = findViewById(R.id.filter_has_new);
        // The badge view may be missing from the inflated layout, so a null is skipped.
        if (newFilterTags != null) {
            newFilterTags.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The throttle runs first, so rapid taps are dropped before any state is checked.
        if (isClickTooFast(viewId)) {
            return;
        }

        // Clicks are ignored while saving is in progress, and also when cameraController reports
        // isFilterReady.
        if (saveController != null && !saveController.isProcessing()) {
            // 滤镜效果没有处理完时，暂不处理点击事件
            if (cameraController != null && cameraController.isFilterReady()) {
                return;
            }
            // The discard and cancel buttons leave the same way back does.
            if (viewId == R.id.btn_discard || viewId == R.id.btn_cancel_temp) {
                if (intentExtra.flipped) {
                    setResult(RESULT_CANCELED, null);
                }
                reportEditStats();
                ProcedureCache.getPreviewInstance().releaseBitmaps();
                ProcedureCache.getOriginalInstance().releaseBitmaps();
                finish();
            }
        }
    }

    final void applySelfieData() {
        // Any exception while the bitmap is shown is treated as lost selfie data, and the screen
        // closes.
        try {
            if (cameraController != null) {
                cameraController.showPreviewBitmap(CameraStateHolder.getInstance().currentBitmap.value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleSelfieDataLost();
        }
    }

    final void handleSelfieDataLost() {
        ToastUtils.show(R.string.meitu_camera__selfie_data_lost);

        ProcedureCache.getPreviewInstance().releaseBitmaps();
        // The preview cache is always freed; the original cache is freed only when the state's
        // clearOriginal flag is set.
        if (CameraStateHolder.getInstance().clearOriginal.value) {
            ProcedureCache.getOriginalInstance().releaseBitmaps();
        }
        finish();
    }

    private boolean isClickTooFast(int viewId) {
        // 丢弃、保存、分享按钮使用更长的防连点间隔
        return ClickThrottle.isRepeatedClick(viewId == R.id.btn_discard || viewId == R.id.btn_save || viewId == R.id.btn_share ? 1000 : 400);
    }

    @Override
    public Handler getUiHandler() {
        return handler;
    }

    /**
     * Reserves one slot when turning on and nothing is held; otherwise, if a slot is held, it
     * releases and clears barrierHeld. The barrier is created lazily here, off the runOnUiThread
     * path.
     */
    private void toggleInteractionBlock(boolean turnOn){
        Debug.d("ActivityPicturePostProcess", "toggleInteractionBarrierReserveAndRelease: " + turnOn);
        if (interactionBarrier == null) {
            interactionBarrier = new WaitingBarrier(this);
        }
        if (turnOn && !barrierHeld) {
            interactionBarrier.reserve(1);
            barrierHeld = true;
        } else if (barrierHeld) {
            interactionBarrier.release(2);
            barrierHeld = false;
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        blockUserInteraction(!interactive);
    }

    @Override
    public void waitFor(long milliseconds) {
        blockUserInteractionWithDelay(milliseconds);
    }

    /**
     * The work is posted to the UI thread, so callers may be on any thread. Unblocking before a
     * barrier exists does nothing.
     */
    public void blockUserInteraction(boolean block) {
        Debug.d("ActivityPicturePostProcess", "blockUserInteraction: block   " + block);
        runOnUiThread(() -> {
            if (block) {
                if (interactionBarrier == null) {
                    interactionBarrier = new WaitingBarrier(this);
                }
                interactionBarrier.show();
            } else if (interactionBarrier != null) {
                interactionBarrier.dismiss();
            }
        });
    }

    /**
     * Creates the barrier if needed and lets it decide when to appear after the given delay.
     */
    public void blockUserInteractionWithDelay(long time) {
        Debug.d("ActivityPicturePostProcess", "blockUserInteractionWithDelay: " + time);
        runOnUiThread(() -> {
            if (interactionBarrier == null) {
                interactionBarrier = new WaitingBarrier(this);
            }
            interactionBarrier.showWithDelay(time);
        });
    }

    /**
     * Any IndexEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModeVisibilityEvent event) {
        if (event != null) {
            // A visible mode 1 shows the original bitmap, or exits when it is gone. The other
            // modes apply the recommended material on the thread pool for non-album launches.
            if (event.isVisible()) {
                Debug.d("ActivityPicturePostProcess", "load bitmap success");
                if (event.getMode() == 1) {
                    Debug.d("ActivityPicturePostProcess", "show original bitmap on init");
                    runOnUiThread(() -> {
                        if (!BitmapUtils.isAvailable(CameraStateHolder.getInstance().currentBitmap.value)) {
                            handleSelfieDataLost();
                        } else {
                            applySelfieData();
                        }
                    });
                } else if (!intentExtra.fromAlbum && CameraStateHolder.getInstance().recommendEnabled.value) {
                    Debug.d("ActivityPicturePostProcess", "show processed bitmap");
                    if (postProcessController != null
                            && postProcessController.getCurrentFilterFragment() != null
                            && cameraController != null) {
                        ThreadPool.getInstance().execute(() -> {
                            // The material is skipped for sourceType 1 launches with community
                            // enabled. sourceType 1 launches still send processMessageWhat
                            // afterwards.
                            if (!(intentExtra.sourceType == 1 && AppConfig.isCommunityEnabled())) {
                                cameraController.applyMaterialSafely(
                                        resolveFilter(CameraStateHolder.getInstance().wildFilter.value != null ? CameraStateHolder.getInstance().wildFilter.value : CameraStateHolder.getInstance().filter.value),
                                        CameraStateHolder.getInstance().wildFilter.value == null);
                            }
                            if (intentExtra.sourceType == 1) {
                                Message message = Message.obtain();
                                message.what = processMessageWhat;
                                handler.sendMessage(message);
                            }
                        });
                        // Drops the reservation made in initControllers once material work is
                        // queued.
                        toggleInteractionBlock(false);
                    }
                }
            } else {
                // A load failure lifts both kinds of blocking. Album images then show a restart
                // toast and stay open; camera shots close.
                Debug.d("ActivityPicturePostProcess", "load bitmap fail");
                toggleInteractionBlock(false);
                blockUserInteraction(false);
                if (isFromAlbum) {
                    ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.img_recommend_restart_after_failed));
                } else {
                    runOnUiThread(this::finish);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TagCodeHolder holder) {
        if (holder != null) {
            // Only holder types 0 and 6 open the publish page. The 50 ms delay runs it through the
            // UI handler.
            if (holder.getType() == 0 || holder.getType() == 6) {
                getUiHandler().postDelayed(this::openPublish, 50L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the deferred publish at most once per setting of needsResume.
        if (needsResume) {
            if (saveController != null) {
                saveController.publishToCommunity();
            }
            needsResume = false;
        }
    }

    public void resumeFilterPreview() {
        if (postProcessController != null) {
            postProcessController.clearState();
        }
    }

    public PictureSaveController getSaveController() {
        return saveController;
    }

    /**
     * Callback with no overrides, passed to the publish fragment.
     */
    private com.renvozo.mtcommunity.PublishFragmentCallback shareListener = new com.renvozo.mtcommunity.PublishFragmentCallback() {};

    public void openPublish() {
        final boolean isUserCreated = AccountHelper.isCurrentUserCreated();
        // Users without an account are sent to login first; login results come back here as a
        // TagCodeHolder event.
        if (!isUserCreated) {
            AccountHelper.startLoginWithType(this, -1, "default_tag", 5);
        } else {
            // When the invite-code dialog is shown instead, nothing else happens here.
            if (!CommunityBridge.checkInviteCodeDialog(getSupportFragmentManager())) {
                // 打开发布页前重新获取定位
                loadExifGps();
                // Reuses a fragment already added under the "publish" tag, which may survive a
                // restart. commitAllowingStateLoss avoids an exception when committing after state
                // is saved.
                publishFragment = getSupportFragmentManager().findFragmentByTag("publish");
                if (publishFragment == null) {
                    publishFragment = CommunityBridge.newPublishFragment(shareListener, null, (KeyBoardRelativeLayout) rootLayout, false, gpsLatitude, gpsLongitude);
                }
                if (publishFragment != null) {
                    if (!publishFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container_share, publishFragment, "publish").show(publishFragment).commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(publishFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        postMaterialUsed();
        super.finish();
    }

    //通知用过的素材
    public void postMaterialUsed() {
        if (postProcessController != null) {
            CameraMaterialPanel filterFragment = postProcessController.getCurrentFilterFragment();
            if (filterFragment != null){
                MaterialEntity material = filterFragment.getMaterial();
                // A material id of 0 is not reported.
                if (material != null && material.getMaterialId() != 0) {
                    EventBus.getDefault().post(new MaterialEvent(material));
                }
            }
        }
    }
}
