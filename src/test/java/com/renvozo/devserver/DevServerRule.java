package com.renvozo.devserver;

import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.meitupic.framework.web.router.UrlSchemeRouter;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the replacement server of the app's own hosts for a test and leaves it clean after it:
 * {@code @Rule public DevServerRule server = new DevServerRule();}, then {@code server.get()}.
 * Each test runs as a new app process: EventBus's default bus of an earlier test (its screens
 * still registered, its main-thread delivery stuck on a message that test's looper dropped), the
 * push agent holding an earlier test's Application and the script router's memory of the commands
 * it ran in the last second are let go, before the test and after it.
 */
public class DevServerRule extends ExternalResource {
    private DevServer server;

    @Override
    protected void before() throws Exception {
        newProcess();
        server = DevServer.start();
        server.reset();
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
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field agent = PushManager.class.getDeclaredField("instance");
        agent.setAccessible(true);
        agent.set(null, null);
        Field commands = UrlSchemeRouter.class.getDeclaredField("urlTimestamps");
        commands.setAccessible(true);
        ((Map<?, ?>) commands.get(null)).clear();
    }

    public DevServer get() {
        return server;
    }
}
