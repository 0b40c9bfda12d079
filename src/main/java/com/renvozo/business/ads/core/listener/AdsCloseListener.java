/*
 * Declares one dismiss callback that takes no arguments and returns nothing.
 */
package com.renvozo.business.ads.core.listener;

public interface AdsCloseListener {

    void dismiss();
}
