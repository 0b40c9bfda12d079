/*
 * Defines the base type for each stage of the resolver chain: a stage gets the hostname, network
 * id, its own position and the chain, and either answers or hands on by calling the chain from the
 * next index. DnsServiceAdapter wraps a plain Fastdns.DnsService so it fits this shape, and it
 * falls through to the next stage when the wrapped service gives no answers.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.util.CollectionUtils;
import com.renvozo.fastdns.util.Stopwatch;

public abstract class BaseService implements Fastdns.DnsService {

    /**
     * Hook that ServiceChain calls once per service while it is being built; the default does
     * nothing.
     */
    public void initService(FastdnsConfig config) {
    }

    @Override
    public Fastdns.LookupResult lookup(String hostname) {
        // The chain never calls this single-argument form, since it uses the five-argument lookup;
        // this default returns an error-style result.
        return Fastdns.LookupResult.create("Called empty lookup!!!", "null");
    }

    /**
     * serviceIndex already points at the next stage, so passing it to chain.lookup continues after
     * this one.
     */
    public abstract Fastdns.LookupResult lookup(String hostname, int netId, int serviceIndex,
                                                ServiceChain chain, DnsProfile profile);

    public String serviceName() {
        return this.getClass().getSimpleName();
    }

    public static class DnsServiceAdapter extends BaseService {
        private Fastdns.DnsService delegate;

        public DnsServiceAdapter(Fastdns.DnsService service) {
            delegate = service;
        }

        @Override
        public Fastdns.LookupResult lookup(String hostname, int netId, int serviceIndex,
                                           ServiceChain chain, DnsProfile profile) {
            Stopwatch stopwatch = Stopwatch.startNew();

            Fastdns.LookupResult result = null;
            if (delegate != null) {
                result = delegate.lookup(hostname);
            }

            // Only a non-empty answer array counts as success, and its timing covers only the
            // delegate call; otherwise the chain is asked from serviceIndex, the next stage.
            if (result != null && !CollectionUtils.isArrayEmpty(result.answers)) {
                result.serviceCostMillis = result.lookupCostMillis = stopwatch.stop();
            } else {
                result = chain.lookup(hostname, netId, serviceIndex, profile);
            }

            return result;
        }

        @Override
        public String serviceName() {
            // Reports the wrapped service's class name rather than the adapter's.
            return delegate.getClass().getSimpleName();
        }
    }
}
