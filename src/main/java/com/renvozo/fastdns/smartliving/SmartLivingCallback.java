package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.service.DnsProfile;

/**
 * Control surface of smart living: start/stop, bad-address feedback and per-host profile
 * adjustment.
 */
public interface SmartLivingCallback {

    void startSmartLiving();

    void stopSmartLiving();
    /**
     * Feedback the address that host connection fail O.o
     */
    void fbBadInetAddress(String hostname);

    DnsProfile adjustDnsProfile(String hostname, DnsProfile profile);
}
