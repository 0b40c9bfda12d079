/*
 * Pairs a Poi with a text label, both fixed at construction and kept private without getters.
 */
package com.renvozo.app.meitucamera.event;

import com.renvozo.library.maps.search.common.Poi;

public class LocationEvent {
    private Poi poi;
    private String label;

    public LocationEvent(Poi poi, String label) {
        this.poi = poi;
        this.label = label;
    }
}
