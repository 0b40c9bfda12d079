/*
 * Resolves hostnames by running them through a ServiceChain that the constructor builds once. The
 * chain order is an optional hostname filter, a cache service, a cached-lookup service, and then
 * each configured DNS service, with plain services wrapped in BaseService.DnsServiceAdapter.
 * resolve reads the network id held by NetworkId, times the chain lookup and logs it, warning when
 * the lookup reaches the slow threshold. The constructor also posts a background task that
 * refreshes the network id and reloads the DNS server list, so lookups made before that task runs
 * see the previous network id, which starts at 0.
 */
package com.renvozo.fastdns.service;

import android.text.TextUtils;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.dns.DnsServerList;
import com.renvozo.fastdns.service.internal.CachedLookupService;
import com.renvozo.fastdns.service.internal.CacheService;
import com.renvozo.fastdns.service.internal.HostnameFilterService;
import com.renvozo.fastdns.thread.ThreadPools;
import com.renvozo.fastdns.util.Stopwatch;

import java.util.LinkedList;

public class DnsResolver {
    private final AddressLruCache cache;
    private final ServiceChain chain;
    private final boolean warnLongTime;
    private final long slowThresholdMillis;

    public DnsResolver(AddressLruCache cache, final FastdnsConfig config) {
        this.cache = cache;

        // When warnLongTime is set, lookups taking 300 ms or more are logged as warnings.
        slowThresholdMillis = 300;
        warnLongTime = config.warnLongTimeDns;

        LinkedList<BaseService> services = new LinkedList<>();

        // The filter stage is added first, and only when a white or black list is set, so
        // filtering happens before the cache is consulted.
        if (!TextUtils.isEmpty(config.hostnameWhiteListed) || !TextUtils.isEmpty(config.hostnameBlackListed)) {
            String whiteListed = config.hostnameWhiteListed;
            String blackListed = config.hostnameBlackListed;
            services.add(new HostnameFilterService(whiteListed, blackListed));
        }

        // Cache stages come before the configured services, so a cached answer ends the chain
        // before any network service runs.
        services.add(new CacheService(this.cache, 50));
        services.add(new CachedLookupService(this.cache));

        // Services that already extend BaseService join the chain as they are; others get the
        // adapter, which moves on to the next stage on an empty answer.
        for (Fastdns.DnsService svc : config.dnsServices) {
            if (svc instanceof BaseService) {
                services.add((BaseService) svc);
            } else {
                services.add(new BaseService.DnsServiceAdapter(svc));
            }
        }

        chain = new ServiceChain(services, config);

        ThreadPools.post(new Runnable() {
            @Override
            public void run() {
                NetworkId.refreshNetworkId();

                // init servers
                DnsServerList.reloadServers(AppContextHolder.getContext());
            }
        });
    }

    /**
     * Fixed answer for the built-in probe hostname; it bypasses the chain, the cache and timing.
     */
    private Fastdns.LookupResult buildLocalResult() {
        Fastdns.Answer answeredHost = new Fastdns.Answer("1.2.3.4", "FastdnsService", 0, "fastdns.fastdns.fastdns", "");
        return new Fastdns.LookupResult("", "FastdnsService", 0L, new Fastdns.Answer[]{answeredHost});
    }

    public Fastdns.LookupResult resolve(String hostname, DnsProfile profile) {
        Fastdns.LookupResult lookupResult = null;

        if ("fastdns.fastdns.fastdns".equals(hostname)) {
            lookupResult = buildLocalResult();
        } else {
            Stopwatch stopwatch = Stopwatch.startNew();

            int networkId = NetworkId.getNetworkId();

            // Index 0 starts at the first stage, and each stage decides whether to continue the
            // chain.
            lookupResult = chain.lookup(hostname, networkId, 0, profile);

            if (lookupResult != null) {
                // totalCostMillis is set on the returned result, which may be one created deeper
                // in the chain.
                lookupResult.totalCostMillis = stopwatch.stop();
            }

            Logger.debug("hostname: %s, netId: %x, fastdns: %s", hostname, networkId, String.valueOf(lookupResult));

            if (warnLongTime && lookupResult != null && lookupResult.totalCostMillis >= slowThresholdMillis) {
                Logger.warn("Take too long time: hostname: %s, netId: %x, fastdns: %s", hostname, networkId, String.valueOf(lookupResult));
            }
        }

        return lookupResult;
    }
}
