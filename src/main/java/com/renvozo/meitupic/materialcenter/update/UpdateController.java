/*
 * Drives a "check for update" dialog for one activity. showUpdateDialog builds the dialog once and
 * shows it. Its positive button registers this controller as PushUpdateManager's callback, checks
 * the network and starts an asynchronous update request. onError and onUpdateData post to a
 * Handler, so isUpdating changes on the thread that created the controller. onUpdateData passes
 * the data to PushUpdateManager.startUpdate only while the activity is still alive.
 * isVersionSupported is a separate static check of a material against the installed version code.
 */
package com.renvozo.meitupic.materialcenter.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.meitupic.framework.popicon.PushUpdateManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.helper.PushUtils;
import com.renvozo.pushagent.bean.UpdateData;

import java.lang.ref.WeakReference;

/**
 * 处理"检查更新"的逻辑
 */
public class UpdateController implements PushUpdateManager.UpdateCallback {
    private static final String TAG = UpdateController.class.getSimpleName();

    private PushUpdateManager updateManager;
    private CommonAlertDialog updateDialog;
    /**
     * Blocks a second request while one is pending. It is set only after the network check passes,
     * and cleared by either callback or by the cancel button.
     */
    private boolean isUpdating = false;

    /**
     * A no-argument Handler binds to the creating thread's Looper, so the controller must be built
     * on a Looper thread, normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Held weakly so the controller does not keep the activity alive. Every use checks for null
     * first.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Read once, when the class is initialised, from the application context.
     */
    public static final int appVersionCode = PushUtils.getLocalVersionCode(BaseApplication.getApplication());

    public UpdateController(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void startUpdate() {
        PushUpdateManager.setCallback(this);
    }

    public void stopUpdate() {
        // Passing null unregisters this controller, so later results are not delivered to it.
        PushUpdateManager.setCallback(null);
    }

    /**
     * True when the app version lies strictly between min and max, or when the material is not
     * online. Null gives false. With min 100 and max 200, version 150 passes but 200 fails.
     */
    public static boolean isVersionSupported(MaterialEntity materialEntity) {
        boolean ret = false;
        if (materialEntity != null) {
            int minVersion = materialEntity.getMinVersion();
            int maxVersion = materialEntity.getMaxVersion();
            if ((minVersion < appVersionCode && appVersionCode < maxVersion)
                    || (!materialEntity.isOnline())) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onError(int reason) {
        Debug.log(TAG, "onUpdateControllerRequestError: " + reason);

        handler.post(new Runnable() {
            @Override
            public void run() {
                isUpdating = false;
            }
        });
    }

    @Override
    public void onUpdateData(final UpdateData updateData) {
        Debug.log(TAG, "onUpdateControllerHasUpdate");

        handler.post(new Runnable() {
            @Override
            public void run() {
                isUpdating = false;

                Activity activityRefered = activityRef.get();
                // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
                if (null == activityRefered || (activityRefered.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityRefered.isDestroyed()))) {
                    return;
                }
                PushUpdateManager.startUpdate(updateData, activityRefered);
            }
        });
    }

    public void showUpdateDialog() {
        buildUpdateDialog();
        updateDialog.show();
    }

    private void buildUpdateDialog() {
        // Built once and reused on later calls.
        if (updateDialog != null) {
            return;
        }
        Context context = activityRef.get();
        if (context == null) {
            return;
        }

        updateDialog = new CommonAlertDialog.AlertDialogBuilder(context)
                .setCancelable(false)
                .setMessage(context.getResources().getString(R.string.material_center__update_version_dialog_content))
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(context.getResources()
                                .getString(R.string.material_version_tip_update_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clicks do nothing while a request is pending, or when AppConfig
                                // says no update check is needed.
                                if (!isUpdating && AppConfig.isNeedCheckUpdate()) {
                                    if (null == updateManager) {
                                        updateManager = new PushUpdateManager();
                                    }
                                    // The callback is registered before the request is sent, so
                                    // the result has somewhere to go.
                                    startUpdate();

                                    Activity activityRefered = activityRef.get();
                                    if (null == activityRefered || activityRefered.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityRefered.isDestroyed())) {
                                        return;
                                    }
                                    // Without a network only a toast is shown, and isUpdating
                                    // stays false so the user can tap again.
                                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                                        ToastUtils.showToast(R.string.material_center_feedback_error_network);
                                    } else {
                                        isUpdating = true;
                                        updateManager.requestUpdateDataAsync();
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unregisters the callback and clears the flag, so a result that
                                // arrives later is not handled here.
                                stopUpdate();
                                isUpdating = false;
                                updateDialog.dismiss();
                            }
                        }).create();
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Debug.log(TAG, "onUpdateVersionDialogDismiss");
            }
        });
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean isBack = false;
                // Only the back key is consumed and closes the dialog. Other keys return false and
                // keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    updateDialog.dismiss();
                    isBack = true;
                }
                return isBack;
            }
        });
    }

}
