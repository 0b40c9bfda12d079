/*
 * Marks a change before each delivery, so every notifyObservers call reaches the observers.
 */
package com.renvozo.util.optimus;

public abstract class ObservableSource<V, S extends Filter> extends Observable {

    private static final String TAG = ObservableSource.class.getName();

    private int pendingChanges = 0;

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
