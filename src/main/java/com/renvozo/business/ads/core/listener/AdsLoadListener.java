/*
 * Empty interface accepted by MtbBaseLayout.setLoadListener.
 */
package com.renvozo.business.ads.core.listener;

public interface AdsLoadListener {
}
