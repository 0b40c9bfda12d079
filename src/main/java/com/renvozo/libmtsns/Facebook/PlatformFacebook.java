/*
 * Wraps the Facebook SDK as a Platform whose only real work is SDK setup in reset; isSupported
 * always returns false and doShare does nothing.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.renvozo.libmtsns.framwork.core.Platform;

public class PlatformFacebook extends Platform {
    public PlatformFacebook(Activity activity) {
        super(activity);
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Initializes the Facebook SDK with the app id from the manifest (com.facebook.sdk.ApplicationId).
     */
    public void reset() {
        // The check skips a second sdkInitialize once the SDK reports it is ready.
        if (!FacebookSdk.isInitialized()) {
            // Needs a non-null activity from the constructor, or this line throws.
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }

    @Override
    public void doShare() {

    }
}
