/*
 * Line segment that precomputes the form y = slope * x + intercept for the line through its two
 * endpoints, for use by the polygon hit test. Segments whose |dx| is at most 0.001 are flagged
 * vertical instead and keep NaN slope and intercept, so callers must check isVertical before using
 * those values. The endpoints are held by reference, and changing them later does not update the
 * precomputed values.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

public class LineSegment
{
    private static final String logTag = LineSegment.class.getSimpleName();

    private final PointF start;
    private final PointF end;
    private float slope = Float.NaN;
    private float intercept = Float.NaN;
    private boolean vertical = false;

    public LineSegment(PointF start, PointF end)
    {
        this.start = start;
        this.end = end;

        // Example: (0,0)-(0.0005,10) has |dx| = 0.0005, so it is treated as vertical rather than
        // given a slope of 20000.
        if (Math.abs(this.end.x - this.start.x) > 0.001f)
        {
            // Example: (1,1)-(3,5) gives slope 2 and intercept 1 - 2*1 = -1.
            slope = (this.end.y - this.start.y) / (this.end.x - this.start.x);
            intercept = this.start.y - slope * this.start.x;
        }
        else
        {
            vertical = true;
        }
    }

    /**
     * 判断点是否在该线段的包围盒内
     */
    public boolean isInBounds(PointF point)
    {
        // top and left hold the larger and smaller x, bottom and right the larger and smaller y;
        // every side is inclusive. Example: segment (0,0)-(4,2) accepts (4,1) but rejects (4.1,1).
        float top = (start.x > end.x) ? start.x : end.x;
        float left = (start.x < end.x) ? start.x : end.x;
        float bottom = (start.y > end.y) ? start.y : end.y;
        float right = (start.y < end.y) ? start.y : end.y;

        return (point.x >= left && point.x <= top && point.y >= right && point.y <= bottom);
    }

    public boolean isVertical()
    {
        return vertical;
    }


    public float getSlope()
    {
        return slope;
    }


    public float getIntercept()
    {
        return intercept;
    }

    public PointF getStart()
    {
        return start;
    }

    public PointF getEnd()
    {
        return end;
    }


    @Override
    public String toString()
    {
        return String.format("%s-%s", start.toString(), end.toString());
    }

}
