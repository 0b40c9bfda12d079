/*
 * Answers every lookup with the same fixed single-address result labelled MTHijackService,
 * whatever host is asked; only the host name is copied into the answer.
 */
package com.renvozo.dns;

import com.renvozo.fastdns.Fastdns;

public class HijackDnsService implements Fastdns.DnsService {

    @Override
    public Fastdns.LookupResult lookup(String host) {
        return Fastdns.LookupResult.create("MTHijackService", 0L, new Fastdns.Answer[]{new Fastdns.Answer("1.1.1.1", "MTHijackService", 60, host, "")});
    }
}
