/*
 * Shows an indeterminate ProgressDialog with the message given to newInstance. The message is kept
 * in the arguments bundle, so it is restored when the fragment is recreated. Because the fragment
 * is not cancelable, Back and outside touches do not dismiss it, and code must close it.
 */
package com.renvozo.feedback.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框: a spinning progress dialog with the given message.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "message";

    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Arguments that are missing leave the dialog without a message.
        dialog.setMessage(getArguments() == null ? null : getArguments().getString(KEY_MESSAGE));
        return dialog;
    }
}
