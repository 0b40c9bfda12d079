package com.renvozo.pushkit.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import java.util.UUID;

/**
 * Stand-in for the maker's push SDK. Plain: it keeps what the app binds and the channels it is
 * started with; delivery is outside this machine, so messages reach the app only through
 * {@link MeituPushReceiver} when a run sends one. Once initialised it hands the app's receiver
 * this device's token (made on the first init and kept), as the SDK does when it registers.
 */
public class MeituPush {
    private static final String TAG = "MeituPush";
    private static final String PREFS = "pushkit_sdk";
    private static final String KEY_TOKEN = "device_token";

    private static Context context;
    private static int smallIcon;
    private static InitOptions options;
    private static PushChannel[] channels;
    private static long uid;
    private static String lang;
    private static String imei;
    private static String gid;

    public static void initContextAndSmallIcon(Context appContext, int icon) {
        context = appContext.getApplicationContext();
        smallIcon = icon;
    }

    public static void initAsync(InitOptions initOptions, boolean showLog, PushChannel[] pushChannels) {
        options = initOptions;
        channels = pushChannels;
        if (showLog) {
            Log.d(TAG, "init, channels: " + (pushChannels == null ? 0 : pushChannels.length));
        }
        if (context != null) {
            context.sendBroadcast(new Intent(MeituPushReceiver.ACTION_PUSH).setPackage(context.getPackageName())
                    .putExtra(MeituPushReceiver.EXTRA_TYPE, MeituPushReceiver.TYPE_TOKEN)
                    .putExtra(MeituPushReceiver.EXTRA_TOKEN, deviceToken())
                    .putExtra(MeituPushReceiver.EXTRA_CHANNEL, getPushChannel()));
        }
    }

    private static String deviceToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /** The first channel the SDK was started with. */
    public static PushChannel getPushChannel() {
        return channels == null || channels.length == 0 ? PushChannel.MT_PUSH : channels[0];
    }

    /** No channel here delivers through an activity intent. */
    public static boolean handleIntent(Intent intent) {
        return false;
    }

    public static void requestMsgClick(PushInfo pushInfo, PushChannel channel) {
        Log.d(TAG, "message clicked: " + (pushInfo == null ? null : pushInfo.id) + " " + channel);
    }

    /** The SDK shows no notifications of its own here. */
    public static void clearNotification() {
    }

    public static void bindUid(long userId) {
        uid = userId;
    }

    public static void unbindUid() {
        uid = 0;
    }

    public static void bindAppLang(String appLang) {
        lang = appLang;
    }

    public static void bindIMEI(String deviceImei) {
        imei = deviceImei;
    }

    public static void bindGID(String analyticsGid) {
        gid = analyticsGid;
    }
}
