/*
 * Keeps the material center's local database in step with the server and turns its rows into
 * entity trees for the screens that show materials. loadMaterialsAsync runs loadMaterials on a
 * pool thread. loadMaterials may call fetchFromServer, which stores the reply through
 * parseAndStoreConfig or importMaterialJson. It then runs the SQL from buildQuery and passes each
 * cursor row through processCursorRow, resolveSubModule, resolveSubCategories and resolveMaterial
 * to fill a CategoryEntityProvider, and reports back through a LoadListener. Freshness, language
 * and read markers live in the "MaterialCenterTable" preferences under keys built from ids.
 * Preinstalled materials come from an asset zip, which upgradeInnerMaterials unpacks before
 * several read paths query. Writes that ban or replace data end with removeExpiredMaterials, which
 * deletes the files of downloaded materials that the database now marks as stale.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.meitupic.materialcenter.core.common.MaterialRequestFactory;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryData;
import com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialStatusEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.UserEntity;
import com.renvozo.meitupic.materialcenter.core.database.MaterialCenterDatabase;
import com.renvozo.meitupic.materialcenter.core.downloadservice.DownloadRequestRegistry;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.core.utils.FetchTimeManager;
import com.renvozo.meitupic.materialcenter.core.utils.JsonValidator;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.LocaleHelper;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>MaterialCenterHelper</p>
 * <p/>
 * 素材中心数据操作封装类
 *
 */
public class MaterialCenterHelper {

    /**
     * Resolved inside the app assets by AssetUtils.extractZip. upgradeInnerMaterials,
     * processPendingFiles and unzipMaterial all extract from it into the directory returned by
     * getMaterialDir.
     */
    private static final String LOCAL_MATERIALS_ZIP_PATH = "MaterialCenter" + File.separator + "localMaterials.zip";  // 预装素材压缩包路径
    /**
     * Asset JSON that upgradeInnerMaterials feeds to importJson right after unzipping, so that the
     * preinstalled materials get their database rows.
     */
    private static final String LOCAL_LITE_JSON_PATH = "MaterialCenter" + File.separator + "localMaterials_lite.json";
    private static final String LOCAL_ALL_JSON_PATH = "MaterialCenter" + File.separator + "localMaterials_all.json";

    // 标识是否需要修改下载状态
    private static boolean needsDownloadStatusFix = true;

    /* *************************** 关键接口 start ****************************/

    /**
     * 加载素材中心数据
     */
    public static void loadMaterialsAsync(final CategoryEntityProvider provider, final int loadType, final long categoryId, final LoadListener loadListener) {
        // The lambda only forwards to loadMaterials, so every LoadListener callback runs on the
        // pool thread and not on the caller's thread.
        ThreadPool.getInstance().execute(() -> loadMaterials(loadListener, loadType, categoryId, provider));
    }

    /**
     * Flow: report loading, optionally cancel and refetch from the server, then fill the provider
     * from the database while holding a per-request lock. Afterwards it updates the new/read
     * markers, reports data and a status code, and finally reports that loading has ended. Status
     * codes come from fetchFromServer and fillMaterialData: 0 for success and nonzero values for
     * failure or empty data.
     */
    private static void loadMaterials(LoadListener loadListener, int loadType, long categoryId, CategoryEntityProvider provider) {
        if (loadListener != null) {
            loadListener.onLoadingChanged(true);
        }
        // Only load types 1, 2, 4 and 8 hit the server. The others (16, 32, 64 and anything else)
        // read only the local database, so fetchStatus stays 0 for them.
        boolean needsFetch;
        switch (loadType) {
            case 1:
            case 2:
            case 4:
            case 8:
                needsFetch = true;
                break;
            default:
                needsFetch = false;
                break;
        }
        Debug.log("MaterialCenter", "[" + Thread.currentThread().getId() + ":" + loadType + ":" + categoryId + "]处理准备中...");
        if (needsFetch) {
            // Cancellation happens before the lock is taken, so a new request for the same id can
            // cancel one that another thread is still waiting on.
            startDownload(categoryId);
        }
        // 相同加载类型与ID的请求串行处理
        synchronized (("" + (loadType + categoryId)).intern()) {
            // The monitor is the interned string of the numeric sum loadType + categoryId. For
            // example, type 2 with id 101 locks on "103". Interning makes every thread that
            // produces the same text share one monitor object, so their bodies run one after
            // another.
            Debug.log("MaterialCenter", "[" + Thread.currentThread().getId() + ":" + loadType + ":" + categoryId + "]处理开始...");
            // Home requests without a provider only want the "has new" badge. One notification
            // goes out before the possibly slow fetch and a second one goes out after it, once
            // fresh data is stored.
            if (loadType == 1 && provider == null) {
                boolean hasNew = hasUnreadUpdates();
                CategoryEntityProvider notification = new CategoryEntityProvider();
                notification.setNew(hasNew);
                EventBus.getDefault().post(notification);
            }
            int fetchStatus;
            if (needsFetch) {
                // Outside test mode the cached data is valid for 1 × 60 × 1000 = 60000 ms. In test
                // mode the configured push interval in minutes is used instead, e.g. 5 gives
                // 300000 ms.
                boolean testEnvironment = AppConfig.isApiTestMode();
                fetchStatus = fetchFromServer(categoryId, loadType == 4, testEnvironment,
                        (testEnvironment ? AppConfig.getPushTimeDistance() : 1) * 60 * 1000);
            } else {
                fetchStatus = 0;
            }
            int fillStatus;
            // Without a provider there is nothing to fill, so fillStatus is treated as success and
            // only the fetch result can report a failure.
            if (provider != null) {
                fillStatus = fillMaterialData(provider, loadType, categoryId);
            } else {
                fillStatus = 0;
            }
            // With a provider the home screen is being viewed, so updateLastIds marks the current
            // ids as read. Topic loads (type 4) clear the material-center new flag of the topic's
            // sub category.
            if (loadType == 1) {
                if (provider == null) {
                    boolean hasNew = hasUnreadUpdates();
                    CategoryEntityProvider notification = new CategoryEntityProvider();
                    notification.setNew(hasNew);
                    EventBus.getDefault().post(notification);
                } else {
                    updateLastIds();
                }
            } else if (loadType == 4) {
                clearMaterialCenterNew(categoryId);
            }
            // onDataLoaded fires whenever filling succeeded, even when the server fetch failed, so
            // stale local data is still shown.
            if (fillStatus == 0 && provider != null && loadListener != null) {
                loadListener.onDataLoaded(provider);
            }
            // The fetch status wins when both are nonzero. For example, fetch 2 with fill 0
            // reports 2, fetch 0 with fill 4 reports 4, and 0 with 0 reports nothing.
            if ((fetchStatus != 0 || fillStatus != 0) && loadListener != null) {
                loadListener.onStatusChanged(fetchStatus == 0 ? fillStatus : fetchStatus);
            }
            if (loadListener != null) {
                loadListener.onLoadingChanged(false);
            }
        }
        Debug.log("MaterialCenter", "[" + Thread.currentThread().getId() + ":" + loadType + ":" + categoryId + "]处理结束");
    }

    /**
     * 刷新素材中心数据
     */
    public static int syncMaterials(long categoryId, boolean resEntryFilter) {
        // A validDuration of 0 skips the isFetchNeeded check, so this always contacts the server.
        // resEntryFilter is passed in the testEnvironment position.
        return fetchFromServer(categoryId, false, resEntryFilter, 0L);
    }

    public static void startDownload(long subModuleId) {
        // Asks the registry to cancel pending requests for this id and for the fixed id 100100001
        // in a single call.
        DownloadRequestRegistry.cancelRequests(new long[]{subModuleId, 100100001L});
    }

    /**
     * 请求接口数据并入库
     */
    public static int fetchFromServer(final long categoryId, final boolean isTopic, boolean testEnvironment, long validDuration) {
        // The locale string, e.g. "zh_CN", is stored per id by saveFetchInfo. A later locale
        // change makes isFetchNeeded return true.
        final String language = BaseApplication.getApplication().getResources().getConfiguration().locale.toString();
        int result;
        // A positive validDuration allows the request to be skipped while the cached data is
        // fresh. In that case the method returns 0 without touching the network.
        if (validDuration > 0L && !isFetchNeeded(language, categoryId, validDuration)) {
            result = 0;
        } else {
            // The request is registered under categoryId and read back a few lines below. The
            // finally block removes it again, so the registry only holds it while the call is
            // running.
            DownloadRequestRegistry.registerRequest(categoryId, MaterialRequestFactory.createMaterialRequest(categoryId));
            String cacheKey = FetchTimeManager.getInstance().getArea();
            // Outside test mode this is 300000 ms (five minutes). updateArea receives 0 when
            // FetchTimeManager has no area stored yet.
            long cacheDuration = testEnvironment ? AppConfig.getPushTimeDistance() * 60 * 1000 : 300000L;
            FetchTimeManager.getInstance().updateArea(TextUtils.isEmpty(cacheKey) ? 0L : cacheDuration);
            HttpRequest request = DownloadRequestRegistry.getRequest(categoryId);
            // No registered request, e.g. when the factory returned null, yields status 1 without
            // a network call.
            if (request == null) {
                result = 1;
            } else {
                Debug.log("MaterialCenter", "开始请求接口数据[" + (categoryId <= 0L ? "素材中心列表"
                        : isTopic ? "专区:" + categoryId : "模块:" + categoryId) + "]");
                final long startTime = System.currentTimeMillis();
                // A one-element array lets the anonymous callback write the result. It starts at 1
                // and stays 1 unless onData runs, because the error callback only logs. status[0]
                // is read right after execute returns.
                final int[] status = {1};
                try {
                    HttpClient.getInstance().execute(request, new ApiResponseCallback<String>() {
                        @Override
                        public void onData(ResponseBean resp, String response, boolean fromCache) {
                            super.onData(resp, response, fromCache);
                            Debug.log("MaterialCenter", "接口请求完毕,请求在线数据花费时间:" + (System.currentTimeMillis() - startTime));
                            // An id of zero or less means the home list request, whose whole body
                            // goes to parseAndStoreConfig. Positive ids are modules or topics
                            // whose materials sit under "items".
                            if (categoryId <= 0L) {
                                status[0] = parseAndStoreConfig(response);
                            } else {
                                JSONObject items;
                                try {
                                    items = new JSONObject(response).optJSONObject("items");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    items = null;
                                }
                                // A reply that is not JSON or has no "items" object gives status
                                // 4, and nothing is stored for it.
                                if (items == null) {
                                    status[0] = 4;
                                } else {
                                    status[0] = importMaterialJson(true, isTopic, categoryId, items.toString());
                                }
                            }
                            // Fetch time, environment and language are saved only after a
                            // successful import, so a failed fetch is retried on the next load
                            // instead of being treated as fresh.
                            if (status[0] == 0) {
                                saveFetchInfo(language, categoryId);
                            }
                        }

                        @Override
                        public void onResponse(ResponseBean bean) {
                            super.onResponse(bean);
                            Debug.log("MaterialCenter", "接口请求出现错误,错误原因:" + bean.getError()
                                    + ",请求在线数据花费时间:" + (System.currentTimeMillis() - startTime));
                        }

                        @Override
                        protected boolean isRetCheckEnabled() {
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when execute throws, so the registry does not keep a finished or
                    // failed request for this id.
                    DownloadRequestRegistry.removeRequest(categoryId);
                }
                result = status[0];
            }
        }
        return result;
    }

    /**
     * 数据是否过期或语言、环境发生变化
     */
    private static boolean isFetchNeeded(String language, long categoryId, long validDuration) {
        // Keys are built from the id, e.g. "42Language". A missing entry reads as "", which never
        // equals a real locale, so the first load of an id always fetches.
        if (SharedPreferencesUtils.getString("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLanguage", categoryId), "").equals(language)) {
            long elapsed = System.currentTimeMillis() - SharedPreferencesUtils.getLong("MaterialCenterTable",
                    String.format(Locale.ENGLISH, "%dLastFetchDataTime", categoryId), 0L);
            // The stored test flag defaults to the current mode, so a missing flag counts as
            // matching. elapsed must be positive, so a clock set backwards forces a fetch.
            // Example: fetched 30000 ms ago with validDuration 60000 returns false.
            if (SharedPreferencesUtils.getBoolean("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastTestEnv", categoryId),
                    AppConfig.isApiTestMode()) == AppConfig.isApiTestMode() && elapsed > 0L && elapsed < validDuration) {
                Debug.log("MaterialCenter", "数据有效期,不请求接口[" + categoryId + "]");
                return false;
            }
        } else {
            Debug.log("MaterialCenter", "本地语言发生变化，需要重新请求接口[" + categoryId + "]");
        }
        return true;
    }

    /**
     * Writes the three per-id entries that isFetchNeeded reads: the fetch time, the test-mode flag
     * and the language.
     */
    private static void saveFetchInfo(String language, long categoryId) {
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferencesUtils.putLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastFetchDataTime", categoryId), currentTimeMillis);
        SharedPreferencesUtils.putBoolean("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastTestEnv", categoryId), AppConfig.isApiTestMode());
        SharedPreferencesUtils.putString("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLanguage", categoryId), language);
    }

    /**
     * Returns SQL for a load type, or null for an unknown type or when the id resolves to no valid
     * category. fillMaterialData turns null into status 2. The aliases SM, C, SC, M, D and MS come
     * from the getColumns and getTables helpers of MaterialCenterDatabase.
     */
    public static String buildQuery(int loadType, long categoryId) {
        SubModule subModule = SubModule.getSubModule(categoryId);
        Category category = null;
        if (subModule == null) {
            category = Category.getCategory(categoryId);
        } else {
            // When the id is a sub module, its first sub category type stands for the category
            // when choosing entity classes and ordering.
            category = subModule.getSubCategoryTypes()[0];
        }

        String query = null;
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // A START_TIME or END_TIME of zero or less means that side is unbounded. Otherwise the
        // current time in seconds must fall within both the sub category's window and the
        // material's window.
        final String sqlTime = "(SC.START_TIME<=0 OR " + currentTimeSeconds + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR " + currentTimeSeconds + "<=SC.END_TIME) AND (M.START_TIME<=0 OR "
                + currentTimeSeconds + ">=M.START_TIME) AND (M.END_TIME<=0 OR " + currentTimeSeconds + "<=M.END_TIME)";
        switch (loadType) {
            /**
             * 加载首页的SubModule数据
             */
            case 1:
                // Type 1 lists only sub modules whose LATEST_ID is positive, in their configured
                // order.
                query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class) + " FROM " + MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class) +
                        " WHERE LATEST_ID>0 ORDER BY DEFAULT_ORDER";
                break;
            /**
             * 加载分类数据：包括：
             * 1.SubCategory
             * 2.Material
             */
            case 2:
            case 8:
                // break leaves query null, which fillMaterialData reports as status 2.
                if (category == null || category == Category.NON_EXIST) {
                    // 如果直接跳转入口数据有错误，直接退出
                    break;
                }
                // Categories with several sub categories keep the category and sub category order.
                // Single ones rank materials by tag (0 first, then 2, then all others) and then by
                // MATERIAL_SORT descending.
                String order10 = category.hasMultiSubCategory() ? "C.DEFAULT_ORDER,SC.DEFAULT_ORDER DESC,M.DEFAULT_ORDER" : "(CASE WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 2 ELSE 3 END),M.MATERIAL_SORT DESC";
                // The id may match either the sub module or the category. Rows with
                // SC.CATEGORY_TAG 128 are excluded, and only online materials with status 0 are
                // kept.
                query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(), category.getMaterialClass())
                        + " FROM " + MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(), category.getMaterialClass())
                        + " WHERE SC.STATUS=0 AND M.STATUS=0 AND M.IS_ONLINE=1 AND (SM.SUB_MODULE_ID=" + categoryId + " OR C.CATEGORY_ID=" + categoryId + ") AND " + sqlTime
                        + " AND SC.CATEGORY_TAG!=128 AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID"
                        + " ORDER BY " + order10;
                break;
            /**
             * 加载专题数据：包括：
             * 1.SubCategory
             * 2.Material
             */
            case 4:
                query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class, MaterialEntity.class)
                        + " FROM TOPIC T," + MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class, MaterialEntity.class)
                        + " WHERE (SC.STATUS=0 AND M.STATUS=0) AND (T.TOPIC_ID=" + categoryId + " OR SC.SUB_CATEGORY_ID=" + categoryId + ")"
                        + " AND " + sqlTime + " AND (T.TOPIC_ID=SC.TOPIC_ID OR T.TOPIC_ID=M.TOPIC_ID)"
                        + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID"
                        + " ORDER BY SM.DEFAULT_ORDER,(CASE WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 2 ELSE 3 END),M.MATERIAL_SORT DESC";
                break;
            /**
             * 加载有已下载素材的SubModule及Category，并统计数量
             */
            case 16:
                // Groups downloaded online materials per sub module and counts them as
                // SM_DATA_COUNT, which gives one row per sub module that has downloads.
                query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class, CategoryEntity.class) + ",COUNT(*) SM_DATA_COUNT FROM "
                        + MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class, MaterialEntity.class)
                        + " WHERE SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND M.IS_ONLINE=1 AND SC.CATEGORY_TAG!=128 AND"
                        + sqlTime + " AND D.DOWNLOAD_STATUS=2 GROUP BY SM.SUB_MODULE_ID ORDER BY SM.DEFAULT_ORDER";
                break;
            /**
             * 加载子模块下已下载的素材
             */
            case 32:
                String order1 = null;
                if (category == null || category == Category.NON_EXIST) {
                    break;
                }

                // Stickers order by the sub category's download time, other multi-sub-category
                // kinds group by sub category id, and single ones use the material's own download
                // time. Newest comes first in each case.
                if (category.hasMultiSubCategory()) {
                    order1 = category == Category.STICKER ? "SC.DOWNLOAD_TIME DESC,D.DOWNLOAD_TIME DESC" : "SC.SUB_CATEGORY_ID,D.DOWNLOAD_TIME DESC";
                } else {
                    order1 = "D.DOWNLOAD_TIME DESC";
                }
                query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(), category.getMaterialClass())
                        + " FROM " + MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(), category.getMaterialClass())
                        + " WHERE " + sqlTime + " AND M.MATERIAL_ID=D.MATERIAL_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID"
                        + " AND SM.SUB_MODULE_ID=" + categoryId + " AND D.DOWNLOAD_STATUS=2 AND SC.CATEGORY_TAG!=128"  // 只加载没有删除的
                        + " ORDER BY " + order1;
                break;
            /**
             * 加载子模块或分类下的素材：包括：
             * 1.在线素材
             * 2.已下载素材
             * 3.内置素材
             */
            case 64:
                if (category == null || category == Category.NON_EXIST) {
                    break;
                }
                // The user columns come from a LEFT JOIN, so sub categories without a USER row
                // still return with empty user fields.
                String subColumns = MaterialCenterDatabase.getInstance().getColumns(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(),
                        category.getMaterialClass(), UserEntity.class);
                String subTables = MaterialCenterDatabase.getInstance().getTables(SubModuleEntity.class, CategoryEntity.class, category.getSubCategoryClass(), category.getMaterialClass())
                        + " LEFT JOIN USER U ON SC.USER_ID=U.USER_ID";
                // The ids 9113 and 9502 do not use these filters. They load a fixed list of
                // materials taken from resources, further below.
                if (categoryId != 9113L && categoryId != 9502L) {
                    if (category.hasMultiSubCategory()) {
                        // Stickers additionally require a recommended sub category or a tag-0
                        // material, and a sub category not marked as deleted (-1). Both variants
                        // also keep downloaded materials. Only the sticker variant also keeps
                        // offline ones.
                        query = category == Category.STICKER
                                ? "SELECT " + subColumns + " FROM " + subTables
                                + " WHERE ((SC.STATUS=0 AND M.STATUS=0 AND (SC.RECOMMEND_TYPE>0 OR M.MATERIAL_TAG=0) AND SC.DOWNLOAD_STATUS!=-1) OR D.DOWNLOAD_STATUS=2 OR M.IS_ONLINE=0)  AND (SM.SUB_MODULE_ID="
                                + categoryId + " OR C.CATEGORY_ID=" + categoryId + ") AND " + sqlTime
                                + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY C.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC,SC.DEFAULT_ORDER DESC,MS_USER_ORDER,M.MATERIAL_SORT DESC"
                                : "SELECT " + subColumns + " FROM " + subTables
                                + " WHERE ((SC.STATUS=0 AND M.STATUS=0) OR D.DOWNLOAD_STATUS=2)  AND (SM.SUB_MODULE_ID="
                                + categoryId + " OR C.CATEGORY_ID=" + categoryId + ") AND " + sqlTime
                                + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY C.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC,SC.DEFAULT_ORDER DESC,MS_USER_ORDER,M.DEFAULT_ORDER";
                        break;
                    }
                    long subModuleId = category.getSubModuleId();
                    String filter5;
                    String order5;
                    // Sub modules other than camera sticker and makeup show only preinstalled,
                    // tag-0 or downloaded materials. Camera sticker and makeup show everything
                    // except tag-128 sub categories that have no downloaded material.
                    if (subModuleId != SubModule.CAMERA_STICKER.getSubModuleId() && subModuleId != SubModule.MAKEUP.getSubModuleId()) {
                        filter5 = "(M.IS_ONLINE=0 OR M.MATERIAL_TAG=0 OR D.DOWNLOAD_STATUS=2) AND";
                        order5 = "(CASE WHEN M.IS_ONLINE=0 THEN M.DEFAULT_ORDER END),(CASE WHEN M.MATERIAL_TAG=0 THEN M.MATERIAL_SORT END) DESC,(CASE WHEN M.IS_ONLINE!=0 AND M.MATERIAL_TAG!=0 THEN  D.DOWNLOAD_TIME END) DESC";
                    } else {
                        filter5 = "(SC.CATEGORY_TAG!=128 OR (SC.CATEGORY_TAG=128 AND D.DOWNLOAD_STATUS=2)) AND";
                        order5 = "M.MATERIAL_SORT DESC,M.DEFAULT_ORDER";
                    }
                    // Within a category the rows rank as tag 0 → 1, preinstalled → 2, tag 2 → 3,
                    // tag-128 sub category → 4 and all others → 5, and order5 breaks ties.
                    query = "SELECT " + subColumns + " FROM " + subTables
                            + " WHERE ((SC.STATUS=0 AND M.STATUS=0) OR D.DOWNLOAD_STATUS=2 OR M.IS_ONLINE=0) AND "
                            + filter5
                            + " (SM.SUB_MODULE_ID=" + categoryId + " OR C.CATEGORY_ID=" + categoryId + ") AND " + sqlTime + " AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID"
                            + " AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY C.DEFAULT_ORDER,SC.STATUS,(CASE WHEN SC.CATEGORY_TAG=128 THEN 4 WHEN M.MATERIAL_TAG=0 THEN 1 WHEN M.MATERIAL_TAG=2 THEN 3 WHEN M.IS_ONLINE=0 THEN 2 ELSE 5 END),"
                            + order5;
                    break;
                }
                // 只加载资源中配置的内置素材，并按配置顺序排序
                String filterIds[];
                // The ids come as strings from resource arrays and go into the SQL unchanged, so
                // each entry must be a numeric id.
                if (categoryId == 9113L) {
                    filterIds = BaseApplication.getBaseApplication().getResources().getStringArray(R.array.build_puzzle_filter);
                } else {
                    filterIds = BaseApplication.getBaseApplication().getResources().getStringArray(R.array.buildin_video_import_filters);
                }

                StringBuilder material_ids = null;
                StringBuilder orders = new StringBuilder("CASE M.MATERIAL_ID");
                // For entries {"11","12"} the loop builds "11,12" for the IN list and "CASE
                // M.MATERIAL_ID WHEN 11 THEN 0 WHEN 12 THEN 1 END", so rows follow the order of
                // the array.
                for (int order = 0; order < filterIds.length; order++) {
                    String filterId = filterIds[order];
                    if (material_ids == null) {
                        material_ids = new StringBuilder("" + filterId);
                    } else {
                        material_ids.append(",").append(filterId);
                    }
                    orders.append(" WHEN ").append(filterId).append(" THEN ").append(order);
                }
                orders.append(" END");

                query = "SELECT " + subColumns + " FROM " + subTables
                        + " WHERE M.MATERIAL_ID IN (" + material_ids + ") AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID ORDER BY " + orders;

                break;
            default:
                break;
        }
        return query;
    }

    /**
     * Builds one material with the entity class of the given category. It returns null when the
     * material directory is missing, the upgrade fails, no row matches, or repairing its missing
     * files fails.
     */
    public static MaterialEntity getMaterial(Category category, long materialId) {
        MaterialEntity materialEntity = null;
        long startTime = System.currentTimeMillis();
        final String localRootPath = getMaterialDir(BaseApplication.getApplication());
        if (localRootPath != null && upgradeInnerMaterials(BaseApplication.getApplication())) {
            final String localPaths[] = new String[2];

            String query = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(MaterialEntity.class) + " FROM " + MaterialCenterDatabase.getInstance().getTables(MaterialEntity.class)
                    + " WHERE M.MATERIAL_ID=" + materialId;

            Cursor cursor = null;
            try {
                cursor = MaterialCenterDatabase.getInstance().rawQuery(query);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Passing null sub categories means the material is attached to nothing.
                    // localPaths collects whether its files must be reset or extracted again.
                    materialEntity = resolveMaterial(null, cursor, category, -1L, localRootPath, localPaths);
                    // 文件缺失且修复失败，直接返回
                    if (!processPendingFiles(localPaths)) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            Debug.log("MaterialCenter", "填充相关数据" + "花费时间:" + (System.currentTimeMillis() - startTime));
        }

        return materialEntity;
    }

    /**
     * 填充素材中心数据
     */
    static int fillMaterialData(CategoryEntityProvider provider, int loadType, long categoryId) {
        // Returns 0 on success, 2 when the directory, upgrade, query or file repair fails, and 4
        // when nothing was loaded. Banners, recommendations and topics are filled before the main
        // query so that their presence counts as data.
        long startTime = System.currentTimeMillis();
        final String localRootPath = getMaterialDir(BaseApplication.getApplication());
        if (localRootPath == null) {
            // 如果没有素材目录，直接返回
            return 2;
        }
        // Only type 64 loads preinstalled materials, so only that type needs the inner-material
        // upgrade first.
        if (loadType == 64) {
            if (!upgradeInnerMaterials(BaseApplication.getApplication())) {
                // 升级内置素材失败，直接返回
                return 2;
            }
        }

        // Run before any rows are read, so materials left at download status 1 show status 3 in
        // this load.
        fixDownloadStatus();

        getLanguageCode(LocaleHelper.getLocale());

        boolean specialTopicExist = false;

        // 首页先拉BANNER和推荐位
        if (loadType == 1 && provider instanceof CategoryData) {
            // BANNER+推荐位
            loadBanners(((CategoryData) provider).getBanners());
            loadRecommends(((CategoryData) provider).getRecommends());
            // 专题列表
            loadSpecialTopics(((CategoryData) provider).getTopics(), loadType, categoryId, localRootPath, false);
            // Topics alone are enough for the home result not to count as empty.
            specialTopicExist = ((CategoryData) provider).getTopics().size() > 0;
        }
        // Type 16 loads only the topics that have downloaded materials, along with their counts.
        if (loadType == 16 && provider instanceof CategoryData) {
            loadSpecialTopics(((CategoryData) provider).getTopics(), loadType, categoryId, localRootPath, true);
            specialTopicExist = ((CategoryData) provider).getTopics().size() > 0;
        }
        // 专题初始化
        if (loadType == 4 && provider instanceof SpecialTopicEntity) {
            // The provider itself is the topic entity. Its header fields are filled from the topic
            // row before the material rows attach to it.
            loadTopicDetail((SpecialTopicEntity) provider, categoryId);
        }

        String query = buildQuery(loadType, categoryId);
        if (TextUtils.isEmpty(query)) {
            // 如果没有构建出SQL，直接返回
            return 2;
        }

        int returnStatus = 0;

        Cursor cursor = null;
        try {
            cursor = MaterialCenterDatabase.getInstance().rawQuery(query);
            if (null != cursor && cursor.getCount() > 0) {
                final String localPaths[] = new String[2];
                while (cursor.moveToNext()) {
                    // Rows attach to the provider one by one, so the order of the cursor becomes
                    // the insertion order of modules, sub modules and sub categories.
                    returnStatus = processCursorRow(provider, loadType, categoryId, localRootPath, cursor, localPaths);
                    if (returnStatus != 0) {
                        return returnStatus;
                    }
                }

                // Sorting and filtering wait until every row is in place, since a sub category can
                // receive materials from rows that are far apart in the cursor.
                sortAndReprocess(provider, loadType);
                // 如果有错误，直接返回
                if (!processPendingFiles(localPaths)) {
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        Debug.log("MaterialCenter", "填充相关数据" + "花费时间:" + (System.currentTimeMillis() - startTime));
        // 没有任何数据
        if (!specialTopicExist && provider.getModuleEntities().size() <= 0) {
            // resolveSubModule adds a module entry as soon as a known, visible sub module is seen.
            // So 4 is returned only when no row got that far and no topic was loaded.
            returnStatus = 4;
        } else {
            returnStatus = 0;
        }

        return returnStatus;
    }

    /**
     * Attaches one cursor row to the provider's module → sub module → category → sub category →
     * material tree and creates missing nodes on the way. Each path returns 0. Rows lacking a sub
     * module, category or sub category id stop early and add nothing below that level.
     */
    private static int processCursorRow(CategoryEntityProvider provider, int loadType, long categoryId, String localRootPath, Cursor cursor, String[] localPaths) {
        SubModuleEntity subModule = null;

        // 预处理subModule
        int moduleIdIndex = cursor.getColumnIndex("SM_MODULE_ID");
        // getColumnIndex gives -1 for a column the query did not select, and every id then falls
        // back to 0.
        long moduleId = moduleIdIndex >= 0 ? cursor.getLong(moduleIdIndex) : 0;

        int subModuleIdIndex = cursor.getColumnIndex("SM_SUB_MODULE_ID");
        long subModuleId = subModuleIdIndex >= 0 ? cursor.getLong(subModuleIdIndex) : 0;

        // null means the row's sub module is unknown, hidden for this load type, or has no id.
        subModule = resolveSubModule(provider, loadType, moduleId, subModuleId, cursor);
        if (subModule == null) {
            return 0;
        }

        int categoryIdIndex = cursor.getColumnIndex("SC_CATEGORY_ID");
        long dbCategoryId = categoryIdIndex >= 0 ? cursor.getLong(categoryIdIndex) : 0;

        Category category;
        // For the fixed lists 9113 and 9502 the category comes from the requested id, not the row.
        // This matches the choice buildQuery made for those ids.
        if (categoryId != 9113L && categoryId != 9502L) {
            category = Category.getCategory(dbCategoryId);
        } else {
            SubModule sub = SubModule.getSubModule(categoryId);
            if (sub == null) {
                category = Category.getCategory(categoryId);
            } else {
                category = sub.getSubCategoryTypes()[0];
            }
        }

        // 如果没有子分类数据，直接返回
        if (category == Category.NON_EXIST) {
            return 0;
        }
        // 预处理SubCategory
        int subCategoryIdIndex = cursor.getColumnIndex("SC_SUB_CATEGORY_ID");
        long subCategoryId = subCategoryIdIndex >= 0 ? cursor.getLong(subCategoryIdIndex) : 0;
        // 没有子分类数据，直接返回
        if (subCategoryId <= 0) {
            return 0;
        }
        // 专题ID
        int topicIdIndex = cursor.getColumnIndex("SC_TOPIC_ID");
        // Type 8 passes the topic id to resolveSubCategories, which then also files the row under
        // a special-topic sub category. Other types pass 0 and get a single slot.
        long topicId = topicIdIndex >= 0 ? cursor.getLong(topicIdIndex) : 0;
        // 预处理过Material
        int materialIdIndex = cursor.getColumnIndex("M_MATERIAL_ID");
        long materialId = materialIdIndex >= 0 ? cursor.getLong(materialIdIndex) : 0;
        // 处理SubCategory
        SubCategoryEntity realSubCategory[] = resolveSubCategories(loadType == 8 ? topicId : 0L, subModule, category, subCategoryId, materialId, cursor);

        // 预处理Material
        if (materialId > 0) {
            // The material is added to every sub category returned, so with a topic it appears
            // both in its regular sub category and in the topic's one.
            MaterialEntity materialEntity = resolveMaterial(realSubCategory, cursor, category, topicId, localRootPath, localPaths);
            // With type 8 and no topic slot, the material's topic id is cleared to 0.
            if (loadType == 8 && realSubCategory.length == 1) {
                materialEntity.setSpecialTopicId(0);
            }

            // Only when a sub category is of the AR sticker type is the district place copied from
            // column ASC_AR_DISTRICT_PLACE, which defaults to 0 when not selected.
            if (materialEntity instanceof CameraSticker) {
                for (SubCategoryEntity sub : realSubCategory) {
                    if (sub instanceof SubCategoryCameraARSticker) {
                        int arPlaceIdx = cursor.getColumnIndex("ASC_AR_DISTRICT_PLACE");
                        int arDistrictPlace = arPlaceIdx >= 0 ? cursor.getInt(arPlaceIdx) : 0;
                        ((CameraSticker) materialEntity).setArDistrictPlace(arDistrictPlace);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns one slot for the row's regular sub category, or two slots when topicId is positive,
     * the second being the topic's sub category. Missing category, topic and sub category nodes
     * are created and added to the sub module on the way.
     */
    private static SubCategoryEntity[] resolveSubCategories(long topicId, SubModuleEntity subModule, Category category, long subCategoryId, long materialId, Cursor cursor) {
        SubCategoryEntity subCategoryEntity = null;
        // A positive topicId asks for two slots, e.g. a topic 7 gives [regular, topic-7 sub
        // category].
        SubCategoryEntity realSubCategory[] = new SubCategoryEntity[topicId > 0 ? 2 : 1];

        CategoryEntity categoryEntity = null;
        CategoryEntity topicCategory = null;
        // The scan does not stop early, so with duplicate category ids the last match is used.
        for (CategoryEntity c : subModule.getCategories()) {
            if (c.getCategoryId() == category.getCategoryId()) {
                categoryEntity = c;
            }
            if (c.getCategoryId() == Category.SPECIAL_TOPIC.getCategoryId()) {
                topicCategory = c;
            }
        }
        // A new category is inserted at size−1, ahead of the last entry, when a special-topic
        // category exists, and appended otherwise.
        if (categoryEntity == null) {
            categoryEntity = new CategoryEntity(category);
            MaterialCenterDatabase.getInstance().fillEntity(categoryEntity, cursor);

            if (topicCategory == null) {
                subModule.getCategories().add(categoryEntity);
            } else {
                subModule.getCategories().add(subModule.getCategories().size() - 1, categoryEntity);
            }
        }

        // The topic category is created only when a topic slot is needed, and it is appended after
        // all existing categories.
        if (realSubCategory.length > 1 && topicCategory == null) {
            topicCategory = new CategoryEntity(Category.SPECIAL_TOPIC);
            subModule.getCategories().add(topicCategory);
        }

        UserEntity userEntity;
        int dbUserIdIndex = cursor.getColumnIndex("U_USER_ID");
        long dbUserId = dbUserIdIndex >= 0 ? cursor.getLong(dbUserIdIndex) : 0;
        // A user entity is built only for a positive user id, and the same instance is set on both
        // the regular and the topic sub category.
        if (dbUserId > 0) {
            userEntity = new UserEntity();
            MaterialCenterDatabase.getInstance().fillEntity(userEntity, cursor);
        } else {
            userEntity = null;
        }

        // Categories that allow a single sub category put every material into their first sub
        // category, whatever sub category id the row has.
        if (!category.hasMultiSubCategory() && materialId > 0) {
            // 如果只能有一个子分类，使用默认的分类信息
            if (categoryEntity.getAllCategoryMaterials().size() > 0) {
                subCategoryEntity = categoryEntity.getAllCategoryMaterials().get(0);
            } else {
                // 如果没有子分类，则创建
                try {
                    subCategoryEntity = newSubCategory(category.getSubCategoryClass(), category.getCategoryId(), subCategoryId, -1, cursor);
                    // The sub category is first built with the row's id and then given the
                    // category's default sub category id, so all materials of such a category
                    // share one id.
                    subCategoryEntity.setCategoryId(category.getCategoryId());
                    subCategoryEntity.setSubCategoryId(category.getDefaultSubCategoryId());
                    categoryEntity.getAllCategoryMaterials().add(subCategoryEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 查找是否有此SubCategory
            for (SubCategoryEntity subCategory : categoryEntity.getAllCategoryMaterials()) {
                // The scan keeps the last sub category with a matching id and creates one when
                // none matches.
                if (subCategory.getSubCategoryId() == subCategoryId) {
                    subCategoryEntity = subCategory;
                }
            }
            // 没有找到，则创建
            if (subCategoryEntity == null) {
                subCategoryEntity = newSubCategory(category.getSubCategoryClass(), category.getCategoryId(), subCategoryId, -1, cursor);
                categoryEntity.getAllCategoryMaterials().add(subCategoryEntity);
            }
        }

        if (subCategoryEntity != null) {
            subCategoryEntity.setUserEntity(userEntity);
        }
        realSubCategory[0] = subCategoryEntity;

        // The topic sub category is matched by its special-topic id, not by its sub category id,
        // so different sub categories of the same topic share one entry.
        if (realSubCategory.length > 1 && topicCategory != null) {
            SubCategoryEntity topicSubCategory = null;
            for (SubCategoryEntity subCategory : topicCategory.getAllCategoryMaterials()) {
                if (subCategory.getSpecialTopicId() == topicId) {
                    topicSubCategory = subCategory;
                }
            }
            if (topicSubCategory == null) {
                topicSubCategory = newSubCategory(SubCategoryEntity.class, Category.SPECIAL_TOPIC.getCategoryId(), subCategoryId, topicId, cursor);
                topicCategory.getAllCategoryMaterials().add(topicSubCategory);
            }
            topicSubCategory.setUserEntity(userEntity);
            realSubCategory[1] = topicSubCategory;
        }

        return realSubCategory;
    }

    /**
     * Builds the material, attaches it to each non-null sub category and, when localPaths has two
     * slots, records repairs for a material whose content directory is missing. Slot 0 collects
     * ids of downloaded online materials to reset, and slot 1 collects preinstalled files to
     * extract again.
     */
    private static MaterialEntity resolveMaterial(SubCategoryEntity realSubCategory[], Cursor cursor, Category category, long topicId, String localRootPath, String[] localPaths) {
        MaterialEntity materialEntity = newMaterial(category.getMaterialClass(), category.getSubModuleId(), topicId, localRootPath, cursor);

        if (realSubCategory != null) {
            for (SubCategoryEntity subCategory : realSubCategory) {
                if (subCategory != null) {
                    subCategory.addSourceMaterial(materialEntity);
                }
            }
        }

        if (localPaths != null && localPaths.length == 2) {
            // Files are expected for online materials with status downloaded and for preinstalled
            // ones that Category says must be extracted to external storage. Preinstalled
            // materials read straight from assets need nothing on disk.
            boolean required = materialEntity.isOnline() && materialEntity.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED
                    || !materialEntity.isOnline() && Category.isInnerMaterialNeedUncompressedToSD(materialEntity.getCategoryId());
            if (required && !new File(materialEntity.getContentDir()).exists()) {
                // The entity is reset at once so this load already shows it as not downloaded. The
                // database is updated later in processPendingFiles.
                if (materialEntity.isOnline()) {
                    // 修改状态
                    materialEntity.setDownloadProgress(0);
                    materialEntity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_UN_DOWNLOAD);
                    if (localPaths[0] == null) {
                        // Ids are joined with commas, e.g. "12", then "12,15", which
                        // setDownloadStatusByIds puts directly into an IN list.
                        localPaths[0] = "" + materialEntity.getMaterialId();
                    } else {
                        localPaths[0] += ("," + materialEntity.getMaterialId());
                    }
                } else {
                    // 记录需要重新解压的预装素材
                    if (localPaths[1] == null) {
                        // Relative paths are joined with File.pathSeparator (":" on Android), e.g.
                        // "a/b:c/d", and passed to extractZip as its filter.
                        localPaths[1] = materialEntity.getRelativeFilePath();
                    } else {
                        localPaths[1] += (File.pathSeparator + materialEntity.getRelativeFilePath());
                    }
                }
            }
        }
        return materialEntity;
    }

    /**
     * 重置文件缺失的在线素材下载状态，并重新解压缺失的预装素材
     */
    private static boolean processPendingFiles(String[] localPaths) {
        // Short-circuits: when resetting the ids fails, no extraction happens. A null slot counts
        // as nothing to do, so two empty slots return true.
        return (localPaths[0] == null || setDownloadStatusByIds(localPaths[0], false))
                && (localPaths[1] == null || unzipTo(BaseApplication.getApplication(), null, true, LOCAL_MATERIALS_ZIP_PATH, localPaths[1]));
    }

    /**
     * Walks every category of every sub module. Topic sub categories are sorted first, then each
     * sub category rebuilds its material data for this load type, and each category regenerates
     * its shown data.
     */
    private static void sortAndReprocess(CategoryEntityProvider provider, int loadType) {
        for (ModuleEntity module : provider.getModuleEntities()) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                for (CategoryEntity category : subModule.getCategories()) {
                    if (category.getCategory() == Category.SPECIAL_TOPIC) {
                        // 专题内部排序
                        Collections.sort(category.getAllCategoryMaterials(), MaterialCenterHelper::compareSubCategories);
                    }
                    for (SubCategoryEntity subCategory : category.getAllCategoryMaterials()) {
                        // 重新预处理素材数据
                        subCategory.reprocessMaterialData(loadType);
                    }
                    // 重新过滤一下
                    category.generateShowData();
                }
            }
        }
    }

    /**
     * 置顶的排在前面，其余按在线排序值从大到小
     */
    private static int compareSubCategories(SubCategoryEntity first, SubCategoryEntity second) {
        // Top entries go first, and within each group a higher onlineSort goes first. Example: two
        // non-top entries with sorts 5 and 9 return 1, so 9 comes first. Top versus non-top
        // returns -1.
        int result = -1;
        if (first.isTop() && second.isTop() || !first.isTop() && !second.isTop()) {
            if (first.getOnlineSort() < second.getOnlineSort()) {
                result = 1;
            } else if (first.getOnlineSort() == second.getOnlineSort()) {
                result = 0;
            }
        } else if (!first.isTop()) {
            result = 1;
        }
        return result;
    }

    private static SubModuleEntity resolveSubModule(CategoryEntityProvider provider, int loadType, long moduleId, long subModuleId, Cursor cursor) {
        SubModuleEntity subModuleEntity = null;
        // Only a SubModule known to the code passes. Loads other than 64 and 32 also drop sub
        // modules that are not marked for display in the material center.
        SubModule subModule = SubModule.getSubModule(subModuleId);
        if (subModule == null || !(loadType == 64 || loadType == 32) && !subModule.isNeedShowInMaterialCenter()) {
            return null;
        }
        // 初始化module
        ModuleEntity moduleEntity = null;
        for (ModuleEntity m : provider.getModuleEntities()) {
            if (m.getModuleId() == moduleId) {
                moduleEntity = m;
                break;
            }
        }
        if (moduleEntity == null) {
            moduleEntity = new ModuleEntity();
            moduleEntity.setModuleId(moduleId);
            provider.getModuleEntities().add(moduleEntity);
        }
        // The module entry has already been added, so a row with module id but no sub module id
        // still produces an empty module.
        if (subModuleId <= 0) {
            return null;
        }
        // 查找子模块实体
        for (SubModuleEntity m : moduleEntity.getSubModules()) {
            if (m.getSubModuleId() == subModuleId) {
                subModuleEntity = m;
                break;
            }
        }
        // 创建子模块实体
        if (subModuleEntity == null) {
            subModuleEntity = new SubModuleEntity();
            // Entity columns are filled from the row, and the module and sub module ids are then
            // set from the SubModule definition. An empty name falls back to the SubModule's
            // string resource.
            MaterialCenterDatabase.getInstance().fillEntity(subModuleEntity, cursor);
            subModuleEntity.setModuleId(subModule.getModuleId());
            subModuleEntity.setSubModuleId(subModule.getSubModuleId());
            if (TextUtils.isEmpty(subModuleEntity.getName())) {
                subModuleEntity.setName(BaseApplication.getApplication().getString(subModule.getSubModuleNameId()));
            }
            moduleEntity.getSubModules().add(subModuleEntity);
        }
        return subModuleEntity;
    }

    /**
     * 判断素材中心是否需要提示用户查看更新了
     */
    static boolean hasUnreadUpdates() {
        // Returns true at the first flagged sub module or sub category whose current id or time is
        // greater than the value stored under "<id>LastId". updateLastIds writes those values.
        // Query errors are printed and count as no update.
        Cursor cursor = null;

        // 检查模块是否有更新
        try {
            cursor = MaterialCenterDatabase.getInstance().rawQuery("SELECT SUB_MODULE_ID,LATEST_ID,IS_NEW FROM SUB_MODULE");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by position, matching the SELECT order: id, latest id,
                    // flag.
                    boolean isNew = cursor.getInt(2) > 0;
                    if (isNew) {
                        long subModuleId = cursor.getLong(0);
                        long lastUpdateId = cursor.getLong(1);
                        // 如果有一个是新的，则认为有更新
                        if (subModuleId > 0 && lastUpdateId > 0) {
                            // A missing entry reads as 0, so any flagged sub module with a
                            // positive LATEST_ID counts as new until updateLastIds has seen it.
                            if (SharedPreferencesUtils.getLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", subModuleId), 0L) < lastUpdateId) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 检查分类是否有更新
        try {
            // Sub categories use the same "<id>LastId" keys, comparing UPDATED_AT instead of a
            // latest id, and are gated by IS_MATERIAL_CENTER_NEW.
            cursor = MaterialCenterDatabase.getInstance().rawQuery("SELECT SUB_CATEGORY_ID,UPDATED_AT,IS_MATERIAL_CENTER_NEW FROM SUBCATEGORY");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    boolean isNew = cursor.getInt(2) > 0;
                    if (isNew) {
                        long categoryId = cursor.getLong(0);
                        long lastUpdateTime = cursor.getLong(1);
                        // 如果有一个是新的，则认为有更新
                        if (categoryId > 0 && lastUpdateTime > 0) {
                            if (SharedPreferencesUtils.getLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", categoryId), 0L) < lastUpdateTime) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 置为已读，便于标题显示 new 标签标识
     */
    static void updateLastIds() {
        // Records the current LATEST_ID of each sub module and the UPDATED_AT of each sub category
        // under "<id>LastId", so hasUnreadUpdates reports false until the database holds higher
        // values.
        Cursor cursor = null;
        try {
            String sql = "SELECT SUB_MODULE_ID,LATEST_ID FROM SUB_MODULE";
            cursor = MaterialCenterDatabase.getInstance().rawQuery(sql);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long subModuleId = cursor.getLong(0);
                    long lastUpdateId = cursor.getLong(1);
                    if (subModuleId > 0 && lastUpdateId > 0) {
                        // The stored value only ever goes up. A value lower than or equal to the
                        // stored one is not written.
                        if (lastUpdateId > SharedPreferencesUtils.getLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", subModuleId), 0L)) {
                            SharedPreferencesUtils.putLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", subModuleId), lastUpdateId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            String sql = "SELECT SUB_CATEGORY_ID,UPDATED_AT FROM SUBCATEGORY";
            cursor = MaterialCenterDatabase.getInstance().rawQuery(sql);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long categoryId = cursor.getLong(0);
                    long lastUpdateTime = cursor.getLong(1);
                    if (categoryId > 0 && lastUpdateTime > 0) {
                        if (lastUpdateTime > SharedPreferencesUtils.getLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", categoryId), 0L)) {
                            SharedPreferencesUtils.putLong("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastId", categoryId), lastUpdateTime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    /* *************************** 关键接口 end ****************************/

    /* *************************** 素材中心数据加载相关方法 start ****************************/

    /**
     * 加载专题数据列表
     */
    private static void loadSpecialTopics(List<SpecialTopicEntity> topics, int loadType, long categoryId, String localRootPath, boolean showVIP) {
        // Fills the topic list with one row per sub category of each VIP topic. Each row goes
        // through processCursorRow with the topic as provider, so the topic gets its own module
        // tree. Existing topics in the list are reused by id.
        Cursor cursor = null;

        try {
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            // Only the sub category window is checked here, because the non-VIP query joins
            // materials with LEFT JOIN and they may be absent.
            String sqlTime = "(SC.START_TIME<=0 OR " + currentTimeSeconds + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR " + currentTimeSeconds + "<=SC.END_TIME)";

            String filterColums = MaterialCenterDatabase.getInstance().getColumns(SpecialTopicEntity.class, SubModuleEntity.class,
                    CategoryEntity.class, SubCategoryEntity.class);
            String query;
            // The showVIP variant (used by load type 16) joins materials directly and keeps only
            // downloaded ones, counting them per sub category as SC_DATA_COUNT.
            if (showVIP) {
                query = "SELECT " + filterColums + ",COUNT(*) SC_DATA_COUNT FROM " + MaterialCenterDatabase.getInstance().
                        getTables(SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class, MaterialEntity.class) +
                        " WHERE " + sqlTime + " AND T.TOPIC_ID=SC.TOPIC_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND T.IS_VIP=1 AND D.DOWNLOAD_STATUS=2" +
                        " GROUP BY SC.SUB_CATEGORY_ID ORDER BY T.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC";
            } else {
                // A sub category gets SC_DOWNLOAD_STATUS 2 only when every joined material row has
                // download status 2. With 3 materials of which 3 are downloaded the result is 2,
                // with 2 of 3 it is 0. A sub category with no materials yields one null row and so
                // 0.
                query = "SELECT " + filterColums + ",(CASE WHEN COUNT(*)=SUM(CASE WHEN D.DOWNLOAD_STATUS=2 THEN 1 ELSE 0 END) THEN "
                        + "2 ELSE 0 END) SC_DOWNLOAD_STATUS FROM "
                        + MaterialCenterDatabase.getInstance().getTables(SpecialTopicEntity.class, SubModuleEntity.class, CategoryEntity.class, SubCategoryEntity.class) +
                        " LEFT JOIN MATERIAL M ON SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID LEFT JOIN MATERIAL_STATUS MS ON M.MATERIAL_ID=MS.MATERIAL_ID" +
                        " LEFT JOIN DOWNLOAD_STATUS D ON M.MATERIAL_ID=D.MATERIAL_ID WHERE " + sqlTime + " AND SC.STATUS=0" +
                        " AND T.TOPIC_ID=SC.TOPIC_ID AND SM.SUB_MODULE_ID=C.SUB_MODULE_ID AND C.CATEGORY_ID=SC.CATEGORY_ID AND T.IS_VIP=1 GROUP BY SC.SUB_CATEGORY_ID" +
                        " ORDER BY T.DEFAULT_ORDER,SC.SUB_CATEGORY_SORT DESC";
            }
            cursor = MaterialCenterDatabase.getInstance().rawQuery(query);

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Topics are matched by id with a linear scan, and a new topic is built from
                    // the first row that mentions it.
                    int topicIdIndex = cursor.getColumnIndex("T_TOPIC_ID");
                    long topicId = topicIdIndex >= 0 ? cursor.getLong(topicIdIndex) : 0;
                    SpecialTopicEntity topicEntity = null;
                    for (SpecialTopicEntity t : topics) {
                        if (t.getId() == topicId) {
                            topicEntity = t;
                            break;
                        }
                    }
                    if (topicEntity == null) {
                        topicEntity = new SpecialTopicEntity();
                        MaterialCenterDatabase.getInstance().fillEntity(topicEntity, cursor);
                        topics.add(topicEntity);
                    }

                    // null localPaths skips the missing-file checks in resolveMaterial, so topic
                    // lists never reset download states or extract files again.
                    processCursorRow(topicEntity, loadType, categoryId, localRootPath, cursor, null);
                }

                // 更新SubCategory下信息
                for (SpecialTopicEntity topic : topics) {
                    // Runs once after all rows, so each topic summarizes its complete sub category
                    // list.
                    topic.updateSubCategoryListInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 加载专题信息
     */
    private static void loadTopicDetail(SpecialTopicEntity topic, long topicOrSubCategoryId) {
        // The id may be a topic id or one of its sub category ids. Both placeholders receive the
        // same value.
        Cursor cursor = null;
        try {
            String filteredColumns = MaterialCenterDatabase.getInstance().getColumns(SpecialTopicEntity.class);
            String filteredTables = MaterialCenterDatabase.getInstance().getTables(SpecialTopicEntity.class, SubCategoryEntity.class);

            String query = "SELECT " + filteredColumns + " FROM " + filteredTables + " WHERE T.TOPIC_ID=SC.TOPIC_ID AND (T.TOPIC_ID=%d OR SC.SUB_CATEGORY_ID=%d)";
            query = String.format(Locale.ENGLISH, query, topicOrSubCategoryId, topicOrSubCategoryId);
            cursor = MaterialCenterDatabase.getInstance().rawQuery(query);

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Every matching row fills the same entity, so for a topic with several sub
                    // categories the last row's values are the ones kept.
                    MaterialCenterDatabase.getInstance().fillEntity(topic, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 加载推荐数据
     */
    private static void loadRecommends(List<RecommendEntity> recommends) {
        // The list is emptied first, so repeated loads replace the recommendations rather than
        // append to them.
        if (recommends.size() > 0) {
            recommends.clear();
        }
        Cursor cursor = null;
        try {
            cursor = MaterialCenterDatabase.getInstance().rawQuery("SELECT * FROM RECOMMEND R WHERE STATUS=0 ORDER BY DEFAULT_ORDER");
            if (null != cursor && cursor.getCount() > 0) {

                // Indices are resolved once per cursor. A missing column gives -1, and the
                // matching field then falls back to 0 or null.
                int idIndex = cursor.getColumnIndex("RECOMMEND_ID");
                int thumbUrlIndex = cursor.getColumnIndex("RECOMMEND_THUMB__URL");
                int widthIndex = cursor.getColumnIndex("RECOMMEND_THUMB__URL_WIDTH");
                int heightIndex = cursor.getColumnIndex("RECOMMEND_THUMB__URL_HEIGHT");
                int schemeIndex = cursor.getColumnIndex("SCHEME");

                while (cursor.moveToNext()) {
                    String scheme = schemeIndex >= 0 ? cursor.getString(schemeIndex) : null;

                    RecommendEntity recommend = new RecommendEntity();
                    recommend.setId(idIndex >= 0 ? cursor.getLong(idIndex) : 0);
                    recommend.setThumbUrl(thumbUrlIndex >= 0 ? cursor.getString(thumbUrlIndex) : null);
                    recommend.setWidth(widthIndex >= 0 ? cursor.getInt(widthIndex) : 0);
                    recommend.setHeight(heightIndex >= 0 ? cursor.getInt(heightIndex) : 0);
                    recommend.setScheme(scheme);
                    recommends.add(recommend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 加载Banners数据
     */
    private static void loadBanners(List<BannerEntity> banners) {
        // Cleared and refilled like the recommendations, but only banners whose time window
        // contains the current second are kept.
        if (banners.size() > 0) {
            banners.clear();
        }
        Cursor cursor = null;
        try {
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            String sql = "SELECT * FROM BANNER B WHERE (B.START_TIME<=0 OR %d>=B.START_TIME) AND (B.END_TIME<=0 OR %d<=B.END_TIME) AND STATUS=0 ORDER BY DEFAULT_ORDER";
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the SQL stays
            // valid.
            sql = String.format(Locale.ENGLISH, sql, currentTimeSeconds, currentTimeSeconds);
            cursor = MaterialCenterDatabase.getInstance().rawQuery(sql);

            if (null != cursor && cursor.getCount() > 0) {

                int idIndex = cursor.getColumnIndex("BANNER_ID");
                int thumbUrlIndex = cursor.getColumnIndex("THUMB_URL");
                int schemeIndex = cursor.getColumnIndex("SCHEME");

                while (cursor.moveToNext()) {
                    String scheme = schemeIndex >= 0 ? cursor.getString(schemeIndex) : null;
                    BannerEntity banner = new BannerEntity();
                    banner.setId(idIndex >= 0 ? cursor.getLong(idIndex) : 0);
                    banner.setThumbUrl(thumbUrlIndex >= 0 ? cursor.getString(thumbUrlIndex) : null);
                    banner.setScheme(scheme);
                    banners.add(banner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the locale to 1 for simplified Chinese, 2 for traditional Chinese and 4 for everything
     * else, including null. equals requires both language and country to match exactly.
     */
    private static int getLanguageCode(Locale locale) {
        int result = 4;
        if (locale != null) {
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                result = 1;
            } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * 检查素材的下载状态，如果素材分类下的素材全部下载，则返回true 否则返回false
     */
    public static boolean checkDownloadStatus(LongSparseArray<Integer> categoryIdStatuses) {
        // Keys are sub category ids. The values are overwritten with 2 when every qualifying
        // online material is downloaded and 0 otherwise. The return value compares the number of
        // rows with the number of keys.
        boolean result = false;
        if (categoryIdStatuses.size() > 0) {
            if (!upgradeInnerMaterials(BaseApplication.getApplication())) {
                // 升级内置素材失败，直接返回
                return result;
            }

            // 设置查询参数
            StringBuilder sqlParam = null;
            // Builds "k1,k2,…" from the sparse array keys for the IN clause. The earlier size
            // check makes sure at least one key exists.
            for (int i = 0; i < categoryIdStatuses.size(); i++) {
                if (sqlParam == null) {
                    sqlParam = new StringBuilder("" + categoryIdStatuses.keyAt(i));
                } else {
                    sqlParam.append(",").append(categoryIdStatuses.keyAt(i));
                }
            }
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            final String sqlTime = "(SC.START_TIME<=0 OR " + currentTimeSeconds + ">=SC.START_TIME) AND (SC.END_TIME<=0 OR " + currentTimeSeconds + "<=SC.END_TIME) AND (M.START_TIME<=0 OR "
                    + currentTimeSeconds + ">=M.START_TIME) AND (M.END_TIME<=0 OR " + currentTimeSeconds + "<=M.END_TIME)";
            // IFNULL turns a material without a DOWNLOAD_STATUS row into 0, so it counts as not
            // downloaded.
            String query = "SELECT SC.SUB_CATEGORY_ID,IFNULL(DOWNLOAD_STATUS,0) FROM SUBCATEGORY SC,MATERIAL M LEFT JOIN DOWNLOAD_STATUS D ON M.MATERIAL_ID=D.MATERIAL_ID WHERE M.IS_ONLINE=1 AND SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND SC.STATUS=0 AND M.STATUS=0 AND " + sqlTime
                    + " AND SC.SUB_CATEGORY_ID IN (" + sqlParam + ") ORDER BY SC.SUB_CATEGORY_ID"; //子分类下所有素材的下载状态

            Cursor cursor = null;
            try {
                cursor = MaterialCenterDatabase.getInstance().rawQuery(query);
                if (cursor != null && cursor.getCount() > 0) {
                    boolean allDownload = true;
                    long subCategoryId = 0;
                    // The rows are ordered by sub category, so each group is judged before the
                    // next one starts. Example: rows (7,2),(7,0),(8,2) store 7→0 and 8→2. Once a
                    // group is known to be incomplete, its remaining rows are skipped.
                    while (cursor.moveToNext()) {
                        long curSubCategory = cursor.getLong(0);
                        // 忽略异常数据
                        if (curSubCategory <= 0) {
                            continue;
                        }

                        // 如果已经确定未全部下载，不再处理
                        if (!allDownload && curSubCategory == subCategoryId) {
                            continue;
                        }

                        // 检测下载状态
                        if (curSubCategory != subCategoryId) {
                            if (subCategoryId > 0) {
                                categoryIdStatuses.put(subCategoryId, allDownload ? 2 : 0);
                            }
                            // 重置状态
                            subCategoryId = curSubCategory;
                            allDownload = true;
                        }

                        if (cursor.getInt(1) != 2) {
                            allDownload = false;
                        }
                    }

                    if (subCategoryId > 0) {
                        categoryIdStatuses.put(subCategoryId, allDownload ? 2 : 0);
                    }
                }

                // True only when the row count (one row per material) equals the number of keys,
                // e.g. three keys with one material each.
                result = cursor != null && cursor.getCount() == categoryIdStatuses.size();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 加载素材
     */
    public static boolean loadMaterialsByIds(long categoryId, LongSparseArray<MaterialEntity> materialEntityMap) {
        // Replaces each value of the map with a freshly built entity for the material id in its
        // key. A positive categoryId restricts the match to that category or sub category. Returns
        // true only when the row count equals the map size.
        boolean result = false;
        if (materialEntityMap.size() > 0) {
            if (!upgradeInnerMaterials(BaseApplication.getApplication())) {
                // 升级内置素材失败，直接返回
                return result;
            }

            // 设置查询参数
            StringBuilder sqlParam = null;
            for (int i = 0; i < materialEntityMap.size(); i++) {
                if (sqlParam == null) {
                    sqlParam = new StringBuilder("" + materialEntityMap.keyAt(i));
                } else {
                    sqlParam.append(",").append(materialEntityMap.keyAt(i));
                }
            }
            String materialDb = MaterialCenterDatabase.getInstance().getColumns(MaterialEntity.class);
            String tableDb = MaterialCenterDatabase.getInstance().getTables(MaterialEntity.class);

            // Without a positive categoryId the WHERE clause starts directly with the IN list.
            // Only materials with status 0 are returned.
            final String query = "SELECT " + materialDb + " FROM " + tableDb + " WHERE" + (categoryId > 0 ? " (M.CATEGORY_ID=" + categoryId + " OR M.SUB_CATEGORY_ID=" + categoryId + ") AND" : "") + " M.MATERIAL_ID IN("
                    + sqlParam + ") AND M.STATUS=0"; //查找出该分类下的指定素材
            Cursor cursor = null;
            try {
                cursor = MaterialCenterDatabase.getInstance().rawQuery(query);
                if (cursor != null && cursor.getCount() > 0) {
                    final String localRootPath = getMaterialDir(BaseApplication.getApplication());
                    if (localRootPath == null) {
                        // 如果没有素材目录，直接返回
                        return false;
                    }
                    while (cursor.moveToNext()) {
                        int dbCategoryIdIndex = cursor.getColumnIndex("M_CATEGORY_ID");
                        long dbCategoryId = dbCategoryIdIndex >= 0 ? cursor.getLong(dbCategoryIdIndex) : 0;

                        int dbMaterialIdIndex = cursor.getColumnIndex("M_MATERIAL_ID");
                        long dbMaterialId = dbMaterialIdIndex >= 0 ? cursor.getLong(dbMaterialIdIndex) : 0;

                        int dbSubCategoryIdIndex = cursor.getColumnIndex("M_SUB_CATEGORY_ID");
                        long dbSubCategoryId = dbSubCategoryIdIndex >= 0 ? cursor.getLong(dbSubCategoryIdIndex) : 0;

                        int dbTopicIdIndex = cursor.getColumnIndex("M_TOPIC_ID");
                        long dbTopicId = dbTopicIdIndex >= 0 ? cursor.getLong(dbTopicIdIndex) : 0;

                        // Rows lacking any of the three ids, or whose category is unknown, are
                        // skipped, and their keys keep the old values.
                        if (dbCategoryId > 0 && dbMaterialId > 0 && dbSubCategoryId > 0) {
                            Category sub = Category.getCategory(dbCategoryId);
                            if (sub != null && sub != Category.NON_EXIST) {
                                MaterialEntity materialEntity = newMaterial(sub.getMaterialClass(), sub.getSubModuleId(), dbTopicId, localRootPath, cursor);
                                materialEntityMap.put(dbMaterialId, materialEntity);
                            }
                        }
                    }
                }

                // The return inside try still runs the finally block, so the cursor is closed here
                // too.
                return cursor != null && cursor.getCount() == materialEntityMap.size();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }
    /* *************************** 素材中心数据加载相关方法 end ****************************/

    /* *************************** 素材中心实体类工厂方法 start ****************************/

    private static SubCategoryEntity newSubCategory(Class<? extends SubCategoryEntity> subCateClass, long categoryId, long subCategoryId, long topicId, Cursor cursor) {
        // Builds the entity by reflection, so each sub category class needs an accessible
        // no-argument constructor. When construction fails null is returned, and when filling
        // fails a partly set entity is returned.
        SubCategoryEntity subCategoryEntity = null;
        try {
            subCategoryEntity = subCateClass.newInstance();
            MaterialCenterDatabase.getInstance().fillEntity(subCategoryEntity, cursor);
            // 设置分类ID
            subCategoryEntity.setCategoryId(categoryId);
            // 设置子分类ID
            subCategoryEntity.setSubCategoryId(subCategoryId);
            // 设置专题ID
            subCategoryEntity.setSpecialTopicId(topicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subCategoryEntity;
    }

    /**
     * Builds the entity by reflection, fills it from the row and sets its content directory. Any
     * exception is printed, and null or a partly set entity comes back.
     */
    private static MaterialEntity newMaterial(Class<? extends MaterialEntity> materialClass, long subModuleId, long topicId, String localRootPath, Cursor cursor) {
        MaterialEntity materialEntity = null;
        try {
            materialEntity = materialClass.newInstance();
            MaterialCenterDatabase.getInstance().fillEntity(materialEntity, cursor);
            // 设置子模块ID
            materialEntity.setSubModuleId(subModuleId);
            // 设置专题ID
            materialEntity.setSpecialTopicId(topicId);
            // 设置素材路径
            if (materialEntity.isOnline() || Category.isInnerMaterialNeedUncompressedToSD(materialEntity.getCategoryId())) {
                // localRootPath ends with a separator, so simple concatenation gives a full
                // external path, e.g. ".../material/" + "a/b".
                materialEntity.setContentDir(localRootPath + materialEntity.getRelativeFilePath());
            } else {
                // Other preinstalled materials point into the app assets with a path relative to
                // the asset root and are never checked on disk.
                String relativePath = "MaterialCenter" + File.separator + materialEntity.getRelativeFilePath();
                materialEntity.setContentDir(relativePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return materialEntity;
    }
    /* *************************** 素材中心实体类工厂方法 end ****************************/

    /* *************************** 素材中心数据库更新方法 start ****************************/

    /**
     * 清除分类的新数据计数
     */
    public static void clearNewCount(long categoryId) {
        // Ids of zero or less are ignored, so no SQL runs for them.
        if (categoryId > 0) {
            final String sqlCategory = "UPDATE CATEGORY SET " + "NEW_COUNT=0" + " WHERE CATEGORY_ID=" + categoryId;
            MaterialCenterDatabase.getInstance().execSql(new String[]{sqlCategory});
        }
    }

    /**
     * 设置子模块的NEW标识
     */
    public static boolean setSubModuleNew(long subModuleId, boolean isNew) {
        // Returns the result of execSql, or false without touching the database for ids of zero or
        // less.
        boolean result = false;
        if (subModuleId > 0) {
            String column = "IS_NEW" + "=" + (isNew ? 1 : 0);
            String sqlCategory = "UPDATE SUB_MODULE SET " + column + " WHERE SUB_MODULE_ID=" + subModuleId;
            result = MaterialCenterDatabase.getInstance().execSql(new String[]{sqlCategory});
        }
        return result;
    }

    /**
     * 将素材中心设为已查看
     */
    public static void clearMaterialCenterNew(long subCategoryId) {
        // Clears IS_MATERIAL_CENTER_NEW, the flag hasUnreadUpdates checks for sub categories. The
        // isNew argument is false, so the column is set to 0.
        if (subCategoryId > 0) {
            final String sqlCategory = buildSubCategoryNewSql(subCategoryId, true, false, null);
            MaterialCenterDatabase.getInstance().execSql(new String[]{sqlCategory});
        }
    }

    /**
     * Sets the general IS_NEW flag of one sub category, unlike clearMaterialCenterNew, which only
     * touches the material-center flag.
     */
    public static boolean setSubCategoryNew(long subCateId, boolean isNew) {
        boolean result = false;
        if (subCateId > 0) {
            final String sqlCategory = buildSubCategoryNewSql(subCateId, false, isNew, null);
            result = MaterialCenterDatabase.getInstance().execSql(new String[]{sqlCategory});
        }
        return result;
    }

    /**
     * Example: (42, true, false, null) gives "UPDATE SUBCATEGORY SET IS_MATERIAL_CENTER_NEW=0
     * WHERE SUB_CATEGORY_ID=42". A non-empty condition is appended with AND.
     */
    private static String buildSubCategoryNewSql(long subCategoryId, boolean forMaterialCenter, boolean isNew, String condition) {
        String column = (forMaterialCenter ? "IS_MATERIAL_CENTER_NEW" : "IS_NEW") + "=" + (isNew ? 1 : 0);
        String sql = "UPDATE SUBCATEGORY SET " + column + " WHERE SUB_CATEGORY_ID=" + subCategoryId;
        if (!TextUtils.isEmpty(condition)) {
            sql += " AND " + condition;
        }
        return sql;
    }

    /**
     * 将素材设为已查看
     */
    private static void clearNewForIdString(String ids) {
        // One id list is matched against category, sub category, material and topic ids at once,
        // so passing any of them clears the new flag of every material below it.
        String column = "MATERIAL_IS_NEW" + "=" + 0;
        final String newSql = "UPDATE MATERIAL SET " + column + " WHERE CATEGORY_ID IN (" + ids + ") OR SUB_CATEGORY_ID IN (" + ids + ") OR MATERIAL_ID IN (" + ids + ")" + (" OR SUB_CATEGORY_ID IN (SELECT SUB_CATEGORY_ID FROM " +
                "SUBCATEGORY WHERE TOPIC_ID IN (" + ids + "))");
        MaterialCenterDatabase.getInstance().execSql(new String[]{newSql});
    }

    /**
     * With no ids the builder stays null and no SQL runs.
     */
    public static void clearNewForIds(long... ids) {
        StringBuilder param = null;
        for (long id : ids) {
            if (param == null) {
                param = new StringBuilder("" + id);
            } else {
                param.append(",").append(id);
            }
        }
        if (param != null) {
            clearNewForIdString(param.toString());
        }
    }

    /**
     * Same as clearNewForIds but for a List of boxed ids.
     */
    public static void clearNewForIdList(List<Long> ids) {
        StringBuilder param = null;
        for (Long id : ids) {
            if (param == null) {
                param = new StringBuilder("" + id);
            } else {
                param.append(",").append(id);
            }
        }
        if (param != null) {
            clearNewForIdString(param.toString());
        }
    }

    /**
     * 将素材设为被使用过
     */
    public static boolean markMaterialUsed(final long subMaterialId) {
        // The pair of statements works as an upsert: a new status row gets USED_STATUS 1 and
        // USER_ORDER Integer.MAX_VALUE, and an existing row only gets USED_STATUS set to 1,
        // keeping its order.
        boolean success = false;
        if (subMaterialId > 0) {
            final String CV_MATERIAL_ID = "MATERIAL_ID";
            final String CV_USED_STATUS = "USED_STATUS";
            final String CV_USER_ORDER = "USER_ORDER";

            final String columns = "" + CV_MATERIAL_ID + "," + CV_USED_STATUS;
            final String values = subMaterialId + "," + "1";
            final String updateColumn = "" + CV_USED_STATUS + "=1";

            final String sql1 = "INSERT OR IGNORE INTO MATERIAL_STATUS (" + columns + "," + CV_USER_ORDER + ") VALUES (" + values + "," + Integer.MAX_VALUE + ")";
            final String sql2 = "UPDATE MATERIAL_STATUS SET " + updateColumn + " WHERE MATERIAL_ID=" + subMaterialId;
            success = MaterialCenterDatabase.getInstance().execSql(new String[]{sql1, sql2});
        }
        return success;
    }

    /**
     * 更新素材状态
     */
    public static boolean updateDownloadStatus(final MaterialEntity... materials) {
        // All statements run in one execSql call after the loop. If any material has an id of zero
        // or less, the method returns false and nothing is written, even for the valid ones.
        boolean success;
        ArrayList<String> sqls = new ArrayList<String>();
        for (MaterialEntity material : materials) {
            if (material.getMaterialId() <= 0) {
                return false;
            }
            final String CV_MATERIAL_ID = "MATERIAL_ID";
            final String CV_PACKAGE_VERSION = "PACKAGE_VERSION";
            final String CV_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
            final String CV_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
            final String CV_DOWNLOAD_TIME = "DOWNLOAD_TIME";

            String columns = "" + CV_MATERIAL_ID;
            String values = "" + material.getMaterialId();

            // A finished download also marks the material's sub category as new, but only when its
            // CATEGORY_TAG is 3, and stores the online package version. removeExpiredMaterials
            // later compares that version with M.PACKAGE_VERSION.
            if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                // 下载完成时将所属子分类标记为新
                sqls.add(buildSubCategoryNewSql(material.getSubCategoryId(), false, true, "CATEGORY_TAG=3"));

                columns += ("," + CV_PACKAGE_VERSION);
                values += ("," + material.getOnlinePackageVersion());
            }
            columns += ("," + CV_DOWNLOAD_STATUS);
            values += ("," + material.getDownloadStatus());

            // Progress and download time are written only when positive.
            if (material.getDownloadProgress() > 0) {
                columns += ("," + CV_DOWNLOAD_PROGRESS);
                values += ("," + material.getDownloadProgress());
            }
            if (material.getDownloadedTime() > 0) {
                columns += ("," + CV_DOWNLOAD_TIME);
                values += ("," + material.getDownloadedTime());
            }

            String sql1 = "INSERT OR REPLACE INTO DOWNLOAD_STATUS (" + columns + ") VALUES (" + values + ")";
            sqls.add(sql1);
        }
        success = MaterialCenterDatabase.getInstance().execSql(sqls.toArray(new String[sqls.size()]));
        return success;
    }

    /* *************************** 素材中心数据库更新方法 end ****************************/

    /* *************************** 素材中心素材清理方法 start ****************************/
    /**
     * 保存用户排序
     */
    public static void saveUserSort(ArrayList<SortCategory> mSortCategorys) {

        // USER_DISMISS is stored as 0 when the item is checked (kept) and 1 when it is dismissed.
        // USER_ORDER is the position within its SortCategory and restarts at 0 for each one.
        final String CV_MATERIAL_ID = "MATERIAL_ID";
        final String CV_USER_DISMISS = "USER_DISMISS";
        final String CV_USER_ORDER = "USER_ORDER";
        ArrayList<String> sqls = new ArrayList<String>();
        for (SortCategory sortCategory : mSortCategorys) {
            for (int i = 0; i < sortCategory.touchItems.size(); i++) {
                TouchItem touchItem = sortCategory.touchItems.get(i);
                final String columns = "" + CV_MATERIAL_ID + "," + CV_USER_DISMISS;
                final String values = touchItem.id + "," + (touchItem.checked ? 0 : 1);
                final String updateColumn = "" + CV_USER_DISMISS + "=" + (touchItem.checked ? 0 : 1) + "," + CV_USER_ORDER + "=" + i;

                // INSERT OR IGNORE creates the row when missing, then UPDATE sets the flags, so
                // both new and existing rows end with the same values.
                sqls.add("INSERT OR IGNORE INTO MATERIAL_STATUS (" + columns + "," + CV_USER_ORDER + ") VALUES (" + values + "," + i + ")");
                sqls.add("UPDATE MATERIAL_STATUS SET " + updateColumn + " WHERE MATERIAL_ID=" + touchItem.id);
            }
        }
        if (sqls.size() > 0) {
            MaterialCenterDatabase.getInstance().execSql(sqls.toArray(new String[sqls.size()]));
        }
    }

    /**
     * 获取用户已下载的素材
     *
     * @param categoryId 分类、子分类或素材的ID
     */
    public static List<MaterialEntity> getDownloadedMaterials(long categoryId) {
        // The single id is compared with category, sub category and material ids. Only downloaded
        // materials (status 2) whose sub category row exists are returned.
        String querySql = "SELECT " + MaterialCenterDatabase.getInstance().getColumns(MaterialEntity.class) + " FROM "
                + MaterialCenterDatabase.getInstance().getTables(SubCategoryEntity.class, MaterialEntity.class)
                + " WHERE SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND (M.CATEGORY_ID=" + categoryId
                + " OR M.SUB_CATEGORY_ID=" + categoryId + " OR M.MATERIAL_ID=" + categoryId + ") AND D.DOWNLOAD_STATUS=2";

        return queryMaterials(querySql);
    }

    /**
     * Finds downloaded materials that must go and deletes their files. A material qualifies when
     * its tags mark it as removable together with an offline status or version limits, when its
     * time window has passed or not yet begun, when its package version no longer matches, or when
     * its sub category is one of the fixed ids. Returns false when the material directory is
     * missing or deletion fails.
     */
    private static boolean removeExpiredMaterials() {
        boolean result = true;
        String filtered = MaterialCenterDatabase.getInstance().getColumns(SubCategoryEntity.class, MaterialEntity.class);
        String filteredTables = MaterialCenterDatabase.getInstance().getTables(SubCategoryEntity.class, MaterialEntity.class);
        String downloadStatusCheck = String.format(Locale.ENGLISH, "D.DOWNLOAD_STATUS=%d", 2);
        //底层逻辑为 (通过categoryTag判断 || 通过materialTag判断) && (通过状态或版本号判断) || 通过开始或结束时间判断 || 包版本不一致
        String categoryFilter = String.format(Locale.ENGLISH, "SC.CATEGORY_TAG=%d OR SC.CATEGORY_TAG=%d OR MATERIAL_TAG=%d", 2, 128, 2);
        // A material is outside the supported versions when the app version is at or below
        // MIN_VERSION, or a positive MAX_VERSION is at or below the app version.
        int currentVersion = AppConfig.getInstance().getVersionCode();
        String versionFilter = String.format(Locale.ENGLISH, "%d<=M.MIN_VERSION OR (M.MAX_VERSION>0 AND %d>=M.MAX_VERSION)", currentVersion, currentVersion);
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // Inverse of the usual window: a material is expired when either the sub category window
        // or the material window excludes the current second.
        String timeFilter = String.format(Locale.ENGLISH, "(SC.START_TIME>0 AND %d<SC.START_TIME) OR (SC.END_TIME>0 AND %d>SC.END_TIME) OR (M.START_TIME>0 AND %d<M.START_TIME) OR (M.END_TIME>0 AND %d>M.END_TIME)",
                currentTimeSeconds, currentTimeSeconds, currentTimeSeconds, currentTimeSeconds);
        // Read as ((tags) AND (offline OR version)) OR time OR package mismatch OR fixed sub
        // category ids. Each branch on its own is enough for deletion.
        String methodFilter = String.format(Locale.ENGLISH, "((%s) AND (SC.STATUS=1 OR M.STATUS=1 OR %s) OR %s OR M.PACKAGE_VERSION!=D.PACKAGE_VERSION OR SC.SUB_CATEGORY_ID IN (1010100,1010101,1010102,1010103,1010104))",
                categoryFilter, versionFilter, timeFilter);
        String query = "SELECT " + filtered + " FROM " + filteredTables + " WHERE SC.SUB_CATEGORY_ID=M.SUB_CATEGORY_ID AND " + downloadStatusCheck + " AND " +
                methodFilter + " ORDER BY SC.SUB_CATEGORY_ID";

        List<MaterialEntity> materialEntities = queryMaterials(query);
        if (materialEntities != null && materialEntities.size() > 0) {
            Debug.log("MaterialCenter", "经过判断，共有" + materialEntities.size() + "需要被删除");
        }
        // An empty list makes deleteMaterialFiles return false, so this also returns false when
        // nothing needed removing.
        if (materialEntities == null || !deleteMaterialFiles(materialEntities, false, null)) {
            result = false;
        }
        return result;
    }

    /**
     * Returns null when there is no material directory, and otherwise a list, possibly empty. Rows
     * lacking material, category or sub category id are skipped.
     */
    private static List<MaterialEntity> queryMaterials(String query) {
        final String localRootPath = getMaterialDir(BaseApplication.getApplication());
        if (localRootPath == null) {
            // 如果没有素材目录，直接返回
            return null;
        }
        List<MaterialEntity> materialEntities = new ArrayList<MaterialEntity>();
        Cursor cursor = null;
        try {
            cursor = MaterialCenterDatabase.getInstance().rawQuery(query);
            if (null != cursor && cursor.getCount() > 0) {
                MaterialEntity materialEntity;
                while (cursor.moveToNext()) {
                    int materialIdIndex = cursor.getColumnIndex("M_MATERIAL_ID");
                    long materialId = materialIdIndex >= 0 ? cursor.getLong(materialIdIndex) : 0;
                    int categoryIdIndex = cursor.getColumnIndex("M_CATEGORY_ID");
                    long categoryId = categoryIdIndex >= 0 ? cursor.getLong(categoryIdIndex) : 0;
                    int subCategoryIdIndex = cursor.getColumnIndex("M_SUB_CATEGORY_ID");
                    long subCategoryId = subCategoryIdIndex >= 0 ? cursor.getLong(subCategoryIdIndex) : 0;
                    if (materialId > 0 && categoryId > 0 && subCategoryId > 0) {
                        // Entities are built as plain MaterialEntity with sub module and topic ids
                        // of -1, which is enough for deleting files and updating status.
                        materialEntity = newMaterial(MaterialEntity.class, -1, -1, localRootPath, cursor);
                        materialEntities.add(materialEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return materialEntities;
    }

    /**
     * 删除已下载的素材
     */
    public static boolean deleteMaterials(long subModuleId, DeleteListener listener) {
        // The sub module id is passed to getDownloadedMaterials, whose query compares it with
        // category, sub category and material ids. Each deleted material is reported to the
        // listener.
        boolean result = false;
        List<MaterialEntity> materialEntities = getDownloadedMaterials(subModuleId);
        if (materialEntities != null) {
            result = deleteMaterialFiles(materialEntities, true, listener);
        }
        return result;
    }

    /**
     * A sub category with no source materials returns true and changes nothing. Otherwise the sub
     * category is marked deleted, saved and posted on EventBus only after all files are removed.
     */
    public static boolean deleteSubCategoryMaterials(SubCategoryEntity subCategoryEntity) {
        boolean result = true;
        if (subCategoryEntity.getSourceMaterials().size() > 0) {
            result = deleteMaterialFiles(subCategoryEntity.getSourceMaterials(), true, null);
            if (result) {
                subCategoryEntity.setDownloadStatus(DownloadEntity.DOWNLOAD_STATUS_DELETED);
                updateSubCategoryDownload(subCategoryEntity);

                EventBus.getDefault().post(subCategoryEntity);
            }
        }
        return result;
    }

    /**
     * 删除素材文件
     */
    public static boolean deleteMaterialFiles(List<MaterialEntity> materialEntities, boolean makrAsDeleted, DeleteListener listener) {
        // makrAsDeleted true sets status -1 (deleted by the user), and false sets 0 (not
        // downloaded). Returns false for an empty list or a failed database update.
        boolean result = false;
        if (materialEntities.size() > 0) {
            // 需要更新的素材ID
            StringBuilder materialIds = null;
            for (MaterialEntity materialEntity : materialEntities) {
                if (materialIds == null) {
                    materialIds = new StringBuilder("" + materialEntity.getMaterialId());
                } else {
                    materialIds.append(",").append(materialEntity.getMaterialId());
                }
            }
            // 更新数据库
            if (materialIds != null && setDownloadStatusByIds(materialIds.toString(), makrAsDeleted)) {
                // Files are removed only after the database update succeeds, so a failed update
                // never leaves rows that say downloaded with no files behind them.
                for (MaterialEntity materialEntity : materialEntities) {
                    // 更新素材状态
                    materialEntity.setDownloadStatus(makrAsDeleted ? -1 : 0);
                    // 删除素材文件
                    File materialFolder = new File(materialEntity.getContentDir());
                    // The boolean passed to FileUtils.delete with the material folder is true, and
                    // each material is then posted on EventBus on its own.
                    FileUtils.delete(materialFolder, true);

                    // 通知素材更新
                    EventBus.getDefault().post(materialEntity);
                    if (listener != null) {
                        listener.onMaterialDeleted(String.valueOf(materialEntity.getCategoryId()), String.valueOf(materialEntity.getMaterialId()));
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 通过ids更新下载状态
     */
    private static boolean setDownloadStatusByIds(String ids, boolean makrAsSaved) {
        // Sets every listed material to -1 or 0 with progress 0 and deletes its MATERIAL_STATUS
        // row, which drops the usage and user sort data. Both statements run in one execSql call.
        boolean result = false;
        if (!TextUtils.isEmpty(ids)) {
            String column = "DOWNLOAD_STATUS" + "=" + (makrAsSaved ? -1 : 0) + "," + "DOWNLOAD_PROGRESS" + "=" + 0;
            String sql1 = "UPDATE DOWNLOAD_STATUS SET " + column + " WHERE ";
            String sql2 = "DELETE FROM MATERIAL_STATUS WHERE ";
            if (!TextUtils.isEmpty(ids)) {
                sql1 += "MATERIAL_ID IN(" + ids + ")";
                sql2 = "DELETE FROM MATERIAL_STATUS WHERE MATERIAL_ID IN(" + ids + ")";
            }

            result = MaterialCenterDatabase.getInstance().execSql(new String[]{sql1, sql2});
        }
        return result;
    }
    /* *************************** 素材中心素材清理方法 end ****************************/

    /* *************************** 素材中心数据升级相关方法 start ****************************/

    private static void fixDownloadStatus() {
        // Runs at most until its first success per process. Every download still at status 1 is
        // moved to status 3, and the flag then stays false.
        if (needsDownloadStatusFix) {
            // 更新状态
            if (MaterialCenterDatabase.getInstance().execSql(new String[]{"UPDATE DOWNLOAD_STATUS SET DOWNLOAD_STATUS=3 WHERE DOWNLOAD_STATUS=1"})) {
                needsDownloadStatusFix = false;
            }
        }
    }

    /**
     * 升级当前的内置素材数据到最新
     */
    public static synchronized boolean upgradeInnerMaterials(Context context) {
        // Synchronized, so concurrent loaders extract the zip at most once at a time. The stored
        // version (0 when missing) below 33, or an empty preinstalled set, triggers a full
        // refresh.
        int lastInnerMaterialsVersion = SharedPreferencesUtils.getInt("MaterialCenterTable", "PREFERENCES_PARAM_LAST_INNER_MATERIALS_VERSION");
        boolean needsDelete = false;
        if (lastInnerMaterialsVersion < 33) {
            Debug.log("MaterialCenter", "内置素材中心版本号:" + lastInnerMaterialsVersion + ",低于预装版本:33，升级素材中心");
            needsDelete = true;
        } else if (!hasInnerMaterials()) {
            Debug.log("MaterialCenter", "内置素材丢失，重新解压内置素材");
            needsDelete = true;
        }

        if (needsDelete) {
            long startTime = System.currentTimeMillis();
            // Expired downloads are removed before extraction, and a failure there is only logged,
            // never stops the upgrade.
            removeExpiredMaterials();
            Debug.log("MaterialCenter", "素材中心升级:删除过期素材完成,耗时:" + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            // A null filter extracts the whole zip, overwriting existing preinstalled files.
            if (unzipTo(context, null, true, LOCAL_MATERIALS_ZIP_PATH, null)) {
                Debug.log("MaterialCenter", "素材中心升级:解压素材完成,耗时:" + (System.currentTimeMillis() - startTime));
            } else {
                Debug.log("MaterialCenter", "素材中心升级:解压素材失败");
                return false;
            }

            //读取预装素材JSON
            startTime = System.currentTimeMillis();
            // The version 33 is stored only after the JSON import succeeds, so a failed import is
            // retried on the next call.
            if (importJson(AssetUtils.readAssetFile(context, LOCAL_LITE_JSON_PATH)) == 0) {
                Debug.log("MaterialCenter", "素材中心升级:存储数据库数据完成,耗时:" + (System.currentTimeMillis() - startTime));
                SharedPreferencesUtils.putInt("MaterialCenterTable", "PREFERENCES_PARAM_LAST_INNER_MATERIALS_VERSION", 33);
                return true;
            } else {
                Debug.log("MaterialCenter", "素材中心升级:存储数据库数据失败");
                return false;
            }
        } else {
            Debug.log("MaterialCenter", "内置素材中心没有变动,不需要升级");
        }
        return true;
    }

    /**
     * True when at least one material row has IS_ONLINE=0. Query errors count as false, which
     * makes upgradeInnerMaterials extract everything again.
     */
    private static boolean hasInnerMaterials() {
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM MATERIAL WHERE IS_ONLINE=0";
            cursor = MaterialCenterDatabase.getInstance().rawQuery(sql);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    return count > 0;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            Debug.log("MaterialCenter", "素材中心升级:读取内置素材数量结束,耗时:" + (System.currentTimeMillis() - startTime));
        }
        return false;
    }

    /**
     * 解压预装素材
     */
    public static void unzipMaterial(MaterialEntity materialEntity) {
        unzipTo(BaseApplication.getApplication(), null, true, LOCAL_MATERIALS_ZIP_PATH, materialEntity.getRelativeFilePath());
    }

    /**
     * 解压到指定目录
     */
    public static boolean unzipMaterialByPath(String path, String zipFileSubPath) {
        return !TextUtils.isEmpty(path) && unzipTo(BaseApplication.getApplication(), path, false, zipFileSubPath, null);
    }

    /**
     * A non-empty subPath is appended to the material directory, which already ends with a
     * separator. Returns false when external storage is unavailable.
     */
    private static boolean unzipTo(Context context, String subPath, boolean pathContainsFile, String zipFileSubPath, String filters) {
        String materialDir = getMaterialDir(context);
        if (materialDir == null) {
            // 没有SD卡，直接返回
            return false;
        }
        if (!TextUtils.isEmpty(subPath)) {
            materialDir = materialDir + subPath;
        }
        Debug.log("MaterialCenter", "素材中心升级:解压至:" + materialDir);
        return AssetUtils.extractZip(context, pathContainsFile, zipFileSubPath, materialDir, filters);
    }

    /**
     * 素材存放根目录
     */
    public static String getMaterialDir(Context context) {
        String materialDir = null;

        // getExternalFilesDir returns null when shared storage is not available, and every caller
        // then gets null and stops. The returned path always ends with a separator.
        File fileDir = context.getExternalFilesDir(null);
        if (null == fileDir) {
            Debug.log("MaterialCenter", "获取分类素材列表失败:IO错误");
        } else {
            materialDir = fileDir.getAbsolutePath() + File.separator + "material" + File.separator;
        }

        return materialDir;
    }
    /* *************************** 素材中心数据升级相关方法 end ****************************/

    /* *************************** 素材中心远程数据解析方法 start ****************************/

    /**
     * 解析素材中心首页配置信息并入库
     */
    private static int parseAndStoreConfig(String jsString) {
        // Builds every statement first and runs them in one execSql call. An empty body returns 2
        // before anything is written. A JSON error stops parsing, but the statements gathered so
        // far still run.
        if (TextUtils.isEmpty(jsString)) {
            return 2;
        }
        ArrayList<String> sqls = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(jsString);

            // 解析BANNER
            sqls.add("UPDATE BANNER SET " + "STATUS=1");
            // All banners are first marked offline (STATUS=1), so only those present in this reply
            // come back as active. The recommendations follow the same pattern.
            JSONArray bannerArray = jsonObject.optJSONArray("banner");
            JSONObject itemJson;
            if (bannerArray != null) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    itemJson = bannerArray.optJSONObject(i);
                    if (itemJson == null) {
                        continue;
                    }
                    long bannerId = itemJson.optLong("id");
                    if (bannerId <= 0) {
                        continue;
                    }
                    // The array index becomes the banner's order, and items without a positive id
                    // are skipped.
                    Collections.addAll(sqls, BannerEntity.getBannerSql(bannerId, i, itemJson));
                }
            }
            // 解析推荐位
            sqls.add("UPDATE RECOMMEND SET " + "STATUS=1");
            JSONArray recommendArray = jsonObject.optJSONArray("recommend");
            if (recommendArray != null) {
                for (int i = 0; i < recommendArray.length(); i++) {
                    itemJson = recommendArray.optJSONObject(i);
                    if (itemJson == null) {
                        continue;
                    }
                    long recommendId = itemJson.optLong("id");
                    if (recommendId <= 0) {
                        continue;
                    }
                    Collections.addAll(sqls, RecommendEntity.getRecommendSql(recommendId, i, itemJson));
                }
            }
            // Sub categories tagged 128 go offline here and come back only if the charge package
            // branch below writes them again.
            sqls.add("UPDATE SUBCATEGORY SET STATUS=1 WHERE CATEGORY_TAG=128");
            // The charge package section is parsed only when AppConfig's channel check passes.
            // Otherwise every sub category tagged 128 stays offline.
            if (AppConfig.isGoogleChannel()) {
                // 解析charge_packages
                JSONArray packageArray = jsonObject.optJSONArray("charge_packages");
                if (packageArray != null) {
                    for (int i = 0; i < packageArray.length(); i++) {
                        itemJson = packageArray.optJSONObject(i);
                        if (itemJson == null) {
                            continue;
                        }
                        // The topic id goes in unchecked, while categories and sub categories are
                        // filtered by category existence and a positive sub category id.
                        long topicId = itemJson.optLong("id");
                        // 更新专题
                        Collections.addAll(sqls, SpecialTopicEntity.getSpecialTopicSql(topicId, i, itemJson));
                        final JSONArray categoriesArray = itemJson.optJSONArray("categories");
                        if (categoriesArray == null) {
                            continue;
                        }
                        for (int j = 0; j < categoriesArray.length(); j++) {
                            final JSONObject subCategories = categoriesArray.optJSONObject(j);
                            long categoryId = subCategories.optLong("category_id");
                            Category category = Category.getCategory(categoryId);
                            // 如果分类不存在，则不插入，防止数据出现问题
                            if (category == Category.NON_EXIST) {
                                continue;
                            }
                            final JSONArray subCategoriesArray = subCategories.optJSONArray("sub_categories");
                            if (subCategoriesArray == null) {
                                continue;
                            }
                            for (int k = 0; k < subCategoriesArray.length(); k++) {
                                final JSONObject subCategoryObject = subCategoriesArray.optJSONObject(k);
                                if (subCategoryObject == null) {
                                    continue;
                                }
                                long subCategoryId = subCategoryObject.optLong("sub_category_id");
                                // 如果SubCategory的id无效，则直接进行下一条更新,防止数据出现问题
                                if (subCategoryId <= 0) {
                                    continue;
                                }
                                // k becomes the sub category order within its category, and the
                                // sub category is linked to this topic.
                                Collections.addAll(sqls, SubCategoryEntity.getSubCategorySql(category.getSubCategoryClass(), true, topicId, categoryId, subCategoryId, k, subCategoryObject));
                            }
                        }
                    }
                }
            }
            // 解析所有
            JSONArray subModuleArray = jsonObject.optJSONArray("all");
            // Sub modules under "all" take their array index as order, and entries without a
            // positive id are skipped.
            if (subModuleArray != null) {
                for (int i = 0; i < subModuleArray.length(); i++) {
                    JSONObject subModule = subModuleArray.optJSONObject(i);
                    if (subModule == null) {
                        continue;
                    }
                    long moduleOrSubModuleId = subModule.optLong("id");
                    if (moduleOrSubModuleId <= 0) {
                        continue;
                    }
                    Collections.addAll(sqls, SubModuleEntity.getSubModuleSql(moduleOrSubModuleId, i, subModule));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // removeExpiredMaterials runs whatever the outcome, and returns 0 on success, 2 otherwise.
        boolean success = sqls.size() > 0 && MaterialCenterDatabase.getInstance().execSql(sqls.toArray(new String[sqls.size()]));
        removeExpiredMaterials();
        return success ? 0 : 2;
    }

    /**
     * 解析所有素材数据并入库
     */
    private static int importJson(String jsString) {
        // Imports local (preinstalled) data: not from the server, not a topic, with category id
        // -1.
        return importMaterialJson(false, false, -1L, jsString);
    }

    /**
     * 解析素材内容数据并入库
     */
    private static int importMaterialJson(boolean fromServer, boolean singleTopic, long categoryId, String categoryJson) {
        // Returns 2 for empty input or a failed write, and 0 on success. Only server imports save
        // new update times and post a Category event for each changed category.
        if (TextUtils.isEmpty(categoryJson)) {
            return 2;
        }

        ArrayList<String> sqls = new ArrayList<String>();
        ArrayList<Long> updatedCategories = null;
        LongSparseArray<String> updatedLastTimes = new LongSparseArray<String>();
        long timePerf = System.currentTimeMillis();
        try {
            long topicId = 0L;
            JSONArray categoriesArray;
            // The input may be a JSON object with "categories" (a module or topic) or a bare array
            // of categories, as in the preinstalled JSON.
            if (JsonValidator.isValid(categoryJson)) {
                final JSONObject object = new JSONObject(categoryJson);
                // A topic import first marks every sub category of the topic offline, then writes
                // the topic row with order -1. A topic id missing from the body falls back to the
                // requested id.
                if (singleTopic) {
                    topicId = object.optLong("id");
                    if (topicId <= 0) {
                        topicId = categoryId;
                    }
                    sqls.add("UPDATE SUBCATEGORY SET STATUS=1 WHERE TOPIC_ID=" + categoryId + " OR SUB_CATEGORY_ID=" + categoryId);
                    Collections.addAll(sqls, SpecialTopicEntity.getSpecialTopicSql(topicId, -1L, object));
                } else {
                    // 更新子模块
                    long subModuleId = object.optLong("id");
                    if (subModuleId > 0) {
                        Collections.addAll(sqls, SubModuleEntity.getSubModuleSql(subModuleId, -1, object));
                    }
                }
                categoriesArray = object.optJSONArray("categories");
            } else {
                categoriesArray = new JSONArray(categoryJson);
            }

            if (categoriesArray != null) {
                StringBuilder parentIds = null;
                for (int i = 0; i < categoriesArray.length(); i++) {
                    final JSONObject object = categoriesArray.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    // 标记是否有更新
                    boolean hasNewVersion = false;
                    long dbCategoryId = object.optLong("category_id");
                    // One category with no positive id aborts the whole import before execSql, so
                    // nothing from this JSON is stored.
                    if (dbCategoryId <= 0) {
                        // 如果分类无效则直接返回
                        return 2;
                    }
                    Category category = Category.getCategory(dbCategoryId);
                    // 如果分类不存在，则不插入，防止数据出现问题
                    if (category == Category.NON_EXIST) {
                        continue;
                    }
                    final JSONArray subCategoriesArray = object.optJSONArray("sub_categories");
                    if (subCategoriesArray == null) {
                        continue;
                    }
                    // 需要更新的分类
                    final String remoteUpdateTime = object.optString("updated_at");
                    // New update times are collected here but saved only after the write succeeds.
                    // A changed category or sub category marks its category for the change event.
                    if (isUpdateNeeded(dbCategoryId, remoteUpdateTime)) {
                        hasNewVersion = true;
                        updatedLastTimes.put(dbCategoryId, remoteUpdateTime);
                    }
                    Debug.log("MaterialCenter", "更新分类:" + dbCategoryId + ",共包含" + subCategoriesArray.length() + "个子分类");
                    int subCategoryLen = subCategoriesArray.length();
                    for (int k = 0; k < subCategoryLen; k++) {
                        JSONObject subCategoryObject = subCategoriesArray.optJSONObject(k);
                        long dbSubCategoryId = subCategoryObject.optLong("sub_category_id");
                        JSONArray items = subCategoryObject.optJSONArray("items");
                        final String updateTime = subCategoryObject.optString("updated_at");
                        if (isUpdateNeeded(dbSubCategoryId, updateTime)) {
                            hasNewVersion = true;
                            updatedLastTimes.put(dbSubCategoryId, updateTime);
                        }
                        // Type 3 is passed on as -1 for the material rows, and a missing type is
                        // also -1.
                        int categoryTag = subCategoryObject.optInt("type", -1);
                        if (categoryTag == 3) {
                            categoryTag = -1;
                        }
                        // Sub categories get descending orders. With 3 entries, k = 0, 1, 2 gives
                        // 3, 2, 1, so the first in the JSON sorts highest.
                        Collections.addAll(sqls, SubCategoryEntity.getSubCategorySql(category.getSubCategoryClass(), fromServer, topicId, dbCategoryId, dbSubCategoryId, subCategoryLen - k, subCategoryObject));

                        if (parentIds == null) {
                            parentIds = new StringBuilder("" + dbSubCategoryId);
                        } else {
                            parentIds.append(",").append(dbSubCategoryId);
                        }

                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // 先将该子分类下的素材标记为下线，再插入新数据
                        sqls.add("UPDATE MATERIAL SET STATUS=1,DEFAULT_ORDER=" + Integer.MAX_VALUE + ",MATERIAL_TAG=(CASE WHEN MATERIAL_TAG!=2"
                                + " THEN 1 ELSE MATERIAL_TAG END),IS_ONLINE=1 WHERE IS_ONLINE=" + (fromServer ? 1 : 0) + " AND SUB_CATEGORY_ID=" + dbSubCategoryId);

                        // The UPDATE just before this loop marked every material of this origin in
                        // the sub category offline, with order Integer.MAX_VALUE. Materials
                        // missing from the new list therefore stay offline and sort last.
                        for (int m = 0; m < items.length(); m++) {
                            JSONObject itemJson = items.optJSONObject(m);
                            if (itemJson == null) {
                                continue;
                            }
                            int defaultOrder;
                            // Category 1010 has its own ordering. From the server, type 0 gives m
                            // − 9997 (m = 0 → −9997) and other types give m. Locally, the first
                            // three give m − 10000 (0 → −10000) and the rest m − 9000 (3 → −8997).
                            if (dbCategoryId == 1010L) {
                                // 该分类单独处理排序
                                if (fromServer) {
                                    int materialTag = itemJson.optInt("type", 1);
                                    defaultOrder = materialTag == 0 ? m - 9997 : m;
                                } else {
                                    defaultOrder = m < 3 ? m - 10000 : m - 9000;
                                }
                            } else {
                                // 预装素材排在后面
                                defaultOrder = fromServer ? m : m + 10000;
                            }
                            // getMaterialSql may return null, and such items add no statements.
                            String[] materialSqls = MaterialEntity.getMaterialSql(category.getMaterialClass(), fromServer, topicId, dbCategoryId, dbSubCategoryId, defaultOrder, itemJson, categoryTag);
                            if (materialSqls != null) {
                                for (String materialSqlList : materialSqls) {
                                    sqls.add(materialSqlList);
                                }
                            }
                        }
                    }

                    if (hasNewVersion) {
                        if (updatedCategories == null) {
                            updatedCategories = new ArrayList<Long>();
                        }
                        updatedCategories.add(dbCategoryId);
                    }
                }

                // Marks offline every sub category of the categories in scope that this import did
                // not list. Topic imports skip this and rely on the topic-wide update above.
                if (!singleTopic) {
                    sqls.add(buildUpdateSubCategorySql(categoryId, fromServer, parentIds == null ? null : parentIds.toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Debug.log("MaterialCenter", "准备插入数据库的数据花费时间:" + (System.currentTimeMillis() - timePerf));
        timePerf = System.currentTimeMillis();

        // Statements run as one execSql call. The success flag gates saving update times and
        // posting events.
        boolean success = sqls.size() > 0 && MaterialCenterDatabase.getInstance().execSql(sqls.toArray(new String[sqls.size()]));

        Debug.log("MaterialCenter", "插入数据库花费时间:" + (System.currentTimeMillis() - timePerf));
        removeExpiredMaterials();

        if (success) {
            // 成功后更新
            if (fromServer && updatedCategories != null) {
                // Saved only for server imports that changed at least one category, so a failed or
                // local import is compared again next time.
                for (int i = 0; i < updatedLastTimes.size(); i++) {
                    saveLastUpdateTime(updatedLastTimes.keyAt(i), updatedLastTimes.valueAt(i));
                }
                // Categories are posted on EventBus so listeners can reload. Only categories whose
                // own time or a sub category's time changed are posted.
                for (int i = 0; i < updatedCategories.size(); i++) {
                    Category category = Category.getCategory(updatedCategories.get(i));
                    if (category != null) {
                        Debug.log("MaterialCenter", "发送EventBus通知" + category.name() + "分类数据刷新");
                        EventBus.getDefault().post(category);
                    }
                }
            }
        }
        return success ? 0 : 2;
    }

    /**
     * A sub module id covers all its sub category types, and any other id is used as a single
     * category id. A server run resets rows whose CATEGORY_TAG is not 3, a local run resets rows
     * tagged 3, and both skip tag 128 and the ids in exceptStr.
     */
    private static String buildUpdateSubCategorySql(long categoryOrTopicId, boolean fromServer, String exceptStr) {
        StringBuilder categoryIds = null;
        SubModule subModule = SubModule.getSubModule(categoryOrTopicId);
        if (subModule != null) {
            for (Category category : subModule.getSubCategoryTypes()) {
                if (categoryIds == null) {
                    categoryIds = new StringBuilder("" + category.getCategoryId());
                } else {
                    categoryIds.append(",").append(category.getCategoryId());
                }
            }
        } else {
            categoryIds = new StringBuilder("" + categoryOrTopicId);
        }
        // 更新状态
        return "UPDATE SUBCATEGORY SET STATUS=1,SUB_CATEGORY_SORT=0,DEFAULT_ORDER=0,TOPIC_ID=0,CATEGORY_TAG=(CASE WHEN CATEGORY_TAG!=3 AND " +
                "CATEGORY_TAG!=2 THEN 1 ELSE CATEGORY_TAG END) WHERE CATEGORY_TAG" + (fromServer ? "!=" : "=") + 3 + " AND CATEGORY_TAG!=" + 128 + " "
                +
                "AND CATEGORY_ID IN (" + categoryIds + ")" + (exceptStr == null ? "" : (" AND SUB_CATEGORY_ID NOT IN (" + exceptStr + ")"));
    }

    /**
     * 有更新数据则返回TRUE
     */
    public static boolean isUpdateNeeded(long categoryId, String lastUpdateTime) {
        // Empty times never count as updates. A language change always does. Otherwise a missing
        // or different stored "<id>LastUpdateTime" does. The language is read from the
        // "<id>Language" key, which saveFetchInfo writes for fetched ids.
        boolean updateNeeded = false;
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            // 首先确保语言相同
            String language = BaseApplication.getApplication().getResources().getConfiguration().locale.toString();
            if ((SharedPreferencesUtils.getString("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLanguage", categoryId), "")).equals(language)) {
                String oldUpdateTime = SharedPreferencesUtils.getString("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastUpdateTime", categoryId), null);
                if (TextUtils.isEmpty(oldUpdateTime) || !oldUpdateTime.equals(lastUpdateTime)) {
                    updateNeeded = true;
                }
            } else {
                updateNeeded = true;
            }
        }
        return updateNeeded;
    }

    /**
     * Skipped for ids of zero or less and for empty times, so isUpdateNeeded keeps reporting an
     * update for them.
     */
    private static void saveLastUpdateTime(long categoryId, String lastUpdateTime) {
        if (categoryId > 0 && !TextUtils.isEmpty(lastUpdateTime)) {
            SharedPreferencesUtils.putString("MaterialCenterTable", String.format(Locale.ENGLISH, "%dLastUpdateTime", categoryId), lastUpdateTime);
        }
    }

    /**
     * 填充素材状态信息
     */
    public static void fillMaterialStatus(List<MaterialEntity> materialEntities) {
        // Loads status and download columns for every listed material with one IN query and fills
        // each entity whose id matches a row.
        Cursor cursor = null;
        // 设置查询参数
        StringBuilder sqlParam = null;
        for (MaterialEntity materialEntity : materialEntities) {
            if (sqlParam == null) {
                sqlParam = new StringBuilder();
                sqlParam.append(materialEntity.getMaterialId());
            } else {
                sqlParam.append(",").append(materialEntity.getMaterialId());
            }
        }
        if (sqlParam != null) {
            // The material id is aliased as M_MATERIAL_ID so the WHERE clause and the lookup below
            // can use one name.
            final String querySubCategory = "SELECT M.MATERIAL_ID M_MATERIAL_ID," + MaterialCenterDatabase.getInstance()
                    .getColumns(MaterialStatusEntity.class, DownloadEntity.class) + " FROM "
                    + MaterialCenterDatabase.getInstance().getTables(MaterialEntity.class) + " WHERE " +
                    "M_MATERIAL_ID IN (" + sqlParam.toString() + ")";

            try {
                cursor = MaterialCenterDatabase.getInstance().rawQuery(querySubCategory);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int dbMaterialIdIndex = cursor.getColumnIndex("M_MATERIAL_ID");
                        long dbMaterialId = dbMaterialIdIndex >= 0 ? cursor.getLong(dbMaterialIdIndex) : 0;
                        // 没有找到值
                        if (dbMaterialId <= 0) {
                            continue;
                        }
                        // Each row is matched against the whole list, so duplicate entities with
                        // the same id are all filled.
                        for (MaterialEntity materialEntity : materialEntities) {
                            if (materialEntity.getMaterialId() == dbMaterialId) {
                                MaterialCenterDatabase.getInstance().fillEntity(materialEntity, cursor);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Refreshes only download status, download time and the new flag of each listed sub category,
     * matched by id as in fillMaterialStatus.
     */
    public static void fillSubCategoryStatus(List<SubCategoryEntity> subCategories) {
        Cursor cursor = null;
        // 设置查询参数
        StringBuilder sqlParam = null;
        for (SubCategoryEntity subCategoryEntity : subCategories) {
            if (sqlParam == null) {
                sqlParam = new StringBuilder();
                sqlParam.append(subCategoryEntity.getSubCategoryId());
            } else {
                sqlParam.append(",").append(subCategoryEntity.getSubCategoryId());
            }
        }
        if (sqlParam != null) {
            final String querySubCategory = "SELECT SC.SUB_CATEGORY_ID SC_SUB_CATEGORY_ID,SC.DOWNLOAD_STATUS SC_DOWNLOAD_STATUS,SC.DOWNLOAD_TIME" +
                    " SC_DOWNLOAD_TIME,SC.IS_NEW SC_IS_NEW FROM "
                    + MaterialCenterDatabase.getInstance().getTables(SubCategoryEntity.class) + " WHERE SUB_CATEGORY_ID IN (" + sqlParam.toString() + ")";

            try {
                cursor = MaterialCenterDatabase.getInstance().rawQuery(querySubCategory);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Integer dbMaterialIdIndex = cursor.getColumnIndex("SC_SUB_CATEGORY_ID");
                        long dbSubCategoryId = dbMaterialIdIndex >= 0 ? cursor.getLong(dbMaterialIdIndex) : 0;
                        // 没有找到值
                        if (dbSubCategoryId <= 0) {
                            continue;
                        }
                        for (SubCategoryEntity subCategoryEntity : subCategories) {
                            if (subCategoryEntity.getSubCategoryId() == dbSubCategoryId) {
                                MaterialCenterDatabase.getInstance().fillEntity(subCategoryEntity, cursor);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * All updates run in one execSql call. A single sub category with an id of zero or less makes
     * the method return before anything is written.
     */
    public static void updateSubCategoryDownload(SubCategoryEntity... subCategories) {
        List<String> sqls = new ArrayList<String>();
        for (SubCategoryEntity subCategoryEntity : subCategories) {
            if (subCategoryEntity.getSubCategoryId() <= 0) {
                return;
            }
            String script = "UPDATE SUBCATEGORY SET DOWNLOAD_STATUS=%d,DOWNLOAD_PROGRESS=%d,DOWNLOAD_TIME=%d " +
                    "WHERE SUB_CATEGORY_ID=%d";
            script = String
                    .format(Locale.ENGLISH, script, subCategoryEntity.getDownloadStatus(), subCategoryEntity.getDownloadProgress(), subCategoryEntity.getDownloadedTime(),
                            subCategoryEntity.getSubCategoryId());
            sqls.add(script);
        }
        MaterialCenterDatabase.getInstance().execSql(sqls.toArray(new String[sqls.size()]));
    }

    /**
     * Asynchronous: the reply's ids are treated as banned sub categories, which
     * updateSubCategoryStatus marks offline and tags 2. An empty list changes nothing.
     */
    public static void syncBanList() {
        HttpRequest request = new HttpRequest();
        request.setUrl(AppConfig.buildApiUrl("tool/creator/ban_list.json"));
        CommunityParams.addParams(request);
        HttpClient.getInstance().requestAsync(request, new ApiResponseCallback<Long>() {
            @Override
            public void onList(ArrayList<Long> objects, boolean fromCache) {
                if (objects.size() > 0) {
                    StringBuilder param = null;
                    for (Long object : objects) {
                        if (param == null) {
                            param = new StringBuilder("" + object);
                        } else {
                            param.append(",").append(object);
                        }
                    }
                    if (param != null) {
                        updateSubCategoryStatus(param.toString());
                    }
                }
            }

            @Override
            protected boolean useBooleanAdapter() {
                return true;
            }

            @Override
            protected boolean isRetCheckEnabled() {
                return false;
            }
        });
    }

    /**
     * Tag 2 together with STATUS=1 matches the first branch of removeExpiredMaterials, so
     * downloaded materials of these sub categories lose their files. Returns false when either
     * step fails.
     */
    static boolean updateSubCategoryStatus(String categoryIds) {
        String sql = "UPDATE SUBCATEGORY SET STATUS=1,CATEGORY_TAG=2 WHERE SUB_CATEGORY_ID IN(" + categoryIds + ")";
        return MaterialCenterDatabase.getInstance().execSql(new String[]{sql}) && removeExpiredMaterials();
    }

    /**
     * Callbacks come from the loader's pool thread: onLoadingChanged(true) at the start, then
     * onDataLoaded and/or onStatusChanged, and onLoadingChanged(false) at the end of the locked
     * section.
     */
    public interface LoadListener {
        void onLoadingChanged(boolean isLoading);

        void onDataLoaded(CategoryEntityProvider dataContainer);

        void onStatusChanged(int newStatus);
    }

    /**
     * Called once for each deleted material, with the category id and the material id, both as
     * strings.
     */
    public interface DeleteListener {
        void onMaterialDeleted(String source, String materialId);
    }
}
