/*
 * A field holder for share data: a topic and its text.
 */
package com.renvozo.pushagent.bean;

/**
 * 分享话题（share_data）
 */
public class ShareTopic extends BaseBean {
    public String topic;
    public String text;
}
