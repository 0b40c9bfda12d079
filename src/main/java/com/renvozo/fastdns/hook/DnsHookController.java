/*
 * Coordinates three ways of routing host lookups through a Fastdns instance: swapping the Java
 * address cache, injecting named native libraries, and hooking library loading at runtime. inject
 * runs injectByConfig once and keeps its InjectResult in currentResult. After stopInject, a later
 * inject call replays that stored result; otherwise it returns it unchanged. injectByName and
 * injectWebview add to the same currentResult as libraries are injected later. Only names placed
 * in allowedLibraries by a webview or extra-library config can pass through injectByName.
 * Together, injectStopped and currentResult decide whether inject starts, restarts or does
 * nothing.
 */
package com.renvozo.fastdns.hook;

import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.CollectionUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Inject fastdns codes into software.
 */
public class DnsHookController {
    private final InetAddressCacheHook addressCacheHook;
    private final NativeDnsInjector nativeInjector;
    private final RuntimeInjector runtimeInjector;
    /**
     * Set once a webview injection succeeds; from then on injectWebview returns true without
     * calling native code again.
     */
    private volatile boolean webviewInjected;
    private volatile boolean injectStopped;
    private volatile Fastdns.InjectResult currentResult;
    /**
     * Filled by injectByConfig with webview and extra library names; injectAllowedLibrary refuses
     * any name that is not in this set.
     */
    private final HashSet<String> allowedLibraries;
    /**
     * Static, so the loadLibrary hook is applied at most once per process across all controller
     * instances; read and written only under the class lock in injectByConfig.
     */
    private static volatile boolean runtimeHookApplied = false;

    public DnsHookController() {
        addressCacheHook = new InetAddressCacheHook();
        nativeInjector = new NativeDnsInjector();
        runtimeInjector = new RuntimeInjector();
        webviewInjected = false;
        injectStopped = false;
        currentResult = new Fastdns.InjectResult();
        allowedLibraries = new HashSet<String>();
    }

    public Fastdns.InjectResult getResult() {
        return currentResult;
    }

    /**
     * 只适合在子线程执行
     * @return 域名测试连通性
     */
    private boolean checkInetAddressResolution() {
        try {
            // On the main thread the blocking lookup is skipped and the check counts as passed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger.warn("当前处于主线程，不进行 InetAddress 测试, 默认成功。");
                return true;
            }
            InetAddress[] results = InetAddress.getAllByName("fastdns.fastdns.fastdns");
            if (results != null && results.length > 0) {
                return "1.2.3.4".equals(results[0].getHostAddress());
            }
        } catch (Throwable e) {
            Logger.debug(e);
        }
        Logger.warn("InetAddress lookup test hostname failed！！！");
        return false;
    }

    /**
     * Inject by specified config.
     */
    private Fastdns.InjectResult injectByConfig(Fastdns fastdns, FastdnsConfig config) {
        Logger.info("Dns switch: java[%s] native[%s] webview[%s] libraries[%s]",
                config.javaEnable, config.nativeEnable, config.webviewEnable,
                config.extraLibraries);

        // A fresh result is built on each call; inject decides whether to store it as
        // currentResult.
        Fastdns.InjectResult result = new Fastdns.InjectResult();
        // Inject Java-level DNS.
        if (config.javaEnable && SdkVersionCheck.isJavaHookSupported()) {
            // Java injection counts only if both the cache swap and the test lookup succeed.
            result.javaInjected = addressCacheHook.injectHook(fastdns) && checkInetAddressResolution();
        }

        // Inject Native DNS.
        if (config.nativeEnable) {
            if (config.enableLoadLibraryListener) {
                synchronized (DnsHookController.class) {
                    if (!runtimeHookApplied && SdkVersionCheck.isRuntimeHookSupported()) {
                        // The flag is set before the hook call, so a hookLoadLibrary that fails is
                        // not retried by later configs.
                        runtimeHookApplied = true;
                        // Inject native DNS for system loadLibrary.
                        runtimeInjector.hookLoadLibrary(fastdns);
                    } else {
                        Logger.debug("There is runtime injected before or current device not allowed!");
                    }
                }
            }

            // Inject native webview library.
            if (config.webviewEnable) {
                // add builtin webview libraries to allowed
                String[] webviewLibraries = WebViewLibraryList.getWebViewLibraries();
                // Webview names are allowed before injecting, so a later injectByName for one of
                // them is accepted.
                CollectionUtils.addAll(allowedLibraries, webviewLibraries);
                // True as soon as any one library of the webview list injects.
                result.webviewInjected = injectWebview(fastdns);
            }
            // Inject extra libraries.
            if (!CollectionUtils.isCollectionEmpty(config.extraLibraries)) {
                // Removes libdns.so from the caller's own set, so config.extraLibraries itself is
                // changed.
                config.extraLibraries.remove("libdns.so");
                String[] libraries = config.extraLibraries.toArray(new String[config.extraLibraries.size()]);
                // add custom native libraries
                CollectionUtils.addAll(allowedLibraries, libraries);
                Logger.debug("Inject extra libraries: %s", Arrays.toString(libraries));
                // Only libraries that inject now, or were injected before, end up in
                // nativeLibraries.
                String[] injectedLibraries = nativeInjector.filterInjectableLibraries(fastdns, libraries);
                CollectionUtils.addAll(result.nativeLibraries, injectedLibraries);
            }
        }
        Logger.info("Inject result: %s", String.valueOf(result));
        return result;
    }

    /**
     * Turns a stored result back on after stopInject: the Java hook is re-enabled, and native
     * injection restarts as a whole rather than library by library.
     */
    private void applyInjectResult(Fastdns fastdns, Fastdns.InjectResult injectResult) {
        if (injectResult.javaInjected) {
            addressCacheHook.injectHook(fastdns);
        }
        if (injectResult.webviewInjected || !CollectionUtils.isCollectionEmpty(injectResult.nativeLibraries)) {
            nativeInjector.restartInject();
        }
    }

    public Fastdns.InjectResult inject(Fastdns fastdns, FastdnsConfig config) {
        Fastdns.InjectResult result;
        // A stored result that was stopped is restarted without reading config. No result and not
        // stopped means a first injection from config; a result with nothing injected counts as
        // none, so the config is tried again next time. Any other state returns currentResult
        // untouched.
        if (hasInjectResult(currentResult) && injectStopped) {
            Logger.debug("Inject already started,we restart it.");
            injectStopped = false;
            applyInjectResult(fastdns, currentResult);
            result = currentResult;
        } else if (!hasInjectResult(currentResult) && !injectStopped) {
            result = injectByConfig(fastdns, config);
            currentResult = result;
        } else {
            result = currentResult;
        }
        return result;
    }

    public boolean isInjectStarted() {
        return !injectStopped && hasInjectResult(currentResult);
    }

    /**
     * A result counts only if at least one channel was injected; a non-null but empty result
     * counts as none.
     */
    private boolean hasInjectResult(Fastdns.InjectResult result) {
        return result != null && (result.javaInjected || result.webviewInjected
                || !CollectionUtils.isCollectionEmpty(result.nativeLibraries));
    }

    /**
     * Takes a loaded library path, e.g. /system/lib/libwebviewchromium.so gives
     * libwebviewchromium.so, and injects it if allowed. For libwebviewchromium.so the name of the
     * APK holding it is also tried; a null APK name is simply not allowed.
     */
    public boolean injectByName(Fastdns fastdns, String path) {
        String name = extractLibraryName(path);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        boolean result = injectAllowedLibrary(fastdns, name);
        if (!result && "libwebviewchromium.so".equalsIgnoreCase(name)) {
            String apkLibraryName = extractWebviewApkLibrary(path);
            result = injectAllowedLibrary(fastdns, apkLibraryName);
        }
        // On success, both the bare name (added by injectAllowedLibrary) and the full path are
        // recorded.
        if (result && currentResult != null) {
            currentResult.nativeLibraries.add(path);
        }
        return result;
    }

    public boolean injectWebview(Fastdns fastdns) {
        // On an unsupported SDK the flag stays false and is returned; once injected it returns
        // true at once.
        if (!SdkVersionCheck.isWebviewHookSupported() || webviewInjected) {
            return webviewInjected;
        }
        String[] libraries = WebViewLibraryList.getWebViewLibraries();
        Logger.debug("Inject webview libraries: %s", Arrays.toString(libraries));
        webviewInjected = nativeInjector.injectLibraries(fastdns, libraries);
        if (webviewInjected) {
            if (null == currentResult) {
                currentResult = new Fastdns.InjectResult();
            }
            // Recorded in the shared result so isInjectStarted and stopInject see the webview
            // injection.
            currentResult.webviewInjected = webviewInjected;
        }
        return webviewInjected;
    }

    /**
     * Example: for /data/app/pkg/base.apk!/lib/arm/libwebviewchromium.so, end points at ".apk!",
     * the loop walks back to the separator before "base", and substring up to end + 4 keeps
     * ".apk", giving base.apk. Returns null if there is no ".apk!" or no separator before it.
     */
    private String extractWebviewApkLibrary(String path) {
        int end = path.lastIndexOf(".apk!");
        if (end != -1) {
            int start = -1;
            for (int i = end; i >= 0 ; i--) {
                if (path.charAt(i) == File.separatorChar) {
                    start = i;
                    break;
                }
            }
            if (start != -1) {
                start++;
                return path.substring(start, end + 4);
            }
        }
        return null;
    }

    /**
     * Returns the text after the last separator, or the whole string if there is none; null input,
     * or a path containing neither ".so" nor "apk", gives null.
     */
    private String extractLibraryName(String path) {
        if (path == null || (!path.contains(".so") && !path.contains("apk"))) {
            return null;
        }
        int separatorPos = path.lastIndexOf(File.separatorChar);
        if (separatorPos != -1) {
            path = path.substring(separatorPos + 1);
        }
        return path;
    }

    /**
     * Only names that injectByConfig placed in allowedLibraries reach native code;
     * NativeDnsInjector also reports success for a name it injected before.
     */
    private boolean injectAllowedLibrary(Fastdns fastdns, String libraryName) {
        boolean result;
        if (!allowedLibraries.contains(libraryName)) {
            Logger.debug("{0} inject is not allowed!!!", libraryName);
            result = false;
        } else {
            result = nativeInjector.injectLibrary(fastdns, libraryName);
            if (result) {
                if (null == currentResult) {
                    currentResult = new Fastdns.InjectResult();
                }
                currentResult.nativeLibraries.add(libraryName);
            }
        }
        return result;
    }

    public void stopInject() {
        // Nothing is stopped unless a result exists and inject is still running, so a second call
        // only logs a warning.
        if (!isInjectStarted()) {
            Logger.warn("Inject do not start before!!");
        } else {
            // Set first so that the next inject takes the restart path with the same result.
            injectStopped = true;
            if (currentResult.javaInjected) {
                addressCacheHook.stopHook();
            }
            if (currentResult.webviewInjected || !CollectionUtils.isCollectionEmpty(currentResult.nativeLibraries)) {
                // Native injection is stopped as a whole, not per library.
                nativeInjector.stopInject();
            }
        }
    }
}
