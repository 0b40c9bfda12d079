/*
 * Static helpers for checking material entities and for handling a material tap or a download
 * request. On a tap, an online entity has its download state reset and persisted on the calling
 * thread, then its row refreshed via runOnUi. Any other entity is unzipped on the ThreadPool by
 * SaveEntityTask. Both onMaterialClicked and downloadMaterial then send the host's UI handler a
 * message with what set to MaterialBaseFragment.uniqueMessageWhat and arg1 set to 1 for online
 * entities and 0 otherwise. The message is sent only when the activity implements
 * CentralController and returns a non-null handler.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MaterialHelper {  //素材相关的辅助工具类
    /**
     * Wraps ensureExtraFields so that null input, or any Throwable thrown while initialising,
     * yields false. The stack trace is printed and the error is swallowed.
     */
    public static boolean isPrepared(MaterialEntity materialEntity) { //判断素材的额外字段是否初始化成功
        boolean ready = false;

        try {
            ready = materialEntity != null && ensureExtraFields(materialEntity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return ready;
    }

    /**
     * The result is whatever initExtraFieldsIfNeed returns; a null entity gives false without
     * calling it.
     */
    public static boolean ensureExtraFields(MaterialEntity entity) {  //确保素材实体的额外字段已初始化
        return (entity != null && entity.initExtraFieldsIfNeed());
    }

    /**
     * A null entity does nothing. The controller must be non-null, because its materialViewModel
     * is read directly.
     */
    public static void onMaterialClicked(final MaterialEntity entity, final MaterialBaseFragment controller) {  //素材的点击事件
        if (entity != null) {
            final long selectedMaterialId = entity.getMaterialId();

            // -1 marks an unknown row; both branches below skip the row refresh while position is
            // negative.
            int position = -1;
            if (controller.materialViewModel.materialAdapter != null) {  //得到素材的position
                position = MaterialAdapter.indexOfMaterial(controller.materialViewModel.materialAdapter.getMaterials(), entity.getMaterialId(), false);
            }

            if (entity.isOnline()) {  //判断当前保存的素材类型是否是在线的素材
                entity.setDownloadProgress(0);
                entity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
                // Mirrors DownloadTask's online branch: the in-memory entity is reset just above,
                // and only this reduced copy with the ids and the 0, -1, -1 values is persisted.
                final MaterialEntity updatingEntity = new MaterialEntity(selectedMaterialId, entity.getSubCategoryId(),
                        0, -1, -1);
                // Unlike the offline branch, this database update runs synchronously on whatever
                // thread delivered the click.
                MaterialCenterHelper.updateDownloadStatus(new MaterialEntity[]{updatingEntity});  //更新素材的下载状态

                /**
                 * 通知列表更新状态
                 */
                if (position >= 0 && controller.materialViewModel.adapter != null) {  //如果position >= 0 且素材适配器存在，则通过ProgressTask刷新对应项
                    controller.runOnUi(ProgressTask.create(controller, position));
                }
            } else {  //如果当前的素材类型为离线素材时
                // Loading is shown before the task is queued, and SaveEntityTask hides it again
                // after its unzip.
                controller.shouldShowLoading(true);

                ThreadPool.getInstance().execute(SaveEntityTask.create(entity, position, controller));
            }

            // getActivity returns null for a fragment that is not attached; the instanceof check
            // then fails and no message is sent.
            final FragmentActivity host = controller.getActivity();
            if (host instanceof CentralController) {
                final Handler uiHandler = ((CentralController) host).getUiHandler();
                if (uiHandler != null) {
                    final Message msg = uiHandler.obtainMessage(MaterialBaseFragment.uniqueMessageWhat);  //发送素材点击的消息，arg1 标记是否为在线素材
                    msg.arg1 = entity.isOnline() ? 1 : 0;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Unlike onMaterialClicked, all entity work, online or offline, goes to DownloadTask on the
     * ThreadPool. The caller supplies the adapter and position directly. The entity must be
     * non-null because isOnline is read here for the message.
     */
    public static void downloadMaterial(final MaterialAdapter<?> adapter, final int position, final MaterialEntity entity,  //在后台更新素材状态并刷新适配器中对应的项
                                        final MaterialBaseFragment fragment) {
        fragment.shouldShowLoading(true);
        ThreadPool.getInstance().execute(DownloadTask.create(entity, fragment, adapter, position));

        final FragmentActivity host = fragment.getActivity();
        if (host instanceof CentralController) {
            final Handler uiHandler = ((CentralController) host).getUiHandler();
            if (uiHandler != null) {
                final Message msg = uiHandler.obtainMessage(MaterialBaseFragment.uniqueMessageWhat);
                // Same what and arg1 rule as onMaterialClicked, so the receiver cannot tell a tap
                // from a download request by these fields.
                msg.arg1 = entity.isOnline() ? 1 : 0;
                msg.sendToTarget();
            }
        }
    }
}
