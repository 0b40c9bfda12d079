/*
 * Receives a country lookup result, or notice that the lookup failed or timed out.
 */
package com.renvozo.util.location;

import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;

public interface LocationCallback {
    void onLocated(Localizer.Type type, String address, LocationBean locationBean);

    void onLocateFailed();
}
