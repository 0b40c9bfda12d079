/*
 * Callback with one method, onComplete, which takes no arguments and returns nothing.
 */
package com.renvozo.account;

public interface CompletionCallback {
    void onComplete();

}
