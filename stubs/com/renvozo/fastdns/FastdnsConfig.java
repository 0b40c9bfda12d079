package com.renvozo.fastdns;

import java.util.HashSet;

/**
 * Stand-in for the maker's fastdns core (its options, as the Builder sets them and the lookup
 * chain, the hooks and smart living read them).
 */
public class FastdnsConfig {
    public Fastdns.DnsService[] dnsServices = new Fastdns.DnsService[0];
    /** Regex of the hosts fastdns takes over; empty takes all. */
    public String hostnameWhiteListed = "";
    public String hostnameBlackListed = "";
    public boolean fastdnsEnabled = true;
    public boolean onlyLocalService = false;
    public boolean cacheEnabled = true;
    public boolean autoStart = false;
    public boolean debugLoggingEnable = false;
    public boolean withDnsServers = false;
    public boolean warnLongTimeDns = false;

    public boolean localDnsTimeoutEnable = true;
    public int localDnsQueryTimeoutMillis = 500;
    public long maxLocalDnsTimeoutMillis = 3000;
    public int localDnsMaxThreadPoolSize = 4;

    public boolean javaEnable = true;
    public boolean nativeEnable = true;
    public boolean webviewEnable = true;
    public boolean enableLoadLibraryListener = true;
    public HashSet<String> extraLibraries = new HashSet<>();
}
