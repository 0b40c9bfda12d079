package com.renvozo.devserver;

import org.junit.rules.ExternalResource;

/**
 * Starts the replacement server of the app's own hosts for a test and leaves it clean after it:
 * {@code @Rule public DevServerRule server = new DevServerRule();}, then {@code server.get()}.
 */
public class DevServerRule extends ExternalResource {
    private DevServer server;

    @Override
    protected void before() {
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
