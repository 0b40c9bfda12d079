/*
 * Posts notifications and keeps an app badge number in step with them. The notifyAndShowBadge
 * overloads first try to set a message count of 1 by reflection on the notification's
 * extraNotification object. Only when that fails do they fall back to incrementBadgeNumber, which
 * keeps a running count in SharedPrefs and pushes it through BadgeNumberHelper.
 * clearBadgeNumberIfNeed sets both the badge and the stored count back to zero. Both badge writers
 * run on ThreadPool, and the stored count is the state they share.
 */
package com.renvozo.externalpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.destopcorner.BadgeNumberHelper;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeUtil {
    /**
     * SharedPrefs key for the badge number this class last set; 0 or absent means no badge is
     * showing.
     */
    private static final String SP_KEY_SHOWING_BADGE_NUMBER = "sp_key_showing_badge_number";

    /**
     * Reads, adds one, sets the badge, then stores: a stored 2 becomes badge 3 and is saved as 3.
     * The work runs on ThreadPool, so this returns before the badge changes.
     */
    private static void incrementBadgeNumber(final Context context) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int number = SharedPrefs.getInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0);
                number++;
                BadgeNumberHelper.setBadgeNumber(context, number);
                Debug.d("BadgeUtil", "show badge number: " + number);
                SharedPrefs.putInt(context, SP_KEY_SHOWING_BADGE_NUMBER, number);
            }
        });
    }

    @ExportedMethod
    public static void clearBadgeNumberIfNeed(final Context context) {
        // The stored count is read on the calling thread, and when it is 0 or absent no task is
        // queued at all.
        if (SharedPrefs.getInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0) > 0) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BadgeNumberHelper.setBadgeNumber(context, 0);
                    Debug.d("BadgeUtil", "show badge number: 0");
                    SharedPrefs.putInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0);
                }
            });
        }
    }

    @ExportedMethod
    public static void notifyAndShowBadge(Context context, NotificationManager notificationManager, Notification notification, int id) {
        if (context != null && notificationManager != null && notification != null) {
            // Stays false if any step of the reflective lookup or call throws, for example when
            // the Notification class declares no extraNotification field.
            boolean handleByMtt = false;
            try {
                Class noClass = notification.getClass();
                Field field = noClass.getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Class cls = extraNotification.getClass();
                Method method = cls.getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE});
                method.invoke(extraNotification, new Object[]{1});
                handleByMtt = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted whether or not the reflective count worked; the counter fallback runs only
            // after posting, and only when that count did not work.
            notificationManager.notify(id, notification);
            if (!handleByMtt) {
                incrementBadgeNumber(context);
            }
        }
    }

    @ExportedMethod
    public static void notifyAndShowBadge(Context context, NotificationManagerCompat notificationManager, Notification notification, int id) {
        // Same flow as the NotificationManager overload; any null argument skips both posting and
        // badge work.
        if (context != null && notificationManager != null && notification != null) {
            boolean handleByMtt = false;
            try {
                Class noClass = notification.getClass();
                Field field = noClass.getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Class cls = extraNotification.getClass();
                Method method = cls.getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE});
                method.invoke(extraNotification, new Object[]{1});
                handleByMtt = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            notificationManager.notify(id, notification);
            if (!handleByMtt) {
                incrementBadgeNumber(context);
            }
        }
    }
}
