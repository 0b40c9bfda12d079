/*
 * A LinearSmoothScroller whose speed comes from a static milliseconds-per-inch value shared by all
 * instances, and which records one scroll distance per instance. calculateSpeedPerPixel divides
 * that value by the screen density, and calculateDtToFit stores a measured distance once, unless
 * lockDistance has already fixed it.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

/**
 * 用于实现设定滚动速度的SmoothScroller
 * ScaledSmoothScroller
 */
public abstract class ScaledSmoothScroller extends LinearSmoothScroller {

    private static final String tag = ScaledSmoothScroller.class.getSimpleName();

    /**
     * Static, so setMillisPerInch changes the speed of every instance at once.
     */
    private static float millisPerInch = 200f; //default 200 ms/inch

    private int lastDistance=-1;
    private boolean distanceLocked=false;

    public ScaledSmoothScroller(Context context) {
        super(context);
        // Every construction resets the shared speed to 200 ms per inch for all instances.
        setMillisPerInch(200f);
    }
    /**
     * 设定滚动速度的方法，动画时间与滚动距离有关 
     * Modify this value to scale scrolling speed.
     * @param factor millis per inch
     */
    public static void setMillisPerInch(float factor) {
        millisPerInch = factor;
    }

    public boolean isDistanceLocked() {
        return distanceLocked;
    }

    public int getLastDistance() {
        return lastDistance;
    }

    public void lockDistance(int distance) {
        this.lastDistance=distance;
        distanceLocked =true;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
    	// E.g. 200 ms per inch at densityDpi 400 gives 0.5 ms per pixel.
    	return millisPerInch/displayMetrics.densityDpi;
    }
    
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
    	int distance= super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    	//remember the first larger SNAP_TO_ANY distance, enlarged by 10%
    	if(snapPreference==SNAP_TO_ANY && !distanceLocked) {
    		int absDistance=Math.abs(distance);
    		// lastDistance starts at -1, so the first unlocked measurement always qualifies: a 200
    		// px distance stores (int)(200 * 1.1) = 220 and locks.
    		if(absDistance>lastDistance) {
	    		lastDistance=(int)(absDistance*1.1);
	    		distanceLocked =true;
	    	}
    	}
        return distance;
    }
}
