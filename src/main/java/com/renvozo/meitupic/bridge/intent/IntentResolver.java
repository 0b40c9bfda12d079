/*
 * Answers whether some activity can handle an intent by asking PackageManager, without starting
 * anything. Both methods build an implicit intent, restrict it to one package, and return true
 * when queryIntentActivities finds at least one match.
 */
package com.renvozo.meitupic.bridge.intent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvozo.library.application.BaseApplication;

import java.util.List;

/**
 * 该类中包括判断通过Intent启动某一个Activity还有能不能成功的判定方法，可以不进入某一个Activity
 */
public class IntentResolver {

    /**
     * 检查能不能处理该Intent
     */
    public static boolean canHandleIntent(String inAction) {
        // check for Action
        PackageManager packageManager = BaseApplication.getApplication().getPackageManager();
        Intent intent = new Intent(inAction);
        // Limiting the query to this app's own package means activities in other installed apps
        // never count.
        intent.setPackage(BaseApplication.getApplication().getPackageName());
        // Flags 0 omits MATCH_DEFAULT_ONLY, so activities whose filters lack the DEFAULT category
        // still count as handlers.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,0);
        return list.size() == 0? false: true;
    }

    /**
     * 判定一个包下面是否支持某个Intent，如果支持，返回true，否则返回false
     */
    public static boolean canHandleIntentForPackage(String action, String pkg, String type) {
        // check for Package
        PackageManager packageManager = BaseApplication.getApplication().getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        // setType also clears any data URI on the intent, so matching uses only action, package
        // and MIME type.
        intent.setType(type);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,0);
        return list.size() == 0? false: true;
    }

}
