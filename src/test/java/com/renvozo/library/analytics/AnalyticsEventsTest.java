/*
 * Robolectric test that registers an analytics client and checks, through DataSource.records(),
 * that each reporting call appends one record with the expected kind and name, in call order.
 */
package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.analytics.data.DataSource;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @Test
    public void reportedEventsAreKeptWithNamesAndParams() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsFacade.register(new AnalyticsClient.ClientBuilder(app).setChannel("google").build());
        // Counts the records already present, so only those added by the calls below are checked.
        int before = DataSource.records().size();

        EventReporter.reportEventWithParam(AnalyticsEvents.pushinappyes, "机内push确定", "12");
        AnalyticsFacade.setUserId("1001");
        AnalyticsFacade.onPageStart("homepage");
        AnalyticsFacade.onPageEnd("homepage");
        AnalyticsFacade.onEventStart("save");
        // The event end is expected to be recorded with the kind page_event, as the array below
        // lists.
        AnalyticsFacade.onEventEnd("save");

        List<DataSource.Record> kept = DataSource.records().subList(before, DataSource.records().size());
        assertEquals(AnalyticsEvents.pushinappyes.getKey(), kept.get(0).name);
        // The event's parameter is kept under its given key with the value 12.
        assertEquals("12", kept.get(0).params.get("机内push确定"));
        String[] kinds = {"event", "user_id", "page_start", "page_end", "event_start", "page_event"};
        String[] names = {AnalyticsEvents.pushinappyes.getKey(), "1001", "homepage", "homepage", "save", "save"};
        // Exactly six records, one per call and none extra.
        assertEquals(kinds.length, kept.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], kept.get(i).kind);
            assertEquals(names[i], kept.get(i).name);
        }
    }
}
