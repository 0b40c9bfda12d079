/*
 * Checks that TaskDialog shows a LoadingDialog while its doWork runs on a thread other than the
 * main one, and that the dialog is dismissed after the work ends. Two latches order the steps:
 * release holds doWork until the dialog has been checked, and done tells the test that the work
 * has returned.
 */
package com.renvozo.library.uxkit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogTest {

    @Test
    public void workRunsOffTheMainThreadBehindALoadingDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // One-element arrays let the anonymous doWork hand the worker thread and the result back,
        // since captured locals must be effectively final.
        final Thread[] worker = new Thread[1];
        final int[] result = new int[1];

        new TaskDialog(activity, false) {
            @Override
            public void doWork() {
                try {
                    // Waits up to five seconds, so the dialog is still showing when it is checked;
                    // an interrupt just lets the work go on.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                worker[0] = Thread.currentThread();
                result[0] = 6 * 7;
                done.countDown();
            }
        }.execute();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());

        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
        assertEquals(42, result[0]);

        // The pool thread hands the dismiss to the main thread.
        long deadline = System.currentTimeMillis() + 5000;
        // Idles the main looper in 10 ms steps for up to five seconds, because the posted dismiss
        // only runs when the looper is idled.
        while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(dialog.isShowing());
    }
}
