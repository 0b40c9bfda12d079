package com.mt.mtxx.mtxx.share;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushagent.bean.ShareTopic;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 分享文案：推送下发的分享话题保存在本地，拼接到分享文字前
 */
public class ShareUtils {

    public static void saveShareTopic(ShareTopic topic) {
        SharedPrefs.putString(BaseApplication.getApplication(), "share_topic", topic == null ? "" : topic.topic);
    }

    /**
     * The flag of a share: where it comes from and which platform takes it.
     */
    public static int getShareFlag(int from, int platform) {
        return from * 10 + platform;
    }

    /**
     * The saved topic, then the user's text or else the default text.
     */
    public static String buildShareText(int flag, String text, String defaultText) {
        String topic = SharedPrefs.getString(BaseApplication.getApplication(), "share_topic");
        String body = TextUtils.isEmpty(text) ? defaultText : text;
        return TextUtils.isEmpty(topic) ? body : "#" + topic + "# " + body;
    }
}
