/*
 * Base dialog fragment whose show overloads catch and print any exception from the framework
 * instead of letting it propagate. getSafeActivity returns the host activity only while it is
 * still usable.
 */
package com.renvozo.debugpanel;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class SafeDialogFragment extends DialogFragment {
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when the commit throws, so callers get -1 rather than a transaction id.
        int id = -1;
        try {
            id = super.show(transaction, tag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getSafeActivity() {
        Activity activity = getActivity();
        // isDestroyed exists only from API 17, so older devices check only null and isFinishing.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return null;
        }
        return activity;
    }
}
