/*
 * Handles the confirm button of the logout dialog by showing a progress dialog, starting the
 * asynchronous logout and closing the confirmation; once logout completes, it sends the user home.
 */
package com.renvozo.mtxx.setting;

import android.content.DialogInterface;
import android.content.Intent;

import com.renvozo.account.CompletionCallback;
import com.renvozo.meitupic.framework.account.AccountHelper;

final class LogoutDialogListener implements DialogInterface.OnClickListener {
    private final SystemSettingFragment fragment;

    private LogoutDialogListener(SystemSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SystemSettingFragment fragment) {
        return new LogoutDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showProcessingDialog();

        AccountHelper.logout(new CompletionCallback() {
            @Override
            public void onComplete() {
                final Intent mIntent = new Intent();
                mIntent.setAction("com.renvozo.intent.action.GO_HOME");
                // SINGLE_TOP with CLEAR_TOP reuses an existing home activity and finishes the ones
                // above it rather than stacking a new copy.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivity(mIntent);
            }
        });

        // This runs right after logout starts, not in the callback, so only the progress dialog
        // stays up while waiting.
        dialog.dismiss();
    }
}
