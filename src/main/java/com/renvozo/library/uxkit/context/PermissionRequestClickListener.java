/*
 * View click listener that holds an activity and a permissions array, and on each click hands both
 * to PermissionCompatActivity.handleRequestClick along with the clicked view. The array is stored
 * by reference, so later edits to it by the caller are seen.
 */
package com.renvozo.library.uxkit.context;

import android.view.View;

final class PermissionRequestClickListener implements View.OnClickListener {
    private final PermissionCompatActivity activity;
    private final String[]                 permissions;

    public static View.OnClickListener create(PermissionCompatActivity activity, String[] permissions) {
        return new PermissionRequestClickListener(activity, permissions);
    }

    private PermissionRequestClickListener(PermissionCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        PermissionCompatActivity.handleRequestClick(activity, permissions, v);
    }
}
