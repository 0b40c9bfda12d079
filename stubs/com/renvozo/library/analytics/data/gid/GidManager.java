package com.renvozo.library.analytics.data.gid;

/**
 * Stand-in for the analytics SDK's GID service. Plain: no GID server is asked, the seed is kept.
 */
public class GidManager {

    public static void refresh() {
    }
}
