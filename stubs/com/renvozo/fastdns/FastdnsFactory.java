/*
 * Builder collects the options into one FastdnsConfig, and build makes a Core, stores it as
 * current and starts it when autoStart is set. The Core constructor rewrites config.dnsServices
 * into the chain of smart living, the given services and then the JDK resolver, and replaces
 * DnsProfileFactory.instance. While the Core is not working, each lookup goes straight to the JDK
 * resolver. In this stub every answer from the JDK resolver gets a fixed ttl of 60.
 */
package com.renvozo.fastdns;

import android.content.Context;

import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.hook.DnsHookController;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.DnsResolver;
import com.renvozo.fastdns.smartliving.SmartLivingController;
import com.renvozo.fastdns.thread.ThreadPools;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the maker's fastdns core: builds the working Fastdns out of the lookup chain
 * (DnsResolver: filter, cache, smart living, the given services), the hooks and smart living, and
 * hands on to the JDK's resolver, last in the chain and while the core is not working.
 */
public class FastdnsFactory {
    private static volatile Core current;

    static {
        try {
            System.loadLibrary("fastdns");
        } catch (Throwable e) {
            Logger.warn(e);
        }
    }

    public static void destroy() {
        Core core = current;
        current = null;
        if (core != null) {
            core.stopWork();
        }
    }

    public static class Builder {
        private final FastdnsConfig options = new FastdnsConfig();

        public Builder(Context context) {
            AppContextHolder.setContext(context.getApplicationContext());
        }

        public FastdnsConfig getOptions() {
            return options;
        }

        public Builder setDnsServices(Fastdns.DnsService[] services) {
            options.dnsServices = services == null ? new Fastdns.DnsService[0] : services;
            return this;
        }

        public Builder setHijackHosts(String hosts) {
            options.hostnameWhiteListed = hosts;
            return this;
        }

        public Builder setBlockedHosts(String hosts) {
            options.hostnameBlackListed = hosts;
            return this;
        }

        public Builder setFastdnsEnabled(boolean enabled) {
            options.fastdnsEnabled = enabled;
            return this;
        }

        public Builder setOnlyLocalDns(boolean onlyLocal) {
            options.onlyLocalService = onlyLocal;
            return this;
        }

        public Builder setCacheEnabled(boolean enabled) {
            options.cacheEnabled = enabled;
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            options.autoStart = autoStart;
            return this;
        }

        public Builder setDebugLoggingEnabled(boolean enabled) {
            options.debugLoggingEnable = enabled;
            return this;
        }

        public Fastdns build() {
            Core core = new Core(options);
            current = core;
            if (options.autoStart) {
                core.startWork();
            }
            return core;
        }
    }

    /** The JDK's resolver as the last source of answers. */
    static class SystemService implements Fastdns.DnsService {
        @Override
        public Fastdns.LookupResult lookup(String hostname) {
            long start = System.currentTimeMillis();
            try {
                InetAddress[] addresses = InetAddress.getAllByName(hostname);
                Fastdns.Answer[] answers = new Fastdns.Answer[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    answers[i] = new Fastdns.Answer(addresses[i].getHostAddress(), "systemService", 60, hostname, "");
                }
                return Fastdns.LookupResult.create("systemService", System.currentTimeMillis() - start, answers);
            } catch (Exception e) {
                return Fastdns.LookupResult.create(String.valueOf(e), "systemService");
            }
        }
    }

    private static class Core implements Fastdns {
        private final FastdnsConfig config;
        private final SmartLivingController smartLiving;
        private final DnsResolver resolver;
        private final DnsHookController hooks = new DnsHookController();
        private final SystemService system = new SystemService();
        private volatile boolean working;
        private volatile InjectResult injectResult;

        Core(FastdnsConfig config) {
            this.config = config;
            AddressLruCache cache = new AddressLruCache(128);
            smartLiving = new SmartLivingController(cache, config, this);
            List<DnsService> services = new LinkedList<>();
            services.add(smartLiving);
            services.addAll(Arrays.asList(config.dnsServices));
            services.add(system);
            config.dnsServices = services.toArray(new DnsService[services.size()]);
            resolver = new DnsResolver(cache, config);
            DnsProfileFactory.instance = new DnsProfileFactory(config, smartLiving);
        }

        @Override
        public String[] getAddressByHost(String hostname) {
            Answer[] answers = getAllByHost(hostname);
            String[] addresses = new String[answers.length];
            for (int i = 0; i < answers.length; i++) {
                addresses[i] = answers[i].address;
            }
            return addresses;
        }

        @Override
        public Answer[] getAllByHost(String hostname) {
            LookupResult result = getAnswerByHost(hostname);
            return result == null || result.answers == null ? new Answer[0] : result.answers;
        }

        @Override
        public LookupResult getAnswerByHost(String hostname) {
            return getAnswerByHost(hostname, DnsProfileFactory.instance.createProfile(hostname));
        }

        @Override
        public LookupResult getCachedAnswerByHost(String hostname) {
            DnsProfile profile = DnsProfileFactory.instance.createProfile(hostname);
            profile.onlyCache = true;
            return getAnswerByHost(hostname, profile);
        }

        @Override
        public LookupResult getAnswerByHost(String hostname, DnsProfile profile) {
            return working ? resolver.resolve(hostname, profile) : system.lookup(hostname);
        }

        /** Looks the hosts up in the background, so their answers wait in the cache. */
        @Override
        public void preInitHosts(final String[] hostnames) {
            ThreadPools.post(new Runnable() {
                @Override
                public void run() {
                    for (String hostname : hostnames) {
                        getAnswerByHost(hostname);
                    }
                }
            });
        }

        @Override
        public void setOnlyLocalDns(boolean onlyLocal) {
            config.onlyLocalService = onlyLocal;
        }

        @Override
        public void fbBadInetAddress(String hostname) {
            smartLiving.fbBadInetAddress(hostname);
        }

        @Override
        public synchronized void stopWork() {
            if (working) {
                working = false;
                smartLiving.stopSmartLiving();
                hooks.stopInject();
            }
        }

        @Override
        public synchronized Status startWork() {
            if (config.fastdnsEnabled && !working) {
                working = true;
                smartLiving.startSmartLiving();
                injectResult = hooks.inject(this, config);
            }
            return getCurrentStatus();
        }

        @Override
        public boolean isFastdnsWorking() {
            return working;
        }

        @Override
        public Status getCurrentStatus() {
            Status status = new Status();
            status.enabled = config.fastdnsEnabled;
            status.working = working;
            status.injectResult = injectResult;
            return status;
        }

        @Override
        public boolean injectLibrary(String library) {
            return hooks.injectByName(this, library);
        }

        @Override
        public boolean onWebViewLoaded() {
            return hooks.injectWebview(this);
        }

        @Override
        public void destroy() {
            FastdnsFactory.destroy();
        }
    }
}
