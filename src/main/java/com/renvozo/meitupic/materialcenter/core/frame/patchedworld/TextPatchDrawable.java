/*
 * Renders the text lines of a TextPatch onto a canvas, either as horizontal rows or as vertical
 * columns with one character per step. All patch measures (padding, content size, line height,
 * ascent) are in intrinsic units and are multiplied by the ratio of the target height to the
 * patch's intrinsic height. draw() applies the patch's content matrix and uses the full canvas as
 * the target. drawInWorld either leaves transformable content to the base class, or maps the patch
 * into the target world and draws the lines there directly. PatchIconDrawable builds on this class
 * and on its computeBounds.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.renvozo.library.uxkit.util.codingUtil.CachingCanvas;

public class TextPatchDrawable extends BasePatchDrawable<TextPatch>
{
    private static final String TAG = TextPatchDrawable.class.getSimpleName();

    public TextPatchDrawable(TextPatch _patch)
    {
        super(_patch);
    }

    @Override
    public void drawInWorld(Canvas canvas, Rect targetWorldBounds, float shaderScale)
    {
        if (this.patch.isContentTransformable())
        {
            super.drawInWorld(canvas, targetWorldBounds, shaderScale);
        }
        else
        {
            // The mapped rectangle is written into the shared boundsRect, which computeBounds also
            // overwrites.
            patch.mapBoundInOtherWorld(targetWorldBounds, shaderScale, this.boundsRect);
            drawTextLines(canvas, this.boundsRect, patch.getDrawTextEssential());
        }
    }

    private void drawTextLines(Canvas targetCanvas, Rect targetDrawRect, DrawTextEssential drawTextEssential)
    {
        if (null == drawTextEssential
                || null == drawTextEssential.getPaint()
                ) return;

        float contentWidth = patch.getContentWidth();
        float contentHeight = patch.getContentHeight();

        // For example, an intrinsic height of 200 drawn into a rectangle 100 tall gives a scale of
        // 0.5 for every coordinate below.
        float scale = (float) (targetDrawRect.height()) / (float) (patch.getIntrinsicHeight());

        float lX = patch.getPaddingLeft();
        float lY = patch.getPaddingTop();

        // In vertical layout each string is a column. Its characters step down by lineHeight, and
        // the columns step right by lineHeight, or left in RTL.
        if (patch.isVertical())
        {
            if (patch.isOrientationRTL())
            {
                lX += contentWidth;
            }

            // The block of columns is as wide as the number of columns times lineHeight, and this
            // width drives the horizontal alignment.
            float totalCharProjectedWidth = drawTextEssential.lines.size() * drawTextEssential.lineHeight;
            switch (patch.getHorizontalAlign())
            {
                case CENTER:
                    if (patch.isOrientationRTL())
                    {
                        // With padding 10, contentWidth 100, lineHeight 20 and 2 columns (width
                        // 40), RTL centring gives lX = 10+70-10 = 70, so the columns are at 70 and
                        // 50. LTR centring gives 10+30+10 = 50, with columns at 50 and 70.
                        lX = (patch.getPaddingLeft() + (contentWidth + totalCharProjectedWidth) / 2) - drawTextEssential.lineHeight / 2;
                    }
                    else
                    {
                        lX = patch.getPaddingLeft() + (contentWidth - totalCharProjectedWidth) / 2 + drawTextEssential.lineHeight / 2;
                    }
                    break;
                case LEFT:
                    if (patch.isOrientationRTL())
                    {
                        // RTL left alignment starts the first column so that the last one ends at
                        // the left padding.
                        lX = patch.getPaddingLeft() + totalCharProjectedWidth - drawTextEssential.lineHeight;
                    }
                    break;
                case RIGHT:
                    if (patch.isOrientationRTL())
                    {
                    }
                    else
                    {
                        lX = patch.getPaddingLeft() + contentWidth - totalCharProjectedWidth + drawTextEssential.lineHeight;
                    }
                    break;
            }

            // The starting x is clamped: in RTL it may not pass the content's right edge, and in
            // LTR it may not go below zero.
            if (patch.isOrientationRTL())
            {
                if (lX > patch.getPaddingLeft() + contentWidth)
                {
                    lX = patch.getPaddingLeft() + contentWidth;
                }
            }
            else
            {
                if (lX < 0)
                {
                    lX = 0;
                }
            }

            float lineOffset = 0;
            for (String str : drawTextEssential.lines)
            {
                float cc = str.length();
                // A column is as long as its characters times lineHeight, which decides where it
                // starts vertically.
                float projectedLength = cc * drawTextEssential.lineHeight;

                float charV_Y = lY;
                switch (patch.getVerticalAlign())
                {
                    case CENTER:
                        charV_Y += (contentHeight - projectedLength) / 2;
                        break;
                    case BOTTOM:
                        charV_Y += (contentHeight - projectedLength);
                        break;
                }

                // A column longer than the content area starts at the top padding instead of above
                // it.
                if (charV_Y < lY) charV_Y = lY;

                float charOffset = 0;
                for (int i = 0; i < str.length(); i++)
                {
                    // Each column's x moves by lineOffset, subtracted in RTL. Each character's y
                    // is its place in the column plus the font ascent, with everything multiplied
                    // by scale.
                    targetCanvas.drawText(String.valueOf(str.charAt(i)),
                            patch.isOrientationRTL() ? (targetDrawRect.left + (lX - lineOffset) * scale) : (targetDrawRect.left + (lX + lineOffset) * scale),
                            targetDrawRect.top + (charV_Y + charOffset + drawTextEssential.ascent) * scale,
                            drawTextEssential.getPaint(scale));

                    charOffset += drawTextEssential.lineHeight;
                }

                lineOffset += drawTextEssential.lineHeight;
            }
        }
        else
        {
            int cc = drawTextEssential.lines.size();
            // The total height of the rows is truncated to whole units before the vertical
            // alignment uses it.
            float projectedLength = (int) (cc * drawTextEssential.lineHeight);
            switch (patch.getVerticalAlign())
            {
                case CENTER:
                    lY += (contentHeight - projectedLength) / 2;
                    break;
                case BOTTOM:
                    lY += (contentHeight - projectedLength);
                    break;
            }

            // Text taller than the content area starts at zero instead of a negative y.
            if (lY < 0) lY = 0;

            int offset = 0;
            float charOffset = 0;

            // The x offset is half the content width for CENTER and the full width for RIGHT,
            // added to the left padding.
            switch (patch.getHorizontalAlign())
            {
                case CENTER:
                    charOffset += contentWidth / 2;
                    break;
                case RIGHT:
                    charOffset += contentWidth;
                    break;
                default:
                    break;
            }

            for (String s : drawTextEssential.lines)
            {
                targetCanvas.drawText(s,
                        targetDrawRect.left + (charOffset + lX) * scale,
                        targetDrawRect.top  + (offset + lY + drawTextEssential.ascent) * scale, drawTextEssential.getPaint(scale));

                // Each row's offset is truncated to an int as it builds up. With lineHeight 18.6
                // the rows sit at 0, 18 and 36, rather than 0, 18.6 and 37.2.
                offset = (int) (offset + drawTextEssential.lineHeight);
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        final DrawTextEssential drawTextEssential = patch.getDrawTextEssential();
        // Without laid-out text there is nothing to draw, and the canvas is left untouched.
        if (null == drawTextEssential) return;
        // Saving here and restoring at the end keeps the content matrix from leaking into later
        // drawing on the same canvas.
        canvas.save();

        Matrix matrix = null;
        // An intrinsic-mode CachingCanvas gets the intrinsic content matrix. Every other
        // canvas gets the on-screen matrix.
        if (canvas instanceof CachingCanvas)
        {
            boolean isUtilImage = ((CachingCanvas) canvas).isIntrinsicMode();
            if (isUtilImage)
            {
                matrix = patch.getIntrinsicContentMatrix();
            }
            else
            {
                matrix = patch.getContentMatrixOnScreen();
            }
        }
        else
        {
            matrix = patch.getContentMatrixOnScreen();
        }

        // When the patch has no matrix, the canvas keeps its current matrix.
        if (null != matrix)
        {
            canvas.setMatrix(matrix);
        }

        final Rect bounds = computeBounds(canvas.getWidth(), canvas.getHeight());
        drawTextLines(canvas, bounds, drawTextEssential);

        canvas.restore();
    }

    @Override
    public Rect computeBounds(int hostCanvasWidth, int hostCanvasHeight)
    {
        // Returns the shared boundsRect set to the full canvas, so the result is replaced on the
        // next call or by drawInWorld.
        this.boundsRect.set(0, 0, hostCanvasWidth, hostCanvasHeight);
        return boundsRect;
    }

}
