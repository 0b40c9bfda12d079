/*
 * Glide target that shows a loaded image as the left compound drawable of a TextView instead of in
 * an ImageView. Load start, failure and clear show the placeholder or error drawable through
 * setDrawable. A finished load either runs through the transition, which uses the ViewAdapter
 * methods, or goes straight to the subclass's setResource. An Animatable resource is started when
 * applied, and is stopped and restarted by onStop and onStart.
 */
package com.renvozo.meitupic.framework.promotion;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class DrawableTextViewTarget<Z> extends ViewTarget<TextView, Z>
        implements Transition.ViewAdapter {

    /**
     * The running animated resource, if any; set to null whenever a null or non-animatable
     * resource is applied.
     */
    private Animatable animatable;

    /**
     * Called with null on load start, failure and clear, so implementations must accept null.
     */
    public abstract void setResource(Z resource);

    public DrawableTextViewTarget(TextView view) {
        super(view);
    }

    /**
     * Returns the current {@link Drawable} being displayed by the {@link TextView}.
     * <p>
     * <p> If no drawable is being displayed null is returned. </p>
     */
    @Override
    public Drawable getCurrentDrawable() {
        // Index 0 of getCompoundDrawables is the left slot, the same one setDrawable fills.
        return view.getCompoundDrawables()[0];
    }

    /**
     * Sets the given {@link Drawable} on the view using {@link TextView#setCompoundDrawables(Drawable,
     * Drawable, Drawable, Drawable)}.
     *
     * @param resource The {@link Drawable} to display.
     */
    @Override
    public void setDrawable(Drawable resource) {
        // TextView only draws compound drawables whose bounds are already set, so setBounds must
        // be called first.
        view.setCompoundDrawables(resource, null, null, null);
    }

    /*
     * 以下方法的默认实现 为 setDrawable
     * ===============================================================================================
     */

    @Override
    public void onLoadCleared(Drawable error) {
        super.onLoadCleared(error);
        if (animatable != null) {
            animatable.stop();
        }
        applyResource(null);
        setDrawable(error);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        applyResource(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        applyResource(null);
        setDrawable(placeholder);
    }
/*===============================================================================================*/

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> glideAnimation) {
        // A transition that returns true has already shown the resource through setDrawable, so
        // only its animation is picked up; otherwise the subclass shows it.
        if (glideAnimation == null || !glideAnimation.transition(resource, this)) {
            applyResource(resource);
        } else {
            setAnimatable(resource);
        }
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }

    private void applyResource(Z resource) {
        setAnimatable(resource);
        setResource(resource);
    }

    private void setAnimatable(Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

}
