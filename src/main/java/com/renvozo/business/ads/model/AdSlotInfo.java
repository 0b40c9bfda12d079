/*
 * Plain mutable holder of a key, a count and a value; AdsBridge.report takes it as its argument.
 */
package com.renvozo.business.ads.model;

public class AdSlotInfo {

    public String key;
    public int count;
    public String value;
}
