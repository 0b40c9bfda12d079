/*
 * Dialog click listener that holds an activity and a boolean, and forwards each click to
 * PermissionCompatActivity.handleSettingsClick along with the dialog and the button index. It is
 * built only through the static create factory.
 */
package com.renvozo.library.uxkit.context;

import android.content.DialogInterface;

final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    private final PermissionCompatActivity activity;
    /**
     * Fixed at creation and handed to handleSettingsClick unchanged on every click.
     */
    private final boolean                  flag;

    private PermissionSettingsClickListener(PermissionCompatActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    public static DialogInterface.OnClickListener create(PermissionCompatActivity activity, boolean flag) {
        return new PermissionSettingsClickListener(activity, flag);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionCompatActivity.handleSettingsClick(activity, flag, dialog, which);
    }
}
