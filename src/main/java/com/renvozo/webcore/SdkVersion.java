/*
 * Supplies this wrapper's version, sent as sdk_version in policy requests.
 */
package com.renvozo.webcore;

public class SdkVersion {

    // 此处为SDK版本
    public static String getVersion() {
        return "1.0.11";
    }

}
