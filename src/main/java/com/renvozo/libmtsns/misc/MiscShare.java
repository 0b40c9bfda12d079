package com.renvozo.libmtsns.misc;

import com.renvozo.libmtsns.framwork.core.Platform;

/**
 * No Activity constructor; PlatformLoader.createPlatform returns null for this class.
 */
public class MiscShare extends Platform {

    protected MiscShare() {
        super(null);
    }

    @Override
    public void doShare() {
    }

    public static class MiscParams extends PlatformParams {
        public String text;
        public boolean showDialog = true;
    }

}
