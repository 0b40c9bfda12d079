/*
 * Asks the PackageManager which broadcast receivers match an intent and reports whether at least
 * one exists, logging the raw query result along the way.
 */
package com.renvozo.destopcorner.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvozo.library.util.Debug.Debug;

import java.util.List;

/**
 * 广播的帮助类
 */

public class BroadcastHelper {
    /**
     * 判断是否有接收者接收此广播
     *
     * @return true 可以接收 反之不可以接收
     */
    public static boolean hasReceivers(Context context, Intent intent) {
        // 查询所有接收者
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        Debug.log("BroadcastHelper", "receivers=" + receivers);
        // 没有找到接收者时返回 false
        if (receivers != null && receivers.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
