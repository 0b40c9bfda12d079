/*
 * Runs a lookup through an ordered list of BaseService stages. lookup finds the first stage at or
 * after serviceIndex that is non-null and not skipped by the profile, then returns whatever that
 * stage returns. A stage continues the chain by calling lookup again with the index it was given,
 * which already points past itself. If no stage is left, the result has no answers and an error
 * message; the constructor runs each stage's initService once, in list order.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.CollectionUtils;
import com.renvozo.fastdns.util.Stopwatch;

import java.util.LinkedList;
import java.util.List;

public class ServiceChain {
    private List<BaseService> services;

    private final boolean logTiming;

    public ServiceChain(List<BaseService> services, FastdnsConfig config) {
        // Timing logs are off, so the stopwatch branch in lookup never runs.
        logTiming = false;

        this.services = services != null ? services : new LinkedList<BaseService>();

        initServices(config);
    }

    private void initServices(FastdnsConfig config) {
        for (BaseService baseService : services) {
            baseService.initService(config);
        }
    }

    public Fastdns.LookupResult lookup(String hostname, int netId, int serviceIndex, DnsProfile profile) {
        BaseService service = null;
        // serviceIndex is incremented before the stage is called, so the stage receives the index
        // of its successor: a lookup from 0 with stage 0 skipped calls stage 1 and passes it 2.
        while (service == null && serviceIndex < services.size()) {
            service = services.get(serviceIndex++);

            if (service == null) {
                continue;
            }

            if (!CollectionUtils.isCollectionEmpty(profile.skipServices)) {
                String name = service.getClass().getName();
                if (profile.skipServices.contains(name)) {
                    service = null;
                    continue;
                }
            }

            Stopwatch stopwatch = null;

            if (logTiming) {
                stopwatch = Stopwatch.startNew();
            }

            // The first usable stage's result is returned directly; the loop repeats only for null
            // or skipped entries.
            Fastdns.LookupResult result = service.lookup(hostname, netId, serviceIndex, this, profile);

            if (stopwatch != null) {
                stopwatch.stop();
                Logger.debug("service name: {0} , time cost: {1}, hostname: {2}",
                        service.serviceName(), stopwatch.getElapsed(), hostname);
            }

            return result;
        }

        return errorResult("Couldn't find valid ip source.");
    }

    /**
     * True when the index is at or past the last position; with 3 services, indices 2 and up
     * qualify.
     */
    public boolean isLastedService(int serviceIndex) {
        return serviceIndex >= (CollectionUtils.sizeOf(services) - 1);
    }

    private Fastdns.LookupResult errorResult(String errorMsg) {
        return new Fastdns.LookupResult(errorMsg, "serviceChain", 0L, new Fastdns.Answer[0]);
    }
}
