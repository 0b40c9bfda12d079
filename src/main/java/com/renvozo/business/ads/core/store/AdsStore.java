/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.renvozo.business.ads.core.store;

public class AdsStore {
}
