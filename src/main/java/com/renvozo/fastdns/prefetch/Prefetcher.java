/*
 * Marks hosts in a shared list and probes their locally resolved cached answers in the background.
 * prefetch adds the host and submits a probe task to the shared pool. applyProfile reads the same
 * list, so a host counts as marked from the prefetch call until its task drops it.
 */
package com.renvozo.fastdns.prefetch;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.thread.ThreadPools;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.NetworkId;
import com.renvozo.fastdns.service.internal.LocalService;
import com.renvozo.fastdns.util.CollectionUtils;

import java.util.LinkedList;

/**
 * <p/>
 * 预解析处理
 */
public class Prefetcher {

    private boolean enabled = true;
    /**
     * Guarded by synchronizing on the list itself. Duplicates are kept, and a removal drops only
     * one occurrence.
     */
    private LinkedList<String> recentHosts = new LinkedList<>();
    private AddressLruCache cache;
    private final int timeoutMs;
    private ThreadPools executor;

    public Prefetcher(AddressLruCache cache, int timeoutMs) {
        this.cache = cache;
        this.timeoutMs = timeoutMs;
        this.executor = ThreadPools.getInstance();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void prefetch(String host) {
        if (!enabled) return;
        synchronized (recentHosts) {
            recentHosts.offer(host);
        }
        executor.submit(createPrefetchTask(host));
    }

    private boolean isRecentlyPrefetched(String host) {
        synchronized (recentHosts) {
            return recentHosts.contains(host);
        }
    }

    public DnsProfile applyProfile(String host, DnsProfile profile) {
        // Mutates and returns the caller's profile; an unmarked host leaves it unchanged.
        if (isRecentlyPrefetched(host)) {
            profile.skipLocalIfAllowed = true;
        }
        return profile;
    }


    /**
     * 预解析线程
     */
    private Runnable createPrefetchTask(final String host) {
        return new Runnable() {
            @Override
            public void run() {
                AddressKey addressKey = new AddressKey(host, NetworkId.getNetworkId());
                DnsRecord cachedAddr = cache.get(addressKey);
                if (cachedAddr == null) return;
                if (CollectionUtils.isArrayEmpty(cachedAddr.addresses)) return;
                final String source = cachedAddr.addresses[0].source;
                // Only records whose first answer came from the local service are probed; other
                // sources exit without touching the list or the cache.
                if (!LocalService.getServiceName().equalsIgnoreCase(source)) return;

                Fastdns.Answer[] cacheAddresses = new Fastdns.Answer[cachedAddr.addresses.length];
                System.arraycopy(cachedAddr.addresses, 0, cacheAddresses, 0, cacheAddresses.length);

                SocketProbe prober = SocketProbe.Factory.create();
                for (int i = 0; i < cacheAddresses.length; i++) {
                    final Fastdns.Answer answer = cacheAddresses[i];
                    // The probe returns false when a connect to port 80 succeeds. One such address
                    // unmarks the host and keeps the cache entry, while failures on every address
                    // fall through to eviction.
                    if (!prober.isReachable(answer.address, 80, timeoutMs)) {
                        synchronized (recentHosts) {
                            recentHosts.remove(host);
                        }
                        return;
                    }
                }
                cache.remove(addressKey);
            }
        };
    }


}
