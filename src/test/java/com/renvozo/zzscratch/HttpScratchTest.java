package com.renvozo.zzscratch;

import static org.junit.Assert.*;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpScratchTest {
    @Rule public DevServerRule server = new DevServerRule();

    @Test public void all() throws Exception {
        HttpRequest get = new HttpRequest();
        get.setUrl("http://preapi.photoapp.company.example/v1/push/data.json");
        get.addParam("a", "1 2");
        HttpResponse r = HttpClient.getInstance().execute(get);
        assertEquals(200, r.code());
        assertTrue(r.bodyString().contains("on_off"));
        assertEquals("1 2", server.get().requests("/v1/push").get(0).query.get("a"));
        assertEquals("preapi.photoapp.company.example", server.get().requests("/v1/push").get(0).host);

        HttpRequest post = new HttpRequest();
        post.setUrl("http://api.photo-app.example/v1/x.json");
        post.addForm("k", "v");
        post.addHeader("H", "h");
        final AtomicReference<Integer> code = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        HttpClient.getInstance().requestAsync(post, new HttpCallback() {
            @Override public void onResponse(int statusCode, Map<String, List<String>> headers, String body) { code.set(statusCode); latch.countDown(); }
            @Override public void onException(HttpRequest request, Exception e) { latch.countDown(); }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(404, (int) code.get());
        DevServer.Request p = server.get().requests("/v1/x.json").get(0);
        assertEquals("POST", p.method); assertEquals("v", p.form.get("k")); assertEquals("h", p.header("H"));

        File f = File.createTempFile("upload", ".txt"); Files.write(f.toPath(), "hello".getBytes());
        HttpRequest mp = new HttpRequest(); mp.setUrl("http://api.photo-app.example/v1/up"); mp.addForm("a", "b"); mp.addFile("file", f);
        HttpClient.getInstance().execute(mp).code();
        assertTrue(server.get().requests("/v1/up").get(0).bodyString().contains("hello"));

        // download, then resume
        byte[] big = new byte[300000]; for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        File data = new File(server.get().getDataDir(), "tmp_big.bin"); Files.write(data.toPath(), big);
        try {
            File out = File.createTempFile("download", ".bin");
            Files.write(out.toPath(), java.util.Arrays.copyOf(big, 1000));
            new com.renvozo.network.http.internal.DownloadRecordHelper(RuntimeEnvironment.getApplication()).saveRecord("http://api.photo-app.example/tmp_big.bin", big.length, 1000);
            HttpRequest dl = new HttpRequest(); dl.setUrl("http://api.photo-app.example/tmp_big.bin"); dl.setContext(RuntimeEnvironment.getApplication());
            final long[] prog = new long[3];
            HttpClient.getInstance().download(dl, new HttpCallback(out.getPath()) {
                @Override public void onWriteFinish(long total, long rest, long begin) { prog[0] = total; prog[1] = rest; prog[2] = begin; }
                @Override public void onException(HttpRequest request, int c, Exception e) { fail("" + c + e); }
            });
            assertEquals("Range", "bytes=1000-", server.get().requests("/tmp_big.bin").get(0).header("Range"));
            assertArrayEquals(big, Files.readAllBytes(out.toPath()));
            assertEquals(big.length, prog[0]); assertEquals(1000, prog[2]); assertEquals(1000, prog[1]);
        } finally { data.delete(); }

        HttpRequest c = new HttpRequest(); c.setUrl("http://api.photo-app.example/v1/push/data.json"); c.cancel();
        final AtomicReference<Exception> ex = new AtomicReference<>();
        HttpClient.getInstance().execute(c, new HttpCallback() { @Override public void onException(HttpRequest request, Exception e) { ex.set(e); } });
        assertNotNull(ex.get()); assertTrue(c.isFinished());
    }
}
