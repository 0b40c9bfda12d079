/*
 * Draws an icon centred on one corner of a text patch. It uses the same content matrix that
 * TextPatchDrawable chooses for the canvas, and scales the icon so it keeps its intrinsic pixel
 * size on screen. The override of drawInWorld has an empty body, so only draw() renders the icon.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvozo.library.uxkit.util.codingUtil.CachingCanvas;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;

public class PatchIconDrawable extends TextPatchDrawable
{
    private static final String TAG = PatchIconDrawable.class.getSimpleName();

    private Drawable iconDrawable;

    /**
     * Chooses the corner that computeBounds centres the icon on: 1 for top-left, 2 for top-right,
     * 3 for bottom-left, and any other value for bottom-right.
     */
    private int anchorCorner;

    private Rect iconBounds = new Rect();

    @Override
    public void drawInWorld(Canvas canvas, Rect targetWorldBounds, float shaderScale)
    {

    }

    @Override
    public void draw(Canvas canvas)
    {
        Matrix contentMat = null;
        // An intrinsic-mode CachingCanvas gets the patch's intrinsic content matrix. Every other
        // canvas gets the on-screen matrix.
        if (canvas instanceof CachingCanvas)
        {
            boolean isUtilImage = ((CachingCanvas) canvas).isIntrinsicMode();
            if (isUtilImage)
            {
                contentMat = patch.getIntrinsicContentMatrix();
            }
            else
            {
                contentMat = patch.getContentMatrixOnScreen();
            }
        }
        else
        {
            contentMat = patch.getContentMatrixOnScreen();
        }

        canvas.save();
        // When the patch has no content matrix, nothing is drawn, though the save and restore
        // still pair up.
        if (null != contentMat)
        {
            canvas.setMatrix(contentMat);

            iconDrawable.setBounds(computeBounds(canvas.getWidth(),
                    canvas.getHeight()));
            iconDrawable.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public Rect computeBounds(int hostCanvasWidth, int hostCanvasHeight)
    {
        // The bounds from TextPatchDrawable cover the whole canvas, from (0,0) to its width and
        // height. The null check falls back to that same rectangle.
        Rect bounds = super.computeBounds(hostCanvasWidth, hostCanvasHeight);

        if (bounds == null)
        {
            bounds = new Rect(0, 0, hostCanvasWidth, hostCanvasHeight);
        }

        Point anchor = new Point();
        switch (this.anchorCorner)
        {
            default:
                anchor.set(bounds.right, bounds.bottom);
                break;
            case 1:
                anchor.set(bounds.left, bounds.top);
                break;
            case 2:
                anchor.set(bounds.right, bounds.top);
                break;
            case 3:
                anchor.set(bounds.left, bounds.bottom);
                break;
        }

        // Dividing by the on-screen matrix scale cancels the zoom that the canvas matrix applies
        // later. With a scale of 2 and a 48 px icon, the half-width is 0.5*48/2 = 12, so the
        // bounds are 24 units wide and show as 48 px.
        float scaled = 1/MatrixUtils.getScale(patch.getContentMatrixOnScreen());
        int width = (int) (scaled * iconDrawable.getIntrinsicWidth()/2.0f);
        int height = (int)(scaled * iconDrawable.getIntrinsicHeight()/2.0f);

        // The one iconBounds instance is filled in and returned on every call, so a caller that
        // keeps the result sees it change on the next call.
        this.iconBounds.set(anchor.x - width,
                anchor.y - height,
                anchor.x + width,
                anchor.y + height);
        return this.iconBounds;
    }

    protected PatchIconDrawable(TextPatch patch, Drawable iconDrawable, int anchorCorner)
    {
        super(patch);
        this.iconDrawable = iconDrawable;
        this.anchorCorner = anchorCorner;
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {

    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
