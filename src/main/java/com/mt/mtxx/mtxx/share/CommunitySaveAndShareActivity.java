/*
 * Save-and-share page with the inherited behaviour, started through its own static launcher that
 * retargets the caller's intent to this class.
 */
package com.mt.mtxx.mtxx.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 社区开启时的保存分享页
 */
public class CommunitySaveAndShareActivity extends SaveAndShareActivity {

    public static void startCommunitySaveAndShareActivityForResult(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, CommunitySaveAndShareActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
