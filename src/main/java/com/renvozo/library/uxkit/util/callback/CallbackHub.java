/*
 * Groups callback types; Callback is an empty marker interface.
 */
package com.renvozo.library.uxkit.util.callback;

/**
 * 回调类型的统一入口
 */
public class CallbackHub {

    public interface Callback {
    }
}
