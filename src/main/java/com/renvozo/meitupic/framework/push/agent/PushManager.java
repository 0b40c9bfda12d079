/*
 * Singleton push agent that refreshes app-wide pushed configuration. startPush first restores
 * cached pop icons. When the network is up, it fetches if the saved API test-mode flag differs
 * from the current one or PushFetchTimer says a fetch is due. A fetch records the time, registers
 * one PushDataType per server key with a PushScheduler, and separately requests community pop
 * icons over HTTP; each listener hands its raw or parsed data to a helper or store. clearPushData
 * undoes that stored state, and isPrimary limits which instance persists some data.
 */
package com.renvozo.meitupic.framework.push.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.meitupic.framework.popicon.AliveDisplaceHelper;
import com.renvozo.meitupic.framework.popicon.ForceUpdateHelper;
import com.renvozo.meitupic.framework.popicon.MaterialPushState;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.meitupic.framework.popicon.PushUpdateManager;
import com.renvozo.meitupic.materialcenter.core.utils.FetchTimeManager;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.net.UrlConfig;
import com.renvozo.pushagent.bean.AliveDisplace;
import com.renvozo.pushagent.bean.HomeIcon;
import com.renvozo.pushagent.bean.MaterialCenterPush;
import com.renvozo.pushagent.bean.OnOffSwitch;
import com.renvozo.pushagent.bean.OperateAd;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.bean.ShareTopic;
import com.renvozo.pushagent.bean.UpdateData;
import com.renvozo.pushagent.bean.WallData;
import com.renvozo.pushagent.core.BasePushAgent;
import com.renvozo.pushagent.core.PushScheduler;
import com.renvozo.pushagent.core.datatype.PushDataType;
import com.renvozo.pushagent.core.listener.PushListener;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.pushagent.timing.PushFetchTimer;
import com.renvozo.tips.entity.MTTipsBean;
import com.renvozo.tips.util.TipsManager;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.webview.utils.GsonUtil;
import com.mt.mtxx.mtxx.share.ShareUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager extends BasePushAgent {

    /**
     * Posted on the default EventBus each time wall data is parsed.
     */
    public static class WallDataEvent {
        public List<WallData> wallData;
    }

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PushManager instance;

    /**
     * Set when startPush sees a test-mode change; nothing in this class resets it, so each later
     * startPush on this instance fetches.
     */
    private boolean envChanged = false;
    /**
     * Only the primary instance saves non-forced update data and raw push JSON.
     */
    private volatile boolean isPrimary;

    private PushManager(Context context, boolean primary) {
        super(context);
        isPrimary = primary;
    }

    /**
     * The context and primary flag of the first call win; later calls get the same instance and
     * their arguments are ignored.
     */
    public static PushManager getInstance(Context context, boolean primary) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context, primary);
                }
            }
        }
        return instance;
    }

    public void startPush() {
        if (context == null) {
            Debug.logMessage("push failed:param context is empty!");
            return;
        }

        //恢复本地缓存
        PopIconManager.restoreCachedIcons(context.getApplicationContext());
        // Fills pending icons from the community cache written by fetchPopIcons, before any
        // network request.
        loadCachedPopIcons();
        if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            //环境改变
            boolean lastTestMode = SharedPreferencesUtils.getBoolean("MaterialCenterTable",
                    String.format(Locale.ENGLISH, "%dLastTestEnvMain", Integer.valueOf(0)), AppConfig.isApiTestMode());
            if (lastTestMode != AppConfig.isApiTestMode()) {
                envChanged = true;
            }
            //环境切换或需要拉取时，拉取推送数据
            if (envChanged || PushFetchTimer.isFetchDue(
                    context.getApplicationContext(), AppConfig.isApiTestMode())){
                // The fetch time is saved before any request runs.
                PushFetchTimer.saveFetchTime(context.getApplicationContext(), new Date().getTime());
                registerDataTypes(context.getApplicationContext());
                //pop
                fetchPopIcons(0, new PopIconCallback() {
                    @Override
                    public void onPopIconsLoaded(List<PopIcon> icons) {
                        PopIconManager.setPendingIcons(icons);
                    }
                });
            } else {
                // Without a fetch, only a locally cached force update is checked.
                ForceUpdateHelper.checkCachedForceUpdate();//检查本地是否有缓存需要强制升级
            }
            // Saved after the comparison and in both branches, so the next start compares against
            // this run's mode; offline starts leave the old value.
            SharedPreferencesUtils.putBoolean("MaterialCenterTable",
                    String.format(Locale.ENGLISH, "%dLastTestEnvMain", Integer.valueOf(0)), AppConfig.isApiTestMode());
        }
    }

    /**
     * Registers up to eleven data types: on_off always, push_data, operation_data and update_data
     * only when internal push is needed, and the rest always. Listeners override some of prepare,
     * onRawData, onParsed and isEnabled. The casts show that some keys deliver a List, while
     * update_data, share_data and icon_tip deliver one object.
     */
    private void registerDataTypes(final Context context) {

        PushScheduler.Builder builder = new PushScheduler.Builder();
        PushDataType<OnOffSwitch> onOffSwitch = new PushDataType<>(OnOffSwitch.class, "on_off");
        onOffSwitch.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                // Data of any other type is passed on as null.
                OnOffSwitch oos = data instanceof OnOffSwitch ? (OnOffSwitch) data : null;
                OnOffSwitchHelper.apply(context, oos);
            }
        });
        builder.add(onOffSwitch);

        if (AppConfig.isNeedInternalPush()) {

            PushDataType<UpdateData> updateData = new PushDataType<>(UpdateData.class, "update_data");
            updateData.setListener(new PushListener() {
                @Override
                public boolean isEnabled() {
                    //检查更新功能的开关
                    return AppConfig.isNeedCheckUpdate();
                }

                @Override
                public void onRawData(String content) {
                    //强制检查更新的json存储
                    ForceUpdateHelper.saveForceUpdateJson(content);
                }

                @Override
                public void onParsed(Object data) {
                    // updateData may be null here; only the save below checks it.
                    UpdateData updateData = (UpdateData) data;
                    ForceUpdateHelper.handleUpdateData(updateData);
                    PushUpdateManager.getInstance().checkUpdate(context, updateData);
                    if (isPrimary && updateData != null && !updateData.isForceUpdate) {
                        PushUpdateManager.saveUpdateData(context, updateData);
                    }
                }
            });

            PushDataType<PushData> pushData = new PushDataType<>(PushData.class, "push_data");
            pushData.setListener(new PushListener() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onRawData(String content) {
                    if (isPrimary) {
                        PushDataHelper.savePushDataJson(content);
                    }
                }

                @Override
                public void prepare() {
                    // Refreshes the fetch time only if none is set yet, unlike pop_icon_data,
                    // whose prepare always refreshes it.
                    if (TextUtils.isEmpty(FetchTimeManager.getInstance().getFetchTime())) {
                        FetchTimeManager.getInstance().refreshFetchTime();
                    }
                }

                @Override
                public void onParsed(Object data) {
                    // push_data arrives as a List and is handed whole to the helper.
                    List<PushData> list = (List<PushData>) data;
                    Debug.log("PushAgent", "pushdata: onParseFinish  ==>" + list);
                    PushDataHelper.getInstance().setPushDataList(list);
                }
            });

            PushDataType<OperateAd> operationData = new PushDataType<>(OperateAd.class, "operation_data");
            operationData.setListener(new PushListener() {

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onParsed(Object data) {
                    OperateAdHelper.saveOperateAds((List<OperateAd>) data);
                }
            });

            // Added only inside this branch, so without internal push none of these three is
            // scheduled.
            builder.add(pushData).add(operationData).add(updateData);
        }

        PushDataType<PopIcon> popIcon = new PushDataType<>(PopIcon.class, "pop_icon_data");
        popIcon.setListener(new PushListener() {
            @Override
            public void prepare() {
                FetchTimeManager.getInstance().refreshFetchTime();
            }

            @Override
            public void onRawData(String content) {
                PopIconManager.saveIconJson(context, content);
            }

            @Override
            public void onParsed(Object data) {
                PopIconManager.updateIcons((List<PopIcon>) data);
            }
        });

        PushDataType<ShareTopic> shareData = new PushDataType<>(ShareTopic.class, "share_data");
        shareData.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                ShareUtils.saveShareTopic(((ShareTopic) data));
            }
        });

        PushDataType<HomeIcon> homeIconData = new PushDataType<>(HomeIcon.class, "sucai_icon");
        homeIconData.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                // A non-List payload is passed as null instead of failing the cast.
                List<HomeIcon> icons = data instanceof List ? (List<HomeIcon>) data : null;
                HomeIconStore.updateIcons(icons);
            }
        });

        PushDataType<MaterialCenterPush> materialCenterPush = new PushDataType<>(MaterialCenterPush.class, "material_push");
        materialCenterPush.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                @SuppressWarnings("unchecked")
                List<MaterialCenterPush> list = (List<MaterialCenterPush>) data;
                // A null list is skipped, so nothing is picked.
                if (list != null) {
                    MaterialPushState.pickNewPush(list);
                }
            }
        });

        PushDataType<AliveDisplace> aliveDisplace = new PushDataType<>(AliveDisplace.class, "alive_displace");
        aliveDisplace.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                @SuppressWarnings("unchecked")
                List<AliveDisplace> list = (List<AliveDisplace>) data;
                if (list != null) {
                    AliveDisplaceHelper.scheduleCheck(list);
                }
            }
        });

        //tips推送
        PushDataType<MTTipsBean> sMTTipsPush = new PushDataType<>(MTTipsBean.class, "icon_tip");
        sMTTipsPush.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                MTTipsBean bean = (MTTipsBean) data;
                TipsManager.setTips(bean);
            }
        });

        PushDataType<WallData> wallDataPush = new PushDataType<>(WallData.class, "wall_data");
        wallDataPush.setListener(new PushListener() {
            @Override
            public void onParsed(Object data) {
                // Subscribers get the list first; it is then serialized back to JSON and stored
                // under "key_wall_data_sp". The TypeToken gives Gson the element type that erasure
                // removes.
                WallDataEvent wallDataEvent = new WallDataEvent();
                wallDataEvent.wallData = (List<WallData>) data;
                EventBus.getDefault().post(wallDataEvent);
                String wallDataString = GsonUtil.getGson().toJson(wallDataEvent.wallData, new TypeToken<List<WallData>>() {
                }.getType());
                SharedPrefs.putString(context, "key_wall_data_sp", wallDataString);
            }
        });

        builder.add(popIcon).add(shareData).add(homeIconData).add(materialCenterPush).add(aliveDisplace).add(sMTTipsPush).add(wallDataPush);

        // The scheduler receives every type added above; how and when requests go out is left to
        // PushScheduler.
        PushScheduler scheduler = new PushScheduler(builder.build());
        scheduler.schedule(context);
    }

    /**
     * 读取缓存中广场入口动态数据列表
     */
    private void loadCachedPopIcons() {
        // Reads the items JSON that fetchPopIcons stores under the same key; a malformed value is
        // logged and ignored.
        String content = SharedPrefs.getString(BaseApplication.getApplication(), "communityPopIcon");
        if (!TextUtils.isEmpty(content)) {
            try {
                Type listType = new TypeToken<List<PopIcon>>() {
                }.getType();
                PopIconManager.setPendingIcons(new Gson().fromJson(content, listType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing happens, and the callback is never called, when the community is disabled, on a
     * network exception, on a non-200 or empty response, on bad JSON or on a nonzero ret.
     */
    public void fetchPopIcons(int localTestId, final PopIconCallback callback) {
        if (AppConfig.isCommunityEnabled()) {
            HttpRequest request = new HttpRequest();
            // Only a positive id is sent; 0 or a negative id fetches without it.
            if (localTestId > 0) {
                request.addParam("id", String.valueOf(localTestId));
            }
            request.setUrl(UrlConfig.getApiUrl() + "common/recommend_grid_info.json");
            CommunityParams.addParams(request);

            HttpClient.getInstance().requestAsync(request, new HttpCallback() {
                @Override
                public void onException(HttpRequest request, Exception e) {
                }

                @Override
                public void onResponse(int responseCode, Map<String, List<String>> headers, String content) {
                    if (responseCode == 200 && !TextUtils.isEmpty(content)) {
                        JSONObject object;
                        try {
                            object = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        // optInt gives 0 when "ret" is missing, so a reply without it is treated
                        // as success.
                        int ret = object.optInt("ret");
                        if (ret == 0) {
                            try {
                                // A missing "data" throws a NullPointerException, caught below.
                                // Example: {"ret":0,"data":{"items":[...]}} turns the items array
                                // into its JSON string, which is then parsed into a PopIcon list.
                                JSONObject data = object.optJSONObject("data");
                                String json = data.optString("items");
                                // The raw items are cached before parsing, so a Gson failure still
                                // leaves them stored for loadCachedPopIcons.
                                SharedPrefs.putString(BaseApplication.getApplication(), "communityPopIcon", json);
                                Type listType = new TypeToken<List<PopIcon>>() {
                                }.getType();
                                List<PopIcon> list = new Gson().fromJson(json, listType);
                                callback.onPopIconsLoaded(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Language code 1 maps to the simplified table name, 2 to the traditional one, and every other
     * code to the English one.
     */
    public static String getPushTableName() {
        final int language;
        language = AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true);
        switch (language) {
            case 1:
                return "PUSH_TABLE_NAME_SIMPLIFIED";
            case 2:
                return "PUSH_TABLE_NAME_TRADITIONAL";
            default:
                return "PUSH_TABLE_NAME_ENGLISH";
        }
    }

    /**
     * Undoes the stored push state: the fetch time is set to 0, and push data, force update and
     * update data are cleared in memory and on disk. Operate ads, pop icons, home icons, material
     * push state and tips are cleared, and switches are reset through OnOffSwitchHelper.
     */
    public static void clearPushData(Context context) {
        PushFetchTimer.saveFetchTime(context, 0L);
        PushDataHelper.getInstance().setPushDataList(null);
        PushDataHelper.savePushDataJson("");
        ForceUpdateHelper.setCurrentData(null);
        ForceUpdateHelper.saveForceUpdateJson("");
        OperateAdHelper.clearOperateAds(4);
        PushUpdateManager.getInstance().clearPendingUpdateData();
        PushUpdateManager.deleteUpdateData(context.getApplicationContext());
        OnOffSwitchHelper.openIbon();
        OnOffSwitchHelper.closeMeiyin();
        OnOffSwitchHelper.openAudit();
        PopIconManager.clearIcons(context.getApplicationContext());
        HomeIconStore.clearIcons();
        MaterialPushState.resetPushState();
        TipsManager.clearTips();
    }

    /**
     * Receives the parsed list, which is null when items is missing, since Gson returns null for
     * empty input.
     */
    public interface PopIconCallback {
        void onPopIconsLoaded(List<PopIcon> icons);
    }
}
