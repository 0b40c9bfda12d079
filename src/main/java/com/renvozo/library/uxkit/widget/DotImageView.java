/*
 * An ImageView that paints a filled circle at its top-left corner beneath the image. The colour
 * and radius come from XML attributes, with defaults of opaque 0xFF578FFF and 18 px.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.resources.R;

public class DotImageView extends ImageView {

    private int radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the attribute-taking constructor exists, so the view is built from XML layouts.
     */
    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DotImageView);
        final int color = ta.getColor(R.styleable.DotImageView_dotImageViewColor, 0xFF578FFF);
        radius = ta.getDimensionPixelOffset(R.styleable.DotImageView_dotImageViewRadius, 18);
        ta.recycle();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centred at (radius, radius) so the circle touches the left and top edges. It is drawn
        // before super.onDraw, so the image is painted over it.
        canvas.drawCircle(radius, radius, radius, paint);
        super.onDraw(canvas);
    }
}
