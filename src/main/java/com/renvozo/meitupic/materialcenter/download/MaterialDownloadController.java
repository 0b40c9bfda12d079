/*
 * Checks the network before downloading a material and asks for confirmation on non-Wi-Fi unless
 * that was already allowed. It then records the material as pending and queues it with
 * MaterialDownloadManager, either at once or through the runnable handed to the redirect listener.
 * The pending material is shared by startDownload, detach and the EventBus handler. attach must
 * run before download status events can reach the handler. detach unregisters and forgets the
 * pending material.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.app.Activity;
import android.content.DialogInterface;

import com.renvozo.framework.R;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 素材列表页的下载控制：检查网络（非 Wi-Fi 时先确认），把素材交给下载队列，
 * 并告知选择器待选中的素材；下载失败时提示
 */
public class MaterialDownloadController {

    public interface DownloadListener {
        /**
         * 之前等待下载完成后选中的素材被新的下载取代
         */
        void onMaterialDeselected(MaterialEntity entity);
    }

    private final SubModule subModule;
    private SelectorCallbacks.RedirectListener resultListener;
    private DownloadListener downloadListener;
    /**
     * False by default, so the first non-Wi-Fi download asks; it becomes true through the setter
     * or when the user confirms the dialog.
     */
    private boolean downloadOnNonWifi;
    /**
     * The material most recently passed to startDownload; each new download replaces it, and it is
     * cleared by detach or by a paused status event for it.
     */
    private MaterialEntity pendingEntity;

    public MaterialDownloadController(SubModule subModule) {
        this.subModule = subModule;
    }

    public void setResultListener(SelectorCallbacks.RedirectListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setDownloadOnNonWifi(boolean downloadOnNonWifi) {
        this.downloadOnNonWifi = downloadOnNonWifi;
    }

    public void attach(Activity activity) {
        // The check keeps repeated attach calls from registering the same instance twice with
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detach(Activity activity) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cleared so that a status event arriving after detach cannot match an old pending
        // material.
        pendingEntity = null;
    }

    /**
     * 下载在线素材
     *
     * @return 已开始下载时返回 true；没有网络或等待用户确认时返回 false
     */
    public boolean download(Activity activity, MaterialEntity entity, AnimatedTipView tipView) {
        if (activity == null || entity == null) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.material_center_feedback_error_network);
            return false;
        }
        // Example: with downloadOnNonWifi false on mobile data, the dialog is shown and false is
        // returned at once; the download can then start only from the positive button.
        if (!downloadOnNonWifi && !NetworkUtils.isWifi(activity)) {
            new CommonAlertDialog.AlertDialogBuilder(activity)
                    .setTitle(R.string.network_alert)
                    .setMessage(R.string.non_wifi_alert)
                    .setPositiveButton(R.string.ok, ConfirmClickListener.create(this, entity))
                    .setNegativeButton(R.string.cancel, DismissClickListener.create(this))
                    .create(2)
                    .show();
            return false;
        }
        startDownload(entity);
        return true;
    }

    private void startDownload(MaterialEntity entity) {
        // The deselect callback fires only when a different material was pending; downloading the
        // same material again (by equals) replaces it silently.
        if (pendingEntity != null && !pendingEntity.equals(entity) && downloadListener != null) {
            downloadListener.onMaterialDeselected(pendingEntity);
        }
        pendingEntity = entity;
        // With a result listener the queueing is deferred to the runnable the listener runs;
        // without one the material is queued immediately.
        if (resultListener != null) {
            resultListener.setPendingEntity(entity, EntityActionRunnable.create(entity));
        } else {
            performEntityAction(entity);
        }
    }

    static void performEntityAction(MaterialEntity entity) {
        MaterialDownloadManager.getInstance().add(entity);
    }

    /**
     * 用户确认在非 Wi-Fi 网络下载：本页之后不再询问
     */
    static void handleConfirmClick(MaterialDownloadController owner, MaterialEntity entity, DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.downloadOnNonWifi = true;
        owner.startDownload(entity);
    }

    static void handleDismissClick(MaterialDownloadController owner, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MaterialEntity entity) {
        // Only the pending material is checked, and only a pause status counts as failure; events
        // for other materials or with other statuses leave the pending material in place.
        if (entity.equals(pendingEntity) && entity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_PAUSE) {
            pendingEntity = null;
            ToastUtils.show(R.string.material_download_failed);
        }
    }
}
