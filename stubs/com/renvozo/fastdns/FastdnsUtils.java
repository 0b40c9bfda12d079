package com.renvozo.fastdns;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's fastdns core (address checks).
 */
public class FastdnsUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}");

    public static boolean isValidIp(String ip) {
        return ip != null && (IPV4.matcher(ip).matches() || IPV6.matcher(ip).matches());
    }
}
