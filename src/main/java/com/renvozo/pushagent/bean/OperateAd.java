/*
 * A field holder for an operation popup with position flags and a seconds-based window in the
 * zero-means-open form that PushUtils.isInTimeRange takes.
 */
package com.renvozo.pushagent.bean;

/**
 * 运营弹窗（operation_data）
 */
public class OperateAd extends BaseBean {
    public int id;
    public int type;
    /** 显示位置的标志位，如首页 32768 */
    public long position;
    public String url;
    /** 有效时间段（秒），0 表示不限 */
    public long startTime;
    public long endTime;
}
