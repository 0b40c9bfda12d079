/*
 * A service-chain step that resolves a hostname through the device's DNS servers over UDP. When no
 * server list exists, it uses a native lookup. With localTimeoutEnable the work runs on a shared
 * thread pool bounded by maxDnsTimeoutMillis; otherwise it runs on the caller's thread. A lookup
 * without answers moves on to the next service in the chain unless onlyLocalService is set. The
 * server list is reloaded whenever netId differs from the one last seen.
 */
package com.renvozo.fastdns.service.internal;

import android.content.Context;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.thread.ThreadPools;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.service.dns.DnsServerList;
import com.renvozo.fastdns.service.dns.UdpDnsClient;
import com.renvozo.fastdns.util.CollectionUtils;
import com.renvozo.fastdns.util.DnsServers;
import com.renvozo.fastdns.util.Stopwatch;
import com.renvozo.fastdns.util.ThrowableUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalService extends BaseService {
    /**
     * The executor is static and shared by every instance. The int constructor replaces it on each
     * construction, while initService fills it only when it is still null. A timed lookup needs
     * one of the two to have run first.
     */
    private static ThreadPoolExecutor executor;

    /** last dnsServer keys **/
    private static int lastDnsServerKey = 0;

    private final UdpDnsClient udpClient;

    public LocalService(int timeoutMillis) {
        udpClient = new UdpDnsClient();
        executor = ThreadPools.newLookupPool(2, timeoutMillis);
    }

    public LocalService() {
        udpClient = new UdpDnsClient();
    }

    @Override
    public void initService(FastdnsConfig config) {
        if (executor == null) {
            executor = ThreadPools.newLookupPool(2, config.localDnsMaxThreadPoolSize);
        }
    }

    @Override
    public Fastdns.LookupResult lookup(final String hostname, final int netId, final int chainIndex, final ServiceChain chain, final DnsProfile profile) {
        final Fastdns.LookupResult rc;

        // Local resolution is skipped and the chain continues only when skipLocalIfAllowed is set
        // and chain.isLastedService(chainIndex - 1) is false. canFallback uses the same test to
        // decide whether falling back is possible.
        if (!profile.skipLocalIfAllowed || chain.isLastedService(chainIndex - 1)) {
            if (profile.localTimeoutEnable) {
                rc = lookupWithTimeout(hostname, netId, chainIndex, chain, profile);
            } else {
                rc = lookupWithoutTimeout(hostname, netId, chainIndex, chain, profile);
            }
        } else {
            rc = chain.lookup(hostname, netId, chainIndex, profile);
        }

        return rc;
    }

    public static String getServiceName() {
        return "localService";
    }

    /**
     * There are four outcomes. Answers found are returned. With no answers and canFallback true,
     * the lookup falls back to the chain. With no answers, no fallback and a full pool, the lookup
     * repeats on the caller's thread. Otherwise the local result, or a failure result, is
     * returned.
     */
    private Fastdns.LookupResult lookupWithTimeout(final String hostname, int netId, int chainIndex, final ServiceChain chain, final DnsProfile profile) {
        Fastdns.LookupResult rc = null;
        boolean threadPoolRejected = false;
        try {
            rc = lookupInExecutor(hostname, netId, profile);
        } catch (Throwable e) {
            if (e instanceof RejectedExecutionException) {
                threadPoolRejected = true;
                Logger.warn("There is no free space in threadPool for hosntame: %s", hostname);
            } else {
                Logger.warn("We do local dns lookup failed! Maybe is timeout. hostname: %s, error: %s", hostname, String.valueOf(ThrowableUtils.getRootCause(e)));
            }
        }

        final boolean noAnswer = rc == null || CollectionUtils.isArrayEmpty(rc.answers);
        if (noAnswer) {
            if (canFallback(chain, chainIndex, profile)) {
                Logger.debug("Do local lookup with timeout failed!! We go next chain. hostname [%s]", hostname);

                return fallbackToChain(hostname, netId, chainIndex, chain, profile);
            } else if (threadPoolRejected) {
                Logger.debug("Do local lookup with timeout failed!! And there is no other service or onlyLocalService=true,we do localDns！");

                return lookupWithoutTimeout(hostname, netId, chainIndex, chain, profile);
            }
        }
        // rc is null here after a timeout or exception when no fallback was taken.
        if (rc == null) {
            rc = Fastdns.LookupResult.create("Do lookup local timeout failed, and maybe we have not other service to do.", getServiceName());
        }

        return rc;
    }

    private boolean canFallback(ServiceChain chain, int chainIndex, DnsProfile profile) {
        return !chain.isLastedService(chainIndex - 1) && !profile.onlyLocalService;
    }

    /**
     * It will run in threadPool and throws exception if error occurs.
     */
    protected Fastdns.LookupResult lookupInExecutor(final String hostname, final int netId, final DnsProfile profile) throws InterruptedException, ExecutionException, TimeoutException {
        // After maxDnsTimeoutMillis, the task is cancelled and null is returned. A
        // RejectedExecutionException from submit is rethrown.
        Fastdns.LookupResult rc = null;
        Future<Fastdns.LookupResult> future = null;

        try {
            future = executor.submit(new Callable<Fastdns.LookupResult>() {
                @Override
                public Fastdns.LookupResult call() {
                    return doLookup();
                }

                public Fastdns.LookupResult doLookup() {
                    return lookupLocal(hostname, netId, profile);
                }
            });

            rc = future.get(profile.maxDnsTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            if (ThrowableUtils.getRootCause(e) instanceof TimeoutException) {
                // future is set whenever a TimeoutException arrives, because only get can throw
                // it. cancel(true) interrupts the worker, and rc stays null.
                future.cancel(true);
            } else {
                throw e;
            }
        }

        return rc;
    }

    private Fastdns.LookupResult lookupWithoutTimeout(String hostname, int netId, int chainIndex, final ServiceChain chain, final DnsProfile profile) {
        // There is no overall time bound here; only each server's UDP timeout limits the call.
        // lookupLocal never returns null, so the answers check is safe.
        Fastdns.LookupResult rc = lookupLocal(hostname, netId, profile);
        if (CollectionUtils.isArrayEmpty(rc.answers)) {
            rc = fallbackToChain(hostname, netId, chainIndex, chain, profile);
        }

        return rc;
    }

    private Fastdns.LookupResult fallbackToChain(String hostname, int netId, int chainIndex, ServiceChain chain, DnsProfile profile) {
        return !profile.onlyLocalService
                ? chain.lookup(hostname, netId, chainIndex, profile)
                : Fastdns.LookupResult.create("Lookup by local dns failed and you set onlyLocalService!", getServiceName());
    }

    private Fastdns.LookupResult lookupLocal(String hostname, int netId, DnsProfile profile) {
        final Stopwatch watch = Stopwatch.startNew();

        // queryDnsServers returns null only when no server was available. The native lookup runs
        // only if the server list itself is empty. If servers exist but all are cooling down, the
        // result is a failure without a native attempt.
        Fastdns.Answer[] answers = queryDnsServers(hostname, netId, profile);
        if (answers == null && DnsServerList.isEmpty()) {
            answers = lookupNative(hostname);
        }

        final Fastdns.LookupResult rc;
        if (!CollectionUtils.isArrayEmpty(answers)) {
            rc = new Fastdns.LookupResult();
            rc.answers = answers;
            rc.service = getServiceName();
            rc.elapsedMillis = watch.stop();
            rc.ttl = rc.elapsedMillis;

            if (profile.withDnsServers) {
                // The servers are read again from the context rather than taken from the list that
                // was queried.
                String[] servers = DnsServers.getServers(AppContextHolder.getContext());
                servers = servers == null ? new String[0] : servers;
                rc.dnsServers = DnsServers.joinServers(servers, "local");
            }
        } else {
            rc = Fastdns.LookupResult.create(String.format("We can not find hostname[%s] record by local dns !!!", hostname), getServiceName());
        }

        return rc;
    }

    /**
     * Every native address gets a fixed 30-second TTL, and empty strings are dropped. The result
     * is an empty array, not null, when nothing resolves.
     */
    private Fastdns.Answer[] lookupNative(String hostname) {
        Fastdns.Answer[] answers = null;

        String[] ips = nativeLookupHostname(hostname);
        if (!CollectionUtils.isArrayEmpty(ips)) {
            LinkedList<Fastdns.Answer> list = new LinkedList<>();
            for (String ip : ips) {
                if (!TextUtils.isEmpty(ip)) {
                    final int ttl = 30;
                    list.add(new Fastdns.Answer(ip, getServiceName(), ttl, hostname, ""));
                }
            }

            answers = list.toArray(new Fastdns.Answer[list.size()]);
        }

        Logger.debug("Native query answer: %s, hostname:%s", Arrays.toString(answers), hostname);
        return answers == null ? new Fastdns.Answer[0] : answers;
    }

    /**
     * Servers are tried one after another, each with localDnsQueryTimeoutMillis. For example,
     * three unreachable servers at 2000 ms each can take about 6 s. The loop stops at the first
     * non-empty answer.
     */
    private Fastdns.Answer[] queryDnsServers(String hostname, int netId, DnsProfile profile) {
        Fastdns.Answer[] answers = null;

        final DnsServerList.DnsServer[] servers = getDnsServers(netId);
        if (!CollectionUtils.isArrayEmpty(servers)) {
            for (DnsServerList.DnsServer server : servers) {
                if (server != null && !TextUtils.isEmpty(server.address)) {
                    try {
                        Logger.debug("Start try dns querying... hostname:%s, dns:%s", hostname, server);
                        // A null from query, such as on an id mismatch, overwrites any earlier
                        // empty array. An exception leaves the previous value in place.
                        answers = udpClient.query(hostname, server.address, profile.localDnsQueryTimeoutMillis);
                    } catch (Throwable e) {
                        Throwable rc = ThrowableUtils.getRootCause(e);
                        Logger.debug("Hostname: %s, Dns server query error! \n %s", hostname, String.valueOf(rc));

                        // Can not send udp message, so mark this server invalid for the next 3 seconds.
                        if (rc instanceof ErrnoException){
                            DnsServerList.markFailure(server);
                        }
                    }

                    if (!CollectionUtils.isArrayEmpty(answers)) {
                        // Have query success, there is no need to retry again.
                        break;
                    }
                }
            }

            Logger.debug("Dns query answers: %s, Hostname: %s", Arrays.toString(answers), hostname);
            // Once servers existed, the result is never null. This is what stops lookupLocal from
            // trying the native lookup.
            answers = answers == null ? new Fastdns.Answer[0] : answers;
        } else {
            Logger.debug("We can not find dns servers!!! hostname: %s", hostname);
        }

        return answers;
    }

    private DnsServerList.DnsServer[] getDnsServers(int netId) {
        Context context = AppContextHolder.getContext();

        final DnsServerList.DnsServer[] servers;
        if (context == null) {
            servers = new DnsServerList.DnsServer[0];
        } else {
            // For example, a change from netId 100 to 101 reloads the list, which also drops every
            // cool-down. The next call with 101 gets the filtered valid servers.
            if (netId != (lastDnsServerKey)) {
                lastDnsServerKey = netId;
                servers = DnsServerList.reloadServers(context);
            } else {
                servers = DnsServerList.getValidServers(context);
            }
        }

        return servers;
    }

    /**
     * Implemented in native code. lookupNative treats a null or empty array as no answer.
     */
    private native String[] nativeLookupHostname(String hostname);
}
