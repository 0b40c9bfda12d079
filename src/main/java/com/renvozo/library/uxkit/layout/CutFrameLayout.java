/*
 * Frame layout that clips its drawn children to a circle or a rounded rectangle. After the
 * children draw, dispatchDraw lays a white mask bitmap over them with a DST_IN paint, which keeps
 * only the child pixels under the mask's opaque area. frameIsRound chooses the shape and defaults
 * to true, and frameRadius sets the corner radius and defaults to 0. The constructor sets a
 * software layer so the transfer mode works on this view's own pixels, and every draw allocates a
 * new mask bitmap.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.res.R;

public class CutFrameLayout extends FrameLayout {
    private static final String TAG = CutFrameLayout.class.getSimpleName();

    private Paint paint = null;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Matrix matrix = new Matrix();
    private float radius = 0;
    private boolean roundShape;
    public CutFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CutFrameLayout);
        roundShape = a.getBoolean(R.styleable.CutFrameLayout_frameIsRound, true);
        radius = a.getDimension(R.styleable.CutFrameLayout_frameRadius, 0);
        a.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(xfermode);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        matrix.reset();
    }

    private Bitmap getCircleBitmap() {
        // The mask covers the whole view. The diameter is the shorter side and the circle is
        // centred in the view, so everything outside the circle is cut.
        int diameter = Math.min(getWidth(), getHeight());
        // This local shadows the field, so frameRadius has no effect in circle mode. For example,
        // a 200x120 view gives diameter 120, radius 60 and centre (100, 60), which cuts 40 px
        // strips on the left and right.
        int radius = diameter / 2;
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Only the mask's alpha matters to DST_IN, so a low-depth config is enough, and the white
        // colour itself has no effect.
        Bitmap drawableBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas drawableCanvas = new Canvas(drawableBitmap);
        drawableCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        drawableCanvas.drawCircle(x, y, radius, mPaint);
        return drawableBitmap;
    }

    private Bitmap getRadiusBitmap() {
        Bitmap drawableBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas drawableCanvas = new Canvas(drawableBitmap);
        drawableCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        // With frameRadius at its default of 0, this mask is a full rectangle, so nothing is cut.
        drawableCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
        return drawableBitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (roundShape) {
            canvas.drawBitmap(getCircleBitmap(), 0, 0, paint);
        } else {
            canvas.drawBitmap(getRadiusBitmap(), 0, 0, paint);
        }
    }
}
