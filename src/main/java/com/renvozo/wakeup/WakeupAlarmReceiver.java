/*
 * Handles two broadcasts: the wakeup alarm posts the reminder notification and schedules the next
 * one, and boot completion re-arms the recorded alarm.
 */
package com.renvozo.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 唤醒用户的广播接收器
 */
public class WakeupAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = WakeupAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (WakeupNotifier.ACTION_WAKEUP.equals(intent.getAction())) {
            WakeupNotifier.showWakeupNotification(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WakeupNotifier.rescheduleOnBoot(context);
        }
    }
}
