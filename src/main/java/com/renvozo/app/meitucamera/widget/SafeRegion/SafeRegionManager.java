/*
 * Owns one SafeRegionIndicator, adds it full-size to a parent once, and classifies four points
 * against the indicator's top and bottom strips. It passes the result to the indicator so its
 * menus follow.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;

public class SafeRegionManager {
    private Context context;

    private ViewGroup parent;
    private SafeRegionIndicator indicator;

    /**
     * Set by the first attachTo; later calls only log.
     */
    private boolean attached;

    public SafeRegionManager(Context context) {
        this.context = context;
    }

    public void attachTo(ViewGroup parent) {
        if(attached) {
            Debug.print("SafeRegionIndicator", "safe region indicator can only be attached to one view!");
        } else {
            this.parent = parent;
            // Created on the first attach and not replaced afterwards.
            if (indicator == null) {
                indicator = new SafeRegionIndicator(context);
            }
            // MATCH_PARENT both ways, so the overlay covers the whole parent.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            indicator.setLayoutParams(layoutParams);
            parent.addView(indicator);
            attached = true;
        }
    }

    public void setState(int interactionMode, int state) {
        if(indicator != null) {
            indicator.setState(interactionMode, state);
        }
    }

    /**
     * Returns 1 when free, 2 when the top region is hit, 4 for the bottom region,
     * 6 for both, or -1 when no indicator is attached.
     */
    public int detectDangerousRegion(int interactionMode, PointF point1, PointF point2, PointF point3, PointF point4) {
        // Comparisons are strict, so a point exactly on a strip's edge counts as safe. Example at
        // density 3 on a 1920 px view: y=100 is above 192, so the top is hit, and y=1500 is below
        // 1392, so the bottom is hit, giving 6. Before the indicator is first sized both rects are
        // zero, so any point with y greater than 0 marks the bottom as hit.
        int state = 1;

        if(indicator == null) {
            Debug.print("SafeRegionIndicator", "no indicators attached!");
            state = -1;
        } else {
            RectF topDangerousRegion = indicator.getTopDangerousRegionRectF();
            RectF bottomDangerousRegion = indicator.getBottomDangerousRegionRectF();
            float topDangerousBottom = topDangerousRegion.bottom;
            float bottomDangerousTop = bottomDangerousRegion.top;

            // Each point must be non-null, since its y is read directly.
            boolean topUnsafe = point1.y < topDangerousBottom || point2.y < topDangerousBottom || point3.y < topDangerousBottom || point4.y < topDangerousBottom;
            boolean bottomUnsafe = point1.y > bottomDangerousTop || point2.y > bottomDangerousTop || point3.y > bottomDangerousTop || point4.y > bottomDangerousTop;

            if (topUnsafe || bottomUnsafe) {
                if (!topUnsafe) {
                    state = 4;
                } else if (!bottomUnsafe) {
                    state = 2;
                } else {
                    state = 6;
                }
            } else {
                state = 1;
            }

            // Forwards the result so the indicator schedules its menus with the same interaction
            // mode.
            setState(interactionMode, state);
        }
        return state;
    }
}
