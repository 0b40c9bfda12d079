/*
 * Public fields are named exactly like the json keys, online_text and its three ibon_upload_
 * texts.
 */
package com.renvozo.ibon.bean;

/**
 * ibon 上传页面的在线文案 (startup json).
 */
public class IbonDataBean {
    public OnlineText online_text;

    public static class OnlineText {
        public String ibon_upload_title;
        public String ibon_upload_subtitle;
        public String ibon_upload_content;
    }
}
