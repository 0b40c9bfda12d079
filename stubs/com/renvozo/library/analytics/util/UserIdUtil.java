package com.renvozo.library.analytics.util;

import android.text.TextUtils;

/**
 * Stand-in for the analytics SDK's user id check.
 */
public class UserIdUtil {

    public static boolean isSameUserId(String oldUserId, String newUserId) {
        return TextUtils.equals(oldUserId, newUserId);
    }
}
