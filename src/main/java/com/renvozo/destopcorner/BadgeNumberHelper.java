/*
 * Sends the unread count as a BADGE_COUNT_UPDATE broadcast that names this app's package and its
 * launcher activity class, for launchers that listen to that action. It returns without sending
 * when the app has no launch intent with a component, or when BroadcastHelper reports no receiver
 * for the intent.
 */
package com.renvozo.destopcorner;

import android.content.Context;
import android.content.Intent;

import com.renvozo.destopcorner.broadcast.BroadcastHelper;

/**
 * 桌面图标角标：向支持角标广播的桌面发送未读数
 */
public class BadgeNumberHelper {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeNumber(Context context, int number) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        if (BroadcastHelper.hasReceivers(context, intent)) {
            context.sendBroadcast(intent);
        }
    }
}
