/*
 * One resolved hostname: its answers, CNAME, minimum TTL and absolute expiry in wall-clock
 * milliseconds. It also carries the mutable last-query time that the refresher reads.
 */
package com.renvozo.fastdns.model;

import com.renvozo.fastdns.Fastdns;

public class DnsRecord {

    public final String hostname;
    public final int netId;
    public final Fastdns.Answer[] addresses;
    public final long ttl;
    public final long expireTime;
    public final String cname;

    public long queryTime = 0L;
    public volatile boolean refreshing = false;

    public DnsRecord(String hostname, int netId, long expireTime, Fastdns.Answer[] addresses, String cname, long minTTL) {
        this.hostname = hostname;
        this.netId = netId;
        this.expireTime = expireTime;
        this.addresses = addresses;
        this.ttl = minTTL;
        this.cname = cname;
    }

    /**
     * Empty record whose expireTime of 0 lies in the past against any current clock, so expiry
     * comparisons see it as already expired.
     */
    public DnsRecord() {
        this("", 0, 0L, new Fastdns.Answer[0], "", 0L);
    }

    /**
     * Stamps wall-clock milliseconds, the same clock the refresher subtracts from.
     */
    public void markQueried() {
        queryTime = System.currentTimeMillis();
    }

    public long getQueryTime() {
        return queryTime;
    }
}
