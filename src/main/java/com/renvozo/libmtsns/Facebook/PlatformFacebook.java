package com.renvozo.libmtsns.Facebook;

import android.app.Activity;

import com.renvozo.libmtsns.framwork.core.Platform;

public class PlatformFacebook extends Platform {
    /**
     * Takes an Activity, so PlatformLoader.createPlatform can build this class.
     */
    public PlatformFacebook(Activity activity) {
        super(activity);
    }

    /**
     * Always returns false.
     */
    public boolean isSupported() {
        return false;
    }

    public void reset() {

    }

    @Override
    public void doShare() {

    }
}
