package com.renvozo.makeup.render;

/**
 * Stand-in for the maker's real-time makeup renderer callbacks (makeup SDK). Plain: the stand-in
 * renderer loads no effects, so the listeners are never called.
 */
public class RealtimeRendererCallBack {

    public interface ListenerArReadyCallBack {
        void arRendererReadyCallback(Object makeupObject, boolean isArReady);
    }

    public interface ListenerCurrentEffectTriggerCallback {
        void currentEffectTriggerCallback(Object currentObject);
    }

    public interface ListenerInputInfoKeyCallback {
        void inputInfoKeyCallback(Object object, String[] keys);
    }

    public void setListenerRendererCallBack(ListenerArReadyCallBack callBack) {
    }

    public void setListenerCurrentEffectTriggerCallback(ListenerCurrentEffectTriggerCallback callback) {
    }

    public void setListenerInputInfoKeyCallback(ListenerInputInfoKeyCallback callback) {
    }
}
