/*
 * Carries one int type code for a tip control event; the class does no range check.
 */
package com.renvozo.tips.event;

/**
 * 词条控制事件，1：展示，2：隐藏气泡，3：释放引用
 */
public class TipsEvent {
    private final int type;

    public TipsEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
