/*
 * Connects the host to push intent handling, uid and language binding, app badge updates, channel
 * lookup and notification cancelling in an external push module, which it addresses only by
 * class-name strings. Each method runs its own Class.forName, getMethod and static invoke, with no
 * shared fields. Every Exception is swallowed so the host still runs without the module, and
 * results fall back to false or 0.
 */
package com.renvozo.meitupic.bridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Method;

// Calls into the external push module through reflection; failures are ignored.
public class ExternalPushBridge {

    /**
     * Returns true only if handleIntent returns true; any lookup or call failure gives false.
     */
    public static boolean handleIntent(Intent intent) {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("handleIntent",Intent.class);
            method.setAccessible(true);
            Object object=method.invoke(null,intent);
            res=(boolean)object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Both parameters are looked up as Object.class, so the target must declare them as Object,
     * not as a more specific type.
     */
    public static void requestMsgClick(Object pushInfo, Object channelInfo) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("requestMsgClick", Object.class,Object.class);
            method.setAccessible(true);
            method.invoke(null,pushInfo,channelInfo);
        }catch (Exception e){

        }

    }

    public static void unbindUid() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("unbindUid");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }

    }

    /**
     * The uid is matched against long.class; invoke autoboxes it to Long and unboxes it back for
     * the call.
     */
    public static void bindUid(long uid) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("bindUid", long.class);
            method.setAccessible(true);
            method.invoke(null,uid);
        }catch (Exception e){

        }

    }

    public static void setAppLang(String languageCode) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("setAppLang", String.class);
            method.setAccessible(true);
            method.invoke(null,languageCode);
        }catch (Exception e){

        }

    }

    public static void bindIMEI() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("bindIMEI");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }

    }

    /**
     * Takes the Context only to pass it on; without the module this is a silent no-op.
     */
    public static void initExternalPush(Context context) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.api.ExternalPushApi");
            Method method=clazz.getMethod("initExternalPush",Context.class);
            method.setAccessible(true);
            method.invoke(null,context);
        }catch (Exception e){

        }

    }

    public static void clearBadgeNumber(Context context) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.BadgeUtil");
            Method method=clazz.getMethod("clearBadgeNumberIfNeed",Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        }catch (Exception e){

        }
    }

    /**
     * This method and notifyAndShowBadgeCompat resolve the same name, notifyAndShowBadge;
     * getMethod picks the overload by the second parameter class, NotificationManager here and
     * NotificationManagerCompat below.
     */
    public static void notifyAndShowBadge(Context context, NotificationManager notificationManager, Notification notification, int i) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.BadgeUtil");
            Method method=clazz.getMethod("notifyAndShowBadge",Context.class, NotificationManager.class,Notification.class, int.class);
            method.setAccessible(true);
            method.invoke(null, context,notificationManager,notification,i);
        }catch (Exception e){

        }
    }

    /**
     * If BadgeUtil declares no overload taking NotificationManagerCompat, the lookup fails and
     * this bridge posts nothing.
     */
    public static void notifyAndShowBadgeCompat(Context context, NotificationManagerCompat notificationManagerCompat, Notification notification, int i) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.BadgeUtil");
            Method method=clazz.getMethod("notifyAndShowBadge",Context.class, NotificationManagerCompat.class,Notification.class, int.class);
            method.setAccessible(true);
            method.invoke(null, context,notificationManagerCompat,notification,i);
        }catch (Exception e){

        }
    }

    /**
     * Returns the channel id, or 0 if the module is absent, the call fails or it returns null; a
     * real id of 0 looks identical to a failure.
     */
    public static int getChannelId() {
        int res=0;
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.ExternalPushUtils");
            Method method=clazz.getMethod("getChannelId");
            method.setAccessible(true);
            Object object=method.invoke(null);
            res=(int)object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Calls Notifier.cancelAll with the Context; any failure is silent.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.externalpush.Notifier");
            Method method=clazz.getMethod("cancelAll", Context.class);
            method.setAccessible(true);
            method.invoke(null,context);
        }catch (Exception e){

        }
    }

}
