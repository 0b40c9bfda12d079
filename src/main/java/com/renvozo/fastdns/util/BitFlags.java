/*
 * Accumulates set bits into one int; withBit ORs in 1 shifted by the index and chains.
 */
package com.renvozo.fastdns.util;

/**
 * <p/>
 * 位标识
 */
public final class BitFlags {

    private int flags = 0;

    public BitFlags withBit(int bitIndex) {
        flags |= (1 << bitIndex);
        return this;
    }

    public int getFlags() {
        return flags;
    }
}
