/*
 * Event payload that loginWithPlatform posts on EventBus with activity and title.
 */
package com.renvozo.library.account.model;

import android.app.Activity;

public class LoginParams {
    public Activity activity;
    public String title;
    public String subtitle;
}
