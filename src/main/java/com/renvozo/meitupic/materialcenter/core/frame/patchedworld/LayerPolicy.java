/*
 * Names the ways a layer can be ordered relative to others, each constant storing the integer code
 * of its SequenceSortPolicy counterpart. The pairs are FOLLOW_SEQUENCE to FOLLOW_SEQUENCE,
 * ON_TOP_OF to AFTER, BELOW to BEFORE, TOP to LAST and BOTTOM to FIRST. enumOf turns a stored code
 * back into a constant, and mapToSequenceSortPolicy returns the matching SequenceSortPolicy
 * directly.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import com.renvozo.library.uxkit.util.codingUtil.SequenceSortPolicy;

public enum LayerPolicy {
    FOLLOW_SEQUENCE(SequenceSortPolicy.FOLLOW_SEQUENCE.getPolicyInt()),
    ON_TOP_OF(SequenceSortPolicy.AFTER.getPolicyInt()),
    BELOW(SequenceSortPolicy.BEFORE.getPolicyInt()),
    TOP(SequenceSortPolicy.LAST.getPolicyInt()),
    BOTTOM(SequenceSortPolicy.FIRST.getPolicyInt()),
    ;
    int policyInt;

    LayerPolicy(int policyInt) {
        this.policyInt = policyInt;
    }

    public int getPolicyInt() {
        return policyInt;
    }

    /**
     * Scans in declaration order and returns the first constant with a matching code; an unknown
     * code yields FOLLOW_SEQUENCE.
     */
    public static LayerPolicy enumOf(int policyInt) {
        for (LayerPolicy layerPolicy : values()) {
            if (layerPolicy.getPolicyInt() == policyInt) {
                return layerPolicy;
            }
        }
        return FOLLOW_SEQUENCE;
    }

    /**
     * Switching on a null argument throws NullPointerException, as the Java language requires.
     */
    public static SequenceSortPolicy mapToSequenceSortPolicy(LayerPolicy layerPolicy) {
        // This initial value is kept only for a constant with no case below; every current
        // constant has one.
        SequenceSortPolicy policy = SequenceSortPolicy.FOLLOW_SEQUENCE;
        switch (layerPolicy) {
            case FOLLOW_SEQUENCE:
                policy = SequenceSortPolicy.FOLLOW_SEQUENCE;
                break;
            case ON_TOP_OF:
                policy = SequenceSortPolicy.AFTER;
                break;
            case BELOW:
                policy = SequenceSortPolicy.BEFORE;
                break;
            case TOP:
                policy = SequenceSortPolicy.LAST;
                break;
            case BOTTOM:
                policy = SequenceSortPolicy.FIRST;
                break;
        }

        return policy;
    }
}
