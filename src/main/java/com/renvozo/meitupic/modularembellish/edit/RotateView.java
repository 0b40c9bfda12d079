package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

import java.lang.ref.WeakReference;

/**
 * Shows the picture turned and mirrored as the rotate tool asks, and appends each turn or mirror
 * to the image process procedure. The state is a quarter-turn count and a left-right mirror
 * applied after it, so any sequence of steps stays one of eight transforms.
 */
public class RotateView extends View {

    public interface RotateCallback {
        void enableReset();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private WeakReference<ImageProcessProcedure> procedureRef;
    private RotateCallback host;
    private Bitmap bitmap;
    // 顺时针四分之一圈数 0..3，及其后的左右镜像
    private int quarterTurns = 0;
    private boolean mirrored = false;

    public RotateView(Context context) {
        super(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageProcessProcedureRef(WeakReference<ImageProcessProcedure> procedureRef) {
        this.procedureRef = procedureRef;
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        NativeBitmap image = procedure != null ? procedure.getProcessedImage() : null;
        if (BitmapHelper.isAvailable(image)) {
            bitmap = image.getImage();
            invalidate();
        }
    }

    public void setHost(RotateCallback host) {
        this.host = host;
    }

    /** The view shows each step's end state at once, so the rotate animation is only a redraw. */
    public void animateRotate(float fromDegrees, float toDegrees, float pivotX, float pivotY, float fromScale, float toScale, boolean fill) {
        invalidate();
    }

    public void animateFlip(float scaleX, float scaleY) {
        invalidate();
    }

    public float getMidX() {
        return getWidth() / 2f;
    }

    public float getMidY() {
        return getHeight() / 2f;
    }

    /** How much larger a sideways picture is drawn than an upright one (fit to the view). */
    public float getMultiple() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        float upright = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float sideways = Math.min((float) getWidth() / bitmap.getHeight(), (float) getHeight() / bitmap.getWidth());
        return sideways / upright;
    }

    /** Turns the picture by angle degrees (+-90), clockwise for a positive angle. */
    public void setRealAngle(int angle) {
        int turns = angle / 90;
        quarterTurns = Math.floorMod(quarterTurns + (mirrored ? -turns : turns), 4);
        Matrix step = new Matrix();
        step.setRotate(angle);
        applyStep(step);
    }

    /** Mirrors the picture on screen: 1 left-right, 2 upside down. */
    public void setMirror(int mirror) {
        mirrored = !mirrored;
        Matrix step = new Matrix();
        if (mirror == 2) {
            quarterTurns = Math.floorMod(quarterTurns + 2, 4);
            step.setScale(1, -1);
        } else {
            step.setScale(-1, 1);
        }
        applyStep(step);
    }

    /** Takes every step back: the inverse of the current transform is appended. */
    public void resetState() {
        if (isModified()) {
            Matrix inverse = new Matrix();
            transform().invert(inverse);
            quarterTurns = 0;
            mirrored = false;
            applyStep(inverse);
        }
    }

    public boolean isBitmapReady() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean isModified() {
        return quarterTurns != 0 || mirrored;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private Matrix transform() {
        Matrix matrix = new Matrix();
        matrix.setRotate(quarterTurns * 90);
        if (mirrored) {
            matrix.postScale(-1, 1);
        }
        return matrix;
    }

    private void applyStep(final Matrix step) {
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            procedure.appendProcess(new ImageProcessProcedure.PipelineOperation() {
                @Override
                public void apply(ImageProcessPipeline pipeline) {
                    NativeBitmap image = pipeline.current();
                    if (BitmapHelper.isAvailable(image)) {
                        Bitmap source = image.getImage();
                        image.setImage(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), step, true));
                        source.recycle();
                    }
                }
            });
        }
        if (host != null && isModified()) {
            host.enableReset();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isBitmapReady() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = transform();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bounds.width() * scale) / 2f, (getHeight() - bounds.height() * scale) / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
