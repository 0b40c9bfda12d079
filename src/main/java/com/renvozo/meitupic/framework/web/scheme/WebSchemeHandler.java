/*
 * Routes an externally supplied scheme string through WebUrlRouter.routeUrlDefault, returning
 * false at once for a null activity or an empty string.
 */
package com.renvozo.meitupic.framework.web.scheme;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.web.router.WebUrlRouter;

/**
 * 外部传入的跳转协议（推送、外部链接）交给应用的网页路由。
 */
public class WebSchemeHandler {

    public static boolean handle(Activity activity, String scheme) {
        return activity != null && !TextUtils.isEmpty(scheme) && WebUrlRouter.routeUrlDefault(activity, scheme);
    }
}
