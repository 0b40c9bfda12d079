/*
 * Takes a redirect request that names material ids or a sticker album, and makes sure those
 * entities exist locally by reading the database, syncing the module or asking the server. It then
 * downloads what is missing and reports progress to one listener as a RedirectMaterialState.
 * redirect() records the request, sets PREPARE and hands the lookup to a worker thread. That
 * thread ends in downloadMaterials, in downloadSubCategory, or in a request callback that calls
 * one of them. Download progress arrives as EventBus events handled on the main thread: the
 * instance registers just before a download starts and unregisters whenever the state becomes
 * NONE, FINISHED or FAILED. The state, the id array and the pending list are shared across these
 * threads under the instance lock, and the listener is called while that lock is held.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.support.v4.util.LongSparseArray;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meitupic.materialcenter.core.DataRequest;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.CursorModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.StickerAlbumEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.downloadservice.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.core.downloadservice.SubCategoryDownloader;
import com.renvozo.meitupic.materialcenter.core.utils.FaceDetector;
import com.renvozo.mtxx.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于控制跳转素材的下载和完整
 *
 */
public class RedirectMaterialControl
{
    private static RedirectMaterialControl instance = null; // 单例
    /**
     * Called under the instance lock from whichever thread changes the state: the PrepareMaterial
     * worker, the main thread for download events, or a request callback.
     */
    private MaterialStateListener listener; // 素材状态变化监听器
    /**
     * Null until the first setState, so a listener attached before any redirect receives a null
     * state.
     */
    private RedirectMaterialState state; // 跳转素材状态
    /**
     * Hash of the protocol last passed to prepareMaterial. redirect() ignores a repeat
     * of it while PREPARE or DOWNLOADING.
     */
    private int protocolHash;
    private RedirectInfo redirectInfo; // 跳转信息
    /**
     * Sent to the listener with every state change. downloadMaterials sets it to the usable ids
     * only, or to null if there are none, while the album path copies the request's ids.
     */
    private long[] materialIds; // 待跳转的素材ids
    /**
     * Album being downloaded. The album event handler compares incoming entities against it and
     * ignores events while it is null.
     */
    private SubCategoryEntity subCategory; // 带跳转专辑
    /**
     * Guarded by the instance lock. It is cleared by reset() and at the start of each download
     * step, but not when a download ends.
     */
    private final List<MaterialEntity> pendingMaterials = new ArrayList<>(); // 跳转的待下载素材集合

    /**
     * 单例
     */
    public static synchronized RedirectMaterialControl getInstance()
    {
        // The static synchronized method locks the class, so two threads cannot create two
        // instances.
        if (instance == null)
        {
            instance = new RedirectMaterialControl();
        }
        return instance;
    }

    void setListener(MaterialStateListener listener)
    {
        synchronized (RedirectMaterialControl.this)
        {
            this.listener = listener;
            if (listener != null)
            {
                // Replays the current state and ids at once, so a screen attached after the
                // redirect began still learns where it stands.
                listener.onStateChanged(state, materialIds);
            }
        }
    }

    private void setState(RedirectMaterialState state)
    {
        synchronized (RedirectMaterialControl.this)
        {
            this.state = state;
            // Only the end states drop the EventBus subscription. PREPARE and DOWNLOADING keep it,
            // so download events after setState(DOWNLOADING) still arrive.
            switch (this.state)
            {
                case FAILED:
                case FINISHED:
                case NONE:
                    if (EventBus.getDefault().isRegistered(this))
                    {
                        EventBus.getDefault().unregister(this);
                    }
                    break;
            }
            if (listener != null)
            {
                // Notified on every call, including a repeat of the same state.
                listener.onStateChanged(state, materialIds);
            }
        }
    }

    /**
     * 重置跳转状态
     */
    public void reset()
    {
        synchronized (RedirectMaterialControl.this)
        {
            // setState runs before the listener is cleared, so the old listener receives a final
            // NONE. protocolHash and redirectInfo are kept, but the NONE state lets the same
            // protocol be redirected again.
            setState(RedirectMaterialState.NONE);
            listener = null;
            materialIds = null;
            pendingMaterials.clear();
        }
    }

    /**
     * 开始跳转素材
     */
    public void redirect(RedirectInfo info)
    {
        if (info == null || info.protocol == null)
        {
            return;
        }
        // Example: a second redirect with the same protocol string while the first is still
        // PREPARE is only logged. Once the first reaches FINISHED, FAILED or NONE, the same
        // protocol starts over.
        if (info.protocol.hashCode() == protocolHash && (state == RedirectMaterialState.PREPARE || state == RedirectMaterialState.DOWNLOADING))
        {
            Debug.log("MaterialCenter", "待跳转素材正在处理中...");
        }
        else
        {
            prepareMaterial(info);
        }
    }

    private void prepareMaterial(RedirectInfo info)
    {
        redirectInfo = info;
        protocolHash = info.protocol.hashCode();
        // PREPARE is set before the thread starts, so a listener attached right after redirect()
        // is told PREPARE and not the state a finished earlier redirect left.
        setState(RedirectMaterialState.PREPARE);

        // The lookup may hit the database and the network, so each call runs it on a new thread.
        // Results come back through setState from that thread or from the request callbacks.
        new Thread("PrepareMaterial")
        {
            @Override
            public void run()
            {
                // A sticker redirect with the default sub-category carries loose material ids:
                // they are checked locally first and fetched with categoryCallback if any is
                // missing. Any other sticker sub-category is an album loaded through
                // materialCallback. Other categories go straight to findMaterials with network
                // sync allowed.
                if (info.categoryId == Category.STICKER.getCategoryId()) // 贴纸模块
                {
                    if (info.subCategoryId == Category.STICKER.getDefaultSubCategoryId()) // 待跳转素材
                    {
                        if (info.materialIds == null || info.materialIds.length <= 0)
                        {
                            Debug.log("MaterialCenter", "此次跳转不带数据");
                            setState(RedirectMaterialState.NONE);
                        }
                        else
                        {
                            /*
                            ** 检查是否含有需要跳转的素材
                            */
                            List<MaterialEntity> list = findMaterials(info, false);
                            // The size check catches missing ids. For ids [5, 7] with only 5 in
                            // the database, the list holds one entity, so the server is asked for
                            // both.
                            if (list == null || list.size() != info.materialIds.length)
                            {
                                Debug.log("MaterialCenter", "此次跳转带数据,数据不全需联网获取");
                                categoryCallback.refresh();
                            }
                            else
                            {
                                downloadMaterials(list);
                            }
                        }
                    }
                    else // 待跳转专辑
                    {
                        materialCallback.load(redirectInfo.subCategoryId);
                    }
                }
                else // 其他模块
                {
                    // findMaterials may return null here, and downloadMaterials turns that into
                    // NONE.
                    List<MaterialEntity> list = findMaterials(info, true);
                    downloadMaterials(list);
                }
            }
        }.start();
    }

    /**
     * 判断素材是否可用
     */
    private boolean isMaterialAvailable(MaterialEntity materialEntity)
    {
        return materialEntity != null && isVersionSupported(materialEntity) && isFeatureSupported(materialEntity);
    }

    /**
     * 版本验证
     */
    private boolean isVersionSupported(MaterialEntity materialEntity)
    {
        int versionCode = AppConfig.getInstance().getVersionCode();
        // True only when the app version lies strictly between the bounds. With min 100 and max
        // 200, version 150 passes while 100 and 200 both fail.
        return !(versionCode <= materialEntity.getMinVersion() || versionCode >= materialEntity.getMaxVersion());
    }

    /**
     * 特性支持验证
     */
    private boolean isFeatureSupported(MaterialEntity materialEntity)
    {
        boolean isArm = FaceDetector.getInstance().isArmSupport();
        boolean isArmV7 = FaceDetector.getInstance().isArmV7Ahead();
        // Devices that pass both detector checks accept every material. Any other device accepts
        // only materials without feature 1.
        if (isArm && isArmV7)
        {
            return true; // 支持
        }
        return !materialEntity.hasFeature(1); // 不支持
    }

    /**
     * 查询素材
     */
    private List<MaterialEntity> findMaterials(RedirectInfo info, boolean connectInternet)
    {
        // Returns the found entities in the order of info.materialIds. It returns null when no ids
        // were given or none were found, and never returns an empty list. With connectInternet
        // false only the database is read.
        List<MaterialEntity> list = null;
        if (info.materialIds != null && info.materialIds.length > 0)
        {
            // The comma-joined ids are built only for the log line.
            StringBuilder s = null;
            for (int i = 0; i < info.materialIds.length; i++)
            {
                if (s == null)
                {
                    s = new StringBuilder(info.materialIds[i] + "");
                }
                else
                {
                    s.append(",").append(info.materialIds[i]);
                }
            }
            Debug.log("MaterialCenter", "此次跳转带素材，准备带入的素材有" + info.materialIds.length + "个(" + s + ")");
            // Keys are the requested ids and values start null, so duplicate ids collapse into one
            // key. The loop at the end reads back whatever entities the loads put into the map.
            LongSparseArray<MaterialEntity> map = null;
            for (long materialId : info.materialIds)
            {
                if (map == null)
                {
                    map = new LongSparseArray<>();
                }
                map.put(materialId, null);
            }
            if (map != null)
            {
                int time = (AppConfig.isApiTestMode() ? AppConfig.getPushTimeDistance() : 1);
                // A nonzero result from fetchFromServer counts as failure and skips both database
                // loads. Every map value then stays null and the method returns null. With
                // connectInternet false the fetch is not called at all.
                if (connectInternet && MaterialCenterHelper.fetchFromServer(info.subModuleId, false, AppConfig.isApiTestMode(), time) != 0)
                {
                    Debug.log("MaterialCenter", "联网获取该模块数据失败");
                }
                else
                {
                    if (MaterialCenterHelper.loadMaterialsByIds(info.categoryId, map))
                    {
                        Debug.log("MaterialCenter", "数据库中存在所有待跳转素材");
                    }
                    else
                    {
                        Debug.log("MaterialCenter", "数据库中不包含所有待跳转素材");
                        // Only the network path retries: it syncs the sub-module and reloads once.
                        // A second miss is logged and the partial result is kept.
                        if (connectInternet)
                        {
                            Debug.log("MaterialCenter", "准备联网获取,模块id:" + info.subModuleId);
                            if (MaterialCenterHelper.syncMaterials(info.subModuleId, AppConfig.isApiTestMode()) == 0)
                            {
                                if (MaterialCenterHelper.loadMaterialsByIds(info.categoryId, map))
                                {
                                    Debug.log("MaterialCenter", "数据库中存在所有待跳转素材");
                                }
                                else
                                {
                                    Debug.log("MaterialCenter", "联网后，依旧没有拉取到所有待跳转素材，停止尝试");
                                }
                            }
                            else
                            {
                                Debug.log("MaterialCenter", "联网获取该模块数据失败");
                            }
                        }
                    }
                }
                // Iterating the request array rather than the map keeps the request order. A
                // duplicated id adds the same entity twice, which matches the length check in the
                // sticker path.
                for (long n : info.materialIds)
                {
                    MaterialEntity materialEntity = map.get(n);
                    if (materialEntity != null)
                    {
                        if (list == null)
                        {
                            list = new ArrayList<>();
                        }
                        list.add(materialEntity);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 下载待跳转专辑
     */
    private void downloadSubCategory(SubCategoryEntity subCategoryDao)
    {
        // Mirrors downloadMaterials for a whole album. An album that is already downloaded means
        // FINISHED at once; otherwise a network connection is required and the album goes to
        // SubCategoryDownloader.
        synchronized (RedirectMaterialControl.this)
        {
            protocolHash = redirectInfo.protocol.hashCode();
            pendingMaterials.clear();

            if (subCategoryDao.getDownloadStatus().intValue() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) // 未下载
            {
                // Stored before the download so onEventMainThread(SubCategoryEntity) can match
                // status events to this album.
                subCategory = subCategoryDao;
                materialIds = redirectInfo.materialIds;
                Debug.log("MaterialCenter", "此次跳转带专辑，专辑需要下载:" + redirectInfo.subCategoryId);
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication()))
                {
                    setState(RedirectMaterialState.FAILED);
                }
                else
                {
                    setState(RedirectMaterialState.DOWNLOADING);
                    if (!EventBus.getDefault().isRegistered(this))
                    {
                        // Registered after DOWNLOADING is set and before the downloader starts, so
                        // an album that finishes quickly still reaches the handler.
                        EventBus.getDefault().register(this);
                    }
                    SubCategoryDownloader.reset().add(subCategoryDao);
                }
            }
            else
            {
                Debug.log("MaterialCenter", "此次跳转带素材，没有素材需要下载");
                setState(RedirectMaterialState.FINISHED);
            }
        }
    }

    /**
     * 下载待跳转素材
     */
    private void downloadMaterials(List<MaterialEntity> materials)
    {
        // Null or empty input means the lookup produced nothing, and the redirect ends in NONE.
        if (materials != null && materials.size() > 0)
        {
            synchronized (RedirectMaterialControl.this)
            {
                protocolHash = redirectInfo.protocol.hashCode();
                pendingMaterials.clear();
                List<Long> ids = new ArrayList<>();
                // Unavailable materials are dropped from both lists, and available ones that are
                // offline or already downloaded count as ready. Example: of three materials, one
                // fails the version check, one is downloaded and one is online but not downloaded.
                // materialIds gets two ids, one material is pending and the state becomes
                // DOWNLOADING.
                for (MaterialEntity s : materials)
                {
                    if (isMaterialAvailable(s)) // 可用素材
                    {
                        ids.add(s.getMaterialId());
                        if (s.isOnline() && s.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) // 未下载完成的联网素材
                        {
                            pendingMaterials.add(s);
                        }
                    }
                }
                if (ids.size() > 0)
                {
                    materialIds = new long[ids.size()];
                    for (int i = 0; i < ids.size(); i++)
                    {
                        materialIds[i] = ids.get(i);
                    }
                }
                else
                {
                    // With no usable material, materialIds becomes null and pending stays empty,
                    // so the listener gets FINISHED with null ids.
                    materialIds = null;
                }
                Debug.log("MaterialCenter", "此次跳转带素材，验证后，可以带入的素材有" + ids.size() + "个");
                if (pendingMaterials.size() > 0)
                {
                    Debug.log("MaterialCenter", "此次跳转带素材，有" + pendingMaterials.size() + "个素材需要下载");
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) // 检查网络状态
                    {
                        setState(RedirectMaterialState.FAILED);
                    }
                    else
                    {
                        setState(RedirectMaterialState.DOWNLOADING);

                        // The material event handler also locks this instance, so main-thread
                        // events caused by addAll wait until this block has finished setting up.
                        if (!EventBus.getDefault().isRegistered(this))
                        {
                            EventBus.getDefault().register(this);
                        }
                        MaterialDownloadManager.getInstance().addAll(pendingMaterials);
                    }
                }
                else // 已完成
                {
                    Debug.log("MaterialCenter", "此次跳转带素材，没有素材需要下载");
                    setState(RedirectMaterialState.FINISHED);
                }
            }
        }
        else
        {
            Debug.log("MaterialCenter", "此次跳转带素材，数据库中未获取到数据");
            setState(RedirectMaterialState.NONE);
        }
    }

    /**
     * 专辑下载状态回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEventMainThread(SubCategoryEntity subCategoryEntity)
    {
        // Only end-of-download statuses are handled, and any other status falls through the switch
        // unchanged. A paused, deleted or undownloaded album counts as a failure. Priority -1 lets
        // subscribers with the default priority for this event type run first.
        switch (subCategoryEntity.getDownloadStatus())
        {
            case DownloadEntity.DOWNLOAD_STATUS_DELETED:
            case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
            case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED: // 下载完成
            case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                // If updateDownloadEntity returns false for the stored album, the event is ignored
                // and the state stays as it is.
                if (subCategory != null && subCategory.updateDownloadEntity(subCategoryEntity))
                {
                    if (subCategory.getDownloadStatus().intValue() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) // 专辑未下载成功
                    {
                        Debug.log("MaterialCenter", "此次跳转带专辑，专辑下载失败，终止跳转");
                        setState(RedirectMaterialState.FAILED);
                    }
                    else
                    {
                        Debug.log("MaterialCenter", "此次跳转带专辑，专辑下载完毕:" + subCategory.getSubCategoryId());
                        setState(RedirectMaterialState.FINISHED);
                    }
                }
                break;
        }
    }

    /**
     * 素材下载状态回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEventMainThread(MaterialEntity materialEntity)
    {
        // Uses the same status filter as the album handler, and a paused material likewise fails
        // the whole redirect.
        switch (materialEntity.getDownloadStatus())
        {
            case DownloadEntity.DOWNLOAD_STATUS_DELETED:
            case DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD:
            case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED: // 下载完成
            case DownloadEntity.DOWNLOAD_STATUS_PAUSE:
                // Takes the instance lock, as the writers of the list do; setState takes it again
                // inside.
                synchronized (RedirectMaterialControl.this)
                {
                    // Pending stays empty for redirects that needed no download, so stray material
                    // events change nothing then.
                    if (pendingMaterials.size() > 0)
                    {
                        int unfinished = 0; // 未下载（或未下载成功）的素材数目
                        // Example: pending holds A and B. An event for A as downloaded matches A,
                        // and B is still not downloaded, so unfinished is 1 and the state stays
                        // DOWNLOADING. An event for B then matches B, and A counts as finished if
                        // the first update stored its new status. unfinished is then 0 and the
                        // state becomes FINISHED.
                        for (MaterialEntity m : pendingMaterials)
                        {
                            if (m.updateDownloadEntity(materialEntity))
                            {
                                if (materialEntity.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) // 有素材未下载成功
                                {
                                    Debug.log("MaterialCenter", "此次跳转带素材，有素材下载失败，终止跳转");
                                    setState(RedirectMaterialState.FAILED); // 失败状态
                                    // Returning here leaves both the loop and the synchronized
                                    // block.
                                    return;
                                }
                            }
                            else
                            {
                                if (m.getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) // 未下载完成
                                {
                                    unfinished++;
                                }
                            }
                        }
                        if (unfinished <= 0) // 已下载完成
                        {
                            Debug.log("MaterialCenter", pendingMaterials.size() + "个待下载素材全部下载完毕");
                            setState(RedirectMaterialState.FINISHED);
                        }
                        else // 还有未下载完成的素材
                        {
                            Debug.log("MaterialCenter", pendingMaterials.size() + "个素材待下载，" + unfinished + "个素材未下载");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 联网获取贴纸分类回调
     */
    private DataRequest categoryCallback = new DataRequest<CursorModuleEntity>()
    {
        @Override
        public void onRequestCreated(HttpRequest request)
        {
            // Sends the requested ids as a comma-joined material_ids parameter, so ids 5 and 7
            // become "5,7". With a null or empty id array no parameter is added.
            if (redirectInfo != null && redirectInfo.materialIds != null)
            {
                StringBuilder ids = null;
                for (int i = 0; i < redirectInfo.materialIds.length; i++)
                {
                    if (ids == null)
                    {
                        ids = new StringBuilder(redirectInfo.materialIds[i] + "");
                    }
                    else
                    {
                        ids.append(",").append(redirectInfo.materialIds[i]);
                    }
                }
                if (ids != null)
                {
                    request.addParam("material_ids", ids.toString());
                }
            }
        }

        @Override
        protected void onSuccess(CursorModuleEntity materialCenterEntity)
        {
            List<MaterialEntity> temp = null;
            // Only the first category's first sub-category is read. If either list is empty, temp
            // stays null and downloadMaterials ends in NONE.
            if (materialCenterEntity.getCategories().size() > 0)
            {
                CategoryEntity categoryDao = materialCenterEntity.getCategories().get(0);
                if (categoryDao.getAllCategoryMaterials().size() > 0)
                {
                    SubCategoryEntity subCategoryDao = categoryDao.getAllCategoryMaterials().get(0);
                    temp = subCategoryDao.getSourceMaterials();
                }
            }
            downloadMaterials(temp);
        }

        @Override
        protected void onError(int errorType)
        {
            Debug.log("MaterialCenter", "联网获取数据失败，结束");
            // Passing null routes the failure through downloadMaterials, which sets NONE.
            downloadMaterials(null);
        }
    };

    /**
     * 专辑数据回调
     */
    private DataRequest materialCallback = new DataRequest<StickerAlbumEntity>()
    {
        @Override
        protected void onSuccess(StickerAlbumEntity materialEntity)
        {
            // The album entity is handed on as the sub-category to download.
            downloadSubCategory(materialEntity);
        }

        @Override
        protected void onError(int errorType)
        {
            Debug.log("MaterialCenter", "联网获取数据失败，结束");
            // A failed album lookup ends in NONE, not FAILED, the same as a redirect without data.
            setState(RedirectMaterialState.NONE);
        }
    };

    /**
     * NONE means idle or nothing to redirect, PREPARE means the lookup is running, and DOWNLOADING
     * means waiting for download events. FINISHED and FAILED end the attempt. NONE, FINISHED and
     * FAILED also end the EventBus subscription.
     */
    public enum RedirectMaterialState
    {
        NONE,
        PREPARE,
        DOWNLOADING,
        FINISHED,
        FAILED
    }

    public interface MaterialStateListener
    {
        /**
         * pendMaterialIds is the instance's current materialIds array itself, not a copy, and may
         * be null.
         */
        void onStateChanged(RedirectMaterialState state, long[] pendMaterialIds);
    }
}
