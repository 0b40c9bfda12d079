package com.renvozo.fastdns.log;

/**
 * When installed, this replaces logcat output, and the tag is always "fastdns".
 */
public interface LogListener {
    /**
     * On receive log
     *
     * @param priority Log level value
     * @param tag      Log tag
     * @param info     Log content
     */
    void onLog(int priority, String tag, String info);
}
