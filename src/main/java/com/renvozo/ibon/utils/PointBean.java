/*
 * A mutable 2D float point with value equality over both coordinates.
 */
package com.renvozo.ibon.utils;

public class PointBean {

    private float pointX;
    private float pointY;

    public PointBean() {
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test already rejects null.
        if (obj == null || !(obj instanceof PointBean)) {
            return false;
        }

        PointBean p = (PointBean) obj;
        // Uses float ==, so NaN coordinates never compare equal, while 0.0 and -0.0 do.
        return this == p || (getPointX() == p.getPointX() && getPointY() == p.getPointY());
    }

    public PointBean(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public void set(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public void set(PointBean p) {
        // A null source leaves the point unchanged instead of throwing.
        if (p != null) {
            this.pointX = p.getPointX();
            this.pointY = p.getPointY();
        }
    }

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }
}
