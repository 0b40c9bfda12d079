/*
 * A field holder for a version update: the offered version, dialog text, download URL, how the
 * popup is shown, forced and urgent flags, and a zero-means-open time window in seconds.
 */
package com.renvozo.pushagent.bean;

/**
 * 版本更新数据（update_data）
 */
public class UpdateData extends BaseBean {
    public int id;
    /** 版本号（versionCode） */
    public String version;
    public String title;
    public String content;
    /** 安装包或应用市场地址 */
    public String url;
    /** 0 原生弹窗，1 网页弹窗 */
    public int popType;
    public String popUrl;
    /** 1 时首页弹出更新对话框 */
    public int updateType;
    public boolean isForceUpdate;
    /** 紧急更新：对话框不可取消 */
    public boolean isUrgent;
    /** 有效时间段（秒），0 表示不限 */
    public long startTime;
    public long endTime;
}
