/*
 * A named box created through of. The name is fixed, while value is a public field that can be
 * replaced in place.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 带名字的可变值
 */
public class ValueHolder<T> {
    public final String name;
    public T value;

    private ValueHolder(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public static <T> ValueHolder<T> of(String name, T value) {
        return new ValueHolder<>(name, value);
    }
}
