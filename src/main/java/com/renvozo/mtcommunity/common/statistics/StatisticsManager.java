/*
 * Sends analytics events to a report API from one background HandlerThread owned by a lazily
 * created singleton. logEvent queues each event as a message. A "feed/share" event goes to
 * reportShare; any other name is stored in the event's "path" property and sent through
 * reportStats, and both routes send at most three times. Exposure beans arrive as lists under
 * MSG_CACHE_PENDING and collect in a static map keyed by expose path. MSG_FLUSH_EX then either
 * uploads them, merged with any cached backlog, or appends them to the "EXPOSE_TABLE" preferences,
 * depending on whether more than 10 seconds have passed since the last recorded upload.
 */
package com.renvozo.mtcommunity.common.statistics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcommunity.common.bean.StatisticsFeedBean;
import com.renvozo.mtcommunity.common.bean.StatisticsH5Bean;
import com.renvozo.mtcommunity.common.bean.StatisticsMagazineBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.network.api.ReportApi;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.utils.gson.GsonProvider;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 统计上报 events manager
 */

public class StatisticsManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed manager to
     * other threads.
     */
    private static volatile StatisticsManager instance = null;

    private static ReportApi api = new ReportApi();

    private HandlerThread handlerThread;

    private StatisticsHandler handler;

    public static StatisticsManager getInstance() {

        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The worker thread is started before the handler is built, because getLooper() only returns a
     * looper once the thread is running.
     */
    private StatisticsManager() {

        handlerThread = new HandlerThread("Statistics-Handle-Thread");
        handlerThread.start();

        handler = new StatisticsHandler(handlerThread.getLooper());
    }

    public void onEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, JsonObject event) {

        // Null or empty names are dropped without queuing anything.
        if (TextUtils.isEmpty(eventName)) return;

        if (event == null) {
            event = new JsonObject();
        }

        // Only the exact name "feed/share" takes the share route, and its event gets no "path"
        // property.
        if ("feed/share".equals(eventName)) {
            handler.obtainMessage(StatisticsHandler.MSG_SHARE, event).sendToTarget();
        } else {
            // This adds the name to the caller's JsonObject, which the worker thread then reads,
            // so the caller should not change that object after this call.
            event.addProperty("path", eventName);
            handler.obtainMessage(StatisticsHandler.MSG_PATH, event).sendToTarget();
        }
    }

    /**
     * Runs every queued message on the statistics thread. Its synchronized methods lock this
     * handler instance, which also orders the calls made from API callbacks on other threads.
     */
    static class StatisticsHandler extends Handler {

        static final int MSG_PATH = 1;
        static final int MSG_SHARE = 3;
        static final int MSG_CACHE_PENDING = 4;
        static final int MSG_FLUSH_EX = 5;

        /**
         * Pending exposure beans, keyed by expose path. Lists are only ever created in
         * cachePending, so each one stays appendable.
         */
        private static SimpleArrayMap<String, List<BaseBean>> pendingBeans = new SimpleArrayMap<>();

        /**
         * The paths flushExposes walks, in this order, for loading, uploading and caching.
         */
        private static ArrayList<String> exposePaths = new ArrayList<>();

        static {
            exposePaths.add("feed/expose");
            exposePaths.add("magazine/expose");
            exposePaths.add("h5/expose");
        }

        public StatisticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PATH:
                    JsonObject path = ((JsonObject) msg.obj);
                    if (path != null) {
                        sendPathEvent(path);
                    }
                    break;
                case MSG_SHARE:
                    JsonObject share = ((JsonObject) msg.obj);
                    if (share != null) {
                        sendShareEvent(share);
                    }
                    break;
                case MSG_CACHE_PENDING:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The expose path travels in the Bundle under "event" and the bean list as
                        // msg.obj; the cast to List<BaseBean> is unchecked.
                        cachePending(data.getString("event"), (List<BaseBean>) msg.obj);
                    }
                    break;
                case MSG_FLUSH_EX:
                    flushExposes();
                    break;
                default:
                    break;
            }
        }

        private synchronized void sendShareEvent(final JsonObject event) {
            api.reportShare(event, new ApiResponseCallback() {

                // Each callback object keeps its own count and passes itself to the resend, so the
                // count carries across attempts: 3 drops to 2 and resends, 1 resends, 0 stops,
                // giving three sends in all.
                private int retryCount = 3;

                @Override
                public void onResponse(ResponseBean responseBean) {
                    super.onResponse(responseBean);
                    --retryCount;
                    if (retryCount > 0) {
                        try {
                            // Sleeps on whichever thread delivers the callback, giving one second
                            // between sends.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        api.reportShare(event, this);
                    }
                }

                @Override
                public void onObject(Object o, boolean outCache) {
                    super.onObject(o, outCache);
                }
            });
        }

        private synchronized void sendPathEvent(final JsonObject event) {
            if (event != null && event.has("path")) {
                final String path = event.get("path").getAsString();
                if (TextUtils.isEmpty(path)) return;

                // The path is taken out before sending so the body holds only the event fields;
                // resends reuse the captured path and the already-stripped object.
                event.remove("path");
                api.reportStats(path, event, new ApiResponseCallback() {

                    private int retryCount = 3;

                    @Override
                    public void onResponse(ResponseBean responseBean) {
                        super.onResponse(responseBean);
                        --retryCount;
                        if (retryCount > 0) {
                            // 最多尝试 3 次
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            api.reportStats(path, event, this);
                        }
                    }

                    @Override
                    public void onObject(Object o, boolean outCache) {
                        super.onObject(o, outCache);
                    }
                });
            }
        }

        private synchronized void cachePending(String event, List<BaseBean> beans) {
            if (TextUtils.isEmpty(event) || beans == null || beans.isEmpty()) return;

            // 已有相同 event 时追加到已有列表中
            List<BaseBean> res;
            // Existing beans stay in place and new ones are appended, so duplicates are kept here
            // and only dropped in uploadExposes.
            if (pendingBeans.containsKey(event)) {
                res = pendingBeans.get(event);
            } else {
                res = new ArrayList<>();
            }

            res.addAll(beans);
            pendingBeans.put(event, res);
        }

        private synchronized void uploadExposes(final String event) {
            if (TextUtils.isEmpty(event)) return;

            if (pendingBeans.containsKey(event)) {
                List<BaseBean> expose = pendingBeans.get(event);
                if (expose == null || expose.isEmpty()) return;

                // Copying into a HashSet drops repeats by the beans' equals and hashCode and loses
                // list order; for example, pending [a, b, a] becomes {a, b}.
                HashSet<BaseBean> s = new HashSet<>();
                s.addAll(expose);

                Type type = getBeanType(event);
                String key;
                switch (event) {
                    case "feed/expose":
                        key = "feeds";
                        break;
                    case "magazine/expose":
                        key = "magazines";
                        break;
                    case "h5/expose":
                        key = "h5s";
                        break;
                    // An unrecognized path returns before anything is sent or cleared, so its
                    // beans stay pending.
                    default:
                        return;
                }

                // Produces a body such as {"feeds": [...]} for "feed/expose", with the set
                // serialized using that path's list type.
                final JsonElement treeElement = GsonProvider.getGson().toJsonTree(s, type);
                final JsonObject object = new JsonObject();
                object.add(key, treeElement);

                // The beans are cleared and the key removed before the request, so from here on
                // they exist only in treeElement and the callbacks below.
                expose.clear();
                pendingBeans.remove(event);
                api.reportStats(event, object, new ApiResponseCallback<ResponseBean>() {

                    @Override
                    public void onResponse(ResponseBean responseBean) {
                        super.onResponse(responseBean);
                        // cache expose for a later upload
                        appendToCache(treeElement.toString(), event);
                    }

                    @Override
                    public void onObject(ResponseBean responseBean, boolean outCache) {
                        // flushExposes measures its 10 second window from the time stored here.
                        super.onObject(responseBean, outCache);
                        // record last upload expose time
                        SharedPrefs.putLong(SharedPrefs.getPrefs(BaseApplication.getApplication(), "EXPOSE_TABLE"), "key_expose_time", System.currentTimeMillis());
                    }
                });
            }
        }

        private synchronized void flushExposes() {

            long nowTime = System.currentTimeMillis();
            // This is the time written by the last onObject upload callback; it and nowTime are
            // both in milliseconds.
            long lastTime = SharedPrefs.getLong(SharedPrefs.getPrefs(BaseApplication.getApplication(), "EXPOSE_TABLE"), "key_expose_time");

            // 距上次上传超过 10 秒则读取缓存并上传，否则写入缓存
            if (nowTime - lastTime > 10 * 1000) {

                // Loading every path before uploading any lets the cached backlog ride in the same
                // request as the newly pending beans.
                for (String event : exposePaths) {
                    loadFromCache(event);
                }

                for (String event : exposePaths) {
                    uploadExposes(event);
                }
            } else {
                // Example: a last upload at 100000 ms and now at 105000 ms gives 5000, which is
                // not above 10000, so the pending lists are only written to the cache and their
                // map entries are not removed here.
                for (String event : exposePaths) {
                    if (pendingBeans.containsKey(event)) {
                        List<BaseBean> res = pendingBeans.get(event);
                        String json = GsonProvider.getGson().toJson(res);
                        appendToCache(json, event);
                    }
                }
            }
        }

        /**
         * append expose to cache.
         *
         * @param path expose path
         */
        private synchronized void appendToCache(String newEvent, String path) {
            if (TextUtils.isEmpty(newEvent) || TextUtils.isEmpty(path)) return;

            SharedPreferences preferences = SharedPrefs.getPrefs(BaseApplication.getApplication(), "EXPOSE_TABLE");
            String event = SharedPrefs.getString(preferences, path);

            // With nothing stored, the new JSON is saved as given, without being parsed.
            if (TextUtils.isEmpty(event)) {
                SharedPrefs.putString(preferences, path, newEvent);
            } else {

                JSONArray events;
                try {
                    events = new JSONArray(event);
                    JSONArray newEvents = new JSONArray(newEvent);
                    // Old entries are appended after the new ones, so the newest batch leads:
                    // stored [x] plus new [y, z] becomes [y, z, x].
                    for(int i = 0; i < events.length(); ++i) {
                        newEvents.put(events.get(i));
                    }

                    SharedPrefs.putString(preferences, path, newEvents.toString());
                } catch (JSONException e) {
                    // If either string is not a JSON array, nothing is written and the new batch
                    // is not kept.
                    e.printStackTrace();
                }
            }
        }

        private synchronized void loadFromCache(String path) {
            if (TextUtils.isEmpty(path)) return;

            SharedPreferences preferences = SharedPrefs.getPrefs(BaseApplication.getApplication(), "EXPOSE_TABLE");
            String json = SharedPrefs.getString(preferences, path);

            if (!TextUtils.isEmpty(json)) {
                Type type = getBeanType(path);
                // Paths without a bean type leave their stored JSON untouched.
                if (type == null) return;

                List<BaseBean> res = GsonProvider.getGson().fromJson(json, type);
                if (res != null && !res.isEmpty()) {
                    // Moves the beans into pendingBeans, then blanks the stored entry so the same
                    // batch is not loaded again; an empty parsed list leaves the entry in place.
                    cachePending(path, res);
                    SharedPrefs.putString(preferences, path, "");
                }
            }
        }

        /**
         * Maps each expose path to the Gson list type of its bean class and returns null for any
         * other path; the anonymous TypeToken subclasses keep the generic element type at runtime.
         */
        private Type getBeanType(String path) {
            if (TextUtils.isEmpty(path)) return null;

            switch (path) {
                case "feed/expose":
                    return new TypeToken<ArrayList<StatisticsFeedBean>>() {
                    }.getType();
                case "magazine/expose":
                    return new TypeToken<ArrayList<StatisticsMagazineBean>>() {
                    }.getType();
                case "h5/expose":
                    return new TypeToken<ArrayList<StatisticsH5Bean>>() {
                    }.getType();
                default:
                    return null;
            }
        }
    }
}
