/*
 * Holds one int set at construction, read back through getValue.
 */
package com.renvozo.account;

public class IntValueHolder {
    private int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
