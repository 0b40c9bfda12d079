package com.renvozo.meitupic.materialcenter;

import com.renvozo.devserver.DevServerRule;
import com.renvozo.mtxx.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * The replacement server (DevServerRule) and a fresh material database, the app in its API test mode;
 * the subscriber, if any, is on the EventBus during the test.
 */
public class MaterialRule extends DevServerRule {
    private final Object subscriber;

    public MaterialRule(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    protected void before() throws Exception {
        super.before();
        MaterialTestSupport.resetDatabase();
        AppConfig.setApiTestMode("1");
        if (subscriber != null) {
            EventBus.getDefault().register(subscriber);
        }
    }

    @Override
    protected void after() {
        if (subscriber != null) {
            EventBus.getDefault().unregister(subscriber);
        }
        super.after();
    }
}
