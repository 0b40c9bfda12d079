package com.renvozo.pushkit.sdk;

/**
 * Stand-in for the maker's push SDK (init options, kept as given).
 */
public class InitOptions {
    boolean openTest;
    String flavor;
    String imei;
    String gid;
    boolean showLog;

    public void setOpenTest(boolean openTest) {
        this.openTest = openTest;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setGID(String gid) {
        this.gid = gid;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }
}
