/*
 * Pairs an android.graphics.Matrix with a MatrixState holding the pivot, the viewport, and the
 * scale and translation limits used by gesture code. The constructor points the state at the same
 * matrix, so scaling or translating through either object edits the caller's matrix. During
 * gestures, scale steps are gated by canScale. Afterwards, settle snaps scale and position back
 * inside the limits. alignTo copies the whole transform into another target whose coordinates are
 * a fixed multiple of this one's.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 手势变换的目标：一个矩阵及其状态（变换中心、缩放与平移的限制）。
 */
public class TransformTarget {

    public final MatrixState state;
    public final Matrix matrix;
    public final String name;

    public TransformTarget(MatrixState state, Matrix matrix, String name) {
        this.state = state;
        this.matrix = matrix;
        this.name = name;
        // Replaces the state's default matrix; from here on, state.matrix and matrix are the same
        // object.
        state.matrix = matrix;
    }

    public void translate(float dx, float dy) {
        state.translate(dx, dy);
    }

    public void scale(float factor) {
        // A refused factor is dropped entirely, not clamped, so a pinch past a limit stops at the
        // last accepted step.
        if (canScale(factor)) {
            state.scale(factor);
        }
    }

    /**
     * 不经 {@link #canScale(float)} 判断直接缩放
     */
    public void scaleDirect(float factor) {
        state.scale(factor);
    }

    public void rotate(float degrees) {
        // Rotates about the state's pivot and leaves the pivot where it is.
        matrix.postRotate(degrees, state.pivotX, state.pivotY);
    }

    /**
     * 超出限制时只允许向限制范围内缩放
     */
    public boolean canScale(float factor) {
        if (!state.hasScaleLimits()) {
            return true;
        }
        float current = MatrixUtils.getScale(matrix);
        float next = current * factor;
        // Moving further out of range is refused, but any step back toward the range passes. With
        // minScale 1 and current 0.8, factor 0.9 (next 0.72) is refused, while 1.1 (next 0.88) is
        // allowed although still below 1. A factor of exactly 1 outside the range is refused.
        return (next >= state.minScale || factor > 1f) && (next <= state.maxScale || factor < 1f);
    }

    /**
     * 新的一次触摸开始：记下当前矩阵
     */
    public void reset() {
        // Has the same effect as commit: each copies the live matrix into state.committed.
        state.committed.set(matrix);
    }

    /**
     * 当前矩阵成为新的稳定状态
     */
    public void commit() {
        state.committed.set(matrix);
    }

    /**
     * 立即把缩放和平移收回限制范围内
     */
    public void settle() {
        if (state.hasScaleLimits()) {
            // Scales by clamped/scale about the pivot, so a scale of 0.5 with minScale 1 applies a
            // factor of 2. The scale > 0 guard avoids dividing by zero.
            float scale = MatrixUtils.getScale(matrix);
            float clamped = Math.max(state.minScale, Math.min(state.maxScale, scale));
            if (clamped != scale && scale > 0) {
                state.scale(clamped / scale);
            }
        }
        // Scale is corrected first because it changes the content rectangle that the translation
        // check measures.
        if (state.hasTranslateLimits()) {
            float[] d = new float[2];
            // Passing zero drag asks only for the correction needed right now; translate then
            // applies it and moves the pivot along with it.
            state.limitTranslation(0, 0, d);
            state.translate(d[0], d[1]);
        }
    }

    public void setMinScale(float minScale) {
        state.minScale = minScale;
    }

    /**
     * 设置视口填充的平移限制：内容须始终盖住视口
     */
    public void fitViewport(ViewportFitter fitter) {
        // The fitter's minScale replaces any earlier minimum. The current pivot is frozen as the
        // shared centre of the content and viewport rectangles in limitTranslation, and later
        // pivot moves do not shift it. Translation limits take effect only once keepViewportFilled
        // is also set.
        state.fitter = fitter;
        state.minScale = fitter.minScale;
        state.fitCenterX = state.pivotX;
        state.fitCenterY = state.pivotY;
    }

    /**
     * 使 other 以 ratio 倍的坐标比例保持与本目标相同的变换
     */
    public void alignTo(TransformTarget other, float ratio) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Only the translation entries are multiplied, since scale and rotation entries carry no
        // pixel unit; ratio 0.5 turns a translate of (200,100) into (100,50).
        v[Matrix.MTRANS_X] *= ratio;
        v[Matrix.MTRANS_Y] *= ratio;
        other.matrix.setValues(v);
        MatrixState o = other.state;
        // Pivot and viewport are scaled by ratio, while the scale limits are copied unchanged. The
        // other target's onScreen and keepViewportFilled are not touched.
        o.ratio = state.ratio * ratio;
        o.pivotX = state.pivotX * ratio;
        o.pivotY = state.pivotY * ratio;
        o.minScale = state.minScale;
        o.maxScale = state.maxScale;
        o.viewport.set(state.viewport.left * ratio, state.viewport.top * ratio,
                state.viewport.right * ratio, state.viewport.bottom * ratio);
        if (state.fitter != null) {
            ViewportFitter f = state.fitter;
            // Every size is scaled but minScale is not. When this target has no fitter, the other
            // target keeps whatever fitter it had.
            o.fitter = new ViewportFitter(f.viewportWidth * ratio, f.viewportHeight * ratio,
                    f.contentWidth * ratio, f.contentHeight * ratio, f.minScale);
            o.fitCenterX = state.fitCenterX * ratio;
            o.fitCenterY = state.fitCenterY * ratio;
        }
        // Snapshots the other target's new matrix as its committed state.
        other.commit();
    }

    /**
     * 视口与内容的尺寸（均以 fitViewport 时的中心为中心）及最小缩放
     */
    public static class ViewportFitter {
        final float viewportWidth;
        final float viewportHeight;
        final float contentWidth;
        final float contentHeight;
        final float minScale;

        public ViewportFitter(float viewportWidth, float viewportHeight, float contentWidth, float contentHeight, float minScale) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.minScale = minScale;
        }
    }

    /**
     * Package-private fields that TransformTarget reads and writes directly; every method here
     * works on the matrix field.
     */
    public static class MatrixState {
        Matrix matrix = new Matrix();
        final Matrix committed = new Matrix();
        final RectF viewport = new RectF();
        boolean onScreen;
        boolean keepViewportFilled;
        float pivotX;
        float pivotY;
        /**
         * 本坐标系相对屏幕坐标的比例
         */
        float ratio = 1f;
        /**
         * 0 and Float.MAX_VALUE mean "no limit"; hasScaleLimits checks for exactly these two
         * values.
         */
        float minScale = 0f;
        float maxScale = Float.MAX_VALUE;
        ViewportFitter fitter;
        float fitCenterX;
        float fitCenterY;

        public MatrixState setOnScreen(boolean onScreen) {
            this.onScreen = onScreen;
            return this;
        }

        public MatrixState setKeepViewportFilled(boolean keepViewportFilled) {
            this.keepViewportFilled = keepViewportFilled;
            return this;
        }

        /**
         * Moves only the pivot used by scale and rotate; the matrix is unchanged.
         */
        public void centerOn(float x, float y) {
            pivotX = x;
            pivotY = y;
        }

        public void fitRect(RectF rect) {
            viewport.set(rect);
            centerOn(rect.centerX(), rect.centerY());
        }

        public void scale(float factor) {
            matrix.postScale(factor, factor, pivotX, pivotY);
        }

        /**
         * The pivot travels with the content, so later scale and rotate calls stay centred on the
         * same content point.
         */
        void translate(float dx, float dy) {
            matrix.postTranslate(dx, dy);
            pivotX += dx;
            pivotY += dy;
        }

        public float getScale() {
            return ratio;
        }

        public float getPivotX() {
            return pivotX;
        }

        public float getPivotY() {
            return pivotY;
        }

        public float getTranslateX() {
            return pivotX;
        }

        public float getTranslateY() {
            return pivotY;
        }

        public boolean hasScaleLimits() {
            return minScale > 0f || maxScale < Float.MAX_VALUE;
        }

        public float getMinScale() {
            return minScale;
        }

        public float getMaxScale() {
            return maxScale;
        }

        public boolean hasTranslateLimits() {
            return keepViewportFilled && fitter != null;
        }

        public boolean canAnimate() {
            return onScreen;
        }

        /**
         * 屏幕上的位移换算到本坐标系（调用方已乘以 {@link #getScale()}）
         */
        public void mapTranslation(float dx, float dy, float[] out) {
            out[0] = dx;
            out[1] = dy;
        }

        /**
         * 在 (dx, dy) 的位移之外，还需多少位移才能让内容盖住视口
         */
        public void limitTranslation(float dx, float dy, float[] out) {
            out[0] = dx;
            out[1] = dy;
            if (!hasTranslateLimits()) {
                return;
            }
            // The content rectangle around the frozen fit centre is mapped through the matrix plus
            // the proposed move. The viewport rectangle stays unmapped, around the same centre.
            RectF content = new RectF(fitCenterX - fitter.contentWidth / 2, fitCenterY - fitter.contentHeight / 2,
                    fitCenterX + fitter.contentWidth / 2, fitCenterY + fitter.contentHeight / 2);
            Matrix m = new Matrix(matrix);
            m.postTranslate(dx, dy);
            m.mapRect(content);
            RectF view = new RectF(fitCenterX - fitter.viewportWidth / 2, fitCenterY - fitter.viewportHeight / 2,
                    fitCenterX + fitter.viewportWidth / 2, fitCenterY + fitter.viewportHeight / 2);
            // Corrections are added to the proposed move, so out holds the total move to apply.
            out[0] += shift(content.left, content.right, view.left, view.right);
            out[1] += shift(content.top, content.bottom, view.top, view.bottom);
        }

        private static float shift(float from, float to, float viewFrom, float viewTo) {
            // Content narrower than the viewport is centred on this axis; otherwise any gap at one
            // edge is closed. With a viewport of 0..100, content 10..50 gives 20 and content
            // 20..150 gives -20.
            if (to - from < viewTo - viewFrom) {
                return (viewFrom + viewTo) / 2 - (from + to) / 2;
            }
            if (from > viewFrom) {
                return viewFrom - from;
            }
            if (to < viewTo) {
                return viewTo - to;
            }
            return 0f;
        }
    }
}
