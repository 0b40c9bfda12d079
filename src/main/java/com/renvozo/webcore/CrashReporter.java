/*
 * Subclasses receive TBS crash JSON from TbsManager under event type TBS_CRASH.
 */
package com.renvozo.webcore;

/**
 * 用来上报崩溃信息
 *
 */
public abstract class CrashReporter {

    public abstract void report(String eventType, String param);

}
