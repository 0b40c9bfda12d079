/*
 * Static helper that offsets a base point by an input point scaled per axis, after range checks on
 * all three arguments.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

public class PointUtil
{
    @SuppressWarnings("unused")
    private static final String logTag = PointUtil.class.getSimpleName();

    /**
     * 按比例将 pInput 叠加到 pBase 上，参数超出范围时返回 null
     */
    public static PointF transformPoint(PointF pBase, PointF pRatio, PointF pInput)
    {
        // Returns null when any argument is null or out of range: base and input need each
        // coordinate in [-1, 1], and ratio each in [0, 1]. Example: base (0.5,0.5), ratio (0.2,1),
        // input (-1,0.5) gives (0.3,1.0). The result is not range-checked, so base, ratio and
        // input all (1,1) give (2,2).
        PointF result = null;
        if ((isWithinSignedUnitRange(pBase) && isWithinSignedUnitRange(pInput) && isWithinUnitRange(pRatio)))
        {
            result = new PointF(0, 0);
            result.x = pBase.x + pInput.x * pRatio.x;
            result.y = pBase.y + pInput.y * pRatio.y;
        }

        return result;
    }


    /**
     * Both ends are inclusive, so 0 and 1 pass.
     */
    private static boolean isWithinUnitRange(PointF point)
    {
        return (point != null && point.x >= 0 && point.x <= 1 && point.y >= 0 && point.y <= 1);
    }


    private static boolean isWithinSignedUnitRange(PointF point)
    {
        return (point != null && Math.abs(point.x) <= 1 && Math.abs(point.y) <= 1);
    }

}
