/*
 * Tests the app's DNS layer on the rule's local server and on a hand-built service chain.
 * DnsManager is built fresh before each case, with its singleton cleared. A first lookup goes to
 * the server's /d endpoint, and the cached answer serves the repeat. Host pre-initialisation fills
 * the cache in the background, and the test config file counts only in the app's own folder. A
 * chain of a cache service over a counting upstream shows stale records being served at once while
 * the upstream refreshes them, and a failed refresh being retried.
 */
package com.renvozo.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.fastdns.Fastdns;

import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.model.AddressKey;
import com.renvozo.fastdns.model.DnsRecord;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.service.internal.CacheService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DnsChainTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    private DelegatingFastdns dns;

    @Before
    public void initAsTheAppDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the singleton so init builds a new instance bound to this case's Application.
        DnsManager.setInstance(null);
        final CountDownLatch started = new CountDownLatch(1);
        // The options hook is left empty, so the defaults apply; the first status report releases
        // the latch.
        DnsManager.init(context, context.getPackageName(), true, new DnsManager.Callback() {
            @Override
            public void onOptions(com.renvozo.fastdns.FastdnsFactory.Builder options) {
            }

            @Override
            public void onStatus(Fastdns.Status status) {
                started.countDown();
            }
        });
        // Init reports its status asynchronously; the case fails if none arrives within 10
        // seconds.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        dns = DnsManager.getInstance();
        assertNotNull(dns);
    }

    @Test
    public void hostResolvesThroughDnsPodOnThisMachineAndIsCached() {
        Fastdns.LookupResult first = dns.getAnswerByHost("api.photo-app.example");
        assertEquals("127.0.0.1", first.answers[0].address);
        assertEquals("DNSPodService", first.answers[0].source);
        assertEquals(1, dnsPodAsked("api.photo-app.example"));

        // Same host again: served by cacheService, and the server's count for this host stays at
        // 1.
        Fastdns.LookupResult second = dns.getAnswerByHost("api.photo-app.example");
        assertEquals("cacheService", second.service);
        assertEquals("127.0.0.1", second.answers[0].address);
        assertEquals(1, dnsPodAsked("api.photo-app.example"));
    }

    /**
     * Counts the requests the server logged on /d whose dn query parameter names this host.
     */
    private int dnsPodAsked(String host) {
        int count = 0;
        for (DevServer.Request request : server.get().requests("/d")) {
            if (host.equals(request.query.get("dn"))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void preInitFillsTheCache() throws Exception {
        // Pre-init works in the background: the loop polls the cache up to 100 times at 50 ms,
        // about 5 s, until an answer appears.
        dns.preInitHosts(new String[]{"help.photo-app.example"});
        Fastdns.LookupResult cached = null;
        for (int i = 0; i < 100 && (cached == null || cached.answers.length == 0); i++) {
            Thread.sleep(50);
            cached = dns.getCachedAnswerByHost("help.photo-app.example");
        }
        assertEquals("127.0.0.1", cached.answers[0].address);
    }

    @Test
    public void testConfigIsReadFromTheAppsOwnFolderOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A config placed in the shared storage root must be ignored.
        File shared = writeConfig(Environment.getExternalStorageDirectory());
        try {
            assertFalse(DnsConfig.isOpenTest());
        } finally {
            shared.delete();
        }
        // The same file in getExternalFilesDir(null), the app's own folder, switches test mode on.
        File own = writeConfig(context.getExternalFilesDir(null));
        try {
            assertTrue(DnsConfig.isOpenTest());
        } finally {
            own.delete();
        }
    }

    private static File writeConfig(File dir) throws Exception {
        // The folder may not exist yet in a fresh process.
        dir.mkdirs();
        File file = new File(dir, "mt_dns_config");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("openTest=true\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void expiredCacheRecordIsServedThenRefreshedButFreshOneIsNot() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // Upstream with no failures: the first refresh already succeeds.
        ServiceChain chain = cacheWithAnExpiredRecordBefore(upstream(asked, 0));

        assertEquals("10.0.0.1", chain.lookup("a.example", 0, 0, new DnsProfile()).answers[0].address);
        for (int i = 0; i < 100 && asked.get() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, asked.get());
        // The refreshed record, with a ttl of 600, now answers; the 200 ms pause and the unchanged
        // count show that a fresh record triggers no new refresh.
        assertEquals("10.0.0.2", chain.lookup("a.example", 0, 0, new DnsProfile()).answers[0].address);
        Thread.sleep(200);
        assertEquals(1, asked.get());
    }

    @Test
    public void expiredCacheRecordIsRefreshedAgainAfterAFailedRefresh() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        ServiceChain chain = cacheWithAnExpiredRecordBefore(upstream(asked, 1));

        for (int lookups = 1; lookups <= 2; lookups++) {
            assertEquals("10.0.0.1", chain.lookup("a.example", 0, 0, new DnsProfile()).answers[0].address);
            for (int i = 0; i < 100 && asked.get() < lookups; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
        }
        assertEquals(2, asked.get());
        assertEquals("10.0.0.2", chain.lookup("a.example", 0, 0, new DnsProfile()).answers[0].address);
    }

    /** The cache service before the upstream, holding a record of a.example that expired a second ago. */
    private static ServiceChain cacheWithAnExpiredRecordBefore(BaseService upstream) {
        AddressLruCache cache = new AddressLruCache(8);
        ServiceChain chain = new ServiceChain(Arrays.<BaseService>asList(new CacheService(cache, 50), upstream), new FastdnsConfig());
        Fastdns.Answer[] old = {new Fastdns.Answer("10.0.0.1", "upstream", 60, "a.example", "")};
        // The record's time is set 1000 ms before now, which is what makes the first lookup find
        // it stale.
        cache.put(new AddressKey("a.example", 0), new DnsRecord("a.example", 0, System.currentTimeMillis() - 1000, old, "", 0L));
        return chain;
    }

    /** An upstream that counts the lookups it is asked for and answers 10.0.0.2 after its first failures. */
    private static BaseService upstream(final AtomicInteger asked, final int failures) {
        return new BaseService() {
            @Override
            public Fastdns.LookupResult lookup(String hostname, int netId, int index, ServiceChain chain, DnsProfile profile) {
                // Every call is counted; only the first failures calls answer nothing. With
                // failures 1, call 1 fails and call 2 returns 10.0.0.2.
                if (asked.incrementAndGet() <= failures) {
                    return Fastdns.LookupResult.create("no answer", "upstream");
                }
                return Fastdns.LookupResult.create("upstream", 0L,
                        new Fastdns.Answer[]{new Fastdns.Answer("10.0.0.2", "upstream", 600, hostname, "")});
            }
        };
    }
}
