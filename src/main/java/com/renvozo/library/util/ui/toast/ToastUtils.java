/*
 * Shows short toasts from any thread. Each show overload resolves a Context, and when given null
 * it falls back to the stored context or the application one. Every overload ends in show(Context,
 * CharSequence), which uses the application context and posts to the main looper when called off
 * the main thread. The many showXxx methods are aliases that delegate to show.
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

/**
 * Toast 工具: 任意线程调用, 在主线程以应用 Context 弹出.
 */
public class ToastUtils {

    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps only the application context, so a passed Activity is not held by this static field.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Prefers the context given to init; before init it falls back to
     * BaseApplication.getApplication().
     */
    private static Context context() {
        return sContext != null ? sContext : BaseApplication.getApplication();
    }

    public static void show(Context context, CharSequence text) {
        final Context appContext = context != null ? context.getApplicationContext() : context();
        if (appContext == null || text == null) {
            return;
        }
        // On the main thread the toast appears at once; from any other thread it is posted to the
        // main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The string is resolved with the given context, then handed to show, which switches to its
     * application context.
     */
    public static void show(Context context, int resId) {
        Context c = context != null ? context : context();
        if (c != null) {
            show(c, c.getString(resId));
        }
    }

    public static void show(CharSequence text) {
        show(context(), text);
    }

    public static void show(int resId) {
        show(context(), resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showTextRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showShort(int resId) {
        show(resId);
    }
}
