/*
 * Forwards two calls to a camera library class found by name at run time: a native setup that
 * takes a Context, and a shader preload that reports a boolean. If the class or method is missing
 * or throws, the setup does nothing and the preload returns false.
 */
package com.renvozo.meitupic.bridge;

import android.content.Context;

import java.lang.reflect.Method;

/**
 *调用相机库
 *
 */
public class CameraBridge {

    public static void initNdk(Context context) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.app.meitucamera.api.CameraApi");
            Method method = clazz.getMethod("ndkInit", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
        }
    }

    public static boolean loadSegmentShaderIfNeeded() {
        try {
            Class<?> clazz = Class.forName("com.renvozo.app.meitucamera.api.CameraApi");
            Method method = clazz.getMethod("loadSegmentShaderIfNeed");
            method.setAccessible(true);
            return (boolean) method.invoke(null);
        } catch (Exception e) {
        }
        return false;
    }
}
