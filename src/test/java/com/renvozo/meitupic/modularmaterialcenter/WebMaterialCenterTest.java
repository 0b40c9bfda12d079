package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.meitupic.materialcenter.MaterialTestSupport;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.view.web.utils.WebH5Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * The web material center (ActivityIntroMaterialCenter): its local page and its script commands.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMaterialCenterTest {
    private static final String POST = "javascript:WebviewJsBridge.postMessage({handler: 7, data: ";

    @Rule
    public DevServerRule server = new DevServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MaterialTestSupport.resetDatabase();
        AppConfig.setApiTestMode("1");
        // on Wi-Fi: the page's downloads start without asking
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** What the page sends: a link in the script scheme, as the web view hands it on. */
    private static void command(WebView webView, String host, String data) throws Exception {
        String url = "mtcommand://" + host + "?handler=7&data=" + URLEncoder.encode(data, "UTF-8");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    @Test
    public void localPageLoadsAndItsCommandsPostDataAndDownload() throws Exception {
        Intent intent = WebH5Constants.getCategoryIntroActivityIntent(app, null, 0);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ActivityIntroMaterialCenter.class.getName(), target.activityInfo.name);
        ActivityIntroMaterialCenter activity = Robolectric.buildActivity(ActivityIntroMaterialCenter.class, intent).setup().get();
        idle();
        // the X5 stand-in shows the page in a system web view
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.common_web_view)).getView();
        assertEquals("file:///android_asset/webH5/MaterialCenter/index.html", shadowOf(webView).getLastLoadedUrl());

        // the page asks for the state of the filters it lists: the catalogue is fetched and the answer posted back
        MaterialTestSupport.load(new com.renvozo.meitupic.materialcenter.core.baseentities.CategoryEntityProvider(), 2, 113);
        command(webView, "postData", "{\"categoryId\":1010,\"materialIds\":[1010301001],\"updated_at\":\"1700000000\"}");
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith(POST) && answer.contains("1010301001"));

        // the page's download button: the material is fetched from the server
        command(webView, "downloadMaterial", "{\"categoryId\":1010,\"materialIds\":[1010301001]}");
        for (int i = 0; i < 100 && server.get().requests("/material/1010301001.zip").isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, server.get().requests("/material/1010301001.zip").size());
    }
}
