/*
 * Geometry helpers for two-finger gestures: they give the distance, midpoint and angle between
 * pointers 0 and 1 of a MotionEvent, and round an angle to the nearest right angle. Each
 * pointer-reading method catches the exception raised when a second pointer is missing and falls
 * back to a fixed value or leaves the output untouched.
 */
package com.renvozo.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiTouchUtil {

    public static float getSpacing(MotionEvent event) {
        // Fallback returned when reading pointer 1 throws, for example while only one finger is
        // down.
        float spacing = 1.0f;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
        }

        return spacing;
    }

    public static void midPoint(PointF point, MotionEvent event) {
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            // The point is filled in place, so callers can reuse one PointF across events.
            point.set(x / 2, y / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getRotation(MotionEvent event) {
        float degrees = 0.0f;
        try {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            // atan2 yields radians between -π and π, so the result lies between -180 and 180
            // degrees.
            double radians = Math.atan2(delta_y, delta_x);
            degrees = (float) Math.toDegrees(radians);
        } catch (Exception e) {
        }
        return degrees;
    }
    
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        double delta_x = x1 - x2;
        double delta_y = y1 - y2;
        float degrees = 0.0f;
        try {
        	double radians = Math.atan2(delta_y, delta_x);
        	degrees = (float) Math.toDegrees(radians);
        } catch (Exception e) {
        }
        
        return degrees;
    }
	
    public static float snapAngleDelta(float delta) {
    	
	    // Shifts a negative delta up by 360 once, then returns the offset that moves it onto the
	    // nearest multiple of 90: 100 gives -10, and -30 becomes 330, which gives 30.
	    if(delta < 0){
	        delta += 360;
	    }

	    float snappedOffset = 0;
	    if(delta < 45){
	        snappedOffset = -delta;
	    }
	    else if(delta >= 45 && delta < 135){
	        snappedOffset = 90-delta;
	    }
	    else if(delta >= 135 && delta < 225){
	        snappedOffset = 180-delta;
	    }
	    else if(delta >= 225 && delta < 315){
	        snappedOffset = 270-delta;
	    }
	    else if(delta >= 315){
	        snappedOffset = 360-delta;
	    }

	    return snappedOffset;
    }
    
}
