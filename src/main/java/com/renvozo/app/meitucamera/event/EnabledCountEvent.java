/*
 * Pairs a count with an enabled flag, both fixed at construction; only the flag is readable,
 * through isEnabled.
 */
package com.renvozo.app.meitucamera.event;

public class EnabledCountEvent {
    private int count;
    private boolean enabled;

    public EnabledCountEvent(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
