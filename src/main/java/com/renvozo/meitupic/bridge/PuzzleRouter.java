/*
 * Launches the puzzle screen through reflection by calling a static startPuzzleActivity(Context,
 * Intent) on a class in another module and returning its boolean. A missing class or method, an
 * exception from the call, or a null result all yield false.
 */
package com.renvozo.meitupic.bridge;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * 模块路由类(调用原模块路由类的相关方法)
 */
public class PuzzleRouter {

    public static boolean startPuzzle(Context context, Intent intent) {
        boolean isStartPuzzleSuccess = false;
        try {
            Class clsActivityPuzzle = Class.forName("com.renvozo.puzzle.ActivityPuzzle");
            Method methodStartPuzzleActivity = clsActivityPuzzle.getMethod("startPuzzleActivity", new Class[]{Context.class, Intent.class});
            methodStartPuzzleActivity.setAccessible(true);
            isStartPuzzleSuccess = (boolean) methodStartPuzzleActivity.invoke(null, context, intent);
        } catch (Exception e) {
        }
        return isStartPuzzleSuccess;
    }

}
