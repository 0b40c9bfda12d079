/*
 * Checks the A/B code flow at application start. The app fetches its codes from the allot path
 * served by DevServerRule, and AbTestManager keeps them as abTestId. ABTestingManager stores the
 * same string, and isFeatureEnabled answers for each variant from those codes.
 */
package com.renvozo.meitupic.framework.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.abtesting.ABTestingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbTestCodesTest {
    /** The allot service holds this device's codes (variant B's test and release ids) before the app starts. */
    @Rule
    public DevServerRule server = new DevServerRule(
            s -> s.put("/ab_allot", DevServer.Response.json("{\"ab_codes\":[704,377]}")));

    @Test
    public void theStartFetchesTheCodesStoresThemAndTheFeatureChecksReadThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fetch does not run on the test thread, so this polls every 50 ms, for up to five
        // seconds, until the codes arrive.
        for (int i = 0; i < 100 && !"[704,377]".equals(AbTestManager.abTestId); i++) {
            Thread.sleep(50);
        }

        assertEquals("[704,377]", AbTestManager.abTestId);
        assertEquals("[704,377]", ABTestingManager.getCodeString(context));
        // Exactly one allot request was made for the start.
        assertEquals(1, server.get().requests("/ab_allot").size());
        assertTrue(AbTestManager.isFeatureEnabled(context, AbTestVariants.variantB));
        assertFalse(AbTestManager.isFeatureEnabled(context, AbTestVariants.variantA));
    }
}
