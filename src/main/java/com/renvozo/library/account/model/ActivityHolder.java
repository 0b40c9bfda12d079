/*
 * Carries one Activity reference in a public field for callers.
 */
package com.renvozo.library.account.model;

import android.app.Activity;

public class ActivityHolder {

    public Activity activity;
}
