/*
 * Groups the two empty listener and callback interfaces that AdOptionsBuilder accepts.
 */
package com.renvozo.business.ads.core.data;

public class AdsData {
    public interface AdsDataListener {
    }

    public interface AdsDataCallback {
    }


}
