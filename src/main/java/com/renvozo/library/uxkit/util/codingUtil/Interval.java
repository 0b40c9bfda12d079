/*
 * Immutable closed interval over a Comparable type.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 闭区间 [lower, upper]
 */
public class Interval<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    public Interval(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    /**
     * Both ends are inclusive, so [1, 5] contains 1 and 5; value must be non-null.
     */
    public boolean contains(T value) {
        return value.compareTo(lower) >= 0 && value.compareTo(upper) <= 0;
    }
}
