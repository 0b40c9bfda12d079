/*
 * Redirects Java host lookups by using reflection to replace the map inside the platform's
 * InetAddress address cache with a LinkedHashMap subclass whose get asks Fastdns first. Each
 * Fastdns answer is turned into InetAddress objects and wrapped in the platform's own cache entry
 * type, so the cache receives the kind of value it stores itself. When Fastdns gives nothing
 * usable, or the map is bypassed, get falls back to the map's own contents. stopHook and any
 * injectHook after the first only flip the bypass flag, so once the map is installed it stays
 * installed. The reflection path used here exists only up to Android 7.1.
 */
package com.renvozo.fastdns.hook;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.Reflector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Replace system InetAddress cache LinkedHashMap with Fastdns.
 */
class InetAddressCacheHook {

    private CacheFieldReader fieldReader;
    private Reflector.FieldAccessor addressCacheField;
    /**
     * Once set it is never replaced; later calls only toggle its bypass flag.
     */
    private volatile HookedCacheMap hookedCache;

    public InetAddressCacheHook() {
        addressCacheField = null;
        fieldReader = new CacheFieldReader();
    }

    public boolean injectHook(Fastdns fastdns) {
        boolean result = true;
        try {
            // After the first install only the flag changes; the Fastdns passed to later calls is
            // ignored and the map keeps the first one.
            if (hookedCache != null) {
                hookedCache.setBypassed(false);
            } else {
                if (null == addressCacheField) {
                    addressCacheField = createAddressCacheField();
                }
                HookedCacheMap map = hookedCache;
                if (null == map) {
                    map = new HookedCacheMap(fastdns);
                }
                Object original = addressCacheField.get();
                // Writes only when the field does not already hold this map.
                if (original != map) {
                    addressCacheField.set(map);
                }
                hookedCache = map;
            }
        } catch (Throwable e) {
            // Any reflection failure, including the SDK check in createAddressCacheField, is
            // logged and reported as false; hookedCache then stays null, so the next call tries
            // again.
            result = false;
            Logger.error(e);
        }
        return result;
    }

    public boolean stopHook() {
        boolean result = true;
        try {
            if (hookedCache != null) {
                hookedCache.setBypassed(true);
            }
        } catch (Throwable e) {
            result = false;
            Logger.error(e);
        }
        return result;
    }

    private Reflector.FieldAccessor createAddressCacheField() throws ClassNotFoundException {
        // Above 7.1 this throws, and injectHook turns that into false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            throw new IllegalArgumentException("We don't support the version high than android 7.1!");
        }
        Class<?> inetAddressClass;
        // From 7.0 the cache sits on Inet6AddressImpl, before that on InetAddress itself; in both
        // cases the chain is addressCache, then its cache, then map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String className = "java.net.Inet6AddressImpl";
            inetAddressClass = Class.forName(className);
        } else {
            inetAddressClass = InetAddress.class;
        }
        return Reflector.forClass(inetAddressClass).field("addressCache").getWrapped().field("cache").getWrapped()
                .field("map");
    }

    /**
     * String keys are used directly as host names; for other key objects the hostname and netId
     * are read by reflection. An empty or missing hostname gives null, which makes get use the
     * system map.
     */
    private CacheKey createCacheKey(Object key) {
        CacheKey cacheKey = new CacheKey();
        if (key instanceof String) {
            cacheKey.hostname = (String) key;
        } else {
            cacheKey.hostname = fieldReader.getHostname(key);
            cacheKey.netId = fieldReader.getNetId(key);
        }
        return TextUtils.isEmpty(cacheKey.hostname) ? null : cacheKey;
    }

    /**
     * Answers that fail to parse are logged and skipped, e.g. three answers with one bad address
     * give a two-element array; null or empty input gives null.
     */
    private static InetAddress[] toInetAddresses(Fastdns.Answer[] result) {
        InetAddress[] ips = null;
        if (result != null && result.length != 0) {
            LinkedList<InetAddress> addressList = new LinkedList<InetAddress>();
            for (int i = 0; i < result.length; i++) {
                try {
                    InetAddress address = InetAddress.getByName(result[i].address);
                    addressList.add(address);
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
            ips = addressList.toArray(new InetAddress[addressList.size()]);
        }
        return ips;
    }

    private class HookedCacheMap extends LinkedHashMap<Object, Object> {

        /**
         * Read on every get and toggled by injectHook and stopHook without a lock.
         */
        private volatile boolean bypassed = false;
        private Fastdns fastdns;

        public HookedCacheMap(Fastdns fastdns) {
            this.fastdns = fastdns;
        }

        public void setBypassed(boolean bypassed) {
            this.bypassed = bypassed;
        }

        @Override
        public Object get(Object key) {
            // Fastdns is consulted on every lookup; only a non-empty, parseable answer replaces
            // the system's entry.
            if (!bypassed) {
                Logger.debug("InetAddress get: %s", String.valueOf(key));
                try {
                    CacheKey cacheKey = createCacheKey(key);
                    if (cacheKey != null) {
                        Fastdns.Answer[] result = fastdns.getAllByHost(cacheKey.hostname);
                        if (result != null && result.length > 0) {
                            InetAddress[] addresses = toInetAddresses(result);
                            if (addresses != null && addresses.length > 0) {
                                // Returns whatever the factory built, which is null if the entry
                                // constructor failed.
                                return CacheEntryFactory.createCacheEntry(addresses);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.debug(e);
                }
            }
            Logger.debug("InetAddress go system!!!");
            // Reached when bypassed, when there is no hostname or usable answer, or after an
            // exception.
            return super.get(key);
        }
    }

    private static class CacheKey {

        /**
         * Stays 0 for String keys and when the field cannot be read.
         */
        public int netId;
        public String hostname;

        @Override
        public String toString() {
            return "DNSCacheKey{hostname='" + hostname + "', netId=" + netId + '}';
        }
    }

    private static class CacheEntryFactory {

        /**
         * Looked up on first use and reused; concurrent first calls may each resolve it, which
         * repeats the same lookup.
         */
        private static volatile Constructor entryConstructor;

        private static Object createCacheEntry(InetAddress[] addresses) {
            Object entry = null;
            try {
                Constructor constructor = entryConstructor;
                if (null == constructor) {
                    Class<?> entryClass = Class.forName("java.net.AddressCache$AddressCacheEntry");
                    constructor = entryClass.getDeclaredConstructor(Object.class);
                    constructor.setAccessible(true);
                    entryConstructor = constructor;
                }
                // The whole array is the single constructor argument.
                entry = constructor.newInstance(new Object[]{addresses});
            } catch (Throwable e) {
                Logger.error(e);
            }
            return entry;
        }
    }

    private static class CacheFieldReader {
        /**
         * Resolved from the class of the first non-String key seen; a field that is not found
         * stays null, and its getter returns "" or 0.
         */
        private static Field hostnameField;
        private static Field netIdField;
        private static volatile boolean fieldsResolved = false;

        public String getHostname(Object key) {
            if (!fieldsResolved) {
                resolveFields(key);
            }
            if (hostnameField != null) {
                try {
                    return (String) hostnameField.get(key);
                } catch (Throwable e) {
                    Logger.warn(e);
                }
            }
            return "";
        }

        public int getNetId(Object key) {
            if (!fieldsResolved) {
                resolveFields(key);
            }
            if (netIdField != null) {
                try {
                    // Unboxes the field value; any failure is logged and 0 is returned.
                    return (Integer) netIdField.get(key);
                } catch (Throwable e) {
                    Logger.warn(e);
                }
            }
            return 0;
        }

        /**
         * Re-checks the flag under the lock; the flag is written after both fields, so a reader
         * that sees it true also sees the fields.
         */
        private synchronized boolean resolveFields(Object key) {
            if (!fieldsResolved) {
                hostnameField = findField(key, "mHostname");
                netIdField = findField(key, "mNetId");
                fieldsResolved = true;
            }
            return hostnameField != null;
        }

        private Field findField(Object key, String name) {
            Field field = null;
            try {
                field = key.getClass().getDeclaredField(name);
                field.setAccessible(true);
            } catch (Throwable e) {
                Logger.warn(e);
            }
            return field;
        }
    }
}
