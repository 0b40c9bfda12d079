package com.renvozo.common;

/**
 * Mutable int holder whose value starts at 0, paired with a read-only limit set in the
 * constructor.
 */
public class IntBox {
    private int value = 0;
    private int limit;

    public IntBox(int limit){
        this.limit = limit;
    }

    public int getValue(){
        return value;
    }

    public void setValue(int value){
        this.value = value;
    }

    public int getLimit(){
        return limit;
    }
}
