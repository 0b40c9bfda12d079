/*
 * Lazily created singleton that holds the system `NotificationManager` and cancels push
 * notifications. `cancelNotify` chooses the notification id to cancel with `isOpenType`. Each code
 * from the nested `PushType` enum serves as its own notification id. Any other type shares the
 * fixed default id.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.app.NotificationManager;
import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

/**
 * 推送通知管理
 *
 */
public class ExternalPushNotifier {

    public static final String TAG = ExternalPushNotifier.class.getSimpleName();
    /**
     * Marked volatile so the double-checked locking in `getInstance` never hands another thread a
     * half-built instance.
     */
    private static volatile ExternalPushNotifier instance;
    /**
     * The shared notification id for push types that are not open types. `cancelNotify` cancels
     * this id for them.
     */
    private static int DEFAULT_NOTIFY_ID = 10001;

    private Context context;
    private NotificationManager notificationManager;

    /**
     * Uses the application context, so the long-lived singleton keeps no activity alive.
     */
    private ExternalPushNotifier() {
        context = BaseApplication.getApplication().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * racing threads from each building one.
     */
    public static ExternalPushNotifier getInstance() {
        if (instance == null) {
            synchronized (ExternalPushNotifier.class) {
                if (instance == null) {
                    instance = new ExternalPushNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * @param type 如果是跳转打开类型的需要传每一条推送对应的类型type值，以方便取消对应的通知
     */
    public void cancelNotify(int type) {
        Debug.debug(TAG,"cancelNotify type="+type);

        // For example, type 0x0004 (`OPEN_WEBVIEW`) cancels notification id 4. Type 5 matches no
        // `PushType`, so it cancels id 10001.
        if (isOpenType(type)) {
            notificationManager.cancel(type);
        } else {
            notificationManager.cancel(DEFAULT_NOTIFY_ID);
        }
    }

    /**
     * 是否是可以打开的类型
     */
    public boolean isOpenType(int type) {
        // All 13 `PushType` constants are listed, so this is true exactly when the type equals
        // some enum value. A new constant must be added here too, or its notification falls back
        // to the default id.
        return ExternalPushNotifier.PushType.OPEN_HOME.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_MEIHUA.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_MEIRONG.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_CAMERA.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_WEBVIEW.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_MATERIAL.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_PINTU.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_APPLET.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_OPERATE_DIALOG.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_AUTO_BEAUTY.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_FEEDBACK.getValue() == type ||
                ExternalPushNotifier.PushType.OPEN_CLOUD.getValue() == type ||
                ExternalPushNotifier.PushType.REDIRECT_SCHEME.getValue() == type;
    }

    /**
     * Codes are mostly hex: `OPEN_CLOUD` is 0x001a, which is 26. `OPEN_FEEDBACK` is decimal 100.
     */
    public enum PushType {
        OPEN_HOME(0x0001),
        OPEN_MATERIAL(0x0002),
        OPEN_APPLET(0x0003),
        OPEN_WEBVIEW(0x0004),
        OPEN_MEIHUA(0x0010),
        OPEN_MEIRONG(0x0011),
        OPEN_PINTU(0x0012),
        OPEN_CAMERA(0x0013),
        OPEN_OPERATE_DIALOG(0x0014),
        REDIRECT_SCHEME(0x0015),
        OPEN_AUTO_BEAUTY(0x0016),
        OPEN_CLOUD(0x001a),
        OPEN_FEEDBACK(100);

        int mValue;

        PushType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
