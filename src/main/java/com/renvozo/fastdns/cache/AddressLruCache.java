/*
 * An LruCache keyed by hostname and network id that holds resolved DNS records and logs a debug
 * line whenever an entry is dropped without a replacement. Since sizeOf is not overridden, maxSize
 * counts entries.
 */
package com.renvozo.fastdns.cache;

import android.util.LruCache;

import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;

public class AddressLruCache extends LruCache<AddressKey, DnsRecord> {

    public AddressLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, AddressKey key, DnsRecord oldValue, DnsRecord newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }

    /**
     * Runs the default LruCache hook first, then logs only when an old value existed and no new
     * value replaced it, which covers eviction and explicit removal but not a put that overwrites
     * a key.
     */
    protected void onEntryRemoved(boolean evicted, AddressKey key, DnsRecord oldValue, DnsRecord newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (newValue == null && oldValue != null) {
            Logger.debug(" hostname: %s address cache have been removed to free space!", String.valueOf(key));
        }
    }
}
