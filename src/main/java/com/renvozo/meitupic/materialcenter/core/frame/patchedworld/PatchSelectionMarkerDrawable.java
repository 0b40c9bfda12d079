/*
 * Draws the selection overlay for every patch in a PatchedWorld. It first works out where the root
 * patch sits on this canvas and at what scale, using the world's extend mode. It then maps each
 * layered patch's bounds into that placement. A selected patch that is not being dragged gets a
 * side indicator when its boundary can be altered, or else its outline. Any patch whose invaded
 * border is visible also has that border drawn.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PatchSelectionMarkerDrawable extends Drawable
{
    private static final String TAG = PatchSelectionMarkerDrawable.class.getSimpleName();

    /**
     * This indicator is used for patches that supply none of their own. It is public, so callers
     * can replace it.
     */
    public AlterableSidesIndicatorDrawable defaultIndicator;

    protected PatchedWorld world;

    @Override
    public void draw(Canvas canvas)
    {
        VisualPatch root = world.getRootPatch();

        Rect targetRootBounds = new Rect();
        // For extend modes not listed below, the scale stays 1 and the root bounds stay empty.
        float shaderScale = 1.0f;
        int extendMode = world.getWorldExtendMode();
        switch (extendMode)
        {
            case PatchedWorld.EXTEND_MODE_FIXED:
            case PatchedWorld.EXTEND_MODE_FREE:

                // In the fixed and free modes, the root patch is centred and fitted inside the
                // canvas, and the call fills targetRootBounds and returns the scale.
                shaderScale = root.centeredMatchInTargetWorld(canvas.getWidth(), canvas.getHeight(), targetRootBounds);

                break;
            case PatchedWorld.EXTEND_MODE_VERTICAL:
            {
                VisualPatch bottom = world.getWorldBottomPatch();

                // In vertical mode, the root width is scaled to the canvas width, with the world's
                // bottom patch taken into the calculation.
                shaderScale = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(root.getIntrinsicWidth(), canvas.getWidth(), bottom, targetRootBounds);
            }
            break;
        }

        // The list is locked while it is iterated, so other code that locks the same list cannot
        // change it during the loop.
        synchronized (world.getLayeredPatches())
        {
            {
                for (VisualPatch patch : world.getLayeredPatches())
                if (null != patch)
                {
                    // Bounds are mapped for every patch, not only selected ones, because the
                    // invaded border below also needs them.
                    Rect renderPatchBound = patch.resolveBoundInOtherWorld(targetRootBounds, shaderScale);

                    // Dragged patches get no selection marker while they move.
                    if (patch.isSelected() && !patch.isDragging())
                    {
                        if (patch.isBoundaryAlterable())
                        {
                            AlterableSidesIndicatorDrawable indicator = null;
                            if (null != patch.getAlterableSidesIndicatorDrawable())
                            {
                                indicator = patch.getAlterableSidesIndicatorDrawable();
                            }
                            else
                            {
                                indicator = this.defaultIndicator;
                            }

                            if (null != indicator)
                            {
                                // The four neighbour flags are passed in order 0 to 3, to match
                                // the left, top, right and bottom parameters of drawIndicator.
                                indicator.drawIndicator(canvas, renderPatchBound, patch.neighborDistribution[0],
                                        patch.neighborDistribution[1],
                                        patch.neighborDistribution[2],
                                        patch.neighborDistribution[3]);
                            }
                        }
                        else
                        {
                            BorderDrawable drawable = patch.getPatchOutlineDrawable();
                            // An outline is drawn only when the patch has one and has opted in to
                            // drawing it on selection.
                            if (null != drawable && patch.willDrawOutlineWhenSelected())
                            {
                                drawable.drawBorder(canvas, renderPatchBound);
                            }
                        }
                    }

                    // The invaded border is drawn whether or not the patch is selected.
                    BorderDrawable invasionedDrawable = patch.getPatchInvadedDrawable();
                    if (null != invasionedDrawable && invasionedDrawable.isVisible())
                    {
                        invasionedDrawable.drawBorder(canvas, renderPatchBound);
                    }
                }
            }
        }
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

    public PatchSelectionMarkerDrawable(PatchedWorld world)
    {
        this.world = world;
        defaultIndicator = new AlterableSidesIndicator();
    }
}
