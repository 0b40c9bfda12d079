/*
 * Applies touch-driven transforms to a set of TransformTarget objects, with gestures arranged as a
 * tree of parent and children. Events enter through handleTouch or dispatchTouch, which send down,
 * move and pointer events to the on* hooks. Each hook calls the same hook on every non-null child,
 * last child first, and subclasses override onTouchMove to apply their own change after calling
 * super. Up and cancel end in animateSettle, which pulls each target's scale and translation back
 * within its limits, either directly or through animators. addChild and addTarget copy targets and
 * constraints into children and turn off a child's autoSettle, so resets and settles run from the
 * parent.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseTransformGesture
{
    private static final String TAG = com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture.class.getSimpleName();
    /**
     * Held weakly so the gesture does not keep the host view alive; animator helpers are created,
     * and settling is animated, only while get() returns a view.
     */
    private WeakReference<View> viewRef;
    /**
     * When true, onTouchDown resets all targets and onTouchMove may settle them; addChild sets it
     * false on each child so the shared targets are handled by the parent.
     */
    private boolean autoSettle = true;
    protected boolean allowHorizontal = false;
    protected boolean allowVertical = false;
    protected boolean singlePointer = false;
    protected boolean allowDiagonal = false;
    /**
     * Evaluated here while every flag is still false, so it starts false; setConstraints
     * recomputes it. Example: (true, false, false, false) makes it true through the horizontal
     * term, while (false, false, true, true) leaves it false because singlePointer blocks the
     * vertical term.
     */
    private boolean shouldSettle = ((!allowDiagonal) && allowHorizontal) || ((!singlePointer) && allowVertical);
    /**
     * Gates the animator helpers, the 150 ms settle duration in handleTouch, and whether
     * animateSettle returns a list or null.
     */
    private boolean animated = true;
    /**
     * Pointer id at index 0 of the last down event; subclasses ignore drag-mode moves whose first
     * pointer differs.
     */
    protected int activePointerId = -1;
    /**
     * Each target appears at most once because addLocalTarget checks hasTarget; children hold the
     * same target objects.
     */
    protected List<com.renvozo.library.uxkit.util.codingUtil.TransformTarget> targets = new ArrayList<com.renvozo.library.uxkit.util.codingUtil.TransformTarget>();
    /**
     * Filled only for targets added while animated is set and the host view is alive, and only
     * when the state has translation limits; animateSettle falls back to an immediate translate
     * when no helper is found.
     */
    protected Map<com.renvozo.library.uxkit.util.codingUtil.TransformTarget, com.renvozo.library.uxkit.util.codingUtil.TranslateAnimatorHelper> translateAnimators = new HashMap<com.renvozo.library.uxkit.util.codingUtil.TransformTarget, com.renvozo.library.uxkit.util.codingUtil.TranslateAnimatorHelper>();
    /**
     * Same rule as translateAnimators, keyed on the state's scale limits.
     */
    protected Map<com.renvozo.library.uxkit.util.codingUtil.TransformTarget, com.renvozo.library.uxkit.util.codingUtil.ScaleAnimatorHelper> scaleAnimators = new HashMap<com.renvozo.library.uxkit.util.codingUtil.TransformTarget, com.renvozo.library.uxkit.util.codingUtil.ScaleAnimatorHelper>();
    protected List<com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture> childGestures = new ArrayList<com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture>();

    public BaseTransformGesture(View host)
    {
        // A null host still gets a WeakReference object, so viewRef itself is never null and get()
        // returns null.
        viewRef = host != null ? new WeakReference<View>(host) : new WeakReference<View>(null);
    }

    public BaseTransformGesture()
    {
        this(null);
    }

    public void setAutoSettle(boolean enable)
    {
        autoSettle = enable;
    }

    /**
     * Shortcut that clears the diagonal and singlePointer flags.
     */
    public void setDirections(boolean horizontal, boolean vertical)
    {
        setConstraints(horizontal, false, vertical, false);
    }

    /**
     * Stores the flags, recomputes shouldSettle and pushes the same flags to each non-null child,
     * whose own setConstraints passes them further down, so the whole tree shares one set of
     * constraints.
     */
    public void setConstraints(boolean horizontal, boolean diagonal, boolean vertical, boolean singlePointer)
    {
        allowHorizontal = horizontal;
        allowDiagonal = diagonal;
        allowVertical = vertical;
        this.singlePointer = singlePointer;
        shouldSettle = ((!diagonal) && allowHorizontal) || ((!singlePointer) && allowVertical);
        if(childGestures != null && !childGestures.isEmpty())
            for(int count = childGestures.size() - 1; count >= 0; --count)
            {
                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);
                if(child != null)
                    child.setConstraints(allowHorizontal, allowDiagonal, allowVertical, this.singlePointer);
            }
    }

    public boolean hasTarget(com.renvozo.library.uxkit.util.codingUtil.TransformTarget target)
    {
        return targets.contains(target);
    }

    /**
     * Adds the target to this gesture only and ignores duplicates. Animator helpers are built
     * once, here, from the view present at this moment; a target added while the view is gone or
     * animation is off gets no helpers and is settled without animation.
     */
    void addLocalTarget(com.renvozo.library.uxkit.util.codingUtil.TransformTarget target)
    {
        if(hasTarget(target))
            return;
        targets.add(target);
        View view = null;
        if(viewRef != null)
            view = viewRef.get();
        if(!animated || view == null)
            return;
        if(target.state.hasScaleLimits())
            scaleAnimators.put(target, new com.renvozo.library.uxkit.util.codingUtil.ScaleAnimatorHelper(target, view));
        if(target.state.hasTranslateLimits())
            translateAnimators.put(target, new com.renvozo.library.uxkit.util.codingUtil.TranslateAnimatorHelper(target, view));

    }

    /**
     * Adds to this gesture and to each direct child through addLocalTarget, which does not
     * recurse, so children of children do not receive targets added this way. Returns this for
     * chaining.
     */
    public com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture addTarget(com.renvozo.library.uxkit.util.codingUtil.TransformTarget target)
    {
        addLocalTarget(target);
        if(childGestures != null && !childGestures.isEmpty())
            for(int count = childGestures.size() - 1; count >= 0; --count)
            {
                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);
                if(child != null)
                    child.addLocalTarget(target);
            }

        return this;
    }

    /**
     * Calls reset on every non-null target; onTouchDown runs it when autoSettle is on.
     */
    public void resetTargets()
    {
        Iterator iterator = targets.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            com.renvozo.library.uxkit.util.codingUtil.TransformTarget target = (com.renvozo.library.uxkit.util.codingUtil.TransformTarget)iterator.next();
            if(target != null)
                target.reset();
        } while(true);
    }

    /**
     * Calls settle on each non-null target; onTouchMove passes allowDiagonal as the argument.
     */
    public void settleTargets(boolean limitedSize)
    {
        for(Iterator iterator = targets.iterator(); iterator.hasNext(); )
        {
            com.renvozo.library.uxkit.util.codingUtil.TransformTarget target = (com.renvozo.library.uxkit.util.codingUtil.TransformTarget)iterator.next();
            if(target != null)
                target.settle();
        }

    }

    /**
     * The loop's update clause hands each existing target to the child after it is read, so the
     * child starts with all of this gesture's targets. The child then takes this gesture's
     * constraints and loses autoSettle. Returns this parent, not the child.
     */
    public com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture addChild(com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child)
    {
        com.renvozo.library.uxkit.util.codingUtil.TransformTarget target;
        for(Iterator iterator = targets.iterator(); iterator.hasNext(); child.addLocalTarget(target))
            target = (com.renvozo.library.uxkit.util.codingUtil.TransformTarget)iterator.next();

        childGestures.add(child);
        child.setConstraints(allowHorizontal, allowDiagonal, allowVertical, singlePointer);
        child.setAutoSettle(false);
        return this;
    }

    public List<AnimatorSet> handleTouch(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState)
    {
        // A 150 ms settle animation when animated, otherwise 0.
        return dispatchTouch(event, touchState, ((long) (animated ? 150 : 0)));
    }

    public List<AnimatorSet> dispatchTouch(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState, long duration)
    {
        // Masking with 255 strips the pointer index bits and leaves the MotionEvent action: 0
        // down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
        switch(event.getAction() & 255)
        {
            case 0: // '\0'
            {
                onTouchDown(event, touchState);
                break;
            }
            case 1: // '\001'
            case 3: // '\003'
            {
                // Only up and cancel return a value: the animator sets started by animateSettle,
                // or null when not animated.
                return animateSettle(event, touchState, !animated ? 0L : duration);
            }
            case 2: // '\002'
            {
                onTouchMove(event, touchState);
                break;
            }
            case 5: // '\005'
            {
                onPointerDown(event, touchState);
                break;
            }
            case 6: // '\006'
            {
                onPointerUp(event, touchState);
                break;
            }
        }
        // Down, move, pointer and any other actions return null; the hooks' boolean results are
        // dropped here.
        return null;
    }

    /**
     * Asks this gesture if it is an instance of cls; otherwise asks the first direct child in list
     * order that is one, and returns false when there is none. Children's children are not
     * searched.
     */
    public boolean dispatchToType(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState state, Class<? extends com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture> cls)
    {
        if(!cls.isInstance(this))
        {
            Iterator gestures = childGestures.iterator();
            do
            {
                if(!gestures.hasNext())
                    break;
                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = (com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture)gestures.next();
                if(cls.isInstance(child))
                    return child.isGestureActive(event, state);
            } while(true);
            return false;
        } else
        {
            return isGestureActive(event, state);
        }
    }

    protected abstract boolean isGestureActive(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchstate);

    /**
     * Every non-null child is called, last first, with no early exit once one returns true; the
     * result is true if any child handled the event.
     */
    protected boolean onTouchDown(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState)
    {
        boolean handled = false;
        if(childGestures != null && !childGestures.isEmpty()) {
            int count = childGestures.size() - 1;
            while (true) {
                if (count < 0) {
                    break;
                }

                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);

                handled = (child == null || !child.onTouchDown(event, touchState)) ? handled : true;
                --count;
            }

        }
        // Taken after the children run, so this gesture's own pointer and reset come last.
        activePointerId = event.getPointerId(0);
        if(autoSettle)
            resetTargets();

        return handled;
    }

    protected void onPointerDown(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState)
    {
        if(childGestures != null && !childGestures.isEmpty())
            for(int count = childGestures.size() - 1; count >= 0; --count)
            {
                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);
                if(child != null)
                    child.onPointerDown(event, touchState);
            }

    }

    /**
     * Settles targets first when the constraints call for it and autoSettle is on, then runs every
     * non-null child, last first; the result is true if any child handled the move. Subclasses
     * call this before their own change, so children act before their parent.
     */
    protected boolean onTouchMove(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState)
    {
        boolean handled = false;
        if(shouldSettle && autoSettle)
            settleTargets(allowDiagonal);
        if(childGestures != null && !childGestures.isEmpty()) {
            int count = childGestures.size() - 1;
            while (true) {
                if (count < 0) {
                    break;
                }

                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);
                handled = (child == null || !child.onTouchMove(event, touchState)) ? handled : true;
                --count;
            }

        }
        return handled;
    }

    protected void onPointerUp(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState)
    {
        if(childGestures != null && !childGestures.isEmpty())
            for(int count = childGestures.size() - 1; count >= 0; --count)
            {
                com.renvozo.library.uxkit.util.codingUtil.BaseTransformGesture child = childGestures.get(count);
                if(child != null)
                    child.onPointerUp(event, touchState);
            }

    }

    /**
     * For each target, clamps its scale to [min, max] and corrects its translation to the state's
     * limits. Each change is animated through the target's helper when animation is possible and a
     * helper exists, otherwise applied at once. Example: scale 3 with max 2 gives newScale 2 and,
     * without an animator, target.scale(2 / 3).
     */
    protected final List<AnimatorSet> animateSettle(MotionEvent event, com.renvozo.library.uxkit.util.codingUtil.TouchGestureTracker.TouchState touchState, long duration)
    {
        // A list, possibly empty, when animated and null otherwise; dispatchTouch returns it for
        // up and cancel.
        List<AnimatorSet> sets = (animated ? new ArrayList() : null);
        for(Iterator iterator = targets.iterator(); iterator.hasNext(); )
        {
            com.renvozo.library.uxkit.util.codingUtil.TransformTarget target = (com.renvozo.library.uxkit.util.codingUtil.TransformTarget)iterator.next();
            com.renvozo.library.uxkit.util.codingUtil.TransformTarget.MatrixState matrixState = target.state;
            // Animation needs the flag, a live view, a positive duration and
            // matrixState.canAnimate(); the non-short-circuit & always calls canAnimate.
            boolean animate = (animated && viewRef.get() != null && duration > 0L) & matrixState.canAnimate();
            AnimatorSet animatorSet = (animate ? (new AnimatorSet()).setDuration(duration) : null);
            ValueAnimator scaleAnimator = null;
            ValueAnimator translateAnimator = null;
            float prevScale = MatrixUtils.getScale(target.matrix);
            float newScale = prevScale;
            if(matrixState.hasScaleLimits())
            {
                float maxScale = matrixState.getMaxScale();
                float minScale = matrixState.getMinScale();
                if(prevScale > maxScale)
                    newScale = maxScale;
                else
                if(prevScale < minScale)
                    newScale = minScale;
            }
            // True only when the scale was clamped above.
            if(newScale != prevScale)
            {
                if(animate)
                {
                    com.renvozo.library.uxkit.util.codingUtil.ScaleAnimatorHelper helper = scaleAnimators.get(target);
                    scaleAnimator = helper == null ? null : helper.toScale(newScale).build(null);
                }
                if(scaleAnimator == null)
                    target.scale(newScale / prevScale);
                // Runs after any scale change, whether the change goes through an animator or is
                // applied directly.
                target.commit();
            }
            if(matrixState.hasTranslateLimits())
            {
                float dTran[] = new float[2];
                // Zero offsets go in and the correction comes back in dTran; both components zero
                // means nothing is moved.
                matrixState.limitTranslation(0.0F, 0.0F, dTran);
                if(dTran[0] != 0.0F || dTran[1] != 0.0F)
                {
                    if(animate)
                    {
                        com.renvozo.library.uxkit.util.codingUtil.TranslateAnimatorHelper helper = translateAnimators.get(target);
                        translateAnimator = helper == null ? null : helper.toTranslation(dTran[0], dTran[1]).build(null);
                    }
                    if(translateAnimator == null)
                        target.translate(dTran[0], dTran[1]);
                }
            }
            // A set is kept and started only when at least one animator was built; otherwise the
            // changes above were applied directly.
            if(sets != null && animatorSet != null && (scaleAnimator != null || translateAnimator != null))
            {
                sets.add(animatorSet);
                // Plays both animators together, or just the one that exists.
                if(scaleAnimator != null && translateAnimator != null)
                    animatorSet.playTogether(scaleAnimator, translateAnimator);
                else
                if(scaleAnimator == null)
                    animatorSet.play(translateAnimator);
                else
                    animatorSet.play(scaleAnimator);
                animatorSet.start();
            }
        }

        return sets;
    }
}
