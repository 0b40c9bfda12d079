package com.renvozo.library.analytics.data.gid;

/**
 * Stand-in for the analytics SDK's GID: the locally kept seed stands as the id.
 */
public class GidInfo {
    private final String gid;

    public GidInfo(String seed) {
        gid = seed;
    }

    public String getGid() {
        return gid;
    }
}
