/*
 * Contract for an object that stores a single Dialog and hands it back.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.app.Dialog;

public interface WebDialogHolder {
    void setDialog(Dialog dialog);

    Dialog getDialog();
}
