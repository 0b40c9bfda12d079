/*
 * Holds a mutable x/y point and a text label. Equality compares only the two coordinates, using
 * float ==, so the label never affects it. A NaN coordinate never equals anything except the same
 * object.
 */
package com.renvozo.meitupic.modularbeautify;

public class CoordinatePair {
    private float posX, posY;
    private String label;

    public CoordinatePair() {
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof CoordinatePair) {
            CoordinatePair other = (CoordinatePair)obj;
            return this == other || (getX() == other.getX() && getY() == other.getY());
        }
        else {
            return false;
        }
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
