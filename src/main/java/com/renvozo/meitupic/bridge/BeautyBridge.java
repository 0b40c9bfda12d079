/*
 * Opens the beauty editing screen by calling static methods on a beauty activity class that is
 * found by name at run time, so this package compiles without that class. Each method loads the
 * class, finds one exact overload, invokes it with a null receiver and returns its boolean result.
 * Any Exception along the way gives false: a missing class, a changed signature, or an exception
 * thrown inside the target.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * 各个Activity解耦方式：不在这里直接调用各个Activity的静态公开方法，通过反射调用
 *
 */
public class BeautyBridge {

    /**
     * @return true 启动成功 false失败
     */
    public static boolean startBeautyMainActivityFromImgMain(Activity activity,
            String sourcePage,
            boolean saveImedialate,
            String inputPath,
            boolean finishAfterRedirect,
            boolean isFromWebScheme,
            Intent intent,
            boolean isFacebookEditPicture) {

        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity");
            // getMethod matches all eight parameter types exactly, including primitive boolean.
            // Reordering or boxing any parameter on the target makes the lookup fail, and the call
            // returns false.
            Method method = clazz
                    .getMethod("startBeautyMainActivityFromIMGMainActivity", Activity.class, String.class, boolean.class, String.class, boolean.class, boolean.class, Intent.class,
                            boolean.class);
            method.setAccessible(true);
            // invoke boxes the primitive arguments and the cast unboxes the result. A null result
            // would throw NullPointerException while unboxing, and the catch turns that into
            // false.
            return (boolean) method.invoke(null, activity, sourcePage, saveImedialate, inputPath, finishAfterRedirect, isFromWebScheme, intent, isFacebookEditPicture);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return true:启动成功，false:启动失败
     */
    public static boolean startBeautyMainActivity(Activity activity,
            String sourcePage,
            boolean finishMainPageWhenFail) {
        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity");
            Method method = clazz.getMethod("startBeautyMainActivity", Activity.class, String.class, boolean.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, activity, sourcePage, finishMainPageWhenFail);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Selects the five-parameter overload that takes a Context and an Intent instead of an
     * Activity. The class is loaded again on every call.
     */
    public static boolean startBeautyMainActivity(Context mContext,
            Intent intent,
            String sourcePage,
            boolean autoFinishPreviousActivity,
            boolean finishMainPageWhenFail) {
        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity");
            Method method = clazz
                    .getMethod("startBeautyMainActivity", Context.class, Intent.class, String.class, boolean.class, boolean.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, mContext, intent, sourcePage, autoFinishPreviousActivity, finishMainPageWhenFail);
        } catch (Exception e) {
        }
        return false;
    }
}
