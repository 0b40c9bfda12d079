/*
 * Placement rules for an element in a sequence. Each carries a fixed integer code from 0 to 4, in
 * declaration order, which getPolicyInt returns.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 元素在序列中的排放规则
 */
public enum SequenceSortPolicy {
    FOLLOW_SEQUENCE(0),
    AFTER(1),
    BEFORE(2),
    LAST(3),
    FIRST(4);

    private final int policyInt;

    SequenceSortPolicy(int policyInt) {
        this.policyInt = policyInt;
    }

    public int getPolicyInt() {
        return policyInt;
    }
}
