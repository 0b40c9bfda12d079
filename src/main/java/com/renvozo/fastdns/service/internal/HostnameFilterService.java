/*
 * Stops lookups for hostnames that match an optional blacklist regex or that miss an optional
 * whitelist regex, and passes every other hostname on down the chain. A pattern that fails to
 * compile is logged and left null, which disables that filter.
 */
package com.renvozo.fastdns.service.internal;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;

import java.util.regex.Pattern;

public class HostnameFilterService extends BaseService {
    private Pattern blackList;
    private Pattern whiteList;


    public HostnameFilterService(String whiteList, String blackList) {
        Logger.debug("hostname whiteListed: %s, blackListed: %s", whiteList, blackList);

        // An empty or null whitelist leaves the field null, and then every hostname passes that
        // check.
        if (!TextUtils.isEmpty(whiteList)) {
            try {
                this.whiteList = Pattern.compile(whiteList);
            } catch (Throwable e) {
                this.whiteList = null;
                Logger.error(e);
            }
        }

        if (!TextUtils.isEmpty(blackList)) {
            try {
                this.blackList = Pattern.compile(blackList);
            } catch (Throwable e) {
                this.blackList = null;
                Logger.error(e);
            }
        }
    }

    @Override
    public Fastdns.LookupResult lookup(String hostname, int netId, int chainIndex, ServiceChain chain, DnsProfile profile) {
        final Fastdns.LookupResult rc;

        // The blacklist is tested first, so a hostname matching both patterns is refused.
        // matches() needs the whole hostname to match; for example, "a\\.example\\.com" matches
        // "a.example.com" but not "a.example.com.cn".
        if (blackList != null && blackList.matcher(hostname).matches()) {
            rc = Fastdns.LookupResult.create("Hostname in blackListed!", "HostnameFilterService");
        } else if (whiteList != null && !whiteList.matcher(hostname).matches()) {
            rc = Fastdns.LookupResult.create("Hostname not in whitList!", "HostnameFilterService");
        } else {
            rc = chain.lookup(hostname, netId, chainIndex, profile);
        }

        return rc;
    }
}
