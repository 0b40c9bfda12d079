/*
 * Groups an activity with an app key and an app id.
 */
package com.renvozo.library.account.model;

import android.app.Activity;

public class ShareParams {

    public String appKey;
    public Activity activity;
    public String appId;

}
