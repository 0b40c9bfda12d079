package com.renvozo.meitupic.framework.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbTestCodesTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void codesAreFetchedStoredAndReadByTheFeatureChecks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance();
        server.get().put("/ab_allot", DevServer.Response.json("{\"ab_codes\":[704]}"));

        AbTestManager.initAbTest();
        for (int i = 0; i < 100 && !ABTestingManager.getCodeString(context).contains("704"); i++) {
            Thread.sleep(50);
            AbTestManager.loadAbTestConfig();
        }

        assertEquals("[704]", ABTestingManager.getCodeString(context));
        assertEquals("[704]", AbTestManager.abTestId);
        assertTrue(AbTestManager.isFeatureEnabled(context, AbTestVariants.variantB));
        assertFalse(AbTestManager.isFeatureEnabled(context, AbTestVariants.variantA));
        DevServer.Request allot = server.get().requests("/ab_allot").get(0);
        assertEquals("test.abtest.example", allot.host);
    }
}
