/*
 * Mutable 2D point that PictureNormalView uses for its drag and pivot positions; equality compares
 * only x and y and ignores tag.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

public class TouchPoint {
    private float x;
    private float y;
    private String tag;

    public TouchPoint() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TouchPoint)) {
            return false;
        }
        TouchPoint touchPoint = (TouchPoint) o;
        if (this == touchPoint) {
            return true;
        }
        if (this.getX() == touchPoint.getX() && this.getY() == touchPoint.getY()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals compares with ==, so 0f and -0f are equal; mapping -0f to 0f keeps their hash
        // codes equal as well, since floatToIntBits gives different bits for them.
        float hx = getX() == 0f ? 0f : getX();
        float hy = getY() == 0f ? 0f : getY();
        return 31 * Float.floatToIntBits(hx) + Float.floatToIntBits(hy);
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A null source leaves this point unchanged; the tag is copied along with the coordinates.
     */
    public void copyFrom(TouchPoint point) {
        if (point != null) {
            this.x = point.getX();
            this.y = point.getY();
            this.tag = point.getTag();
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getTag() {
        return tag;
    }
}
