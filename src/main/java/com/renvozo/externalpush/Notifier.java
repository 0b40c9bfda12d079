/*
 * Turns an incoming push into either an in-app event or a system notification. handlePushClick
 * checks whether the app is in the foreground and can handle the push itself. If it can, it posts
 * an IntBox on the default EventBus. If not, showNotification runs createBuilder, then
 * buildNotification and finally createContentIntent. buildNotification picks the title, text and
 * target uri for each PushProtocol and calls applyContent. applyContent keeps a list of recent
 * texts for each protocol in the static groupMessages map, and that list decides the notification
 * id and whether an inbox summary is shown. cancelAll clears the map together with the app's
 * notifications.
 */
package com.renvozo.externalpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.common.IntBox;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.app.MTXXApplication;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;
import com.renvozo.pushagent.helper.PushAgentHelper;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.resource.R;
import com.renvozo.scheme.resolver.SchemeResolver;
import com.renvozo.scheme.resolver.SchemeResult;
import com.mt.apptools.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 外推消息的通知类
 *
 */

public class Notifier {

    /**
     * Maps a protocol id to the texts shown under it since the last clear, newest last. Every
     * COMMUNITY_PROTOCOL subtype passes the same protocol, so likes, comments, letters and follows
     * all share the list under key 200. The map is static and is emptied only by cancelAll.
     */
    private static Map<Integer, List<String>> groupMessages = new HashMap<>();

    /**
     * A null pushInfo is ignored. The protocol comes from the uri host, so a host that is missing
     * or matches nothing gives UNKNOWN.
     */
    public static void handlePushClick(Context context, PushInfo pushInfo, PushChannel channelInfo) {
        if (pushInfo != null) {
            String uri = pushInfo.uri;
            Uri uriUrl = Uri.parse(uri);
            PushProtocol protocol = PushProtocol.setHost(uriUrl.getHost());
            String feedBackType = uriUrl.getQueryParameter("feedBackType");
            // 应用可直接处理时发送事件，否则显示通知
            if (((MTXXApplication) MTXXApplication.getInstance()).isInForeground() && PushAgentHelper.canHandleInApp()) {
                Debug.d("Notifier", "pushProtocol=" + protocol);
                // In this branch only OPEN_FEEDBACK and COMMUNITY_PROTOCOL post anything; any
                // other protocol is dropped and no notification is shown.
                switch (protocol) {
                    case OPEN_FEEDBACK:
                        // The box starts at 1. An empty feedBackType sets it to 0 and sets the
                        // general feedback flag. A value of "1" keeps 1 and sets the other
                        // feedback flag. Any other value posts 1 without touching either flag.
                        IntBox intBox = new IntBox(1);
                        if (TextUtils.isEmpty(feedBackType)) {
                            intBox.setValue(0);
                            FeedbackSettings.setNewFeedbackUpdate(true);
                        } else if (feedBackType.equals("1")) {
                            intBox.setValue(1);
                            FeedbackSettings.setNewMeiyinFeedbackUpdate(true);
                        }

                        EventBus.getDefault().post(intBox);
                        break;
                    case COMMUNITY_PROTOCOL:
                        // Reads the first path segment, so the uri needs at least one. A path
                        // starting with /comment posts IntBox(2), while /feed or /chat posts
                        // nothing.
                        String communityType = uriUrl.getPathSegments().get(0);
                        if (communityType.equals("comment") ||
                                communityType.equals("message_fan") ||
                                communityType.equals("letter") ||
                                communityType.equals("like")) {
                            EventBus.getDefault().post(new IntBox(2));
                        }
                        break;
                }
            } else {
                showNotification(context, pushInfo, channelInfo);
            }
        }
    }


    private static void showNotification(Context context, PushInfo pushInfo, PushChannel channelInfo) {
        // buildNotification fills the builder and returns the id before build() is called, so the
        // content, style and intent it sets end up in the posted notification.
        NotificationCompat.Builder builder = createBuilder(context);
        int id = buildNotification(context, builder, pushInfo, channelInfo);
        ExternalPushBridge.notifyAndShowBadgeCompat(context, NotificationManagerCompat.from(context), builder.build(), id);

    }

    private static NotificationCompat.Builder createBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Sound and vibration defaults are set only when the ringtone preference allows; otherwise
        // no defaults are set. Below Lollipop a different small icon resource is used.
        if (PushPrefs.canShowRingtonePush(BaseApplication.getApplication())) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_notification_notice);
        }else {
            builder.setSmallIcon(R.drawable.xiuxiu_logo_transparent);
        }
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * Records content under protocol.getId() and returns the notification id. With pushOnlyOne
     * false the list is cleared first, so the count is 1 and the id is always base+1. With it
     * true, texts accumulate and the id is base+count, so each push gets a new id. That holds
     * until a groupContent string is given on Lollipop or later and more than four texts are
     * stored; then the notification becomes a summary under the bare base id.
     */
    private static int applyContent(NotificationCompat.Builder builder, String title, String content, String groupContent,
                                    PushProtocol protocol, boolean pushOnlyOne) {
        int notificationId = protocol.getId();
        builder.setContentTitle(title);
        List<String> textMessages = groupMessages.get(notificationId);
        if (textMessages == null) {
            textMessages = new ArrayList<>();
            groupMessages.put(notificationId, textMessages);
        }
        if (!pushOnlyOne) {
            textMessages.clear();
        }
        textMessages.add(content);
        int count = textMessages.size();
        // Grouping applies only when a group format is given. In buildNotification that means the
        // follower, like, comment and letter community cases.
        if (groupContent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setGroup(protocol.getHost());
            // 超过四条时以收件箱样式合并显示
            if (textMessages.size() > 4) {
                builder.setGroupSummary(true);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                // groupContent is a format string that takes the count; both the text and the big
                // title show it. Example: five comment pushes get ids 201, 202, 203 and 204. The
                // fifth push, with 5 stored texts, becomes a summary with id 200 that lists all
                // five lines.
                content = String.format(groupContent, textMessages.size());
                inboxStyle.setBigContentTitle(String.format(groupContent, textMessages.size()));
                // Walks backwards, so the most recent text is the first inbox line.
                for (int i = textMessages.size() - 1; i >= 0; i--) {
                    inboxStyle.addLine(textMessages.get(i));
                }
                builder.setStyle(inboxStyle);
            } else {
                // Below the summary threshold each push gets base+count; for example, the third
                // accumulated text under 200 gives id 203.
                notificationId += count;
            }
        } else {
            // Without grouping, ids keep climbing with the count. For UNKNOWN, whose id is -1, the
            // first push gets id 0.
            notificationId += count;
        }
        builder.setContentText(content);
        builder.setTicker(content);
        return notificationId;
    }

    /**
     * Rewrites pushInfo.uri first, so the uri parsed here and the PushInfo stored in the intent
     * extras both carry the extra parameters. The local uri may later be replaced by a different
     * target for the intent, while pushInfo.uri keeps the appended form except in the feed case.
     */
    private static int buildNotification(Context context, NotificationCompat.Builder builder, PushInfo pushInfo,
                                         PushChannel channelInfo) {
        pushInfo.uri = appendExtraParams(pushInfo.uri, pushInfo.extra, pushInfo.url);
        String uri = pushInfo.uri;
        Uri uriUrl = Uri.parse(uri);

        // Appended query parameters do not change the host, so the protocol matches the one found
        // in handlePushClick.
        PushProtocol protocol = PushProtocol.setHost(uriUrl.getHost());
        int notificationId = 0;
        switch (protocol) {
            case COMMUNITY_PROTOCOL:
                int eventType = 0;
                String communityType = uriUrl.getPathSegments().get(0);
                // Maps the first path segment to an event type: like 1, comment 2, letter 3, feed
                // 4, chat 5. message_fan keeps the initial 0, and any other segment gives -1,
                // which takes the default branch along with chat.
                switch (communityType) {
                    case "comment":
                        eventType = 2;
                        break;
                    case "feed":
                        eventType = 4;
                        break;
                    case "letter":
                        eventType = 3;
                        break;
                    case "message_fan":
                        break;
                    case "like":
                        eventType = 1;
                        break;
                    case "chat":
                        eventType = 5;
                        break;
                    default:
                        eventType = -1;
                }
                switch (eventType) {
                    // Type 0 comes from message_fan, which is shown with the follower group text.
                    case 0:
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc,
                                context.getString(R.string.external_push_community_follower_group),
                                protocol, true);
                        break;
                    case 1:
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc,
                                context.getString(R.string.external_push_community_like_group),
                                protocol, true);
                        break;
                    case 2:
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc,
                                context.getString(R.string.external_push_community_comment_group),
                                protocol, true);
                        break;
                    case 3:
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc,
                                context.getString(R.string.external_push_community_letter_group),
                                protocol, true);
                        // The ids are equal only when applyContent returned the bare base id, that
                        // is, the letter summary with more than four stored texts. Tapping it then
                        // opens the fixed community_letter uri instead of this message's uri.
                        if (notificationId == protocol.getId()) {
                            uri = "exampleapp://community_letter";
                        }
                        break;
                    case 4:
                        // The feed uri is rewritten by AnalyticsEvents.appendCommunityFromType
                        // with 5 and stored in both pushInfo.uri and the intent uri. No group text
                        // is passed, so feed pushes never form a summary.
                        pushInfo.uri = AnalyticsEvents.appendCommunityFromType(uriUrl, 5).toString();
                        uri = pushInfo.uri;
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc, null, protocol, true);
                        break;
                    case 5:
                    default:
                        notificationId = applyContent(
                                builder,
                                context.getString(R.string.app_name),
                                pushInfo.desc, null, protocol, true
                        );
                }
                break;
            case OPENAPP:
                // Title and text come from resolving the uri with SchemeResolver rather than from
                // pushInfo.
                SchemeResult result = new SchemeResolver(context, uri).resolve().getResult();
                String title = result.getTitle();
                String desc = result.getDesc();
                String packetName = uriUrl.getQueryParameter("package");
                int version = 0;
                try {
                    // A missing or non-numeric version throws and is caught, leaving version at 0
                    // for the comparison below.
                    version = Integer.valueOf(uriUrl.getQueryParameter("version"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String targetScheme = uriUrl.getQueryParameter("scheme");
                Debug.d("Notifier", "targetScheme: " + targetScheme);
                // 目标应用未安装或版本过低时，改为打开中转页
                if (!TextUtils.isEmpty(packetName)) {
                    if (AppTools.isPackageInstalled(BaseApplication.getApplication(), packetName) == 0
                            || AppTools.getPackageVersionCode(BaseApplication.getApplication(), packetName) < version) {
                        // The whole original uri, with its appended extras, becomes the scheme
                        // parameter of the openapp uri, and this replaces any scheme value taken
                        // from the query.
                        Uri targetUrl = Uri.parse("exampleapp://openapp").buildUpon()
                                .appendQueryParameter("scheme", uri).build();
                        targetScheme = targetUrl.toString();
                        Debug.d("Notifier", "targetUri: " + targetScheme);
                    }
                }
                // pushOnlyOne false clears the OPENAPP list, so every openapp push gets the same
                // id, 7001.
                notificationId = applyContent(builder, title, desc, null, protocol, false);
                // Without a "scheme" parameter and with the app present, the original uri is kept.
                if (targetScheme != null) {
                    uri = targetScheme;
                }
                break;
            case OPEN_FEEDBACK:
                // Feedback pushes ignore the push's own text and use fixed strings. The flags are
                // set as in the foreground path, but no IntBox is posted, and every feedback
                // notification gets id 101.
                title = context.getString(R.string.app_name);
                desc = context.getString(R.string.feedback_push_feedback_content);
                String feedBackType = uriUrl.getQueryParameter("feedBackType");
                if (TextUtils.isEmpty(feedBackType)) {
                    FeedbackSettings.setNewFeedbackUpdate(true);
                } else if (feedBackType.equals("1")) {
                    FeedbackSettings.setNewMeiyinFeedbackUpdate(true);
                }
                notificationId = applyContent(builder, title, desc, null, protocol, false);
                break;
            default:
                // Every other protocol, UNKNOWN included, uses the push's own title and text and
                // accumulates, so ids climb with each push.
                notificationId = applyContent(builder, pushInfo.title,
                        pushInfo.desc, null, protocol, true);

        }
        // Uses the local uri, which can differ from pushInfo.uri after the letter or OPENAPP
        // replacements.
        builder.setContentIntent(createContentIntent(context, uri, pushInfo, channelInfo));

        return notificationId;
    }

    private static PendingIntent createContentIntent(Context context, String uri, PushInfo pushInfo,
                                                     PushChannel channelInfo) {
        Intent viewIntent = createViewIntent(uri, pushInfo, channelInfo);
        // The request code is the same constant for every notification and FLAG_UPDATE_CURRENT is
        // set. Two notifications whose intents have the same uri therefore share one
        // PendingIntent, and the later push's extras replace the earlier ones. Different uris keep
        // separate PendingIntents because the data uri takes part in intent matching.
        return PendingIntent.getActivity(context, R.string.app_name, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createViewIntent(String uri, PushInfo pushInfo, PushChannel channelInfo) {
        Uri uriUrl = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Besides the full PushInfo and channel objects, the push id and task type are also put in
        // as separate extras.
        intent.putExtra("IS_NOTIFIER", true);
        intent.putExtra("TASK_PUSH_INFO", pushInfo);
        intent.putExtra("TASK_CHANNEL_INFO", channelInfo);
        intent.putExtra("TASK_PUSH_ID", pushInfo.id);
        intent.putExtra("TASK_PUSH_TASK_TYPE", pushInfo.taskType);
        return intent;
    }

    public static String appendExtraParams(String uri, String extra, String oldUrl) {
        if (!TextUtils.isEmpty(extra)) {
            Gson gson = new Gson();
            Map<String, String> extraMap = gson.fromJson(extra, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (extraMap != null && !extraMap.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = extraMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    uri = appendQuery(uri, key, value);
                }
            }
        }
        if (!TextUtils.isEmpty(oldUrl)) {
            uri = appendQuery(uri, "url", oldUrl);
        }
        return uri;
    }

    /**
     * The key is appended as given; the value is URL encoded.
     */
    private static String appendQuery(String url, String key, String value) {
        // Any ? already in the url, including one added by an earlier call, makes the next pair
        // join with &. That is how successive calls from appendExtraParams chain.
        if (url.contains("?")) {
            url = url + "&" + key + "=" + Uri.encode(value);
        } else {
            url = url + "?" + key + "=" + Uri.encode(value);
        }
        return url;
    }
    @ExportedMethod
    public static void cancelAll(Context context) {
        // Does nothing until applyContent has stored at least one text. Once it has, this cancels
        // all notifications through the manager and empties the map, so ids restart at base+1.
        if (groupMessages.size() > 0) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancelAll();
            groupMessages.clear();
        }
    }
}
