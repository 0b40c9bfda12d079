/*
 * Turns in-process local broadcasts with the ACTION_EVENT_POST action into
 * AnalyticsFacade.logEventWithParams calls. init creates the single receiver on the
 * PatchTouchCoordinator thread and registers it with LocalBroadcastManager for that action.
 * onReceive then checks the id, type and parameters from the intent extras before logging.
 */
package com.renvozo.library.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.analytics.thread.PatchTouchCoordinator;

import java.io.Serializable;
import java.util.Map;

public class LogEventReceiver extends BroadcastReceiver {

    private static LogEventReceiver instance;

    private LogEventReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvozo.library.analytics.ACTION_EVENT_POST");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, filter);
        Log.v("AnalyticsBroadcast", "Initialization completed!");
    }

    /**
     * The outer null check skips posting once a receiver exists. The check inside the runnable
     * stops a second receiver from being made when init is called again before the first posted
     * task has run. Using the application context keeps the registration from holding an activity.
     */
    public static void init(final Context context) {
        if (null == instance) {
            final Context _context = context.getApplicationContext();
            PatchTouchCoordinator.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null == instance) {
                        instance = new LogEventReceiver(_context);
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.renvozo.library.analytics.ACTION_EVENT_POST".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String id = bundle.getString("KEY_LOG_EVENT_ID", null);
                if (!TextUtils.isEmpty(id)) {
                    // A missing type reads as -1, which falls outside 1 to 4, so the event is
                    // dropped. Values 1 to 4 map to ACTION, DEBUG, AUTO and IMAGE through type -
                    // 1.
                    int type = bundle.getInt("KEY_LOG_EVENT_TYPE", -1);
                    Map<String, String> params = null;
                    if (type >= 1 && type <= 4) {
                        Serializable obj = bundle.getSerializable("KEY_LOG_EVENT_PARAMS");
                        if (null != obj && obj instanceof Map) {
                            // Params are kept only when every key and value is a String. One other
                            // entry, as in {"a":"b","n":1}, sets them to null, and the event is
                            // still logged without parameters. An empty map passes unchanged.
                            try {
                                Map<Object, Object> _params = (Map<Object, Object>) obj;
                                for (Map.Entry<Object, Object> entry : _params.entrySet()) {
                                    Object _key = entry.getKey(), _value = entry.getValue();
                                    if (String.class.isInstance(_key) && String.class.isInstance(_value)) {
                                        continue;
                                    }
                                    _params = null;
                                    break;
                                }
                                params = (Map<String, String>) (Map) _params;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventType et = EventType.values()[type - 1];
                        Log.v("AnalyticsBroadcast", "Receive log event:" + id + " type:" + et + " params:" + params);
                        AnalyticsFacade.logEventWithParams(id, et, params);
                    }
                }
            }
        }
    }
}
