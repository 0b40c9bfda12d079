/*
 * Immutable window coordinates for a tip bubble, horizontal first. toString prints them as a pair:
 * new MTTipsLocation(120, 48) gives "(120, 48)".
 */
package com.renvozo.tips.entity;

/**
 * 气泡在窗口中的座标
 */
public class MTTipsLocation {
    private final int horizontalLocation;
    private final int verticalLocation;

    public MTTipsLocation(int horizontalLocation, int verticalLocation) {
        this.horizontalLocation = horizontalLocation;
        this.verticalLocation = verticalLocation;
    }

    public int getHorizontalLocation() {
        return horizontalLocation;
    }

    public int getVerticalLocation() {
        return verticalLocation;
    }

    @Override
    public String toString() {
        return "(" + horizontalLocation + ", " + verticalLocation + ")";
    }
}
