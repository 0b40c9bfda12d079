/*
 * Reads scale and rotation from a Matrix and measures how far an angle in degrees is from a
 * multiple of 90.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Matrix;

/**
 * 从矩阵中读取缩放、旋转，并处理角度与坐标轴的对齐
 */
public class MatrixUtils {

    private static final float AXIS_TOLERANCE = 0.1f;

    public static float getScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // For a matrix of uniform scale s and rotation θ, MSCALE_X is s·cosθ and MSKEW_Y is
        // s·sinθ, so their hypotenuse is s.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /**
     * 旋转角度，单位度，范围 (-180, 180]
     */
    public static float getRotationAngle(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /**
     * 转到最近的坐标轴（90度的倍数）还需的角度，带符号
     */
    public static float normalizeAngle(float angle) {
        // Math.round rounds halves up: 100 gives 90 - 100 = -10, 135 gives 180 - 135 = 45, and
        // -135 gives -90 + 135 = 45.
        return Math.round(angle / 90f) * 90f - angle;
    }

    public static boolean isNearAxisAligned(float angle) {
        return Math.abs(normalizeAngle(angle)) < AXIS_TOLERANCE;
    }

    /**
     * 角度除以90度的余数，符号同角度
     */
    public static float getRightAngleRemainder(float angle) {
        // Java % keeps the sign of the dividend, so -100 gives -10.
        return angle % 90f;
    }
}
