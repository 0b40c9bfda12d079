/*
 * SchemeListener bound to one MainActivity; each received context and scheme string is passed with
 * that activity to the static MainActivity.access$2300.
 */
package com.renvozo.mtxx;

import android.content.Context;

import com.renvozo.scheme.SchemeHandler;

final class MainSchemeListener implements SchemeHandler.SchemeListener {

    private final MainActivity activity;

    public static SchemeHandler.SchemeListener create(MainActivity activity) {
        return new MainSchemeListener(activity);
    }

    private MainSchemeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScheme(Context context, String scheme) {
        MainActivity.access$2300(activity, context, scheme);
    }
}
