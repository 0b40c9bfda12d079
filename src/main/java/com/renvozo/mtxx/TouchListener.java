/*
 * Adapts a MainPageHost to View.OnTouchListener. create returns a new listener bound to the host,
 * and onTouch returns whatever host.onTouch returns for the same view and event, so the host
 * decides whether the event is consumed.
 */
package com.renvozo.mtxx;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    private final MainPageHost host;

    private TouchListener(MainPageHost host) {
        this.host = host;
    }

    public static View.OnTouchListener create(MainPageHost host) {
        return new TouchListener(host);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return host.onTouch(v, event);
    }

}
