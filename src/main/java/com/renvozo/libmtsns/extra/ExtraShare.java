package com.renvozo.libmtsns.extra;

import android.app.Activity;
import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * Stand-in for the extra share platform of the social SDK.
 */
public class ExtraShare extends Platform{
    protected ExtraShare() {
        super(null);
    }

    protected ExtraShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {

    }
}
