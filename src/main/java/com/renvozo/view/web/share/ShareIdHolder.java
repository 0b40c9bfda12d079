/*
 * Keeps a single static share id for the whole process; it is null until the setter first runs,
 * and each set replaces it.
 */
package com.renvozo.view.web.share;

public class ShareIdHolder {
    private  static String currentShareId;
    public static String getCurrentShareId() {
        return currentShareId;
    }
    public static void setCurrentShareId(String shareId) {
        currentShareId = shareId;
    }
}
