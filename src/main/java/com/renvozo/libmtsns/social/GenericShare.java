package com.renvozo.libmtsns.social;

import android.app.Activity;
import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * Stand-in for the Instagram share platform of the social SDK.
 */
public class GenericShare extends Platform {
    protected GenericShare() {
        super(null);
    }

    protected GenericShare(Activity activity) {
        super(activity);
    }

    @Override
    public void doShare() {

    }

    public static class GenericParams extends PlatformParams {
        public boolean useNativeUi = true;
    }
}
