/*
 * Overwrites single entries of a column-major 4x4 float matrix. Index 0 holds the x scale, 5 the y
 * scale, 12 the x translation and 13 the y translation; every other entry is left as it was.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 修改 OpenGL 4x4 投影矩阵（列主序）中的缩放与平移
 */
public class ProjectionMatrixUtil {

    public static void setScaleX(float[] matrix, float scale) {
        matrix[0] = scale;
    }

    public static void setScaleY(float[] matrix, float scale) {
        matrix[5] = scale;
    }

    public static void setTranslateX(float[] matrix, float translate) {
        matrix[12] = translate;
    }

    public static void setTranslateY(float[] matrix, float translate) {
        matrix[13] = translate;
    }
}
