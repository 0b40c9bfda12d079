/*
 * Holds the per-lookup options that resolver stages read: which services to skip by class name,
 * whether to bypass the cache or use only the cache, whether to use only local services, and local
 * timeout settings. A profile can be built with defaults, from a FastdnsConfig, or copied from
 * another profile.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.FastdnsConfig;

import java.util.HashSet;

public class DnsProfile {
    /**
     * Entries are fully qualified class names, matched in ServiceChain.lookup against each stage's
     * getClass().getName().
     */
    public HashSet<String> skipServices = new HashSet<>();
    public boolean ignoreCache = false;

    public boolean withDnsServers = false;
    public boolean onlyLocalService = false;

    public boolean onlyCache = false;

    // Local services request config
    public boolean localTimeoutEnable = false;
    // The query timeout value
    public int localDnsQueryTimeoutMillis = 500;
    // The time to wait for response
    public long localDnsPollTimeMillis = 150;
    // The max request timeout
    public long maxDnsTimeoutMillis = 3000;

    public boolean skipLocalIfAllowed = false;


    public DnsProfile() {
    }

    /**
     * Copies only the server, local-only and timeout settings; poll time, the cache flags,
     * skipLocalIfAllowed and skipServices keep their defaults.
     */
    public DnsProfile(FastdnsConfig config) {
        withDnsServers = config.withDnsServers;
        onlyLocalService = config.onlyLocalService;

        localTimeoutEnable = config.localDnsTimeoutEnable;
        localDnsQueryTimeoutMillis = config.localDnsQueryTimeoutMillis;
        maxDnsTimeoutMillis = config.maxLocalDnsTimeoutMillis;
    }

    public DnsProfile(DnsProfile profile) {
        withDnsServers = profile.withDnsServers;
        onlyLocalService = profile.onlyLocalService;
        ignoreCache = profile.ignoreCache;
        onlyCache = profile.onlyCache;
        skipLocalIfAllowed = profile.skipLocalIfAllowed;
        // A new set, so adding skip entries to the copy leaves the source profile's set unchanged.
        skipServices = new HashSet<>(profile.skipServices);

        localTimeoutEnable = profile.localTimeoutEnable;
        localDnsQueryTimeoutMillis = profile.localDnsQueryTimeoutMillis;
        localDnsPollTimeMillis = profile.localDnsPollTimeMillis;
        maxDnsTimeoutMillis = profile.maxDnsTimeoutMillis;
    }
}
