/*
 * A serializable field holder for a wake-up entry: id, package and time window.
 */
package com.renvozo.pushagent.bean;

/**
 * 唤醒配置（alive_displace）
 */
public class AliveDisplace extends BaseBean {
    public int id;
    public String packageName;
    public long startTime;
    public long endTime;
}
