/*
 * Returns the first non-loopback IPv4 address found while walking network interfaces and their
 * addresses in enumeration order, or "0" when none is found.
 */
package com.renvozo.fastdns.util;

import com.renvozo.fastdns.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * <p>
 * 获取 IP 的工具
 */
public class LocalAddress {

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf == null) continue;
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                if (enumIpAddr == null) continue;
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress == null) continue;
                    if (inetAddress.isLoopbackAddress()) continue;
                    // IPv6 addresses are skipped even when they are the only non-loopback ones,
                    // which then leads to "0".
                    if (!(inetAddress instanceof Inet4Address)) continue;
                    return inetAddress.getHostAddress().toString();
                }
            }
        } catch (Exception e) {
            // Any exception during the walk is logged and also ends in "0".
            Logger.error(e);
        }
        return "0";
    }

}
