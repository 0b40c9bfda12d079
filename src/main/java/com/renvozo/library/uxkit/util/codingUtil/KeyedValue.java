/*
 * Immutable pair of a string key and a value, created through of.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 带键的值
 */
public class KeyedValue<T> {
    public final String key;
    public final T value;

    private KeyedValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public static <T> KeyedValue<T> of(String key, T value) {
        return new KeyedValue<>(key, value);
    }
}
