package com.renvozo.fastdns;

import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.smartliving.SmartLivingCallback;

/**
 * Stand-in for the maker's fastdns core (the lookup profile of a host: the options, then what
 * smart living adjusts for it). {@link #instance} is the one of the core built last.
 */
public class DnsProfileFactory {
    public static volatile DnsProfileFactory instance;

    private final FastdnsConfig config;
    private final SmartLivingCallback smartLiving;

    DnsProfileFactory(FastdnsConfig config, SmartLivingCallback smartLiving) {
        this.config = config;
        this.smartLiving = smartLiving;
    }

    public DnsProfile createProfile(String hostname) {
        DnsProfile profile = new DnsProfile(config);
        profile.ignoreCache = !config.cacheEnabled;
        return smartLiving.adjustDnsProfile(hostname, profile);
    }
}
