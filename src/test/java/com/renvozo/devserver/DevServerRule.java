package com.renvozo.devserver;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Starts the replacement server of the app's own hosts for a test and leaves it clean after it:
 * {@code @Rule public DevServerRule server = new DevServerRule();}, then {@code server.get()}.
 * Each test runs as a new app process: EventBus's default bus of an earlier test (its screens
 * still registered, its main-thread delivery stuck on a message that test's looper dropped) is let go.
 */
public class DevServerRule extends ExternalResource {
    private DevServer server;

    @Override
    protected void before() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = DevServer.start();
        server.reset();
    }

    @Override
    protected void after() {
        server.reset();
    }

    public DevServer get() {
        return server;
    }
}
