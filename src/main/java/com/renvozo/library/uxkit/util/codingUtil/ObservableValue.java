/*
 * Holds a value and calls one listener when it is set to a different value. Callers can also force
 * the call or move it to the main thread.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.os.Handler;
import android.os.Looper;

/**
 * 值改变时通知监听者
 */
public class ObservableValue<T> {

    public interface OnValueChangedListener {
        void onValueChanged(Object value);
    }

    private final OnValueChangedListener listener;
    private T value;

    public ObservableValue(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public T get() {
        return value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Notifies only on a change, on the calling thread.
     */
    public void set(T value) {
        set(value, true, false, false);
    }

    public void setValue(T value) {
        set(value, true, false, false);
    }

    /**
     * @param notify      是否通知
     * @param evenIfSame  值未变时是否也通知
     * @param onMainThread 是否在主线程通知
     */
    public void set(T value, boolean notify, boolean evenIfSame, boolean onMainThread) {
        // Compared with equals; going from null to null is not a change.
        boolean changed = this.value == null ? value != null : !this.value.equals(value);
        this.value = value;
        if (notify && (changed || evenIfSame)) {
            if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
                // The posted dispatchChange reads value when it runs, so a later set before then
                // delivers the newer value.
                new Handler(Looper.getMainLooper()).post(this::dispatchChange);
            } else {
                dispatchChange();
            }
        }
    }

    public void dispatchChange() {
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }
}
