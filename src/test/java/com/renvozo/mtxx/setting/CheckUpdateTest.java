package com.renvozo.mtxx.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheSameOneSaysLatest() throws Exception {
        serveVersion("99");
        check();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        serveVersion("1");
        ShadowToast.reset();
        check();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.mt.mtxx.mtxx.R.string.meitu_app__no_update),
                ShadowToast.getTextOfLatestToast());
    }

    private void serveVersion(String version) {
        server.get().put("/v1/push/data.json", DevServer.Response.json("{\"ret\":0,\"data\":{\"update_data\":"
                + "{\"id\":5,\"version\":\"" + version + "\",\"title\":\"Update\",\"content\":\"New\","
                + "\"url\":\"http://api.photoapp.company.example/files/app.apk\",\"popType\":0}}}"));
    }

    private void check() throws InterruptedException {
        int asked = server.get().requests("/v1/push/data.json").size();
        Robolectric.buildActivity(CheckUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckUpdateActivity.class).putExtra("doCheck", true)).setup();
        for (int i = 0; i < 200 && server.get().requests("/v1/push/data.json").size() == asked; i++) {
            Thread.sleep(25);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
