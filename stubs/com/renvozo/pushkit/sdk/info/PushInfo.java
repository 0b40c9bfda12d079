package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * Stand-in for the maker's push SDK (one push message as the SDK hands it to its receiver).
 */
public class PushInfo implements Serializable {
    public String id;
    public String taskType;
    public String title;
    public String desc;
    public String uri;
    public String url;
    public String extra;
}
