/*
 * Background refresh loop for cached DNS records. A lookup signal triggers scheduleRefresh, which
 * posts one delayed run when none is pending. Each run re-resolves records that were queried
 * recently and expire within five seconds, bypassing the cache. It then reposts itself after the
 * interval until the task is disabled or no record has been queried for idleMs. The idle flag and
 * the inherited enabled flag together decide whether a chain of runs exists.
 */
package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.DnsProfileFactory;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.thread.ThreadPools;

import java.util.Map;

/**
 * Task that to relook domains whose ttl are about to expire ^.<br>
 */
public class AddressRefresher extends RefreshTask {

    /**
     * True while no run is pending. It is cleared when a run is scheduled and set again when the
     * loop stops, so at most one delayed chain exists at a time.
     */
    private volatile boolean idle = true;
    private AddressLruCache cache;
    private Fastdns fastdns;
    private long refreshIntervalMs;
    private long idleMs;

    public AddressRefresher(AddressLruCache cache, Fastdns fastdns, long refreshIntervalMs, long idleMs) {
        this.cache = cache;
        this.fastdns = fastdns;
        this.refreshIntervalMs = refreshIntervalMs;
        this.idleMs = idleMs;
    }

    @Override
    public void onBadAddress(String hostname) {
        scheduleRefresh();
    }

    private synchronized void scheduleRefresh() {
        // Synchronized so that concurrent signals cannot both see idle and post two chains. The
        // enabled flag carries the controller's stopped state, so runs are scheduled only while it
        // is false.
        if (idle && !enabled) {
            idle = false;
            ThreadPools.postDelayed(createRefreshTask(), refreshIntervalMs);
        }
    }

    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                Logger.debug("Start refresh dns pool... hostname length[%d]", cache.size());
                long maxQueryTime = 0L, currentTimeMillis;
                // Iterates a copy from snapshot, so concurrent puts or evictions during the
                // network lookups do not disturb the loop.
                for (Map.Entry<AddressKey, DnsRecord> entry : cache.snapshot().entrySet()) {
                    DnsRecord record = entry.getValue();
                    if (record.getQueryTime() > maxQueryTime) {
                        maxQueryTime = record.getQueryTime();
                    }

                    // A record qualifies when it was queried within idleMs and expires within five
                    // seconds. For example, with idleMs 180000, a record queried 60 s ago that
                    // expires in 3 s is refreshed, and one queried 200 s ago is not.
                    currentTimeMillis = System.currentTimeMillis();
                    // refresh dns which is about to expire in five seconds.
                    if (currentTimeMillis - record.getQueryTime() < idleMs
                            && ((record.expireTime - currentTimeMillis) <= 5 * 1000)) {
                        // refresh this hostname.
                        DnsProfile profile = DnsProfileFactory.instance.createProfile(record.hostname);
                        // Forces a fresh lookup instead of a cache hit. The profile also lists the
                        // controller class in skipServices for this refresh query.
                        profile.ignoreCache = true;
                        profile.skipServices.add(SmartLivingController.class.getName());
                        fastdns.getAnswerByHost(record.hostname, profile);
                    }
                }

                // maxQueryTime is the newest query time seen across the snapshot. An empty cache
                // leaves it at 0, so the loop times out and stops immediately.
                boolean isTimeout = (System.currentTimeMillis() - maxQueryTime) >= idleMs;
                if (enabled || isTimeout) {
                    idle = true;
                    Logger.debug("DnsPool refresh task is stop now!");
                    return;
                }
                ThreadPools.postDelayed(this, refreshIntervalMs);
            }
        };
    }
}
