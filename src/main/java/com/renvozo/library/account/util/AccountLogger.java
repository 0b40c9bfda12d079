/*
 * Static logging entry point for the account module, taking one message.
 */
package com.renvozo.library.account.util;

public class AccountLogger {
    public static void log(String message) {
    }
}
