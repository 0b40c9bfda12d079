/*
 * Declares the lookup API the app calls and the plain result holders it gets back. In this stub
 * the holders have no logic beyond constructors and toString, and LookupResult.create with an
 * error gives that text and an empty answers array.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.service.DnsProfile;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Stand-in for the maker's fastdns core (its API and result types). The working core is built by
 * {@link FastdnsFactory.Builder}.
 */
public interface Fastdns {

    String[] getAddressByHost(String hostname);

    Answer[] getAllByHost(String hostname);

    LookupResult getAnswerByHost(String hostname);

    LookupResult getCachedAnswerByHost(String hostname);

    LookupResult getAnswerByHost(String hostname, DnsProfile profile);

    void preInitHosts(String[] hostnames);

    void setOnlyLocalDns(boolean onlyLocal);

    void fbBadInetAddress(String hostname);

    void stopWork();

    Status startWork();

    boolean isFastdnsWorking();

    Status getCurrentStatus();

    boolean injectLibrary(String library);

    boolean onWebViewLoaded();

    void destroy();

    /** One source of answers in the lookup chain. */
    interface DnsService {
        LookupResult lookup(String hostname);
    }

    class Answer {
        public String address;
        public String source;
        public int ttl;
        public String hostname;
        public String cname;

        public Answer(String address, String source, int ttl, String hostname, String cname) {
            this.address = address;
            this.source = source;
            this.ttl = ttl;
            this.hostname = hostname;
            this.cname = cname;
        }

        @Override
        public String toString() {
            return hostname + "=" + address + " (" + source + ", ttl " + ttl + ")";
        }
    }

    class LookupResult {
        public String error = "";
        public String service;
        public String source;
        public String dnsServers;
        public Answer[] answers = new Answer[0];
        public long ttl;
        public long elapsedMillis;
        public long lookupCostMillis;
        public long serviceCostMillis;
        public long totalCostMillis;

        public LookupResult() {
        }

        public LookupResult(String error, String service, long elapsedMillis, Answer[] answers) {
            this.error = error;
            this.service = service;
            this.source = service;
            this.elapsedMillis = elapsedMillis;
            this.answers = answers;
        }

        /** A failed lookup: no answers. */
        public static LookupResult create(String error, String service) {
            return new LookupResult(error, service, 0L, new Answer[0]);
        }

        public static LookupResult create(String service, long elapsedMillis, Answer[] answers) {
            return new LookupResult("", service, elapsedMillis, answers);
        }

        @Override
        public String toString() {
            return "LookupResult{service=" + service + ", error=" + error + ", answers="
                    + Arrays.toString(answers) + ", cost=" + totalCostMillis + "ms}";
        }
    }

    class Status {
        public boolean enabled;
        public boolean working;
        public InjectResult injectResult;

        @Override
        public String toString() {
            return "Status{enabled=" + enabled + ", working=" + working + ", inject=" + injectResult + "}";
        }
    }

    class InjectResult {
        public boolean javaInjected;
        public boolean webviewInjected;
        public HashSet<String> nativeLibraries = new HashSet<>();

        @Override
        public String toString() {
            return "InjectResult{java=" + javaInjected + ", webview=" + webviewInjected
                    + ", native=" + nativeLibraries + "}";
        }
    }
}
