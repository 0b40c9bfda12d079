/*
 * Follows getCause links to the innermost throwable; null input returns null.
 */
package com.renvozo.fastdns.util;

public class ThrowableUtils {
    
    public static Throwable getRootCause(Throwable error) {
        while (error != null && error.getCause() != null) {
            error = error.getCause();
        }
        return error;
    }
}
