package com.renvozo.libmtsns.extra;

import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.ShareContent;

/**
 * No Activity constructor; PlatformLoader.createPlatform returns null for this class.
 */
public class ExtraShare extends Platform{
    protected ExtraShare() {
        super(null);
    }

    @Override
    public void share(ShareContent shareContent) {
    }

    @Override
    public void doShare() {

    }
}
