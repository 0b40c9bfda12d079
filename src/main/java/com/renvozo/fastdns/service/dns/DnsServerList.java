/*
 * Holds one process-wide array of DnsServer entries built from DnsServers.getServers(context). The
 * array is loaded lazily under a class lock and replaced whenever reloadServers succeeds.
 * getValidServers returns the entries that have an address and whose cool-down has passed, and
 * markFailure starts a three-second cool-down for one entry. Because entries are shared objects, a
 * failure marked by one caller hides that server from every caller until its time passes.
 */
package com.renvozo.fastdns.service.dns;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.CollectionUtils;
import com.renvozo.fastdns.util.DnsServers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsServerList {

    public static class DnsServer {
        public String address = null;
        /**
         * markFailure increments this count and toString prints it.
         */
        public AtomicInteger errorCount = new AtomicInteger();
        /**
         * Epoch milliseconds before which the server is skipped. The initial 0 makes it usable at
         * once.
         */
        public volatile long nextValidTimeMillis = 0;

        public DnsServer(String server) {
            this.address = server;
        }

        @Override
        public String toString() {
            return String.format("DnsServer{server='%s', errorNumber=%s, nextValidTimeMillis=%s}", address, errorCount, nextValidTimeMillis);
        }
    }

    /**
     * The field is volatile so the double-checked load in getValidServers sees a fully built
     * array. reloadServers swaps the whole reference and never edits it in place.
     */
    private static volatile DnsServer[] servers = null;

    public static DnsServer[] getValidServers(Context context) {
        // If DnsServers.getServers returns null, reloadServers leaves servers null, so every later
        // call takes the lock and tries to load again.
        if (servers == null) {
            synchronized (DnsServerList.class) {
                if (servers == null) {
                    reloadServers(context);
                }
            }
        }

        DnsServer[] validServers;
        if (!CollectionUtils.isArrayEmpty(servers)) {
            List<DnsServer> list = new LinkedList<>();
            for (DnsServer server : servers) {
                // For example, markFailure at time t sets nextValidTimeMillis to t + 3000, and the
                // server is left out until the clock reaches that value.
                if (!TextUtils.isEmpty(server.address) && server.nextValidTimeMillis <= System.currentTimeMillis()) {
                    list.add(server);
                } else {
                    Logger.debug("Dns %s is invalid now!!!", server);
                }
            }

            validServers = list.toArray(new DnsServer[list.size()]);
        } else {
            validServers = new DnsServer[0];
        }

        return validServers;
    }

    /**
     * True both before any successful load and when the loaded list is empty. LocalService uses
     * this to decide whether to fall back to the native lookup.
     */
    public static boolean isEmpty() {
        return CollectionUtils.isArrayEmpty(servers);
    }

    public static void markFailure(DnsServer dnsServer) {
        if (dnsServer != null) {
            //increase error number. and update next valid time.
            final long afterTime = 3 * 1000;
            dnsServer.errorCount.incrementAndGet();
            dnsServer.nextValidTimeMillis = System.currentTimeMillis() + afterTime;
        }
    }

    /**
     * On a null source list this returns an empty array but keeps the previous servers. Every
     * reload builds fresh entries, so it clears all error counts and cool-downs.
     */
    public static DnsServer[] reloadServers(Context context) {
        String[] dnsServers = DnsServers.getServers(context);

        DnsServer[] dnsServerArray;
        if (dnsServers == null) {
            dnsServerArray = new DnsServer[0];
        } else {
            dnsServerArray = new DnsServer[dnsServers.length];
            for (int i = 0; i < dnsServers.length; i++) {
                dnsServerArray[i] = new DnsServer(dnsServers[i]);
            }

            DnsServerList.servers = dnsServerArray;
        }

        return dnsServerArray;
    }
}
