/*
 * Keeps a list of observers without duplicates and delivers a value to them only after setChanged
 * has marked a pending change.
 */
package com.renvozo.util.optimus;

import java.util.ArrayList;

public class Observable {
    private boolean changed = false;
    private final ArrayList<Observer> observers = new ArrayList();

    public Observable() {
    }

    public synchronized void addObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException();
        }

        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }

    }

    public void notifyObservers(Object data) {
        Observer[] arrLocal;
        synchronized (this) {
            if (!this.hasChanged()) {
                return;
            }
            // Copies the list and clears the flag while holding the lock, so observers run outside
            // it and any observer added during delivery waits for the next round.
            arrLocal = this.observers.toArray(new Observer[this.observers.size()]);
            this.clearChanged();
        }

        // Notifies in reverse order, with the most recently added observer called first.
        for (int i = arrLocal.length - 1; i >= 0; --i) {
            arrLocal[i].update(this, data);
        }

    }

    protected synchronized void setChanged() {
        this.changed = true;
    }

    protected synchronized void clearChanged() {
        this.changed = false;
    }

    public synchronized boolean hasChanged() {
        return this.changed;
    }
}
