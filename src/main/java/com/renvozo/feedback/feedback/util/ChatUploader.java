/*
 * Uploads a feedback image and then submits a feedback entry that refers to it, keeping the Chat
 * shown in the conversation up to date through EventBus posts and one database row per pending
 * image. sendChat records the Chat in pendingChats under its local path and hands the work to a
 * thread pool. uploadImage fetches an upload token, uploads the file, records the resulting image
 * URL in imageUrlToPath and calls submitFeedback. Failures go through markChatFailed, and success
 * is handled in submitFeedback's success branch. markUnsentAsFailed settles stored rows that have
 * no pending upload in this process.
 */
package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.feedback.api.FeedbackApi;
import com.renvozo.feedback.api.FeedbackInfo;
import com.renvozo.feedback.api.UploadApi;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.feedback.bean.UploadTokenBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.api.JsonResponseHandler;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.renvozo.pushagent.getui.oauth.OauthPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChatUploader {
    private static OauthBean oauthBean;
    private static final String TAG = ChatUploader.class.getSimpleName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int POOL_SIZE = CPU_COUNT;
    /**
     * A fixed pool with one thread per available processor, so on a 4-core device up to four
     * uploads run at once and later ones wait in the queue.
     */
    private static Executor uploadExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    private static int currentIndex = -1;
    private static String userToken = "";

    /**
     * Keyed by local image path; an entry lives from sendChat until the upload or submission
     * settles, and a second send for the same path replaces the earlier Chat.
     */
    private static Map<String, Chat> pendingChats = new HashMap<>();
    /**
     * Maps the displayed image URL (the fixed host, then the key, then "!X1") back to the local
     * path, so the feedback reply, which carries only that URL as its content, can be matched to
     * its Chat.
     */
    private static Map<String, String> imageUrlToPath = new HashMap<>();

    /**
     * Empty paths and null chats are ignored. The Chat is set to state 1, persisted and posted
     * before any network work, so it appears as sending right away.
     */
    public static void sendChat(final boolean isMeiYin, final String localImagePath, final String contact, final Chat chat) {
        if (TextUtils.isEmpty(localImagePath) || chat == null) {
            return;
        }
        pendingChats.put(localImagePath, chat);
        chat.setUploadState(1);
        saveChatFiled(isMeiYin, chat);
        EventBus.getDefault().post(chat);
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the upload if the entry for this path has been removed by the time the
                // pool runs the task.
                if (pendingChats.containsKey(localImagePath))
                    uploadImage(isMeiYin, localImagePath, contact);
            }
        });
    }

    private static void uploadImage(final boolean isMeiYin, final String localImagePath, final String contact) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            markChatFailed(isMeiYin, pendingChats.get(localImagePath));
            return;
        }
        oauthBean = new OauthBean();
        // A fresh OauthBean and the current device token are taken for every upload, and the token
        // request is made with that device token.
        userToken = PushPrefs.getDeviceToken(BaseApplication.getApplication());
        UploadApi uploadApi = new UploadApi(oauthBean);
        // Two-step upload: the token reply supplies both the upload token and the storage key, and
        // both are passed to uploadFile together with the local file.
        uploadApi.requestUploadToken(0, userToken, null,
                new JsonResponseHandler<UploadTokenBean>() {
                    @Override
                    public void onSuccess(int statusCode, UploadTokenBean bean) {
                        if (bean != null) {

                            Debug.debug("Test", "start upload feedback localImg:" + localImagePath + ", token:" + bean.getUpload_token());


                            new UploadApi(oauthBean).uploadFile(bean.getUpload_token(),
                                    bean.getKey(), localImagePath, new JsonResponseHandler<UploadTokenBean>() {
                                        @Override
                                        public void onResult(int statusCode, UploadTokenBean bean) {
                                            Debug.debug(TAG, "### onCompelete: status code: " + statusCode
                                                    + " bean key: "
                                                    + (bean == null ? "" : bean.getKey()));

                                            // A reply without a key counts as a failure, because
                                            // no image URL can be built for the feedback entry
                                            // without one.
                                            if (bean == null || TextUtils.isEmpty(bean.getKey())) {
                                                Chat chat = pendingChats.get(localImagePath);
                                                markChatFailed(isMeiYin, chat);
                                                pendingChats.remove(localImagePath);
                                                return;
                                            }

                                            Debug.debug("Test", "start upload feedback:http://images.feedback.example/" + bean.getKey());

                                            // This must be stored before submitFeedback runs,
                                            // because its success and error handlers look up the
                                            // local path by this URL; for example, key "abc" is
                                            // stored under the host followed by "abc!X1".
                                            imageUrlToPath.put("http://images.feedback.example/" + bean.getKey() + "!X1", localImagePath);
                                            submitFeedback(isMeiYin, bean.getKey(), contact);
                                        }

                                        @Override
                                        public void onError(ErrorBean bean) {
                                            super.onError(bean);
                                            Chat chat = pendingChats.get(localImagePath);
                                            markChatFailed(isMeiYin, chat);
                                            pendingChats.remove(localImagePath);
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            Chat chat = pendingChats.get(localImagePath);
                                            markChatFailed(isMeiYin, chat);
                                            pendingChats.remove(localImagePath);
                                        }
                                    });
                        } else {
                            //认定失败
                            Chat chat = pendingChats.get(localImagePath);
                            markChatFailed(isMeiYin, chat);
                            pendingChats.remove(localImagePath);
                        }
                    }

                    @Override
                    public void onFinish() {
                        //认定失败
                        Chat chat = pendingChats.get(localImagePath);
                        markChatFailed(isMeiYin, chat);
                        pendingChats.remove(localImagePath);
                    }

                    @Override
                    public void onError(ErrorBean error) {
                        //认定失败
                        Chat chat = pendingChats.get(localImagePath);
                        markChatFailed(isMeiYin, chat);
                        pendingChats.remove(localImagePath);
                        Debug.warn(error.getError());
                    }
                }
        );
    }

    /**
     * Failed chats get state 2 just like finished ones, and only chatFail tells them apart. A null
     * chat, such as one already removed from pendingChats, is ignored.
     */
    private static void markChatFailed(boolean isMeiYin, Chat chat) {
        if (chat != null) {
            chat.setChatFail(true);
            chat.setUploadState(2);
            saveChatFiled(isMeiYin, chat);
            EventBus.getDefault().post(chat);
        }
    }

    private static void submitFeedback(final boolean isMeiYin, final String imgKey, final String contact) {
        // The feedback entry has empty content, with the uploaded key as its image; the success
        // handler expects the server's reply to carry the image URL as its content.
        FeedbackInfo info = new FeedbackInfo();
        info.populateDeviceInfo();
        info.setContent("");
        info.setImage(imgKey);
        info.setContact(contact);

        FeedbackApi feedbackApi = new FeedbackApi(OauthPrefs.loadOauthBean(BaseApplication.getApplication()));
        feedbackApi.submitFeedback(info, isMeiYin, new JsonResponseHandler<Chat>() {
            @Override
            public void onSuccess(int statusCode, Chat bean) {
                if (bean != null) {
                    //认定成功
                    String content = bean.getContent();
                    // The returned content is used as the imageUrlToPath key, so a reply whose
                    // content differs from the stored URL finds no local path and leaves the Chat
                    // as it was.
                    String localImg = imageUrlToPath.get(content);
                    Chat chat = pendingChats.get(localImg);
                    if (chat != null) {
                        // A null id from the server becomes 0.
                        chat.setId(NullableValues.unboxFloatOrDefault(bean.getId(), 0));
                        chat.setContent(content);
                        chat.setTime(bean.getTime());
                        chat.setChatFail(false);
                        chat.setUploadState(2);
                        imageUrlToPath.remove(content);
                        pendingChats.remove(localImg);
                        // On success, both the pending row and the local image file are deleted.
                        DBHelper.deleteChatFiled(localImg);
                        EventBus.getDefault().post(chat);

                        Debug.info("Test", "upload feedback over, delete imgLocal:" + localImg);
                        FileUtils.deleteFile(localImg);

                    }
                }

            }

            @Override
            public void onResult(int statusCode, Chat bean) {
                // Stores the server's Chat in the chat table, tagged with isMeiYin; insert errors
                // are logged and not rethrown.
                if (bean != null) {
                    try {
                        bean.setIsMeiYin(isMeiYin);
                        DBHelper.insertChat(bean);
                    } catch (Exception e) {
                        Debug.error(TAG, ">>>>DBUserHelper insert chat error ");
                        Debug.logThrowable(e);
                    }
                }
            }

            @Override
            public void onError(ErrorBean error) {
                super.onError(error);
                // Rebuilds the URL from imgKey the same way uploadImage stored it, so the matching
                // local path and Chat can be found and failed.
                String imgURL = "http://images.feedback.example/" + imgKey + "!X1";
                String localImg = imageUrlToPath.get(imgURL);
                Chat chat = pendingChats.get(localImg);
                markChatFailed(isMeiYin, chat);
                imageUrlToPath.remove(imgURL);
                pendingChats.remove(localImg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                String imgURL = "http://images.feedback.example/" + imgKey + "!X1";
                String localImg = imageUrlToPath.get(imgURL);
                Chat chat = pendingChats.get(localImg);
                markChatFailed(isMeiYin, chat);
                imageUrlToPath.remove(imgURL);
                pendingChats.remove(localImg);
            }
        });
    }

    /**
     * Persists the sending state for each image: the chat content is stored as the image path, and
     * both the token and the uid are set to the device token.
     */
    private static void saveChatFiled(boolean isMeiYin, Chat chat) {
        ChatFiled chatFiled = new ChatFiled();
        // markUnsentAsFailed compares this path with the pendingChats keys, which are local image
        // paths, so a row matches only when the chat content holds that path.
        chatFiled.setImagePath(chat.getContent());
        chatFiled.setUploadState(chat.getUploadState());
        chatFiled.setIsMeiYin(isMeiYin);
        chatFiled.setToken(PushPrefs.getDeviceToken(BaseApplication.getApplication()));
        chatFiled.setUid(PushPrefs.getDeviceToken(BaseApplication.getApplication()));
        try {
            DBHelper.insertOrUpdateChatFiled(chatFiled);
        } catch (Exception e) {
            Debug.error(TAG, "发送中或发送失败的消息存入数据库异常" + e);
        }
    }

    /**
     * Handles rows left in the sending state with no live upload in this process, for example
     * after a restart. Each stored row for this device and isMeiYin whose path is not in
     * pendingChats is set to state 2 and saved, while paths still pending are left untouched.
     */
    public static void markUnsentAsFailed(boolean isMeiYin) {
        List<ChatFiled> chatFileds = DBHelper.getAllSendingChatFiled(PushPrefs.getDeviceToken(BaseApplication.getApplication()), isMeiYin);
        if (chatFileds != null && chatFileds.size() > 0) {
            for (ChatFiled chatFiled : chatFileds) {
                String path = chatFiled.getImagePath();
                if (!pendingChats.containsKey(path)) {
                    chatFiled.setUploadState(2);
                    chatFiled.setIsMeiYin(isMeiYin);
                    DBHelper.insertOrUpdateChatFiled(chatFiled);
                }
            }
        }
    }
}
