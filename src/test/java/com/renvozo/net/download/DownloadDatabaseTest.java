/*
 * Checks that the download record store answers hasRecord per URL across repeated saves, removal
 * and a full clear.
 */
package com.renvozo.net.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    @Test
    public void recordsOneStatePerUrlUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadDatabase db = new DownloadDatabase();
        String url = "http://127.0.0.1/a.zip";
        assertFalse(db.hasRecord(context, url));
        db.saveState(context, url, 1);
        // A second save for the same URL leaves one row: a single removeDownload below clears it.
        db.saveState(context, url, 2);
        assertTrue(db.hasRecord(context, url));
        db.removeDownload(context, url);
        assertFalse(db.hasRecord(context, url));
        // A null URL is stored under the empty string, so a lookup of "" finds it.
        db.saveState(context, null, 3);
        assertTrue("null and empty url share a row", db.hasRecord(context, ""));
        // clearDownloads drops every row, the empty-URL one included.
        db.clearDownloads(context);
        assertFalse(db.hasRecord(context, ""));
    }
}
