/*
 * Injects Fastdns into named native libraries through native methods and records which names
 * succeeded, so a name that once succeeded is not handed to native code again. Every public
 * injection method first checks the SDK range and does nothing outside it. stopInject and
 * restartInject switch all native injection off and on at once, leaving the record of injected
 * names as it is.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.CollectionUtils;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Inject APKs or libraries for native data.
 */
public class NativeDnsInjector {
    /**
     * Names injected successfully; injectLibrary reports true for these without a native call.
     */
    private HashSet<String> injectedLibraries = new HashSet<String>();

    public boolean injectLibraries(Fastdns fastdns, String[] libraries) {
        if (!isInjectAllowed() || CollectionUtils.isArrayEmpty(libraries)) {
            return false;
        }

        // Stops at the first success, so from the webview list only the first library that injects
        // is handled; true if any did.
        boolean result = false;
        for (String library : libraries) {
            if (injectLibrary(fastdns, library)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String[] filterInjectableLibraries(Fastdns fastdns, String[] libraries) {
        if (!isInjectAllowed()) {
            return new String[0];
        }

        LinkedList<String> injectableList = new LinkedList<String>();
        // Unlike injectLibraries, every name is tried; the result keeps input order and holds only
        // the successes.
        for (String library : libraries) {
            if (injectLibrary(fastdns, library)) {
                injectableList.add(library);
            }
        }
        return injectableList.isEmpty() ? new String[0] :
                injectableList.toArray(new String[injectableList.size()]);
    }

    public boolean injectLibrary(Fastdns fastdns, String library) {
        if (!isInjectAllowed()) {
            return false;
        }

        boolean result = true;
        // A failed name is not recorded, so a later call tries native code again.
        if (!injectedLibraries.contains(library)) {
            if (nativeInjectLibrary(fastdns, library)) {
                injectedLibraries.add(library);
            } else {
                result = false;
            }
        } else {
            Logger.debug("Library[%s] injected before~", library);
        }
        return result;
    }

    public void stopInject() {
        nativeStopInject();
    }

    public void restartInject() {
        nativeRestartInject();
    }

    private boolean isInjectAllowed() {
        return SdkVersionCheck.isNativeHookSupported();
    }

    private native boolean nativeInjectLibrary(Fastdns fastdns, String library);

    private native void nativeStopInject();

    private native void nativeRestartInject();
}
