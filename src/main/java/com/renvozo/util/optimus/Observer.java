/*
 * Callback that Observable invokes with the notifying source and the delivered value.
 */
package com.renvozo.util.optimus;

public abstract class Observer {
    protected abstract void update(Observable observable, Object data);
}
