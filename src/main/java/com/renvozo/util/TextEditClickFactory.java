/*
 * restart relaunches the app's launch activity with NEW_TASK and CLEAR_TASK, so the existing task
 * is cleared before the activity opens. NEW_TASK also lets a non-activity Context start it. If the
 * package has no launch intent, nothing happens.
 */
package com.renvozo.util;

import android.content.Context;
import android.content.Intent;

/**
 * 应用重启: 清空任务栈后重新打开启动页.
 */
public class TextEditClickFactory {

    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
