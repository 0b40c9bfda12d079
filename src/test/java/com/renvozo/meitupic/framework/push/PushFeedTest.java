package com.renvozo.meitupic.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.meitupic.framework.popicon.ForceUpdateHelper;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.meitupic.framework.popicon.MaterialPushState;
import com.renvozo.meitupic.framework.popicon.OperateAdHelper;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.popicon.PushDataHelper;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.helper.HomeIconStore;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.pushagent.timing.PushFetchTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushFeedTest {
    static final String FEED = "{\"ret\":0,\"data\":{"
            + "\"on_off\":{\"audit\":false,\"ibon\":true,\"meiyin\":false},"
            + "\"update_data\":{\"id\":3,\"version\":\"99\",\"title\":\"Update\",\"content\":\"A new version\","
            + "\"url\":\"http://api.photoapp.company.example/files/app.apk\",\"popType\":0,\"updateType\":1,"
            + "\"isForceUpdate\":true,\"isUrgent\":true},"
            + "\"push_data\":[{\"id\":7,\"title\":\"Hi\",\"content\":\"Try it\",\"button\":[\"Open\",\"Later\"],"
            + "\"url\":\"http://h5.photoapp.company.example/p.html\",\"openType\":1}],"
            + "\"operation_data\":[{\"id\":9,\"type\":1,\"position\":32768,\"url\":\"http://h5.photoapp.company.example/ad.html\"}],"
            + "\"pop_icon_data\":[{\"id\":101,\"module\":8,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\","
            + "\"scheme\":\"meituxiuxiu://materialcenter\"},{\"id\":102,\"module\":6,\"iconUrl\":\"x\"}],"
            + "\"sucai_icon\":[{\"type\":5,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\"}],"
            + "\"material_push\":[{\"id\":4,\"iconUrl\":\"http://api.photoapp.company.example/images/pop_icon.png\","
            + "\"buttonName\":\"Get\",\"width\":48,\"height\":48,\"scheme\":\"meituxiuxiu://materialcenter\"}]}}";

    @Rule
    public DevServerRule server = new DevServerRule();

    @Before
    @After
    public void newProcess() throws Exception {
        // each test is a new process: the process-wide push agent starts afresh (and leaves none behind)
        Field agent = PushManager.class.getDeclaredField("instance");
        agent.setAccessible(true);
        agent.set(null, null);
    }

    @Test
    public void feedIsFetchedAtStartAndStoredPerType() throws Exception {
        AppConfig.getInstance(); // read at the app's start: API test mode, so UrlConfig's http beta hosts
        Application app = RuntimeEnvironment.getApplication();
        server.get().put("/v1/push/data.json", DevServer.Response.json(FEED));
        PushFetchTimer.saveFetchTime(app, 0L);

        PushManager.getInstance(app, true).startPush();
        for (int i = 0; i < 200 && HomeIconStore.getIcon(5) == null; i++) {
            Thread.sleep(25);
        }

        assertEquals("http://api.photoapp.company.example/images/pop_icon.png", HomeIconStore.getIcon(5));
        assertFalse(OnOffSwitchHelper.isAuditOpen());
        assertEquals(101, PopIconManager.getRandomIconByModule(8).id);
        assertEquals(null, PopIconManager.getRandomIconByModule(6));
        assertEquals(7, PushDataHelper.getInstance().getPushToShow(app).id);
        assertEquals(9, OperateAdHelper.getOperateAd(OperateAdHelper.POSITION_HOME).id);
        assertTrue(ForceUpdateHelper.hasCurrentData());
        assertEquals(4, MaterialPushState.pushId);
        assertEquals(1, server.get().requests("/v1/push/data.json").size());
    }

    @Test
    public void inAppPushSkipsShownOnesAndAppsAlreadyInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        PushData shown = push(11, 1, null);
        PushData installed = push(12, 3, app.getPackageName());
        PushData next = push(13, 2, null);
        PushDataHelper.recordPush(app, shown);
        PushDataHelper.getInstance().setPushDataList(Arrays.asList(shown, installed, next));

        assertEquals(13, PushDataHelper.getInstance().getPushToShow(app).id);
    }

    private static PushData push(int id, int openType, String appName) {
        PushData data = new PushData();
        data.id = id;
        data.openType = openType;
        data.appName = appName;
        data.minAppVersion = 1;
        return data;
    }
}
