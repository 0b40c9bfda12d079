/*
 * Base for refresh tasks: an enabled flag, default true, and a hook called after lookups.
 */
package com.renvozo.fastdns.smartliving;

abstract class RefreshTask {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onBadAddress(String hostname);
}
