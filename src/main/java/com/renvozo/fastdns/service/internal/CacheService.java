/*
 * A service-chain step that answers from an LRU cache keyed by hostname and netId. On a miss it
 * asks the rest of the chain through fetchAndCache and stores any non-empty answer. On an expired
 * hit it returns the stale addresses at once and refreshes them in the background on the shared
 * ThreadPools executor. Stored TTLs are never below minTtlSeconds.
 */
package com.renvozo.fastdns.service.internal;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.thread.ThreadPools;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.util.CollectionUtils;

public class CacheService extends BaseService {
    protected final AddressLruCache cache;
    protected final int             minTtlSeconds;

    protected ThreadPools refreshExecutor;

    public CacheService( AddressLruCache cache, int minTtlSeconds) {
        this.cache = cache;
        this.minTtlSeconds = minTtlSeconds;
        this.refreshExecutor = ThreadPools.getInstance();
    }

    @Override
    public Fastdns.LookupResult lookup(final String hostname, final int netId, final int chainIndex, final ServiceChain chain, final DnsProfile profile) {
        Fastdns.LookupResult rc = null;

        final AddressKey cacheKey = new AddressKey(hostname, netId);
        // With ignoreCache set, the cache is not read, so the lookup behaves like a miss.
        final DnsRecord record = profile.ignoreCache ? null : cache.get(cacheKey);

        if (isMissing(record)) {
            // With onlyCache set, a miss returns null instead of querying the chain.
            if (!profile.onlyCache) {
                rc = fetchAndCache(cacheKey, chainIndex, chain, profile);
            }
        } else {
            final long nowTime = System.currentTimeMillis();
            // The refreshing flag stops a second background refresh while one is pending. It is
            // cleared when the refresh ends, also when it brought no answer.
            if (!isFresh(record) && !record.refreshing) {
                record.refreshing = true;
                refreshExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchAndCache(cacheKey, chainIndex, chain, profile);
                        } finally {
                            record.refreshing = false;
                        }
                    }
                });
            }

            // queryTime is updated on every hit, fresh or stale.
            record.queryTime = nowTime;
            rc = Fastdns.LookupResult.create(serviceName(), 0L, record.addresses);
            rc.dnsServers = record.cname;
            // This is the TTL in seconds stored when the record was cached, not the time left.
            rc.ttl = record.ttl;
        }

        return rc;
    }

    /**
     * It will do lookup by other dnsServices and cache the result if satisfy specified condition.
     */
    protected Fastdns.LookupResult fetchAndCache(AddressKey cacheKey, int chainIndex, ServiceChain chain, DnsProfile profile) {
        final Fastdns.LookupResult rc = chain.lookup(cacheKey.hostname, cacheKey.netId, chainIndex, profile);

        // Only results with at least one answer are cached. An empty result is returned but leaves
        // any older entry in place.
        if (rc.answers != null && rc.answers.length > 0) {
            // The TTL of the first answer decides the whole record. For example, an answer TTL of
            // 30 with minTtlSeconds 60 gives 60 seconds and an expiry 60000 ms from now.
            final int recordTtlSeconds = rc.answers[0].ttl > minTtlSeconds
                    ? rc.answers[0].ttl
                    : minTtlSeconds;
            // The 1000L keeps the multiplication in long arithmetic.
            final long expireTime = recordTtlSeconds * 1000L + System.currentTimeMillis();

            final DnsRecord record = new DnsRecord(cacheKey.hostname, recordTtlSeconds, expireTime, rc.answers, rc.dnsServers, rc.elapsedMillis);
            record.markQueried();
            cache.put(cacheKey, record);
        }

        return rc;
    }

    public String serviceName() {
        return "cacheService";
    }

    /**
     * A record with no addresses counts as missing, so it triggers a blocking fetch rather than a
     * stale reply.
     */
    protected boolean isMissing( DnsRecord record) {
        return record == null || CollectionUtils.isArrayEmpty(record.addresses);
    }

    /**
     * The record is still fresh at the exact millisecond of expireTime.
     */
    protected boolean isFresh( DnsRecord record) {
        return record.expireTime >= System.currentTimeMillis();
    }
}
