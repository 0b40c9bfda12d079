/*
 * Finds the device's DNS server addresses from three sources tried in order: link properties of
 * networks matching the active network's type, the net.dns1 to net.dns4 system properties read
 * through reflection, and parsed getprop output. The first non-empty result wins and is kept in a
 * static cache that getServers fills lazily and refreshServers overwrites.
 */
package com.renvozo.fastdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * <p/>
 * 系统 DNS SERVER 配置获取
 */
public class DnsServers {

    private static final String[] DNS_PROPERTY_KEYS = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
    private static String[] cachedServers = null;

    public static String[] getServers(Context context) {
        // Checked twice so only the first caller resolves under the class lock. Because
        // resolveServers never returns null, an empty result is also cached and is not retried
        // until refreshServers runs.
        if (cachedServers == null) {
            synchronized (DnsServers.class) {
                if (cachedServers == null) {
                    refreshServers(context);
                }
            }
        }
        return cachedServers;
    }

    /**
     * Runs without the lock and always re-resolves, replacing whatever getServers cached.
     */
    public static String[] refreshServers(Context context) {
        cachedServers = resolveServers(context);
        return cachedServers;
    }

    public static String[] resolveServers(Context context) {
        String[] servers = getServersFromConnectivity(context);
        if (servers == null || servers.length == 0) {
            servers = getServersFromSystemProperties();
            if(servers == null || servers.length == 0) {
                servers = getServersFromGetprop();
            }
        }
        // Callers get an empty array, never null, when every source comes up empty.
        return servers == null ? new String[0]: servers;
    }

    public static String[] getServersFromGetprop() {
        LinkedList<String> result = new LinkedList<String>();
        Process process = null;
        // Only IOException is caught: one thrown mid-read keeps the values already collected, and
        // one from exec yields an empty array.
        try {
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream));
            String propLine;
            while ((propLine = lnr.readLine()) != null) {
                // getprop prints lines like "[net.dns1]: [v]". There the separator sits at index
                // 9, so the key is characters 1 to 8, "net.dns1", and the value runs from index 13
                // up to the final bracket, "v".
                int index = propLine.indexOf("]: [");
                if (index != -1) {
                    String key = propLine.substring(1, index);
                    String value = propLine.substring(index + 4, propLine.length() - 1);
                    // Any key ending in .dns or .dns1 to .dns4 counts, whatever its prefix, and
                    // empty values are skipped.
                    if(key.endsWith(".dns") || key.endsWith(".dns1") || key.endsWith(".dns2") || key.endsWith(".dns3") || key.endsWith(".dns4")) {
                        if(!TextUtils.isEmpty(value)) {
                            result.add(value);
                        }
                    }
                }
            }
        } catch (IOException e) {
          
        } finally {
            // Closes the output stream and destroys the getprop process whether or not reading
            // finished.
            if (process != null) {
                try {
                    process.getInputStream().close();
                } catch (IOException ignored) {
                }
                process.destroy();
            }
        }
        return result.isEmpty() ? new String[0] : result.toArray(new String[result.size()]);
    }

    public static String[] getServersFromSystemProperties() {
        // Reflection is looked up once; if it is unavailable every get returns the empty default,
        // so this yields an empty array.
        SystemProperties.init();
        LinkedList<String> serverList = new LinkedList<String>();
        for (String key : DNS_PROPERTY_KEYS) {
            String value = SystemProperties.get(key, "");
            if (!TextUtils.isEmpty(value)) {
                serverList.add(value);
            }
        }
        return serverList.toArray(new String[serverList.size()]);
    }


    public static String[] getServersFromConnectivity(Context context) {
        LinkedList<String> serverList = new LinkedList<String>();
        // getAllNetworks and getLinkProperties need API 21, so older releases and a null context
        // return an empty array.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context == null) {
            return serverList.toArray(new String[serverList.size()]);
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return serverList.toArray(new String[serverList.size()]);
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Network[] networks = cm.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            // Every network of the active network's type contributes its servers, so duplicates
            // across networks are kept. With no active network, nothing is added.
            if (networkInfo != null && activeNetwork != null && networkInfo.getType() == activeNetwork.getType()) {
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if (linkProperties == null) {
                    continue;
                }
                for (InetAddress ia : linkProperties.getDnsServers()) {
                    serverList.add(ia.getHostAddress());
                }
            }
        }
        return serverList.isEmpty() ? new String[0] : serverList.toArray(new String[serverList.size()]);
    }

    /**
     * For servers {"a","b"} and format "f" the result is "a,b;f", and a null or empty list gives
     * ";f".
     */
    public static String joinServers(String[] servers, String format) {
        StringBuilder buffer = new StringBuilder();
        if(servers != null && servers.length > 0) {
            for (String server: servers) {
                buffer.append(server+",");
            }
        }
        if(buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length()-1);
        }
        buffer.append(";" + format);
        return buffer.toString();
    }
    
    private static class SystemProperties {
        private static boolean initialized = false;
        private static Method getMethod = null;
        private static Method setMethod = null;

        public static void init() {
            if (!initialized) {
                // Set before the lookup, so a failed lookup is not retried and get falls back to
                // defaults.
                initialized = true;
                try {
                    final Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                    setMethod = SystemPropertiesClass.getDeclaredMethod("set", String.class, String.class);
                    setMethod.setAccessible(true);
                    getMethod = SystemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
                    getMethod.setAccessible(true);
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Returns defaultValue when the method was never found or the reflective call throws.
         */
        public static String get(String key, String defaultValue) {
            String value = defaultValue;
            if (getMethod != null) {
                try {
                    value = (String) getMethod.invoke(null, key, defaultValue);
                } catch (Throwable ignored) {
                }
            }
            return value;
        }
    }
}
