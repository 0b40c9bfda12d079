/*
 * The policy's Core strings must match these names after uppercasing.
 */
package com.renvozo.webcore;

/**
 * WebView常量池
 *
 */
public class MTWebConst {

    public enum WebType {
        SYSTEM, TBS, @Deprecated XWALK
    }

}
