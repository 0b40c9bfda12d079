/*
 * Supplies Fastdns with its settings: an ordered array of DNS services, the test, cache and
 * enabled flags, and the hijack, blocked and pre-init domain sets. The constructor seeds the
 * pre-init set with the API host. loadJsonConfig can later override any flag or set, and the
 * getters hand out the live fields.
 */
package com.renvozo.dns;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.dnspod.DnsPodService;
import com.renvozo.fastdns.service.internal.LocalService;
import com.renvozo.net.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 默认号池策略：本地 DNS，再 DNSPod（账号取自 native 库）；预解析 API 域名。
 * json 配置（{@link DnsConfig#getTestJson()}）可改开关与各域名列表：
 * {"enabled":true,"cache":true,"hijack":[..],"blocked":[..],"preInit":[..]}
 */
public class DefaultDnsStrategy implements DnsStrategy {
    /**
     * Off by default; changed by setTestMode or by the json key "test".
     */
    private boolean test;
    private boolean fastdnsEnabled = true;
    private boolean cacheEnabled = true;
    private final Set<String> hijackDomains = new HashSet<>();
    private final Set<String> blockedDomains = new HashSet<>();
    private final Set<String> preInitHosts = new HashSet<>();

    public DefaultDnsStrategy(Context context, String platformId) {
        // If the API URL yields no host, nothing is added.
        String apiHost = Uri.parse(UrlConfig.getApiUrl()).getHost();
        if (!TextUtils.isEmpty(apiHost)) {
            preInitHosts.add(apiHost);
        }
    }

    @Override
    public void loadJsonConfig(String jsonText) {
        try {
            // Only this constructor can throw here. Text that is not a JSON object is logged and
            // leaves every setting as it was.
            JSONObject json = new JSONObject(jsonText);
            // A missing key keeps the current value, so {"cache":false} turns the cache off and
            // changes nothing else.
            test = json.optBoolean("test", test);
            fastdnsEnabled = json.optBoolean("enabled", fastdnsEnabled);
            cacheEnabled = json.optBoolean("cache", cacheEnabled);
            readHosts(json.optJSONArray("hijack"), hijackDomains);
            readHosts(json.optJSONArray("blocked"), blockedDomains);
            readHosts(json.optJSONArray("preInit"), preInitHosts);
        } catch (Exception e) {
            Logger.warn("Dns json config error: %s", e.getMessage());
        }
    }

    /**
     * A missing array leaves the set untouched, while a present one replaces its whole contents,
     * so "preInit":[] also drops the API host. Duplicate entries collapse into one.
     */
    private static void readHosts(JSONArray array, Set<String> into) {
        if (array != null) {
            into.clear();
            for (int i = 0; i < array.length(); i++) {
                into.add(array.optString(i));
            }
        }
    }

    @Override
    public void setTestMode(boolean test) {
        this.test = test;
    }

    @Override
    public boolean isTest() {
        return test;
    }

    /**
     * 劫持调试（DnsConfig openHijack）时所有域名先由 HijackDnsService 解析
     */
    @Override
    public Fastdns.DnsService[] getDnsServices() {
        // The array keeps this insertion order: the hijack service first when enabled, then the
        // local service, then DNSPod.
        List<Fastdns.DnsService> services = new LinkedList<>();
        if (DnsConfig.isOpenHijack()) {
            services.add(new HijackDnsService());
        }
        services.add(new LocalService());
        String[] dnsPodValues = MTDNSPodUtil.getDnsPodValues();
        // With fewer than two values, or none, the default DnsPodService is used. Element 0 must
        // parse as an int, otherwise NumberFormatException leaves this method.
        if (dnsPodValues != null && dnsPodValues.length >= 2) {
            services.add(new DnsPodService(Integer.parseInt(dnsPodValues[0]), dnsPodValues[1]));
        } else {
            services.add(new DnsPodService());
        }
        return services.toArray(new Fastdns.DnsService[services.size()]);
    }

    @Override
    public Set<String> getHijackDomains() {
        // The field itself is returned, so changes made later by loadJsonConfig show through to
        // callers, and callers' edits change the strategy.
        return hijackDomains;
    }

    @Override
    public Set<String> getBlockedDomains() {
        return blockedDomains;
    }

    @Override
    public Set<String> getPreInitHosts() {
        return preInitHosts;
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public boolean isFastdnsEnabled() {
        return fastdnsEnabled;
    }
}
