/*
 * Shows the material center's module list and drives what happens around it: a loading dialog, an
 * optional jump into one sub-module, and at most one pop-up dialog. onCreate builds a
 * CategoryController and registers three DialogStep controllers in priority order, then starts an
 * async category load. When the data arrives on the UI thread, module names are localized and
 * handed to MaterialCategoryFragment, a redirect named by the launch intent may start, the first
 * eligible dialog step runs once, and the fragment is committed. hasRedirected is shared by the
 * redirect and the dialog steps and survives recreation, so a redirect suppresses the pop-ups. The
 * push preview image is downloaded to a file and sent back through a handler message to
 * PushDialogController.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.res.ResourcesUtils;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.uxkit.widget.RoundedBitmapDrawable;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.dialog.PushDialogs;
import com.renvozo.meitupic.framework.popicon.MaterialPushState;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.getui.mtxx.ExternalPushHelper;
import com.renvozo.pushagent.getui.mtxx.ExternalPushNotifier;
import com.renvozo.pushagent.getui.mtxx.bean.ExternalPushBean;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.util.TransitionUtil;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 该Activity为素材中心总模块功能选择页
 *
 */
@SuppressWarnings("unchecked") public class ActivityMaterialCategory extends AbsWebviewH5Activity implements View.OnClickListener, MaterialCategoryFragment.OnLoadedListener {

    /**
     * Request code for redirects to the filter shop by category id and to ActivityMaterialsView;
     * its result reruns the dialog steps.
     */
    private static final int REQUEST_CODE_MATERIAL_USAGES = 128;
    /**
     * Request code for a redirect whose sub-module id is the filter one; its result also clears
     * the filter "new" flag and refreshes that sub-module in the fragment.
     */
    private static final int REQUEST_CODE_MATERIAL_USAGES_FOR_REMOTE_MODULE = 237;
    /**
     * The only message code applyPreviewImage acts on; obj carries the downloaded file path.
     */
    private static final int MSG_PREVIEW_IMAGE_FETCHED = 1;

    /**
     * Set to true right before every startActivityForResult in redirectToSubModule and restored
     * from the saved state, so a recreated activity does not redirect a second time. While true,
     * runCallbacksOnce also skips the pop-up dialogs.
     */
    private boolean hasRedirected = false;//是否将已进行启动子模块的重定向
    /**
     * Defaults to the NON_EXIST sub-module id when the extra is missing, which means no redirect.
     * The value may be a sub-module id or a category id; redirectToSubModule tries both readings.
     */
    private long redirectId;//重定向启动哪个子模块的id
    // The channel is still queried, but the alternate toolbar layout is always off
    private boolean showManageButton = AppConfig.isGoogleChannel() && false;
    private View unnetworkView;//无网布局

    /**
     * Either restored by tag from the fragment manager or created new; it is committed only after
     * the first data load.
     */
    private MaterialCategoryFragment moduleListFragment;

    /**
     * Null when the loader returns a provider that is not a CategoryData.
     */
    private CategoryData materialCategory;//全部素材的分类

    /**
     * Once true, showLoadError ignores any later status reports, so a late error cannot cover data
     * that is already shown.
     */
    private boolean dataLoaded = false;

    /**
     * Kept as a field because dispatchMessage forwards the preview-image message to it.
     */
    private PushDialogController pushDialogController;
    /**
     * Owns the loading dialog and the ordered list of dialog steps.
     */
    private CategoryController controller;

    /**
     * Setup order matters: controller must exist before loadMaterialCategories, which shows its
     * loading dialog at once, and the listener must be set on the fragment instance that will
     * later be committed.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__material_main);
        TransitionUtil.startShareElementAnimation(this, getIntent(), null);

        redirectId = getIntent().getLongExtra("REDIRECT_SUB_MODULE", SubModule.NON_EXIST.getSubModuleId());

        if (savedInstanceState != null) {
            // Restores whether a redirect already happened before the activity was recreated.
            hasRedirected = savedInstanceState.getBoolean(KEY_IS_REDIRECT_SHOW_SUB_MODULE);
        }

        SharedPrefs.putInt(BaseApplication.getBaseApplication(), "function_module", 4);

        initToolbar();

        // Created before the steps so PushDialogController can call its lifecycle hooks.
        controller = new CategoryController(this);
        UpdateTipController updateTipController = new UpdateTipController(this);
        pushDialogController = new PushDialogController(this, controller);
        ExternalPushController externalPushController = new ExternalPushController(this);
        // Registration order is priority order: runCallbacks shows only the first step whose
        // canShow is true, so the update tip comes first, then the server push, then the external
        // push.
        controller.addCallback(updateTipController);
        controller.addCallback(pushDialogController);
        controller.addCallback(externalPushController);

        if (savedInstanceState != null) {
            // After recreation the fragment manager may already hold the list fragment under this
            // tag; reusing it lets the later replace keep a single instance with the listener
            // attached.
            moduleListFragment = (MaterialCategoryFragment) getSupportFragmentManager().findFragmentByTag(TAG_MODULE_LIST_FRAGMENT);
        }
        if (moduleListFragment == null) {
            moduleListFragment = new MaterialCategoryFragment();
        }

        // Set on both a new and a restored fragment, so onLoaded reaches this activity in both
        // cases.
        moduleListFragment.setOnLoadedListener(this);

        //加載素材信息
        loadMaterialCategories();
    }

    /**
     * Sets the back action and title. The right-side buttons have two layouts: with the flag set,
     * the manage action moves to a second right button and a third one opens the member center.
     * All of them share this activity's onClick.
     */
    private void initToolbar() {
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.material_center);
        ImageButton rightNavi = (ImageButton) findViewById(R.id.btn_toolbar_right_navi);
        if (showManageButton) {
            rightNavi.setVisibility(View.GONE);
            rightNavi = (ImageButton) findViewById(R.id.btn_toolbar_right_navi_2);
            rightNavi.setVisibility(View.VISIBLE);
            ImageButton memberCenter = (ImageButton) findViewById(R.id.btn_toolbar_right_navi_1);
            memberCenter.setVisibility(View.VISIBLE);
            memberCenter.setOnClickListener(this);
        } else {
            rightNavi.setImageResource(R.drawable.meitu_material_center__icon_material_manage_a_dark);
        }
        // rightNavi points at whichever button ended up visible for the manage action.
        rightNavi.setOnClickListener(this);
        unnetworkView = findViewById(R.id.unnetwork);
    }

    /**
     * The fragment is refreshed for every request code, whatever the result code, since the child
     * screen may have changed which materials are new or downloaded.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (moduleListFragment != null) {
            moduleListFragment.refreshAll();
        }
        if (requestCode == REQUEST_CODE_MATERIAL_USAGES) {
            // Unlike runCallbacksOnce, this bypasses the run-once flag, so a dialog step can
            // appear after coming back from a redirect.
            controller.runCallbacks();
        } else if (requestCode == REQUEST_CODE_MATERIAL_USAGES_FOR_REMOTE_MODULE) {
            controller.runCallbacks();
            // Clears the filter flag through its Category sub-module id before refreshing the
            // filter sub-module in the list.
            MaterialCenterHelper.setSubModuleNew(Category.FILTER.getSubModuleId(), false);
            loadSubModule(SubModule.FILTER.getSubModuleId());
        }
    }

    private static final String KEY_IS_REDIRECT_SHOW_SUB_MODULE = "save_key_is_redirect_show_sub_module";

    /**
     * Stores hasRedirected so onCreate can restore it after recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_REDIRECT_SHOW_SUB_MODULE, hasRedirected);
    }


    private static final String TAG_MODULE_LIST_FRAGMENT = "fragment_tag_module_list";

    /**
     * Reports true to the base activity; onLoaded later changes the top bar only when getWebView()
     * returns a view.
     */
    @Override public boolean isWebViewEnabled() {
        return true;
    }

    /**
     * 展示模块列表
     */
    private void commitModuleList() {
        // Uses commitAllowingStateLoss because this runs from the async load callback, which can
        // arrive after onSaveInstanceState; a plain commit would throw IllegalStateException then.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sucai_list, moduleListFragment, TAG_MODULE_LIST_FRAGMENT);
        ft.commitAllowingStateLoss();
    }

    /**
     * 加載素材信息
     */
    private void loadMaterialCategories() {
        // The dialog is hidden again in both onStatusChanged and onDataLoaded, whichever arrives.
        controller.setLoadingVisible(true);
        // Loads into a fresh CategoryData. Each callback reposts its work through
        // securelyRunOnUiThread, so views and fields are only touched on the UI thread.
        MaterialCenterHelper.loadMaterialsAsync(new CategoryData(), 1, 0L, new MaterialCenterHelper.LoadListener() {
            @Override public void onStatusChanged(final int dataStatus) {
                securelyRunOnUiThread(new Runnable() {
                    @Override public void run() {
                        showLoadError(dataStatus);
                        controller.setLoadingVisible(false);
                    }
                });

            }

            @Override public void onDataLoaded(final CategoryEntityProvider entityProvider) {
                securelyRunOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Set first so a status change reported after this point cannot show the
                        // error view.
                        dataLoaded = true;
                        if (entityProvider instanceof CategoryData) {
                            materialCategory = (CategoryData) entityProvider;
                        } else {
                            materialCategory = null;
                        }

                        if (materialCategory != null) {
                            // Replaces each module's name with the localized string from the
                            // matching Module; entities with an unknown module id keep the name
                            // they arrived with.
                            for (ModuleEntity moduleEntity : materialCategory.getModuleEntities()) {
                                Module module = Module.getModuleByModuleId(moduleEntity.getModuleId());
                                if (module != null) {
                                    moduleEntity.setModuleName(ResourcesUtils.getString(module.getModuleNameResId()));
                                }
                            }
                            // The same object as materialCategory here, since the instanceof check
                            // passed.
                            moduleListFragment.setCategoryData((CategoryData) entityProvider);
                        } else {
                            moduleListFragment.setCategoryData((CategoryData) null);
                        }

                        // A redirect is attempted only when at least one module entity arrived;
                        // redirectIfNeeded(false) does nothing.
                        if (materialCategory != null
                                && materialCategory.getModuleEntities() != null
                                && materialCategory.getModuleEntities().size() > 0) {
                            controller.redirectIfNeeded(true);
                        } else {
                            controller.redirectIfNeeded(false);
                        }

                        // The redirect runs before runCallbacksOnce so that hasRedirected, once
                        // set, keeps the pop-up dialogs from opening over the sub-module screen.
                        // The fragment is committed last.
                        controller.setLoadingVisible(false);
                        controller.runCallbacksOnce();
                        commitModuleList();
                    }
                });
            }

            @Override public void onLoadingChanged(boolean isLoading) {

            }
        });


    }

    /**
     * 加載出错提示
     */
    private void showLoadError(int errorReason) {
        // Once data has been shown, errors are ignored.
        if (dataLoaded) {
            return;
        }
        // Status 1 adds the NetworkUtils network prompt and status 2 adds an unknown-error toast.
        // Every status, including unknown ones, shows the no-network layout.
        switch (errorReason) {
            case 1:
                showNetworkError();
                NetworkUtils.showNetworkError(this, -2);
                break;
            case 2:
                showNetworkError();
                ToastUtils.showShort(R.string.meitu_material_center__unkwonError);
                break;
            default:
                showNetworkError();
                break;
        }
    }

    /**
     * 显示无网提示
     */
    private void showNetworkError() {
        unnetworkView.setVisibility(View.VISIBLE);
    }

    @Override public void onClick(View v) {
        // Rapid repeated taps are dropped before any event is reported.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        int id = v.getId();
        // Both possible manage buttons open the same manager screen.
        if (id == R.id.btn_toolbar_right_navi
                || id == R.id.btn_toolbar_right_navi_2) {
            EventReporter.onEvent(AnalyticsEvents.sourceManage);
            Intent intentManage = new Intent(ActivityMaterialCategory.this, ActivityMaterialManager.class);
            startActivity(intentManage);
        } else if (id == R.id.btn_toolbar_right_navi_1) {
            EventReporter.onEvent(AnalyticsEvents.sczxVipClick);
            ModuleBridge.startMemberCenter((Context) this);
        }
    }

    /**
     * Callback from MaterialCategoryFragment. On API 21 and up, when the web view exists, the top
     * bar's elevation is set to zero.
     */
    @Override public void onLoaded() {
        if (getWebView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.Material_Top).setElevation(0);
            }
        }
    }

    /**
     * [返回按钮]的点击事件
     */
    private class BackClickListener implements View.OnClickListener {
        /**
         * Reports the event, then goes through onBackPressed so the shared-element exit below also
         * applies to the toolbar button.
         */
        @Override public void onClick(View v) {
            EventReporter.onEvent(AnalyticsEvents.sourceHome);
            onBackPressed();
        }
    }

    @Override public void onBackPressed() {
        // Back presses are ignored while a shared-element transition is still running.
        if (TransitionUtil.isAnimating()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tries to finish with a reverse shared transition onto the main layout, and falls
            // back to a plain finish() when TransitionUtil returns false.
            if (!TransitionUtil.finishWithShareTransition(this, findViewById(R.id.material_main), getIntent())) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Contract used by CategoryController.runCallbacks: canShow is asked in registration order,
     * and only the first step that returns true gets show().
     */
    private static interface DialogStep {
        boolean canShow();

        void show();
    }


    /**
     * Shows the server-configured material push as a dialog with a preview image sized from the
     * push's image dimensions. The download button routes the push's scheme, and the close button
     * and back key report a cancel. Every close path goes through the dialog's cancel listener,
     * which frees the preview bitmap and resets the push state.
     */
    private class PushDialogController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController implements DialogStep {
        private Dialog pushDialog;
        private Bitmap previewBitmap;
        private View emptyView;
        private View previewBackground;
        /**
         * Resolved once, when the controller is created.
         */
        private final String cacheDir = StorageUtils.getExternalCacheDirPath(BaseApplication.getBaseApplication());
        /**
         * Fixed file path handed to the HttpCallback as its save path; the same path later travels
         * in the handler message.
         */
        private final String previewCacheDir = cacheDir + "/sucaiPic";
        /**
         * Makes canShow false after the first show, so this controller opens the dialog at most
         * once.
         */
        private boolean pushShown = false;
        private CategoryController centralController;
        private Handler messageHandler;

        public PushDialogController(ActivityMaterialCategory activity, CategoryController controller) {
            super(activity);
            this.centralController = controller;
            // The handler holds the activity through WeakActivityHandler, and its messages come
            // back through dispatchMessage.
            messageHandler = new CategoryHandler(activity);
        }

        /**
         * Needs a push icon, no earlier show, and no external-push launch flags. The second flag
         * is the same one ExternalPushController checks, so those two steps never both qualify.
         */
        @Override public boolean canShow() {
            return !pushShown
                    && MaterialPushState.hasIcon()
                    && !(getActivity().getIntent().getBooleanExtra("extra_external_push_material_center", false))
                    && !(getActivity().getIntent().getBooleanExtra("extra_external_push_dialog", false));
        }

        @Override public void show() {
            // The push id is saved and pushShown set before the dialog is built.
            MaterialPushState.saveLastPushId(MaterialPushState.pushId);
            pushShown = true;
            pushDialog = new Dialog(getActivity(), R.style.meitu_material_center__style_material_previewdialog);
            pushDialog.setContentView(R.layout.meitu_material_center__material_push_dialog);
            // Outside taps do not close it; only the back key and the two buttons do.
            pushDialog.setCanceledOnTouchOutside(false);
            // Runs for every cancel path: back key, download and close. It recycles the preview
            // bitmap, clears the push state and calls the pause and resume hooks.
            pushDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    BitmapUtils.recycle(previewBitmap);
                    MaterialPushState.resetPushState();
                    if (centralController != null) {
                        centralController.onPauseHook();
                        centralController.onResumeHook();
                    }
                }
            });
            pushDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts on ACTION_UP only, so a single press reports one cancel. Returning
                    // false leaves the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        reportPushCancel();
                        try {
                            pushDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            emptyView = pushDialog.findViewById(R.id.iv_empty);
            ImageButton closeButton = (ImageButton) pushDialog.findViewById(R.id.btn_material_preview_close);
            Button downloadButton = (Button) pushDialog.findViewById(R.id.btn_material_preview_download);
            // The button keeps its layout text unless the push gives a label.
            if (!TextUtils.isEmpty(MaterialPushState.buttonName)) {
                downloadButton.setText(MaterialPushState.buttonName);
            }
            previewBackground = pushDialog.findViewById(R.id.material_preview_bg);

            //重设previewBackground尺寸
            int previewWidth = ActivityMaterialCategory.this.getResources().getDimensionPixelSize(R.dimen.meitu_material_center__material_preview_width);
            // Keeps the push image's aspect ratio at the fixed preview width. For example, a
            // 600x400 image with a 300 px width gives 400 / 600 * 300 = 200 px. The 1.0F factor
            // makes the division float, so the ratio is not truncated to zero.
            int previewHeight = (int) (MaterialPushState.imageHeight * 1.0F / MaterialPushState.imageWidth * previewWidth);
            ViewGroup.LayoutParams layoutParams = previewBackground.getLayoutParams();
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
            previewBackground.requestLayout();

            // Routes the push scheme and reports the confirm event, then cancels the dialog, which
            // runs the cancel listener. The field is cleared in finally even when cancel throws.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    WebUrlRouter.routeUrlDefault(ActivityMaterialCategory.this, MaterialPushState.scheme);
                    EventReporter.reportEventWithParam(AnalyticsEvents.pushmaterialyes, "\u7d20\u6750\u9996\u9875push\u786e\u5b9a", String.valueOf(MaterialPushState.pushId));
                    if (pushDialog != null && pushDialog.isShowing()) {
                        try {
                            pushDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            pushDialog = null;
                        }
                    }
                }
            });

            // Acts only while the dialog is showing; it reports the cancel before closing.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (pushDialog != null && pushDialog.isShowing()) {
                        reportPushCancel();
                        try {
                            pushDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (centralController != null) {
                            centralController.onPauseHook();
                            centralController.onResumeHook();
                        }
                    }
                }
            });
            // The download starts before the dialog is shown; until the image arrives, the empty
            // placeholder view stays visible.
            downloadPreviewImage(MaterialPushState.iconUrl);
            pushDialog.show();
            // Called right after the dialog is shown.
            if (centralController != null) {
                centralController.onDestroyHook();
            }
        }

        /**
         * Creates the cache directory if needed and starts an async download whose onWriteFinish
         * posts MSG_PREVIEW_IMAGE_FETCHED with the save path. onException does nothing, so a
         * failed download leaves the placeholder in place. Nothing is requested when
         * getSecureContextForUI() returns null.
         */
        private void downloadPreviewImage(String pagUrl) {
            try {
                if (getSecureContextForUI() != null) {
                    File cacheDirFile = new File(cacheDir);
                    if (!cacheDirFile.exists()) {
                        cacheDirFile.mkdirs();
                    }
                    final String savePath = previewCacheDir;
                    HttpRequest httpRequest = new HttpRequest();
                    httpRequest.setUrl(pagUrl);
                    HttpClient.getInstance().requestAsync(httpRequest, new HttpCallback(savePath) {
                        @Override public void onException(HttpRequest request, int resposeCode, Exception e) {
                        }

                        @Override public void onWriteStart(long transferedBytes, long totalBytes) {

                        }

                        @Override public void onWriteProgress(long transferedBytes, long totalBytes, long deltaBytes) {

                        }

                        @Override public void onWriteFinish(long transferedBytes, long totalBytes, long deltaBytes) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_PREVIEW_IMAGE_FETCHED, savePath));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Decodes the downloaded file on the handler's thread. Catching Throwable also covers an
         * OutOfMemoryError from decoding. The rounded background is applied, and the placeholder
         * hidden, only when BitmapUtils reports the bitmap usable.
         */
        public void applyPreviewImage(Message msg) {
            switch (msg.what) {
                case MSG_PREVIEW_IMAGE_FETCHED:
                    //显示图片
                    String filePath = (String) msg.obj;
                    try {
                        previewBitmap = BitmapFactory.decodeFile(filePath);
                    } catch (Throwable e) {
                        Debug.logError(e);
                    }
                    if (BitmapUtils.isAvailable(previewBitmap)) {
                        // Converts 10 dp to pixels for the current screen; at density 3.0 this
                        // gives 30 px.
                        int roundCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ActivityMaterialCategory.this.getResources().getDisplayMetrics());
                        RoundedBitmapDrawable roundedDrawable = new RoundedBitmapDrawable(previewBitmap, roundCornerRadius, true);
                        previewBackground.setBackgroundDrawable(roundedDrawable);
                        emptyView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Takes its activity reference through WeakActivityHandler and forwards each delivered message
     * to the activity's dispatchMessage.
     */
    private static final class CategoryHandler extends WeakActivityHandler<ActivityMaterialCategory> {
        public CategoryHandler(ActivityMaterialCategory activityMaterialCategory) {
            super(activityMaterialCategory);
        }

        @Override protected void onActivityMessage(ActivityMaterialCategory activity, Message msg) {
            activity.dispatchMessage(msg);
        }
    }

    /**
     * Every message goes to the push controller, whose switch ignores any code other than
     * MSG_PREVIEW_IMAGE_FETCHED.
     */
    public void dispatchMessage(Message msg) {
        pushDialogController.applyPreviewImage(msg);
    }

    /**
     * Used by the back key and the close button; the download button reports a confirm event
     * instead.
     */
    private void reportPushCancel() {
        EventReporter.reportEventWithParam(AnalyticsEvents.pushmaterialno, "\u7d20\u6750\u9996\u9875push\u53d6\u6d88", String.valueOf(MaterialPushState.pushId));
    }

    /**
     * Registered first in the step chain; because its canShow returns false, runCallbacks moves on
     * to the push steps.
     */
    private class UpdateTipController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController implements DialogStep {
        public UpdateTipController(Activity activity) {
            super(activity);
        }

        @Override public boolean canShow()
        {
            // The conditions are still evaluated, but the update tip is never shown
            if (NetworkUtils.isNetworkAvailable(ActivityMaterialCategory.this)
                    && ActivityUtil.isActivityValid(getActivity())
                    && SharedPrefs.getBoolean(getActivity(), "6.1_material_update_tip_dialog_tried")) {

            }
            return false;
        }

        @Override public void show() {
        }
    }

    /**
     * Shows a dialog for an external push that opened this screen, when the launch intent carries
     * the external-push dialog flag.
     */
    private class ExternalPushController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController
            implements DialogStep {

        public ExternalPushController(Activity activity) {
            super(activity);
        }

        @Override public boolean canShow() {
            return ActivityMaterialCategory.this.getIntent().getBooleanExtra("extra_external_push_dialog", false);
        }

        @Override public void show() {
            // Checks the launch flag again before loading the stored push bean for the
            // OPEN_MATERIAL push type.
            if (ActivityMaterialCategory.this.getIntent().getBooleanExtra("extra_external_push_dialog", false)) {
                openPushData(ExternalPushHelper.loadPushBean(ExternalPushNotifier.PushType.OPEN_MATERIAL.getValue()));
            }
        }

        private void openPushData(ExternalPushBean data) {
            // Copies the external push into a PushData, records it with PushDataHelper, and only
            // then builds the dialog through PushDialogs with empty button callbacks.
            PushData pushData = new PushData();
            pushData.id = data.id;
            pushData.button = data.btnTextList;
            pushData.content = data.content;
            pushData.openType = 1;
            pushData.title = data.title;
            pushData.url = data.url;
            PushDataHelper.recordPush(BaseApplication.getBaseApplication(), pushData);
            PushDialogs.create(getActivity(), pushData, new PushDialogs.PushDialogCallback() {
                @Override public void onPositiveClick() {

                }

                @Override public void onNegativeClick() {

                }
            });
        }
    }

    /**
     * Holds the loading dialog and the ordered DialogStep list. runCallbacksOnce guards the first
     * automatic run, while onActivityResult calls runCallbacks directly.
     */
    private class CategoryController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController {
        private List<DialogStep> callbacks = new ArrayList<DialogStep>();
        private Dialog loadingDialog;
        private boolean runOnce;

        public CategoryController(Activity activity) {
            super(activity);
            // The loading dialog is cancelable; cancelling it clears new flags through
            // MaterialCenterHelper.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    MaterialCenterHelper.clearNewForIds(0L);
                }
            });
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back while loading cancels the dialog and also finishes the activity, so the
                    // user leaves the page instead of staying on an empty list. Returning false
                    // leaves the key unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActivityMaterialCategory.this.finish();
                    }
                    return false;
                }
            });

        }

        /**
         * Call order sets priority in runCallbacks.
         */
        public void addCallback(DialogStep callback) {
            callbacks.add(callback);
        }

        /**
         * Does nothing when the activity is no longer valid. At most one step is shown per call,
         * because the loop breaks after the first show.
         */
        public void runCallbacks() {
            if (!ActivityUtil.isActivityValid(ActivityMaterialCategory.this)) {
                return;
            }

            for (DialogStep callback : callbacks) {
                if (callback.canShow()) {
                    callback.show();
                    break;
                }
            }
        }

        public void redirectIfNeeded(boolean redirect) {
            if (redirect) {
                redirectToSubModule();
            }
        }

        /**
         * Dismissal is guarded by isShowing and wrapped in try, because the window may already be
         * gone when the async load reports back.
         */
        public void setLoadingVisible(boolean visible) {
            if (visible) {
                loadingDialog.show();
            } else {
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs the steps only after the first data load, and only when no redirect has happened;
         * later calls do nothing.
         */
        public void runCallbacksOnce() {
            if (!runOnce && !hasRedirected) {
                runCallbacks();
                runOnce = true;
            }
        }

        /**
         * Lifecycle hooks: PushDialogController calls destroy after showing its dialog and pause
         * then resume when it closes.
         */
        public void onResumeHook() {

        }

        public void onPauseHook() {

        }

        public void onDestroyHook() {

        }
    }

    /**
     * 用于重定向进入某个子模块的次级界面
     */
    private void redirectToSubModule() {
        // Returns without doing anything when a redirect already happened or no target id was
        // given.
        if (!hasRedirected && redirectId != SubModule.NON_EXIST.getSubModuleId()) {
            //如果子模块ID是workshop-滤镜（在Category充当Id），则启动滤镜商场
            if (redirectId == Category.FILTER.getCategoryId()) {
                // The filter category id opens the filter shop directly, and its result comes back
                // under REQUEST_CODE_MATERIAL_USAGES.
                Intent filterShopIntent = ModuleBridge.getMaterialCenterIntent(this, Category.FILTER, true);
                hasRedirected = true;
                startActivityForResult(filterShopIntent, REQUEST_CODE_MATERIAL_USAGES);
            } else {
                Long redirectSubModuleId;
                Integer tabbarSelected = null;
                Integer enterForm = null;
                // Reads redirectId as a sub-module id first; a direct match opens that sub-module
                // on its first tab.
                SubModule subModule = SubModule.getSubModule(redirectId);
                if (subModule == null || SubModule.NON_EXIST.equals(subModule)) {
                    // Otherwise reads it as a category id and looks up the sub-module that owns
                    // it.
                    subModule = SubModule.getSubModuleByCategoryId(redirectId);
                    if (subModule == null || SubModule.NON_EXIST.equals(subModule)) {
                        // When neither lookup matches, the raw id is passed on as the sub-module
                        // id with enter-from value 2.
                        redirectSubModuleId = redirectId;
                        enterForm = 2;
                    } else {
                        redirectSubModuleId = subModule.getSubModuleId();
                        // Finds the position of the category inside its sub-module's tabs. For
                        // example, with tabs [A, B, C] and redirectId equal to B's id, the loop
                        // stops at index 1, so tabbarSelected is 1 and enterForm is 0. When no tab
                        // matches, index equals the length, the tab falls back to 0 and enterForm
                        // stays null.
                        int index = 0;
                        for (Category category : subModule.getSubCategoryTypes()) {
                            if (category.getCategoryId() == redirectId) {
                                enterForm = 0;
                                break;
                            }
                            index++;
                        }
                        if (index < subModule.getSubCategoryTypes().length) {
                            tabbarSelected = index;
                        } else {
                            tabbarSelected = 0;
                        }
                    }
                } else {
                    enterForm = 0;
                    redirectSubModuleId = subModule.getSubModuleId();
                    tabbarSelected = 0;
                }
                if (redirectSubModuleId != null) {
                    // Clears the fragment's new flag for the target before leaving the page.
                    loadSubModule(redirectSubModuleId);
                }
                // The filter sub-module also opens the filter shop, under the remote request code,
                // so onActivityResult clears its flag again and refreshes it.
                if (redirectSubModuleId != null && redirectSubModuleId == SubModule.FILTER.getSubModuleId()) {
                    Intent filterShopIntent = ModuleBridge.getMaterialCenterIntent(this, Category.FILTER, true);
                    hasRedirected = true;
                    startActivityForResult(filterShopIntent, REQUEST_CODE_MATERIAL_USAGES_FOR_REMOTE_MODULE);
                    MaterialCenterHelper.setSubModuleNew(redirectSubModuleId, false);
                } else {
                    Intent intent = new Intent(this, ActivityMaterialsView.class);
                    // Only the new puzzle poster sub-module gets the scrollable tab bar extra.
                    if (redirectSubModuleId != null && redirectSubModuleId == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
                        intent.putExtra("intent_extra_use_scrollable_tab", true);
                    }
                    // The Integer and Long values bind to the Serializable overload of putExtra,
                    // so a null enterForm or tabbarSelected is stored as null, not unboxed.
                    intent.putExtra("key_enter_from_value_for_show_type", enterForm);
                    intent.putExtra("tabbarSelected", tabbarSelected);
                    intent.putExtra("intent_extra_sub_module_id", redirectSubModuleId);
                    // The title comes from the sub-module's name resource whenever a SubModule
                    // object is at hand.
                    if (subModule != null) {
                        intent.putExtra("extra_title", this.getString(subModule.getSubModuleNameId()));
                    }

                    // Set before starting the child, so no later call can start a second redirect.
                    hasRedirected = true;
                    startActivityForResult(intent, REQUEST_CODE_MATERIAL_USAGES);
                }
            }
        }
    }

    /**
     * Only clears the fragment's "new" flag for the given id.
     */
    private void loadSubModule(long subModuleId) {
        moduleListFragment.clearNewFlag(subModuleId);
    }

    /**
     * Route entry point: it sets this class on the caller's intent, starts it with the options
     * bundle through ContextCompat when one is given, and applies a fade transition. It returns
     * true on every path.
     */
    @ExportedMethod
    public static boolean startActivityMaterialCategory(Activity activity, Intent intent, Bundle options) {
        intent.setClass(activity, ActivityMaterialCategory.class);
        if (options != null) {
            ContextCompat.startActivity(activity, intent, options);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }
}
