package com.renvozo.libmtsns.misc;

import android.app.Activity;
import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * Stand-in for the Line share platform of the social SDK.
 */
public class MiscShare extends Platform {

    protected MiscShare() {
        super(null);
    }

    protected MiscShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {
    }

    public static class MiscParams extends PlatformParams {
        public boolean showDialog = true;
    }

}
