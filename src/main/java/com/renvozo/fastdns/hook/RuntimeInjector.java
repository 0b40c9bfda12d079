/*
 * Hands a Fastdns instance to a native loadLibrary hook; the result is only logged, and any
 * throwable, such as an unlinked native method, is caught and logged.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;

/**
 * Inject for runtime APK|library reload.
 */
public class RuntimeInjector {
    public void hookLoadLibrary(Fastdns fastdns) {
        try {
            boolean result = nativeHookLoadLibrary(fastdns);
            Logger.debug("Runtime loadLibrary hook result: %s", String.valueOf(result));
        } catch (Throwable e) {
            Logger.warn(e);
        }
    }

    private native boolean nativeHookLoadLibrary(Fastdns fastdns);
}
