/*
 * Holds one mutable static configuration id string.
 */
package com.renvozo.meitupic.framework.navigation;

public class ConfigConstants {
    public static String configId = "6184556633574670337";

}
