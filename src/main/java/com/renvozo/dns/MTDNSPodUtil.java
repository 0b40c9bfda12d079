package com.renvozo.dns;

/**
 * Access to the DNSPod values of the native library.
 */
public class MTDNSPodUtil {
    private static int STATE_LOADED  = 1;
    private static int STATE_UNKNOWN = -1;
    private static int STATE_FAILED  = 0;

    private static int loadState = STATE_UNKNOWN;

    private static boolean ensureLibraryLoaded() {
        if (loadState == STATE_UNKNOWN) {
            try {
                System.loadLibrary("mtdns");
                loadState = STATE_LOADED;
            } catch (Throwable t) {
                loadState = STATE_FAILED;
            }
        }
        return loadState == STATE_LOADED;
    }

    private static native String[] nativeGetDNSPodValue();

    /**
     * Return the dns-pod values.
     * <p>
     * Null if loading the library is failed.
     *
     * @return The DNSPod values.
     */
    public static String[] getDnsPodValues() {
        return ensureLibraryLoaded() ? nativeGetDNSPodValue() : null;
    }
}
