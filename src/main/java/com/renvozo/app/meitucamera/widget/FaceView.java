/*
 * An overlay that marks each detected face rectangle with four corner brackets and a centre cross.
 * It receives the rectangles as the detector's FaceRectListener. setFaces stores the list and
 * posts a redraw, and onDraw walks the list with one Paint set up in initPaint.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.camera.component.facedetector.FaceDetector;

import java.util.List;

public class FaceView extends View implements FaceDetector.FaceRectListener {
    private static final String TAG = FaceView.class.getSimpleName();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> faces;


    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public FaceView(Context context) {
        this(context, null);
        initPaint();
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();

    }

    private void initPaint() {
        // 0xFFFFFF has zero alpha. setAlpha(255) on the next line is what makes the strokes opaque
        // white.
        paint.setColor(0xFFFFFF);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no list, or an empty one, nothing is drawn.
        if (faces != null) {
            for (Rect face : faces) {
                RectF rectF = new RectF(face.left, face.top, face.right, face.bottom);
                // Bracket length is a tenth of the face width, limited to 10 to 30 px. A width of
                // 200 gives 20, 50 gives 5 raised to 10, and 500 gives 50 lowered to 30.
                int corner = Math.max(10, Math.min(30, (int) rectF.width() / 10));
                //left top
                canvas.drawLine(rectF.left, rectF.top, rectF.left + corner, rectF.top, paint);
                canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.top + corner, paint);
                //right top
                canvas.drawLine(rectF.right, rectF.top, rectF.right - corner, rectF.top, paint);
                canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.top + corner, paint);
                //left bottom
                canvas.drawLine(rectF.left, rectF.bottom, rectF.left + corner, rectF.bottom, paint);
                canvas.drawLine(rectF.left, rectF.bottom, rectF.left, rectF.bottom - corner, paint);
                //right bottom
                canvas.drawLine(rectF.right, rectF.bottom, rectF.right - corner, rectF.bottom, paint);
                canvas.drawLine(rectF.right, rectF.bottom, rectF.right, rectF.bottom - corner, paint);

                //draw cross
                int crossSize = corner;
                int centerX = (int) rectF.centerX();
                int centerY = (int) rectF.centerY();
                canvas.drawLine(centerX - crossSize, centerY,
                        centerX + crossSize, centerY, paint);
                canvas.drawLine(centerX, centerY - crossSize,
                        centerX, centerY + crossSize, paint);

            }


        }
    }

    @Override
    public void setFaces(List<Rect> faces) {
        // Keeps the caller's list object. postInvalidate queues the redraw, so this can be called
        // from any thread.
        this.faces = faces;
        postInvalidate();
    }

}
