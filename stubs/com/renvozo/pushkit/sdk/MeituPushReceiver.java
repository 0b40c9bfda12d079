package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * Stand-in for the maker's push SDK receiver. The SDK broadcasts ACTION_PUSH to the app's
 * receiver with EXTRA_TYPE (TYPE_PUSH, TYPE_CLICK or TYPE_TOKEN), the message (EXTRA_PUSH_INFO),
 * the token (EXTRA_TOKEN) and the channel (EXTRA_CHANNEL); this hands them to the callbacks.
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.renvozo.pushkit.sdk.action.PUSH";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PUSH_INFO = "push_info";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_CHANNEL = "channel";
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_CLICK = 2;
    public static final int TYPE_TOKEN = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        PushChannel channel = (PushChannel) intent.getSerializableExtra(EXTRA_CHANNEL);
        if (channel == null) {
            channel = MeituPush.getPushChannel();
        }
        PushInfo pushInfo = (PushInfo) intent.getSerializableExtra(EXTRA_PUSH_INFO);
        switch (intent.getIntExtra(EXTRA_TYPE, TYPE_PUSH)) {
            case TYPE_PUSH:
                onPush(context, pushInfo, channel);
                break;
            case TYPE_CLICK:
                onClickedPush(context, pushInfo, channel);
                break;
            case TYPE_TOKEN:
                onReceiveToken(context, intent.getStringExtra(EXTRA_TOKEN), channel);
                break;
            default:
                break;
        }
    }

    protected void onPush(Context context, PushInfo pushInfo, PushChannel channel) {
    }

    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel channel) {
    }

    protected void onReceiveToken(Context context, String token, PushChannel channel) {
    }
}
