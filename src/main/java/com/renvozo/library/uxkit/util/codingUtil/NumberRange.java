/*
 * Closed integer range that expands to the list of its values.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 整数闭区间
 */
public class NumberRange {
    private final int from;
    private final int to;

    public NumberRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public List<Integer> toList() {
        List<Integer> list = new ArrayList<>();
        // For 3 to 5 this yields [3, 4, 5]; a from greater than to yields an empty list.
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }
}
