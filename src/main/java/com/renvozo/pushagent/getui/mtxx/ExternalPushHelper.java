/*
 * Reads a cached push message and reports push clicks. `loadPushBean` turns a JSON string stored
 * in the "push_table" preferences into an `ExternalPushBean`, keyed by push type.
 * `reportPushClick` sends one click event to Umeng and to the app's own analytics facade.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.pushagent.getui.mtxx.bean.ExternalPushBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 读取机外推送信息和上传点击统计的工具类
 */
public class ExternalPushHelper {

    private static final String TAG = ExternalPushHelper.class.getSimpleName();

    /**
     * The key is built from the type: type 4 reads "push_bean_type_4". An empty default means a
     * missing entry returns null rather than an empty bean.
     */
    public static ExternalPushBean loadPushBean(int type) {
        String paramStr = SharedPreferencesUtils.getString("push_table",
                "push_bean_type_" + type, "");
        if (!TextUtils.isEmpty(paramStr)) {
            return GsonProvider.getGson().fromJson(paramStr, ExternalPushBean.class);
        }
        return null;
    }

    public static void reportPushClick(String action, String umengEventName) {
        // Both analytics calls run only when an event name is given. `umengEventName` becomes the
        // Umeng label, while `action` is the value under the facade's single parameter.
        if (!TextUtils.isEmpty(umengEventName)) {
            // 上传友盟统计
            MobclickAgent.onEvent(BaseApplication.getApplication(),
                    "pushclick", umengEventName);

            // 上传统计
            HashMap<String, String> eventValues = new HashMap<String, String>();
            eventValues.put("机外push点击量", action);
            AnalyticsFacade.logLegacyEventWithParams("pushclick",
                    eventValues);
            Debug.debug(TAG, "pushclick:" + action);
        }
    }
}
