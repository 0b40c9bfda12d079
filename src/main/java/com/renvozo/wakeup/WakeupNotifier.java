/*
 * Runs a weekly reminder cycle. scheduleWakeup sets a wall-clock alarm for 21:30 seven days ahead
 * and records that time through WakeupTimeStore. The alarm's broadcast returns through
 * WakeupAlarmReceiver into showWakeupNotification, which posts a notification only when the app is
 * not in the foreground and then calls scheduleWakeup again, so the cycle continues. After a
 * reboot, rescheduleOnBoot re-arms the alarm from the recorded time, because alarms set through
 * AlarmManager do not survive a restart.
 */
package com.renvozo.wakeup;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.renvozo.app.MTXXApplication;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.mt.mtxx.mtxx.R;
import com.mt.mtxx.mtxx.TopViewActivity;

import java.util.Calendar;

public class WakeupNotifier {

    /**
     * The receiver compares incoming broadcasts against this value, and the alarm intent carries
     * only this action.
     */
    static final String ACTION_WAKEUP = "com.mt.mtxx.mtxx.wakeup_alarm";

    public static void scheduleWakeup(Context context) {
        Intent wakeupAlarmIntent = new Intent(ACTION_WAKEUP);
        // Request code 0, flags 0 and the same action give an equal PendingIntent on every call,
        // so AlarmManager.set replaces any pending wakeup instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                wakeupAlarmIntent,
                0
        );

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 一周后的 21:30
        Calendar alarmTime = Calendar.getInstance();
        // WEEK_IN_MILLIS is 604800000, which fits in an int. Example: a call on Monday at 23:00
        // first moves to the next Monday at 23:00, then set() pulls it back to that Monday at
        // 21:30; a call on Monday at 10:00 also lands on the next Monday at 21:30.
        alarmTime.add(Calendar.MILLISECOND, (int) DateUtils.WEEK_IN_MILLIS);
        alarmTime.set(alarmTime.get(Calendar.YEAR), alarmTime.get(Calendar.MONTH), alarmTime.get(Calendar.DAY_OF_MONTH), 21, 30, 0);
        long wakeupTimeMillis = alarmTime.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, wakeupTimeMillis, pendingIntent);

        // The time is saved so that rescheduleOnBoot can restore this exact alarm after a reboot.
        WakeupTimeStore.writeWakeupTime(wakeupTimeMillis);
    }

    /**
     * 开机重启时，恢复唤醒服务
     */
    public static void rescheduleOnBoot(Context context) {
        Intent wakeupAlarmIntent = new Intent(ACTION_WAKEUP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                wakeupAlarmIntent,
                0
        );

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long wakeupTimeMillis = WakeupTimeStore.readWakeupTime();
        // A missing or unreadable record reads as 0, and a time that has already passed is also
        // skipped. In both cases no alarm is set, and the cycle stops until scheduleWakeup runs
        // again.
        if (wakeupTimeMillis >= System.currentTimeMillis()) {
            /*
                未到唤醒时间，使用原来的唤醒时间
             */
            am.set(AlarmManager.RTC_WAKEUP, wakeupTimeMillis, pendingIntent);
        }
    }

    public static void showWakeupNotification(Context context) {
        // 判断应用是否在前台，如果在不显示推送
        Context applicationContext = MTXXApplication.getInstance();
        // A null application instance counts as background, so the notification is still shown.
        if (applicationContext == null || !((MTXXApplication) MTXXApplication.getInstance()).isInForeground()) {
            Intent clickNotifyIntent = new Intent(Intent.ACTION_MAIN);
            clickNotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            clickNotifyIntent.setClass(context, TopViewActivity.class);
            // NEW_TASK is required when an activity is started from a non-activity context such as
            // a broadcast receiver.
            clickNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            clickNotifyIntent.putExtra("extra_7_days_wakeup_notify", true);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of keeping the old ones.
            PendingIntent clickNotifyPendingIntent = PendingIntent.getActivity(context,
                    0,
                    clickNotifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.icon_notification_notice);
            } else {
                builder.setSmallIcon(R.drawable.xiuxiu_logo_transparent);
            }
            //  这个是记录的图标的bitmap格式，在状态栏的通知是那个小图标
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.mipmap.mtxx_logo));

            String tip = randomWakeupTip(context);
            builder.setContentTitle(context.getString(com.renvozo.ibon.R.string.app_name));
            builder.setContentText(tip);

            builder.setContentIntent(clickNotifyPendingIntent);
            builder.setLights(Color.GREEN, 300, 1000);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            Notification notification = builder.getNotification();
            // Flags are set on the built Notification. SHOW_LIGHTS turns on the green light
            // configured above, 300 ms on and 1000 ms off, and AUTO_CANCEL removes the
            // notification when it is tapped.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                ExternalPushBridge.notifyAndShowBadge(context, manager, notification, 226);
            }
        }

        // 发出推送后，安排下一次的推送（即使用户看到了这一次的推送）
        scheduleWakeup(context);
    }

    private static String randomWakeupTip(Context context) {
        String[] tips = context.getResources().getStringArray(R.array.meitu_app__wake_up_tips);
        // Math.random is in [0,1), so the index stays between 0 and length-1. With 4 tips, 0.99
        // gives 3.96, which truncates to 3. An empty array throws here.
        return tips[(int) (Math.random() * tips.length)];
    }
}
