/*
 * Wraps a Fastdns instance together with the DnsStrategy and Context it was built from, and
 * forwards every lookup, lifecycle and status call to the wrapped instance unchanged. The extra
 * getters let callers read back the strategy and its test flag after DnsManager has built the
 * object. Teardown is the exception: destroy goes to FastdnsFactory's static destroy rather than
 * to the wrapped instance.
 */
package com.renvozo.dns;

import android.content.Context;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsFactory;
import com.renvozo.fastdns.service.DnsProfile;

public class DelegatingFastdns implements Fastdns{

    final private DnsStrategy strategy;
    final private Fastdns delegate;
    final private Context context;

    /**
     * Protected, so outside this package only subclasses can construct one; DnsManager builds it
     * from a strategy and a FastdnsFactory-built delegate. The arguments are stored without null
     * checks.
     */
    protected DelegatingFastdns(Context context,  Fastdns delegate,DnsStrategy strategy) {
        this.delegate = delegate;
        this.strategy = strategy;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public DnsStrategy getStrategy() {
        return strategy;
    }


    /**
     * Reads the mode from the strategy on each call, so a later setTestMode or loadJsonConfig on
     * that strategy shows up here.
     */
    public boolean isTest() {
        return strategy.isTest();
    }

    @Override
    public String[] getAddressByHost(String s) {
        return delegate.getAddressByHost(s);
    }

    @Override
    public Answer[] getAllByHost(String s) {
        return delegate.getAllByHost(s);
    }

    @Override
    public LookupResult getAnswerByHost(String s) {
        return delegate.getAnswerByHost(s);
    }

    @Override
    public LookupResult getCachedAnswerByHost(String host) {
        return delegate.getCachedAnswerByHost(host);
    }

    @Override
    public LookupResult getAnswerByHost(String s, DnsProfile dnsProfile) {
        return delegate.getAnswerByHost(s,dnsProfile);
    }

    @Override
    public void preInitHosts(String[] strings) {
        delegate.preInitHosts(strings);
    }

    @Override
    public void setOnlyLocalDns(boolean b) {
        delegate.setOnlyLocalDns(b);
    }

    @Override
    public void fbBadInetAddress(String address) {
        delegate.fbBadInetAddress(address);
    }

    @Override
    public void stopWork() {
        delegate.stopWork();
    }

    @Override
    public Status startWork() {
        return delegate.startWork();
    }

    @Override
    public boolean isFastdnsWorking() {
        return delegate.isFastdnsWorking();
    }

    @Override
    public Status getCurrentStatus() {
        return delegate.getCurrentStatus();
    }

    @Override
    public boolean injectLibrary(String s) {
        return delegate.injectLibrary(s);
    }

    @Override
    public boolean onWebViewLoaded() {
        return delegate.onWebViewLoaded();
    }

    @Override
    public void destroy() {
        FastdnsFactory.destroy();
    }
}
