/*
 * Describes the source of DNS settings that DnsManager turns into FastdnsFactory options: the
 * services, the hijack, blocked and pre-init domain sets, the cache and enabled flags, and a test
 * mode set either directly or through a JSON config.
 */
package com.renvozo.dns;

import com.renvozo.fastdns.Fastdns;

import java.util.Set;

/**
 * 号池策略
 */
public interface DnsStrategy {

    /**
     * 加载json配置文件，得到号池
     */
    void loadJsonConfig(String jsonText);

    /**
     * 设置当前模式
     */
    void setTestMode(boolean test);

    /**
     * 当前是否测试模式
     */
    boolean isTest();

    /**
     * 获取号池
     */
    Fastdns.DnsService[] getDnsServices();

    /**
     * 劫持域名
     */
    Set<String> getHijackDomains();

    /**
     * 黑名单
     */
    Set<String> getBlockedDomains();

    /**
     * 预初始化域名
     */
    Set<String> getPreInitHosts();

    boolean isCacheEnabled();

    /**
     * 号池是否可用
     */
    boolean isFastdnsEnabled();

}
