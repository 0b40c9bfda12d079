/*
 * Lookup-chain service that ties together the refresh tasks, a prefetcher and network monitoring.
 * Its lookup passes the query down the chain and, while started, notifies each refresh task on the
 * shared pool whenever answers come back. startSmartLiving and stopSmartLiving flip the stopped
 * flag, push it into every task and start or stop the NetworkMonitor. Bad-address feedback and
 * profile adjustment are forwarded to the prefetcher, which is created disabled here.
 */
package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.network.NetworkMonitor;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.prefetch.Prefetcher;
import com.renvozo.fastdns.thread.ThreadPools;
import com.renvozo.fastdns.util.CollectionUtils;

import java.util.LinkedList;

/**
 * SmartLiving manager.<br>
 */
public final class SmartLivingController extends BaseService implements SmartLivingCallback {

    private final LinkedList<RefreshTask> tasks;
    private final Prefetcher dnsPoolManager;
    private final NetworkMonitor networkMonitor;
    private final ThreadPools executor;
    private volatile boolean stopped = true;

    public SmartLivingController(AddressLruCache cache, FastdnsConfig info, Fastdns fastdns) {
        // The task list is filled only in this constructor and then iterated from pool threads.
        tasks = new LinkedList();
        networkMonitor = new NetworkMonitor(AppContextHolder.getContext());
        // DnsPoolManager
        dnsPoolManager = new Prefetcher(cache, 2000);
        dnsPoolManager.setEnabled(false);
        executor = ThreadPools.getInstance();
        // AddressRefresher: refresh every 30s, stop after 3 minutes without queries
        tasks.add(new AddressRefresher(cache, fastdns, 30000L, 180000L));
    }

    @Override // #SmartLivingCallback
    public void startSmartLiving() {
        // The flag is cleared before the tasks are notified, so they receive false and the
        // refresher may schedule on the next lookup.
        stopped = false;
        notifyTasks();
        networkMonitor.start();
    }

    @Override // #SmartLivingCallback
    public void stopSmartLiving() {
        stopped = true;
        notifyTasks();
        networkMonitor.stop();
    }

    @Override
    public void fbBadInetAddress(String hostname) {
        dnsPoolManager.prefetch(hostname);
    }

    @Override
    public DnsProfile adjustDnsProfile(String hostname, DnsProfile profile) {
        return dnsPoolManager.applyProfile(hostname, profile);
    }

    /**
     * Passes the stopped value itself to setEnabled: stopped true gives enabled true, which makes
     * the refresher end its chain at the next run and refuse to schedule new ones.
     */
    private void notifyTasks() {
        for (RefreshTask task : tasks) {
            task.setEnabled(stopped);
        }
    }

    @Override
    public Fastdns.LookupResult lookup(final String hostname, int netId, int width, ServiceChain chain, DnsProfile profile) {
        Fastdns.LookupResult answers = chain.lookup(hostname, netId, width, profile);
        // Only a non-null result with at least one answer triggers the tasks. The notification
        // runs asynchronously, so the caller gets its answers without waiting on scheduling.
        if (!stopped && answers != null && !CollectionUtils.isArrayEmpty(answers.answers)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    for (RefreshTask task : tasks) {
                        task.onBadAddress(hostname);
                    }
                }
            });
        }
        return answers;
    }
}
