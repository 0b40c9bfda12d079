// Stand-in for the maker's ads SDK (AdManager): no ads are loaded, so there is nothing to stop.
package com.renvozo.business.ads.core;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void stop() {
    }
}
