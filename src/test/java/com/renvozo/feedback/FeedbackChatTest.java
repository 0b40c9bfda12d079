/*
 * Robolectric tests of the feedback chat screen against a local dev server. Each test waits for
 * the push token that the app's start stores and reopens the chat database for this process. It
 * then opens FeedbackActivity and compares what its list shows with what the server holds and what
 * DBHelper stored. Some tests remove the server's /suggest/ handler, so the screen has to show
 * stored chats or mark a send as failed. FeedbackPictureTest reuses startsPushToken,
 * openDatabaseOfThisProcess and shown.
 */
package com.renvozo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.mt.mtxx.mtxx.R;
import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.devserver.FeedbackServer;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {
    /**
     * server.get() gives the running dev server, used here to script replies, read the requests
     * the app made and remove the /suggest/ handler.
     */
    @Rule public DevServerRule server = new DevServerRule();

    private FeedbackServer feedback;
    /**
     * The device token that chats are filed under on the server and in DBHelper; setUp sets it
     * before any screen opens.
     */
    private String token;

    @Before
    public void setUp() throws InterruptedException {
        feedback = server.get().feedback();
        AppConfig.setApiTestMode("1");
        token = startsPushToken();
        openDatabaseOfThisProcess();
    }

    /**
     * The token that the start's push registration handed the app (the push SDK's receiver, then the
     * push service's token upgrade) once the app has kept it; the feedback chats are kept by it.
     */
    static String startsPushToken() throws InterruptedException {
        // Polls at most 100 times, each a 20 ms sleep plus a main-looper idle, so the wait ends
        // after about two seconds or as soon as a token is stored; the assertion below fails if
        // none came.
        for (int i = 0; i < 100 && PushPrefs.getDeviceToken(RuntimeEnvironment.getApplication()) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        String token = PushPrefs.getDeviceToken(RuntimeEnvironment.getApplication());
        assertNotNull("push token", token);
        return token;
    }

    /**
     * The application's start opens the feedback database once per process (DBHelper.init keeps the
     * first); each test is a new process with a new data folder, so the one kept from before goes.
     */
    static void openDatabaseOfThisProcess() {
        try {
            // The field is static, so set(null, null) clears it without an instance, and
            // DBHelper.init below then opens the database in this test's data folder.
            Field kept = DBHelper.class.getDeclaredField("dbInstance");
            kept.setAccessible(true);
            kept.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at setup instead of leaving the earlier
            // database in use.
            throw new AssertionError(e);
        }
        DBHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensWithTheServersChatsAndStoresThem() {
        // Scripts one reply under this token before the screen opens, so the screen's first fetch
        // brings it back.
        feedback.reply(token, false, "Hello, how can we help?");

        FeedbackActivity activity = open();

        assertEquals(Collections.singletonList("Hello, how can we help?"), contents(shown(activity)));
        // The fetched chat is also written through DBHelper, under the same token and flag.
        assertEquals(Collections.singletonList("Hello, how can we help?"), contents(DBHelper.getAllChats(token, false)));
        // The first /suggest/data request is the one the screen made on opening; its query has to
        // carry the token and no parameter with an empty name.
        DevServer.Request fetched = server.get().requests("/suggest/data").get(0);
        assertEquals(token, fetched.query.get("token"));
        assertFalse("no empty-named parameter", fetched.query.containsKey(""));
    }

    @Test
    public void showsTheStoredChatsWhenTheServerIsGone() {
        // Filed under this test's token, so DBHelper.getAllChats finds it when the screen loads
        // from the database.
        Chat stored = new Chat(7f, token, "Stored answer", 1, "2024-01-02 10:00:00", false, null, 0, null, false);
        DBHelper.insertChat(stored);
        // With the /suggest/ handler gone the screen's fetch fails, so the stored chat is the only
        // one it can show.
        server.get().removeHandler("/suggest/");

        FeedbackActivity activity = open();

        assertEquals(Collections.singletonList("Stored answer"), contents(shown(activity)));
    }

    @Test
    public void aPictureLeftSendingShowsAsFailedWhenTheScreenOpensAgain() throws Exception {
        DBHelper.insertChat(new Chat(7f, token, "Stored answer", 1, "2024-01-02 10:00:00", false, null, 0, null, false));
        // A real temp file, so the stored picture row points at a path that exists.
        File picture = File.createTempFile("left", ".feedback");
        // A picture row stored with upload state 1, standing for a picture still being sent when
        // the screen last closed.
        DBHelper.insertOrUpdateChatFiled(new ChatFiled(null, token, token, picture.getPath(), 1, false));
        server.get().removeHandler("/suggest/");

        FeedbackActivity activity = open();

        List<Chat> shown = shown(activity);
        // The picture row comes after the stored text, with its file path as its content.
        assertEquals(Arrays.asList("Stored answer", picture.getPath()), contents(shown));
        assertTrue(shown.get(1).getChatFail());
        // Opening the screen rewrites the stored row: its state becomes 2 and it no longer counts
        // as sending.
        assertEquals(Integer.valueOf(2), DBHelper.getAllChatFiled(token, false).get(0).getUploadState());
        assertTrue(DBHelper.getAllSendingChatFiled(token, false).isEmpty());
    }

    @Test
    public void sendsATextThatIsShownStoredAndKeptWithItsContact() {
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_contact)).setText("me@mail.example");
        ((EditText) activity.findViewById(R.id.edit_send_message)).setText("The filter crashes");
        // performClick starts the send, and idle lets the server's answer reach the main looper
        // and update the list.
        activity.findViewById(R.id.btn_send_message).performClick();
        idle();

        List<Chat> shown = shown(activity);
        // The sent text is read from the second-to-last row, so the test expects exactly one more
        // row after it once the server has answered.
        Chat sent = shown.get(shown.size() - 2);
        assertEquals("The filter crashes", sent.getContent());
        assertFalse(Boolean.TRUE.equals(sent.getChatFail()));
        // The server stores the text under this token.
        assertEquals(Arrays.asList("The filter crashes"), feedback.contents(token, false));
        DevServer.Request posted = server.get().requests("/suggest/submit").get(0);
        // The contact and the token are accepted either as form fields or as query parameters, so
        // the check holds however the request encodes them.
        assertEquals("me@mail.example", posted.form.getOrDefault("contact", posted.query.get("contact")));
        assertEquals(token, posted.form.getOrDefault("token", posted.query.get("token")));
        assertEquals(Arrays.asList("The filter crashes"), contents(DBHelper.getAllChats(token, false)));
        // A successful send clears the message box.
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_send_message)).getText().toString());

        // the contact is there again next time
        FeedbackActivity again = open();
        // A second screen instance shows the same contact, so the contact is stored outside the
        // activity.
        assertEquals("me@mail.example", ((EditText) again.findViewById(R.id.edit_contact)).getText().toString());
    }

    @Test
    public void aTextShowsAsFailedWhenTheServerIsGone() {
        FeedbackActivity activity = open();
        // The handler is removed after opening, so the screen loads normally and only the send
        // fails.
        server.get().removeHandler("/suggest/");
        ((EditText) activity.findViewById(R.id.edit_contact)).setText("me@mail.example");
        ((EditText) activity.findViewById(R.id.edit_send_message)).setText("Anyone there?");
        activity.findViewById(R.id.btn_send_message).performClick();
        idle();

        List<Chat> shown = shown(activity);
        // Unlike a successful send, the failed text is the last row, so nothing is added after it.
        Chat failed = shown.get(shown.size() - 1);
        assertEquals("Anyone there?", failed.getContent());
        assertTrue(failed.getChatFail());
        assertEquals(activity.getString(R.string.share_requestFailed), ShadowToast.getTextOfLatestToast());
        // A failed text is shown but not written to the database.
        assertTrue(DBHelper.getAllChats(token, false).isEmpty());
    }

    @Test
    public void anEmptyTextCannotBeSent() {
        FeedbackActivity activity = open();
        Button send = activity.findViewById(R.id.btn_send_message);
        ((EditText) activity.findViewById(R.id.edit_send_message)).setText("   ");

        // Text of spaces only leaves the send button disabled, while two letters enable it, so the
        // button follows each text change.
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.edit_send_message)).setText("Hi");
        assertTrue(send.isEnabled());
    }

    /** Opens the feedback screen as the settings' feedback entry does. */
    private FeedbackActivity open() {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        // setup() runs the activity through create, start and resume and makes it visible; idle
        // then runs the main-looper work queued so far.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        idle();
        try {
            Thread.sleep(310); // a person's first tap comes after the app's 300 ms repeated-tap window (wall clock)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return controller.get();
    }

    static void idle() {
        // Runs only what is queued on the main looper now; work posted later from other threads
        // needs another call, which is why callers poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chats the list shows below its welcome row. */
    static List<Chat> shown(FeedbackActivity activity) {
        PullToRefreshListView list = activity.findViewById(R.id.listview_feedback);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        List<Chat> chats = new ArrayList<>();
        // Index 0 is the welcome row, so an adapter with only that row gives an empty list and the
        // first chat is item 1.
        for (int i = 1; i < adapter.getCount(); i++) {
            chats.add((Chat) adapter.getItem(i));
        }
        return chats;
    }

    static List<String> contents(List<Chat> chats) {
        List<String> contents = new ArrayList<>();
        // Keeps the row order, so the result compares row by row with the expected contents.
        for (Chat chat : chats) {
            contents.add(chat.getContent());
        }
        return contents;
    }
}
