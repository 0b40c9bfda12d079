/*
 * Decides which single dialog the home activity shows on each call to `createDialog`, walking a
 * fixed priority chain: beta notice, a pass over pending update data, forced update, community
 * tips, in-app push, operate ad, then silent update. One static manager is tied weakly to the
 * current activity. `getInstance` replaces it whenever the activity changes or is ending, which
 * also resets the "shown" flags that keep each kind to one appearance per manager. Dismiss
 * handlers on the beta and forced-update dialogs call `createDialog` again, so the next candidate
 * in the chain follows once the current one closes.
 */
package com.renvozo.pushagent.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.PeriodTimes;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.camera.MessageEvent;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.dialog.PushDialogs;
import com.renvozo.meitupic.framework.popicon.ForceUpdateHelper;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.meitupic.framework.popicon.PushUpdateManager;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.bean.UpdateData;
import com.renvozo.util.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 首页Dialog管理
 *
 */
public class HomePageDialogManager {
    /**
     * A weak reference, so the static manager does not pin the activity. Each entry point
     * re-checks that the activity is alive.
     */
    private WeakReference<AbsOperateWebviewActivity> activityRef;
    /**
     * The single shared manager. `getInstance` reuses or replaces it.
     */
    private static HomePageDialogManager instance;
    /**
     * These flags live per instance, so a replacement manager can show the beta and forced-update
     * dialogs again.
     */
    private boolean betaDialogShown = false;
    private boolean updateDialogShown = false;
    /** 运营弹窗（首页或社区）是否已弹出 */
    private boolean communityPushShown = false;
    /** 机内推送弹窗是否正在创建 */
    private boolean pushDialogShowing = false;
    /**
     * Static, so `setDisabled` also applies to replacement managers. It gates the update,
     * forced-update, push and operate-ad steps, but not the beta notice or community tips.
     */
    private static boolean disabled = false;
    /**
     * Package-visible so `RefreshDialogCallback` can store the next dialog. `createDialog` returns
     * this at the end, so it can still be the dialog from an earlier call when no branch sets a
     * new one.
     */
    Dialog currentDialog;
    /**
     * 是否自动弹出对话框（默认自动弹出）
     */
    boolean autoShow = true;
    /**
     * Blocks only the in-app push dialog in `createPushDialog`. Every other kind ignores it.
     */
    private boolean suppressed;

    private HomePageDialogManager(AbsOperateWebviewActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The static instance is replaced when it belongs to a different, finishing or destroyed
     * activity; the replacement's shown flags start false.
     */
    public static HomePageDialogManager getInstance(AbsOperateWebviewActivity activity) {
        HomePageDialogManager manager;
        if (instance != null && instance.activityRef != null) {
            AbsOperateWebviewActivity old = instance.activityRef.get();
            if (old == null || old.isFinishing()) {
                manager = instance = new HomePageDialogManager(activity);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && old.isDestroyed()) {
                    manager = instance = new HomePageDialogManager(activity);
                } else {
                    // The same live activity keeps the existing manager and its flags. A different
                    // activity always gets a new one.
                    if (!old.equals(activity)) {
                        manager = instance = new HomePageDialogManager(activity);
                    } else {
                        manager = instance;
                    }
                }
            }
        } else {
            instance = new HomePageDialogManager(activity);
            manager = instance;
        }
        return manager;
    }

    public static void setDisabled(boolean d) {
        disabled = d;
    }

    /**
     * 弹出一个对话框，如果没有可弹的对话框则返回null。以下顺序进行检测<b>（从上到下优先级递减）</b><br>
     * <p>
     * 1、测试版 beta <br>
     * 2、强制升级 <br>
     * 2.5、社区首页弹窗 <br>
     * 3、机内推送<br>
     * 3.5、运营弹窗<br>
     * 4、静默版本（崭新版本更新） <br>
     * <p>
     * <b>注意：</b>调用此方法后无论返回值是否为null，只要当前会形成对话框，<b>都会当作已显示对话框处理</b><br>
     */
    public Dialog createDialog() {
        // Any exception in the chain, such as a `NumberFormatException` from a non-numeric
        // version, is logged. The method then falls through to return `currentDialog`.
        try {
            AbsOperateWebviewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return null;
                    }
                }
            }
            // `betaDialogShown` is set before the counter check. When the counter is used up, the
            // recursive call at 678 skips this branch and walks the rest of the chain instead.
            if (AppConfig.isBeta() && !betaDialogShown) {// 内测版只弹一次对话框
                betaDialogShown = true;
                PeriodTimes periodTimes = new PeriodTimes("sp_key_beta_alert_dialog_shown_versions", AppConfig.getInstance().getVersionCodeString(), 3);
                if (periodTimes.isAvailable()) {
                    periodTimes.increase();
                    BetaAlertDialog betaAlertDialog = new BetaAlertDialog(activity, 0);
                    // On dismiss this calls `createDialog` again, if `autoShow` is set, so the
                    // next dialog in priority follows.
                    betaAlertDialog.setDismissCallback(RefreshDialogCallback.wrap(this));
                    betaAlertDialog.show();
                    currentDialog = betaAlertDialog.getDialog();
                    return currentDialog;
                } else {// 已显示当前版本对话框3次，不再显示

                    currentDialog = createDialog();// 内测版要走到机外版本更新中
                    return currentDialog;
                }
            }
            // This first update pass never sets `currentDialog`. Outside beta builds it moves
            // stored update data into `PushUpdateManager` by deleting the stored copy and starting
            // `checkUpdate`, or else takes the pending data. It only raises the new-version flag.
            if (!disabled && AppConfig.isNeedCheckUpdate()) {
                UpdateData data = null;
                if (AppConfig.isBeta()) {
                    data = PushUpdateManager.loadUpdateData(activity.getApplicationContext());
                } else {
                    if (!disabled) {
                        data = PushUpdateManager.loadUpdateData(activity.getApplicationContext());
                        if (data != null) {
                            PushUpdateManager.deleteUpdateData(activity.getApplicationContext());
                            PushUpdateManager.getInstance().checkUpdate(activity.getApplicationContext(), data);
                        } else {
                            data = PushUpdateManager.getInstance().getPendingUpdateData();
                        }
                    }
                }
                if (data != null) {
                    // For example, version "8100" against a highest installed code of 8000 posts
                    // the new-version notice. A non-numeric version throws here and ends the
                    // chain.
                    int targetVersion = Integer.parseInt(data.version);
                    // 如果版本确实有更新，编号比当前安装App大，才进行下一步操作，否则无效
                    if (PushUpdateManager.isUpdateNeeded(data)) {
                        if (targetVersion > PushUpdateManager.getMaxVersionCode(activity.getApplicationContext())) {//判断是否安装了最新的版本
                            notifyVersionUpdate();
                        }

                    }
                }
            }
            // Runs at most once per manager. `popType` 0 shows the native update dialog and 1
            // shows a web page. Any other value creates no dialog, but the branch still notifies
            // and returns `currentDialog`.
            boolean hasForceUpdate = ForceUpdateHelper.hasCurrentData();
            if (!disabled && hasForceUpdate && !updateDialogShown) {
                updateDialogShown = true;
                UpdateData fud = ForceUpdateHelper.getCurrentData();
                if (fud != null) {
                    if (fud.popType == 0) {// 更新弹窗
                        currentDialog = PushUpdateManager.showUpdateDialog(activity, fud, new PushDialogs.NoOpCallback(), true);
                    } else if (fud.popType == 1) {// 网页弹窗
                        OperateAdDialog.Config config = new OperateAdDialog.Config();
                        config.statId = -1;
                        config.title = null;
                        config.url = fud.popUrl;
                        config.updatable = true;
                        // A non-urgent web update may be closed by the user. An urgent one may
                        // not.
                        config.closeable = !fud.isUrgent;
                        currentDialog = activity.showOperateDialog(NoOpCallback.getInstance(), DismissHandler.getInstance(), config);
                    }
                    if (currentDialog != null) {
                        currentDialog.setOnCancelListener(CancelHandler.getInstance());
                        // Dismissal re-enters `createDialog`. `updateDialogShown` is already true,
                        // so the chain moves past the forced update to the next candidate.
                        currentDialog.setOnDismissListener(dialogInterface -> {
                            PushUpdateManager.getInstance().onUpdateDialogDismiss();
                            createDialog();
                        });
                        // An urgent update cannot be left with the back key or an outside touch.
                        if (fud.isUrgent) {
                            currentDialog.setCanceledOnTouchOutside(false);
                            currentDialog.setCancelable(false);
                        }
                    }
                    notifyVersionUpdate();
                    return currentDialog; // 强制升级类对话框优先
                }
            }
            if (AppConfig.isCommunityEnabled()) {// 社区弹窗
                // The community tips dialog is returned directly and is not stored in
                // `currentDialog`.
                Dialog communityDialog = CommunityBridge.showCommunityHomeMainTips(activity);
                if (communityDialog != null) {
                    return communityDialog;
                }
            }
            // The push step is skipped while the audit switch is on. On success it clears the
            // saved push JSON and operate ads of kind 4. Outside beta it also deletes the stored
            // update data, so no silent update prompt follows.
            if (!disabled && !OnOffSwitchHelper.isAuditOpen()) {
                PushData data = PushDataHelper.getInstance().getPushToShow(activity.getApplicationContext());
                Debug.debug("PushAgent", "getValidPushData: ===>>>" + data);
                currentDialog = createPushDialog(data);
                if (currentDialog != null) {
                    PushDataHelper.savePushDataJson(null);
                    OperateAdHelper.clearOperateAds(4);
                    if (!AppConfig.isBeta()) {
                        PushUpdateManager.deleteUpdateData(activity.getApplicationContext());
                    }
                    return currentDialog; // 优先于静默升级类对话框
                }
            }
            // `communityPushShown` is shared with `showCommunityPush`, so the operate ad appears
            // once per manager through either path.
            if (!disabled && OperateAdHelper.isHomeDialogDue() && !communityPushShown) {
                currentDialog = activity.showOperateAdDialog(32768L, dialogInterface -> {
                    if (!AppConfig.isBeta()) {
                        PushUpdateManager.deleteUpdateData(activity.getApplicationContext());
                    }
                });
                if (currentDialog != null) {
                    communityPushShown = true;
                    return currentDialog;
                }
            }
            // The last step shows an update dialog only when `updateType` is 1. Any other type
            // only raises the new-version flag, and the method returns whatever `currentDialog`
            // already holds.
            if (!disabled && AppConfig.isNeedCheckUpdate()) {
                UpdateData data;
                if (AppConfig.isBeta()) {
                    data = PushUpdateManager.loadUpdateData(activity.getApplicationContext());
                } else {
                    data = PushUpdateManager.getInstance().getPendingUpdateData();
                }

                if (data != null) {
                    int targetVersion = Integer.parseInt(data.version);

                    // 如果版本确实有更新，编号比当前安装App大，才进行下一步操作，否则无效
                    if (PushUpdateManager.isUpdateNeeded(data)) {
                        if (targetVersion > PushUpdateManager.getMaxVersionCode(activity.getApplicationContext())) {

                            if (data.updateType == 1) {
                                final Dialog updateDialog = PushUpdateManager.showUpdateDialog(activity, data, null, true);
                                currentDialog = updateDialog;
                            }

                            notifyVersionUpdate();
                        }
                    }

                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            Debug.error("HomePageDialogManager", "首页弹窗弹出错误，可能是Activity已经被回收销毁");
        }
        // This can be a dialog from an earlier call when no branch produced one this time, or null
        // if none ever did.
        return currentDialog;
    }

    /**
     * Activities that are not `AbsOperateWebviewActivity` are ignored. `getInstance` may replace
     * the manager and its flags.
     */
    @ExportedMethod
    public static void checkCommunityHomePush(Activity activity) {
        if (activity instanceof AbsOperateWebviewActivity) {
            AbsOperateWebviewActivity ac = (AbsOperateWebviewActivity) activity;
            HomePageDialogManager instance = getInstance(ac);
            instance.showCommunityPush();
        }
    }

    /**
     * Shows only the operate ad, under the same disabled, due and once-only checks as the matching
     * step in `createDialog`.
     */
    public void showCommunityPush() {
        AbsOperateWebviewActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            if (!disabled && OperateAdHelper.isHomeDialogDue() && !communityPushShown) {
                currentDialog = activity.showOperateAdDialog(36864L, dialogInterface -> {
                    if (!AppConfig.isBeta()) {
                        PushUpdateManager.deleteUpdateData(activity.getApplicationContext());
                    }
                });
                if (currentDialog != null) {
                    communityPushShown = true;
                }
            }
        }


    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * `pushDialogShowing` is raised and cleared within this one call, so it only guards re-entry
     * while `PushDialogs.create` runs. The push is recorded even when `create` returns null.
     * Cancelling reports the same event as the negative button.
     */
    private Dialog createPushDialog(PushData data) { //创建机内弹窗
        AbsOperateWebviewActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return null;
                }
            }
            if (pushDialogShowing || suppressed) return null;
            if (data != null) {
                pushDialogShowing = true;
                Dialog dialog = PushDialogs.create(activity, data, new PushDialogs.NoOpCallback() {
                    @Override
                    public void onPositiveClick() {
                        EventReporter.reportEventWithParam(AnalyticsEvents.pushinappyes, "机内push确定", "" + data.id);

                    }

                    @Override
                    public void onNegativeClick() {

                        EventReporter.reportEventWithParam(AnalyticsEvents.pushinappno, "机内push取消", "" + data.id);
                    }
                });
                if (dialog != null) {
                    dialog.setOnCancelListener(dialogInterface ->
                            EventReporter.reportEventWithParam(AnalyticsEvents.pushinappno, "机内push取消", "" + data.id));
                }
                pushDialogShowing = false;
                PushDataHelper.recordPush(activity.getApplicationContext(), data);
                return dialog;
            }
        }
        return null;
    }

    /**
     * Writes the "showNew" and "hasnewversion" flags to the default preferences, then posts a
     * `MessageEvent` on the default EventBus for its subscribers.
     */
    private void notifyVersionUpdate() {
        SharedPreferences sharedPreferences = SharedPrefs.getDefaultPrefs(BaseApplication.getApplication());
        SharedPrefs.putBoolean(sharedPreferences, "showNew", true);
        SharedPrefs.putBoolean(sharedPreferences, "hasnewversion", true);

        Message msg = Message.obtain();
        msg.what = 524288;
        EventBus.getDefault().post(new MessageEvent(msg));
    }
}
