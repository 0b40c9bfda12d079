/*
 * Reads the qzone, sina and meipai query parameters of a topic scheme URI into share texts.
 * processTopicScheme fills them and returns this, so it can be chained after construction.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 素材的专题分享文案，取自素材的专题 Scheme 中的 qzone、sina、meipai 参数
 */
public class TopicEntity implements Serializable {
    private String topicQzone;
    private String topicSina;
    private String topicMeipai;

    public TopicEntity processTopicScheme(String scheme) {
        // A null, empty or opaque (non-hierarchical) scheme leaves every field unchanged. A
        // parameter the URI lacks sets its field to null.
        if (!TextUtils.isEmpty(scheme)) {
            Uri uri = Uri.parse(scheme);
            if (uri.isHierarchical()) {
                topicQzone = uri.getQueryParameter("qzone");
                topicSina = uri.getQueryParameter("sina");
                topicMeipai = uri.getQueryParameter("meipai");
            }
        }
        return this;
    }

    public String getTopicQzone() {
        return topicQzone;
    }

    public String getTopicSina() {
        return topicSina;
    }

    public String getTopicMeipai() {
        return topicMeipai;
    }
}
