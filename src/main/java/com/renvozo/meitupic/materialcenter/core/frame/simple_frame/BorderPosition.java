/*
 * Names the eight frame slots plus NOT_SPECIFIED, each with a number used as the borderPatches key
 * and Parcel value, and a string matched by enumOf(String). Lookups that find no match return
 * NOT_SPECIFIED, never null.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

/**
 * 边框位置
 */
public enum BorderPosition {

    NOT_SPECIFIED(-1, "not_specified"),
    LEFT_EDGE(0, "left"),
    LEFT_TOP_CORNER(1, "leftTop"),
    TOP_EDGE(2, "top"),
    RIGHT_TOP_CORNER(3, "rightTop"),
    RIGHT_EDGE(4, "right"),
    RIGHT_BOTTOM_CORNER(5, "rightBottom"),
    BOTTOM_EDGE(6, "bottom"),
    LEFT_BOTTOM_CORNER(7, "leftBottom");


    /**
     * Counts every constant including NOT_SPECIFIED, so 9; used as the initial capacity of
     * borderPatches.
     */
    public static final int POSITION_AMOUNT = values().length;
    public static final int FIRST = LEFT_EDGE.positionInt;
    /**
     * Number of the last declared constant, LEFT_BOTTOM_CORNER, so 7; FIRST is 0.
     */
    public static final int LAST = values()[values().length - 1].positionInt;
    final int positionInt;
    final String positionStr;

    BorderPosition(int i, String s) {
        positionInt = i;
        positionStr = s;
    }

    /**
     * Linear scan over values(); -1 or any number outside 0..7 yields NOT_SPECIFIED.
     */
    public static BorderPosition enumOf(int i) {
        for (BorderPosition enumObj : BorderPosition.values()) {
            if (enumObj.getPositionInt() == i) {
                return enumObj;
            }
        }
        return NOT_SPECIFIED;
    }

    /**
     * Compares each positionStr to name with equals, so a null or unknown name yields
     * NOT_SPECIFIED.
     */
    public static BorderPosition enumOf(String name) {
        for (BorderPosition enumObj : BorderPosition.values()) {
            if (enumObj.getPositionStr().equals(name)) {
                return enumObj;
            }
        }
        return NOT_SPECIFIED;
    }

    public int getPositionInt() {
        return positionInt;
    }

    public String getPositionStr() {
        return positionStr;
    }

    public boolean isOnCorner() {
        return positionInt == LEFT_TOP_CORNER.positionInt || positionInt == RIGHT_TOP_CORNER.positionInt ||
                positionInt == RIGHT_BOTTOM_CORNER.positionInt || positionInt == LEFT_BOTTOM_CORNER.positionInt;
    }

    /**
     * True only for the four edges; NOT_SPECIFIED is neither corner nor edge.
     */
    public boolean isOnEdge() {
        return !isOnCorner() && positionInt != NOT_SPECIFIED.positionInt;
    }
}
