package com.renvozo.fastdns.service.internal;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 解析缓存
 */
public class CachedLookupService extends CacheService {

    /**
     * One lock per hostname, so lookups for different hosts never share a lock.
     */
    private ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    public CachedLookupService(AddressLruCache lruCache) {
        super(lruCache, 0);
    }


    @Override
    public Fastdns.LookupResult lookup(String hostname, int networkId, int isSync, ServiceChain commandChain, DnsProfile dnsProfile) {
        // The lock spans the cache read and any fallthrough to the chain, and the finally block
        // releases it even when the chain throws.
        acquireLock(hostname);
        try {
            AddressKey key = new AddressKey(hostname, networkId);
            DnsRecord dnsRecord = null;
            // With ignoreCache set, the record stays null and the lookup always goes to the chain.
            if (!dnsProfile.ignoreCache) {
                dnsRecord = cache.get(key);
            }
            // Missing or expired entries are resolved by the rest of the chain
            if (isMissing(dnsRecord) || !isFresh(dnsRecord)) {
                return commandChain.lookup(key.hostname, key.netId, isSync, dnsProfile);
            }
            return Fastdns.LookupResult.create(serviceName(), 0L, dnsRecord.addresses);
        } finally {
            releaseLock(hostname);
        }
    }

    /**
     * Blocks until this thread holds the lock for the host.
     */
    private void acquireLock(String host) {
        ReentrantLock lock = locks.get(host);
        if (lock == null) {
            ReentrantLock created = new ReentrantLock();
            lock = locks.putIfAbsent(host, created);
            if (lock == null)
                lock = created;
        }
        lock.lock();
    }

    /**
     * Unlocks only if this thread holds the lock. The entry stays, so threads still waiting on
     * this lock and later lookups for the host share it.
     */
    private void releaseLock(String host) {
        ReentrantLock lock = locks.get(host);
        if ((lock != null) && (lock.isHeldByCurrentThread())) {
            lock.unlock();
        }
    }
}
