/*
 * Stateless singleton LocateObserver that passes each located GeoPoint to the static
 * MainActivity.access$1900, holding no activity instance itself.
 */
package com.renvozo.mtxx;

import com.renvozo.library.util.location.GeoPoint;
import com.renvozo.library.util.location.LocateObserver;

final class MainActivityCallback implements LocateObserver {

    private static final MainActivityCallback INSTANCE = new MainActivityCallback();

    public static LocateObserver getInstance() {
        return INSTANCE;
    }

    private MainActivityCallback() {
    }

    @Override
    public void onLocated(GeoPoint geoPoint) {
        MainActivity.access$1900(geoPoint);
    }
}
