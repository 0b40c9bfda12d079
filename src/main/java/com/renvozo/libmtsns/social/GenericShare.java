package com.renvozo.libmtsns.social;

import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * No Activity constructor; PlatformLoader.createPlatform returns null for this class.
 */
public class GenericShare extends Platform {
    protected GenericShare() {
        super(null);
    }

    @Override
    public void doShare() {

    }

    public static class GenericParams extends PlatformParams {
        public String text;
        public boolean useNativeUi = true;
    }
}
