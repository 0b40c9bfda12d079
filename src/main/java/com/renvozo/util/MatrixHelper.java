/*
 * Keeps one working Matrix together with the fit scale and offset it was laid out under, so the
 * image transform can be carried over when the container or image size changes. applyFitMatrix
 * turns a column-major 4x4 OpenGL matrix into a 2D Matrix fitted to a container, and records the
 * scale and offset of that fit. computeScaledMatrix divides the old fit out of the stored matrix
 * and applies a new one. So setMatrix, or setScale and setOffset, must run before
 * computeScaledMatrix for the result to make sense. A shared instance is given by getInstance, but
 * the constructor is public.
 */
package com.renvozo.util;

import android.graphics.Matrix;

import com.renvozo.library.util.Debug.Debug;

/**
 * 对零时Matrix进行操作将新的Matrix应用到Image.
 */
public class MatrixHelper {

    /**
     * The holder class is only loaded on the first getInstance call, so the shared instance is
     * created then.
     */
    private static class InstanceHolder {
        private static final MatrixHelper INSTANCE = new MatrixHelper();
    }

    public static MatrixHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**临时的matrix*/
    private Matrix matrix;
    /**为了保证matrix重置为一样的会调用会根据offset和scale对参数进行重置*/
    private float scale = 1;
    /**
     * The offset is the top-left corner, x then y, of the centred fitted image inside the
     * container, in pixels.
     */
    private float offset[];

    public MatrixHelper() {
        matrix = new Matrix();
        offset = new float[2];
    }

    /**
     * Values are copied into the helper's own matrix, so later changes to the argument do not
     * reach it. A null argument leaves the state as it was.
     */
    public MatrixHelper setMatrix(Matrix matrix) {
        if(matrix != null) {
            final float values[] = new float[9];
            matrix.getValues(values);
            Debug.log("size_matrix", "" + values[0] + values[1]
                    + values[2] + values[3] + values[4] + values[5] + values[6] + values[7] + values[8]);
            this.matrix.reset();
            this.matrix.set(matrix);
        }
        return this;
    }

    /**
     * 
     * @param m 结果写入的matrix
     * @param matrixValues 4x4的OpenGL矩阵值(按列存储)
     * @param w 容器宽度
     * @param h 容器高度
     */
    public MatrixHelper applyFitMatrix(Matrix m, float[] matrixValues, float w, float h, float imageWidth
            , float imageHeight) {
        // If either image size is 0, nothing is written: m and the stored scale and offset stay
        // unchanged.
        if(imageWidth != 0 && imageHeight != 0) {

            float scaleX = w * 1.0f / imageWidth;
            float scaleY = h * 1.0f / imageHeight;
            // This is a centred fit. With a 1000x500 container and a 2000x2000 image, scaleX is
            // 0.5 and scaleY is 0.25, so scale is 0.25. The image becomes 500x500 and the offset
            // is (250, 0).
            scale = Math.min(scaleX, scaleY);
            float newImageWidth = imageWidth * scale;//得到截图时Image的尺寸
            float newImageHeight = imageHeight * scale;
            offset[0] = w / 2f - newImageWidth / 2f;
            offset[1] = h / 2f - newImageHeight / 2f;

            float[] newVaules = new float[9];
            // In column-major order, index 0 is the x scale, index 5 the y scale, and indices 12
            // and 13 the translation. The translation is in -1..1 units, so it is multiplied by
            // half the container size to give pixels.
            newVaules[Matrix.MSCALE_X] = matrixValues[0] * scale;//截图时image的缩放值
            newVaules[Matrix.MSCALE_Y] = matrixValues[5] * scale;
            float dx = matrixValues[12] * w / 2;
            float dy = matrixValues[13] * h / 2;

            // This centres the scaled image, then shifts it by dx. With w 1000, an image width of
            // 2000 and x scale 0.25, the centring term is -(500-1000)/2 = 250.
            newVaules[Matrix.MTRANS_X] = -(imageWidth * newVaules[Matrix.MSCALE_X] - w) / 2 + dx;
            // OpenGL的y轴方向与屏幕相反
            newVaules[Matrix.MTRANS_Y] = -((imageHeight * newVaules[Matrix.MSCALE_Y] - h) / 2 + dy);
            // Scale is applied before translate, so the translation stays in container pixels. The
            // result goes into m; the stored matrix is not changed here.
            m.reset();
            m.postScale(newVaules[Matrix.MSCALE_X], newVaules[Matrix.MSCALE_Y]);
            m.postTranslate(newVaules[Matrix.MTRANS_X], newVaules[Matrix.MTRANS_Y]);
        }
        return this;
    }

    /**
     * This returns the helper's own matrix, not a copy, so a caller that changes it changes the
     * stored state. It returns null, with nothing updated, when either image size is 0.
     */
    public Matrix computeScaledMatrix(float width, float height, float imageWidth, float imageHeight) {
        Matrix dstMatrix;
        if(imageWidth != 0 && imageHeight != 0) {
            dstMatrix = matrix;
            float scaleX = width * 1.0f / imageWidth;
            float scaleY = height * 1.0f / imageHeight;
            float scale = Math.min(scaleX, scaleY);
            float newImageWidth = imageWidth * scale;
            float newImageHeight = imageHeight * scale;
            float offsetX = width / 2f - newImageWidth / 2f;
            float offsetY = height / 2f - newImageHeight / 2f;
            float[] oldVaules = new float[9];
            matrix.getValues(oldVaules);
            float[] newVaules = new float[9];
            // The old fit scale is divided out and the new one applied. For example, a matrix
            // scale of 0.5 recorded under a fit of 0.25 becomes 1.0 under a new fit of 0.5. The
            // translation likewise drops the old offset and adds the new one.
            newVaules[Matrix.MSCALE_X] = oldVaules[Matrix.MSCALE_X] / this.scale * scale;
            newVaules[Matrix.MSCALE_Y] = oldVaules[Matrix.MSCALE_Y] / this.scale * scale;
            newVaules[Matrix.MTRANS_X] = oldVaules[Matrix.MTRANS_X] - offset[0] + offsetX;
            newVaules[Matrix.MTRANS_Y] = oldVaules[Matrix.MTRANS_Y] - offset[1] + offsetY;
            // The matrix is rebuilt from only scale and translation, so any rotation or skew in
            // the stored matrix is lost.
            dstMatrix.reset();
            dstMatrix.postScale(newVaules[Matrix.MSCALE_X], newVaules[Matrix.MSCALE_Y]);
            dstMatrix.postTranslate(newVaules[Matrix.MTRANS_X], newVaules[Matrix.MTRANS_Y]);

            // The new fit is stored so that the next call works relative to it.
            this.scale = scale;
            offset[0] = offsetX;
            offset[1] = offsetY;
        } else {
            dstMatrix = null;
        }
        return dstMatrix;
    }

    /**
     * 设置scale值,保证缩放比很正确
     */
    public MatrixHelper setScale(float scale) {
        // Sets the fit scale that the next computeScaledMatrix divides out.
        this.scale = scale;
        return this;
    }

    public float getScale() {
        return scale;
    }

    /**
     * 设置图片适应容器偏移量,或是容器尺寸发生改变
     */
    public MatrixHelper setOffset(float offsetX, float offsetY) {
        // Sets the fit offset that the next computeScaledMatrix takes away.
        offset[0] = offsetX;
        offset[1] = offsetY;
        return this;
    }

    /**
     * Returns the helper to identity with scale 1 and offset 0, the same state as a new instance.
     */
    public void reset() {
        matrix.reset();
        scale = 1;
        offset[0] = 0;
        offset[1] = 0;
    }
}
