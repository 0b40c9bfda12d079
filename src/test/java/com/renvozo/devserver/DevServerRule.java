package com.renvozo.devserver;

import android.os.Environment;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.meitupic.framework.web.router.UrlSchemeRouter;
import com.renvozo.pushagent.util.FrequencyLimiter;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the program on a device for a test, as a phone starts it: the replacement server of the
 * app's own hosts up and serving all it stands in for, the external storage mounted with room, what
 * the test places on the device ({@link Device}), and only then the Application that the manifest
 * names (robolectric.properties: lazyApplication, so Robolectric creates it here, on first use).
 * {@code @Rule public DevServerRule server = new DevServerRule();}, then {@code server.get()}.
 * Each test runs as a new app process: EventBus's default bus of an earlier test (its screens
 * still registered, its main-thread delivery stuck on a message that test's looper dropped), the
 * push agent holding an earlier test's Application, FileProvider's roots found in an earlier
 * test's folders, the script router's memory of the commands it ran in the last second, the A/B
 * set-up done once and the push token's repeat guard are let go, before the test and after it.
 */
public class DevServerRule extends ExternalResource {
    /** What a test puts on the device (files, server data) before the app starts. */
    public interface Device {
        void arrange(DevServer server) throws Exception;
    }

    private final Device device;
    private DevServer server;

    public DevServerRule() {
        this(null);
    }

    public DevServerRule(Device device) {
        this.device = device;
    }

    @Override
    protected void before() throws Exception {
        newProcess();
        server = DevServer.start();
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        if (device != null) {
            device.arrange(server);
        }
        RuntimeEnvironment.getApplication();
    }

    @Override
    protected void after() {
        server.reset();
        try {
            newProcess();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void newProcess() throws ReflectiveOperationException {
        set(EventBus.class, "defaultInstance", null);
        set(PushManager.class, "instance", null);
        ((Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
        ((Map<?, ?>) field(UrlSchemeRouter.class, "urlTimestamps").get(null)).clear();
        set(AbTestManager.class, "initialized", false);
        set(ABTestingManager.class, "requesting", null);
        set(FrequencyLimiter.class, "lastTime", 0L);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }

    public DevServer get() {
        return server;
    }
}
