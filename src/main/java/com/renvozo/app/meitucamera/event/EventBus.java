package com.renvozo.app.meitucamera.event;

import com.renvozo.app.meitucamera.controller.CameraEventListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 相机事件传递总线
 */
public class EventBus {

    private static final String TAG = EventBus.class.getSimpleName();
    private static volatile EventBus instance = null;

    /**
     * HashSet drops duplicate registrations and gives no dispatch order.
     */
    private Set<CameraEventListener> listeners = new HashSet<>();

    private EventBus() {
    }

    /**
     * Lazily created once; the null check is repeated under the class lock.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public synchronized void register(CameraEventListener listener) {
        // Null listeners are ignored, so dispatch never receives one from register.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(CameraEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Holds the bus lock while calling every listener. A listener that registers or unregisters
     * during dispatch changes the set for the next dispatch; this one walks a snapshot.
     */
    public synchronized void dispatch(CameraEvent event) {
        for (CameraEventListener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onCameraEvent(event);
            }
        }
    }
}
