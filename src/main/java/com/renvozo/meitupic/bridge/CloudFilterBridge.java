/*
 * Forwards location, user ids, startup, share reporting and task requests to the cloud filter
 * module's CloudFilterApi and CloudFilterUtils classes, which it finds only by name at run time.
 * Every method repeats the same lookup and static call with no cached state. Any Exception during
 * lookup, access or the call itself is swallowed, so void calls become no-ops and callers get
 * false or null back. Errors such as ExceptionInInitializerError from loading the class are not
 * Exceptions and still propagate.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Method;

// Calls into the cloud filter module through reflection; failures are ignored.
public class CloudFilterBridge {

    /**
     * Passes both strings through unchanged; a null string is forwarded as null, which invoke
     * accepts for reference parameters.
     */
    public static void pushLocation(String address, String province) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("updateLocation",String.class,String.class);
            method.setAccessible(true);
            method.invoke(null,address,province);
        }catch (Exception e){

        }
    }

    public static void pushUid(String str, String str2) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("updateUid",String.class,String.class);
            method.setAccessible(true);
            method.invoke(null,str,str2);
        }catch (Exception e){

        }
    }

    public static void initCloudFilter() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("init");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Returns the target's boolean, or false when the module is missing, the call throws or it
     * returns null, so false does not prove the module ran.
     */
    public static boolean startCloudFilter(Activity activity, String id) {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("startCloudFilter",Activity.class, String.class);
            method.setAccessible(true);
            Object object=method.invoke(null,activity,id);
            res=(boolean)object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Looks up the four-argument startCloudFilterWithShareView, so the View and the primitive int
     * must match the target's declared parameter types exactly.
     */
    public static boolean startCloudFilterWithShareView(Activity activity, String id, View view, int color) {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("startCloudFilterWithShareView",Activity.class, String.class,View.class,int.class);
            method.setAccessible(true);
            Object object=method.invoke(null,activity,id,view,color);
            res=(boolean)object;
        }catch (Exception e){

        }
        return res;
    }

    public static void onMultiFaceConfirmed() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("onMultiFaceConfirmed");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    public static void clearBeautifyCache() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            Method method=clazz.getMethod("clearBeautifyCache");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    public static void reportShare(Object obj) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi");
            // The looked-up name statistiscShare must match the target's declared name character
            // for character; any mismatch raises NoSuchMethodException and the report is silently
            // dropped.
            Method method=clazz.getMethod("statistiscShare",Object.class);
            method.setAccessible(true);
            method.invoke(null,obj);
        }catch (Exception e){

        }
    }

    /**
     * Returns the Intent from CloudFilterUtils.getProcessIntent, or null on any failure, including
     * a result that is not an Intent, so callers must null-check it before using it.
     */
    public static Intent getProcessIntent(boolean z) {
        Intent intent=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils");
            Method method=clazz.getMethod("getProcessIntent",boolean.class);
            method.setAccessible(true);
            Object ob=method.invoke(null,z);
            intent=(Intent) ob;
        }catch (Exception e){

        }
        return intent;
    }

    /**
     * This and requestUserCount resolve CloudFilterUtils rather than CloudFilterApi, a separate
     * class lookup that can fail on its own.
     */
    public static void requestBindTask() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils");
            Method method=clazz.getMethod("requestBindTask");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }


    public static void requestUserCount() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils");
            Method method=clazz.getMethod("requestUserCount");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

}
