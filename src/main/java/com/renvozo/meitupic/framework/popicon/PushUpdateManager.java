/*
 * Decides whether a pushed or fetched update offer should be shown, and shows it as a dialog.
 * checkUpdate compares the offered version with the installed one and with the highest version
 * already offered, kept in the "push" preferences. It then holds the offer as pending, writes it
 * to a file on beta builds, or deletes that file. showUpdateDialog builds a native alert or an
 * operate web dialog by popType, skips offers already recorded by id, and records the ones it
 * shows. requestUpdateDataAsync fetches an offer on the thread pool and reports through the static
 * callback.
 */
package com.renvozo.meitupic.framework.popicon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.dialog.PushDialogs.PushDialogCallback;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.UpdateData;
import com.mt.apptools.AppTools;
import com.mt.apptools.FileUtils;

import java.io.Serializable;

/**
 * 推送版本更新检查管理类
 */
public class PushUpdateManager {
    static final String TAG = PushUpdateManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PushUpdateManager instance = null;

    //更新回调
    static UpdateCallback callback = null;

    /**
     * Offer accepted by checkUpdate on a non-beta build, held in memory for later display; its
     * setter, getter and clearer all synchronize on this instance.
     */
    private UpdateData pendingUpdateData;

    /**
     * Receives the results of requestUpdateDataAsync: onUpdateData with an offer newer than the
     * installed version, or onError with 105 when no usable newer offer came back, or 199 from the
     * onResponse path.
     */
    public interface UpdateCallback {
        void onError(int code);

        void onUpdateData(final UpdateData updateData);
    }

    public static PushUpdateManager getInstance() {
        if (null == instance) {
            synchronized (PushUpdateManager.class) {
                if (null == instance) {
                    instance = new PushUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始更新,跳转到下载界面
     */
    public static void startUpdate(UpdateData pushMsg, Activity activity) {
        if (pushMsg == null) {
            return;
        }

        if (!TextUtils.isEmpty(pushMsg.version)) {
            // Records this version as the highest offered, so checkUpdate later drops offers at or
            // below it; saveMaxVersionCode does nothing on beta builds.
            saveMaxVersionCode(BaseApplication.getApplication(), Integer.parseInt(pushMsg.version));
        }

        // Only native-alert offers (popType 0) with a URL start an update here; any other offer is
        // ignored.
        if (pushMsg.popType == 0 && !TextUtils.isEmpty(pushMsg.url)) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication()) && URLUtil.isNetworkUrl(pushMsg.url)) {
                ToastUtils.showToast(R.string.material_center_feedback_error_network);
            } else if (AppConfig.isGoogleChannel()) {
                try {
                    String packageName = activity.getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        AppTools.openAppInMarket(activity, packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppTools.startDownload(activity, pushMsg.url, AppTools.getDownloadPath());
            }
        }
    }

    /**
     * 检查推送的更新数据
     * @param context 上下文
     * @param pushMsg 推送数据
     */
    public void checkUpdate(Context context, UpdateData pushMsg) {
        // A missing or force-update offer deletes any saved offer file and leaves the pending
        // offer as it was.
        if (pushMsg == null || pushMsg.isForceUpdate) {
            deleteUpdateData(context);
            return;
        }
        int serverVersionCode;
        try {
            // A non-numeric version exits here with nothing changed.
            serverVersionCode = Integer.parseInt(pushMsg.version);
        } catch (NumberFormatException e) {
            Debug.debug(TAG, "版本号格式错误，无法转换成int值");
            return;
        }
        int version = com.renvozo.pushagent.helper.PushUtils.getLocalVersionCode(context);
        int maxVersionCode = getMaxVersionCode(context);
        Debug.debug(TAG, "updateData.version=" + pushMsg.version + " localVersionCode=" + version + " maxVersionCode=" +
                maxVersionCode + " updateData.updateType=" + pushMsg.updateType);

        // Example: installed 100, max 105. Offer 100 deletes the file, offer 104 deletes it too,
        // and offer 106 becomes pending on release builds. Beta builds save any offer above 100
        // whatever the max is.
        if (serverVersionCode <= version) {
            deleteUpdateData(context);
        } else if(!AppConfig.isBeta()) {
            // 不是BETA版本
            if (serverVersionCode > maxVersionCode) {
                setValidUpdateData(pushMsg);
            } else {
                deleteUpdateData(context);
            }
        } else {
            // BETA版本:提示公测下载并保存更新数据
            pushMsg.content = context.getString(R.string.tip_download_of_public_beta);
            pushMsg.title = null;
            // On beta the offer is written to the file instead of being held as pending, and the
            // passed object is changed in place.
            saveUpdateData(context, pushMsg);
        }
    }

    private synchronized void setValidUpdateData(UpdateData updateData) {
        Debug.debug(TAG, "setValidUpdateData: updataData.version = "
                + updateData.version + " ;id = " + updateData.id);
        pendingUpdateData = updateData;
    }

    public synchronized UpdateData getPendingUpdateData() {
        return pendingUpdateData;
    }

    public synchronized void clearPendingUpdateData() {
        pendingUpdateData = null;
    }

    /**
     * 强制升级弹窗关闭后清除待显示的更新，首页不再接着弹出同一更新
     */
    public void onUpdateDialogDismiss() {
        clearPendingUpdateData();
    }

    public static void saveUpdateData(Context context, UpdateData updateData) {
        // Serialized to one fixed file, so each save replaces the previous offer.
        FileUtils.saveObject(updateData, getUpdateDataPath(context));
    }

    public static UpdateData loadUpdateData(Context context) {
        Serializable object = FileUtils.loadObject(getUpdateDataPath(context));
        // Null when nothing is stored or the stored object is of another type.
        if (object != null && object instanceof UpdateData) {
            return (UpdateData) object;
        } else {
            return null;
        }
    }

    public static void deleteUpdateData(Context context) {
        FileUtils.deleteFile(getUpdateDataPath(context));
    }

    private static String getUpdateDataPath(Context context) {
        return com.renvozo.library.uxkit.util.storage.StorageUtils.getExternalFilesDirPath(context) + "/updateData";
    }

    /**
     * json 转 UpdateData
     */
    static UpdateData parseUpdateData(String json) {
        // Null for empty JSON or when Gson fails to parse it.
        UpdateData updateData = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                updateData = GsonProvider.getGson().fromJson(json, UpdateData.class);
            } catch (Exception e) {
                Debug.error(TAG, "json parse error");
                e.printStackTrace();
            }
        }
        return updateData;
    }

    /**
     * 请求更新数据
     */
    public void requestUpdateDataAsync() {
        // Results arrive only through the static callback set by setCallback, so set it before
        // calling this.
        ThreadPool.getInstance().execute(UpdateCheckTask.create(this));
    }

    /**
     * 是否需要更新
     */
    public static boolean isUpdateNeeded(UpdateData updateData) {
        // True only when the version parses, is above the installed version code, and PushUtils
        // finds the current time within startTime..endTime.
        boolean isUpdate = false;
        if (updateData != null) {
            int remoteVersionCode;
            try {
                remoteVersionCode = Integer.parseInt(updateData.version);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.debug(TAG, "版本号格式错误，无法转换成int值");
                return false;
            }
            boolean isVersionUpdate = remoteVersionCode > AppConfig.getInstance().getVersionCode();
            boolean isTimeValid = com.renvozo.pushagent.helper.PushUtils.isInTimeRange(updateData.startTime, updateData.endTime);
            isUpdate = isVersionUpdate && isTimeValid;
        }
        return isUpdate;
    }

    public static void setCallback(UpdateCallback callback) {
        PushUpdateManager.callback = callback;
    }

    public static int getMaxVersionCode(Context context) {
        // 0 when nothing has been recorded, so any positive version counts as newer.
        return context.getSharedPreferences("push", Context.MODE_PRIVATE).getInt("maxversioncode", 0);
    }

    private static void saveMaxVersionCode(Context context, int maxVersionCode) {
        if (!AppConfig.isBeta()) {
            context.getSharedPreferences("push", Context.MODE_PRIVATE)
                    .edit().putInt("maxversioncode", maxVersionCode).apply();
        }
    }

    /**
     * Ids are kept as one string of bracketed ids, for example "[3][12]". The brackets stop id 2
     * from matching inside [12].
     */
    private static boolean hasPushed(Context context, UpdateData data) {
        if (context == null || data == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences("update",
                Context.MODE_PRIVATE);
        String pushedIds = preferences.getString("pushed_update_data_id_key", null);

        Debug.debug(TAG, "has pushed data:" + pushedIds);

        return !TextUtils.isEmpty(pushedIds) && pushedIds.contains("[" + data.id + "]");
    }

    private static void recordPush(Context context, UpdateData data) {
        // Ids of zero or below are never stored, so such offers never count as already shown.
        if (context == null || data == null || data.id <= 0) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("update",
                Context.MODE_PRIVATE);
        String pushedIds = preferences.getString("pushed_update_data_id_key", "");

        // Appends without checking for duplicates, so the string grows by one entry each time a
        // show is recorded.
        pushedIds += ("[" + data.id + "]");

        preferences.edit().putString("pushed_update_data_id_key", pushedIds).apply();
        Debug.debug(TAG, "recordThisPush [" + data.id + "]");
    }

    /**
     * Returns the shown dialog or null. Null comes back when the data is null, or when the offer
     * was already shown (checked only if requireHasPushed is set, on non-beta builds, for
     * non-force offers). It also comes back when popType is neither 0 nor 1, or when a popType 1
     * context is not an AbsOperateWebviewActivity.
     */
    public static Dialog showUpdateDialog(Context context, UpdateData pushData, PushDialogCallback pushDialogCallback, boolean requireHasPushed) {
        Dialog dialog = null;
        if (pushData == null) {
            Debug.error("when create PushDialog, pushData is empty!");
        } else if (!AppConfig.isBeta() && !pushData.isForceUpdate && hasPushed(context, pushData) && requireHasPushed) {
            //推送过
        } else {
            //type 为0,需要加载到界面上
            if (pushData.popType == 0) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
                // Urgent offers cannot be cancelled by back or outside touch and get no cancel
                // button.
                alertDialogBuilder.setCancelable(!pushData.isUrgent);

                alertDialogBuilder.setTitle(pushData.title);
                alertDialogBuilder.setMessage(pushData.content);

                if (pushData.isUrgent) {
                    alertDialogBuilder.setCanceledOnTouchOutside(false);
                    alertDialogBuilder.setAutoDismiss(false);
                } else {
                    alertDialogBuilder.setNegativeButton(R.string.cancel, CancelClickListener.getInstance());
                }

                alertDialogBuilder.setPositiveButton(context.getString(R.string.free_download), DownloadClickListener.create(pushDialogCallback, pushData, context));

                dialog = alertDialogBuilder.create();
                dialog.show();
            } else if (pushData.popType == 1) {
                if (context instanceof AbsOperateWebviewActivity) {
                    // popType 1 shows the web page at popUrl; when its download finishes,
                    // StatisticsCallback reports the updateyes event.
                    dialog = ((AbsOperateWebviewActivity) context).showOperateDialog(
                            pushData.popUrl,
                            StatisticsCallback.getInstance(),
                            DismissListener.getInstance(),
                            true);
                } else {
                    Debug.error(TAG, "Context is not a instance of AbsOperateWebviewActivity!");
                }
            }

            if (dialog != null) {
                // Cancelling either kind of dialog reports updateno.
                dialog.setOnCancelListener(CancelListener.getInstance());

                // Only counted shows are recorded: the id feeds the hasPushed dedup check, and the
                // version becomes the highest offered, which checkUpdate uses to drop the same or
                // older offers.
                if (!pushData.isForceUpdate && !AppConfig.isBeta()) {
                    recordPush(BaseApplication.getApplication(), pushData);

                    if (!TextUtils.isEmpty(pushData.version)) {
                        saveMaxVersionCode(context, Integer.parseInt(pushData.version));
                    }
                }
            }
        }

        return dialog;
    }

    /**
     * Time in ms of the last isRapidClick call, shared by every caller.
     */
    private static long lastClickTime = 0;

    static synchronized boolean isRapidClick() {
        // Example: calls at 1000 and 1400 ms make the second return true. The time updates even on
        // rejected calls, so steady calls every 500 ms are all rejected after the first.
        boolean result = (System.currentTimeMillis() - lastClickTime < 600);
        lastClickTime = System.currentTimeMillis();

        return result;
    }
}
