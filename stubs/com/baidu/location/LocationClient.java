package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served on Maven Central).
 * There is no Baidu positioning here: a started client answers every request with no fix
 * (a null location), which the callers treat as a failed locate.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            deliverNoFix();
        }
    }

    public void stop() {
        started = false;
    }

    /**
     * @return 0 when a request was made, 1 when the client is not started
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliverNoFix();
        return 0;
    }

    private void deliverNoFix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(null);
                }
            }
        });
    }
}
