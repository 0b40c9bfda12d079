/*
 * Robolectric tests of sending a picture from the album in the feedback chat. The test plays the
 * system's part: it takes each activity that a screen starts for a result, builds it, and hands
 * its result code and intent back to the starter with receiveResult. The chain runs from
 * FeedbackActivity to FeedbackPictureSelectActivity, then to the album's ACTION_GET_CONTENT and to
 * FeedbackPictureSendActivity, and back down. setUp reuses FeedbackChatTest's token wait and
 * database reopening, and adds mounted storage and a media store provider. waitFor polls with
 * idles until the upload's result is shown.
 */
package com.renvozo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.devserver.FeedbackServer;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.feedback.feedback.FeedbackPictureSelectActivity;
import com.renvozo.feedback.feedback.FeedbackPictureSendActivity;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPictureTest {
    @Rule public DevServerRule server = new DevServerRule();

    private FeedbackServer feedback;
    private String token;
    /**
     * Kept so the After method can close the screen; it stays null in tests that never open it.
     */
    private ActivityController<FeedbackActivity> feedbackScreenController;

    @Before
    public void setUp() throws InterruptedException {
        feedback = server.get().feedback();
        AppConfig.setApiTestMode("1");
        token = FeedbackChatTest.startsPushToken();
        // the device has its storage mounted and its media store
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media store provider under its authority, so content resolver queries and
        // the picture's content uri resolve in the test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        FeedbackChatTest.openDatabaseOfThisProcess();
    }

    /**
     * The feedback screen is closed, so that a reply that its upload gets after the test does not
     * lay out its listening views in the next test, before that test has its application.
     */
    @After
    public void closeFeedbackScreen() {
        if (feedbackScreenController != null) {
            // Steps the screen back down through pause, stop and destroy, in the order the
            // lifecycle requires.
            feedbackScreenController.pause().stop().destroy();
        }
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndShown() throws Exception {
        // The picture is saved and looked up before the screen opens, so its media id exists for
        // the album's answer.
        long pictureId = pictureInTheAlbum();
        FeedbackActivity feedbackScreen = feedbackScreenWithContact();

        ShadowActivity.IntentForResult toSelect = tapSelectPicture(feedbackScreen);
        FeedbackPictureSelectActivity select = albumChosenIn(toSelect.intent);

        // the system album hands back the picture's media store uri
        ShadowActivity.IntentForResult toAlbum = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toAlbum.intent.getAction());
        // The answer is a content uri that has the media id appended to the external images uri.
        shadowOf(select).receiveResult(toAlbum.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureId)));

        ShadowActivity.IntentForResult toSend = shadowOf(select).getNextStartedActivityForResult();
        // The send screen is built from the intent the picker started, the way the system would
        // start it, so it gets the chosen picture.
        FeedbackPictureSendActivity send = Robolectric.buildActivity(FeedbackPictureSendActivity.class, toSend.intent).setup().get();
        ImageView preview = send.findViewById(R.id.img_pic_selected);
        // The preview is filled in only after some polling, so the tap waits until the image view
        // has a drawable.
        waitFor(() -> preview.getDrawable() != null);
        Thread.sleep(310); // a person's tap: not within the app's 300 ms repeated-click window
        send.findViewById(R.id.btn_send_pic).performClick();

        // The tap finishes the send screen at once; its result is passed to the picker, which then
        // finishes too, and the picker's result goes to the feedback screen, as Android returns
        // results along the chain.
        assertTrue(send.isFinishing());
        shadowOf(select).receiveResult(toSend.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(feedbackScreen).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // The upload completes later, so the test polls until the first shown chat has upload
        // state 2; index 0 works because no other chat was scripted on the server.
        waitFor(() -> {
            List<Chat> shown = FeedbackChatTest.shown(feedbackScreen);
            return !shown.isEmpty() && Integer.valueOf(2).equals(shown.get(0).getUploadState());
        });
        Chat chat = FeedbackChatTest.shown(feedbackScreen).get(0);
        assertFalse(chat.getChatFail());
        assertTrue(chat.getContent().startsWith("http://images.feedback.example/feedback/"));
        // Cuts the image host prefix and the last three characters from the url to get the key
        // under which the dev server kept the uploaded bytes.
        String key = chat.getContent().substring("http://images.feedback.example/".length(), chat.getContent().length() - 3);
        byte[] uploaded = feedback.picture(key);
        assertNotNull(uploaded);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the server received an encoded JPEG.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        // The server's chat for this token holds the image url as its text.
        assertEquals(java.util.Collections.singletonList(chat.getContent()), feedback.contents(token, false));
    }

    @Test
    public void aPictureThatTheAlbumGivesAsAnotherAppsLinkClosesThePickerWithAToast() throws Exception {
        FeedbackActivity feedbackScreen = feedbackScreenWithContact();
        ShadowActivity.IntentForResult toSelect = tapSelectPicture(feedbackScreen);
        FeedbackPictureSelectActivity select = albumChosenIn(toSelect.intent);

        // a gallery app hands back a plain link of its own, with no file path behind it
        ShadowActivity.IntentForResult toAlbum = shadowOf(select).getNextStartedActivityForResult();
        // No provider is registered for this authority in the test, so nothing resolves the uri.
        shadowOf(select).receiveResult(toAlbum.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.gallery.example.provider/picture/7")));

        // The picker gives up at once: it finishes, shows the album-selection text as a toast, and
        // starts no send screen.
        assertTrue(select.isFinishing());
        assertEquals(select.getString(R.string.meitu_app__feedback_select_from_album),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivityForResult());
    }

    private FeedbackActivity feedbackScreenWithContact() {
        // Built with no intent, unlike FeedbackChatTest's open, and kept in the field for the
        // After method.
        feedbackScreenController = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedbackScreen = feedbackScreenController.get();
        // Lets the main looper finish the opening work before the contact is typed.
        idle();
        ((EditText) feedbackScreen.findViewById(R.id.edit_contact)).setText("me@mail.example");
        return feedbackScreen;
    }

    private static ShadowActivity.IntentForResult tapSelectPicture(FeedbackActivity feedbackScreen) throws InterruptedException {
        Thread.sleep(310); // not within the 300 ms repeated-click window of an earlier test's tap
        // The tap starts the picker for a result; its intent is read from the shadow, because
        // nothing really starts the activity.
        feedbackScreen.findViewById(R.id.img_select_pic).performClick();
        return shadowOf(feedbackScreen).getNextStartedActivityForResult();
    }

    /** The picture picker that the feedback screen started, with "from the album" chosen in its list. */
    private static FeedbackPictureSelectActivity albumChosenIn(Intent toSelect) {
        FeedbackPictureSelectActivity select = Robolectric.buildActivity(FeedbackPictureSelectActivity.class, toSelect).setup().get();
        // The picker's choices sit in a dialog; the latest dialog is the one it just showed, and
        // the click goes to item 0.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview_item);
        shadowOf(items).performItemClick(0);
        return select;
    }

    /** A photo on the device's storage, as the media store lists it. */
    private static long pictureInTheAlbum() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file name is fixed; the media store is then looked up by the file's absolute path.
        File file = new File(dir, "shot.jpg");
        // An 800x600 solid-color bitmap compressed as JPEG at quality 90 gives a real image file
        // for the media store and the upload.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // Fails here if the media store has no row for the file; otherwise the first column is
            // the _ID that was asked for.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until condition holds (the work runs on other threads too). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall clock; each round sleeps 20 ms and then idles the main looper so
        // that callbacks posted from other threads run, and the test fails with "timed out" after
        // the deadline.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }
}
