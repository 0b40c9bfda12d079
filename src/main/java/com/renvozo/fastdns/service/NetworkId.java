/*
 * Keeps a process-wide network id: the hash of the local IP address, or 0 when no address is
 * found. getNetworkId reads the stored value and refreshNetworkId recomputes it; the field is
 * volatile so that other threads see the update.
 */
package com.renvozo.fastdns.service;

import android.text.TextUtils;

import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.LocalAddress;

public class NetworkId {

    private static volatile int currentId = 0;

    private static int computeNetworkId() {
        String ip = LocalAddress.getLocalIpAddress();
        return TextUtils.isEmpty(ip) ? 0 : ip.hashCode();
    }

    public static int getNetworkId() {
        return currentId;
    }

    public static int refreshNetworkId() {
        Logger.debug("Refresh network id...");
        currentId = computeNetworkId();
        return getNetworkId();
    }
}
