/*
 * Collapsible panel made of a handle child and a content child, both named by required XML
 * attributes; onFinishInflate reorders them so the content sits on the side given by the open
 * direction, and starts it hidden. A touch on the handle goes through touchListener into a
 * GestureDetector. onDown calls open(), which makes the content visible; onScroll drags the panel
 * by a clamped offset that dispatchDraw applies as a canvas translation; onFling or the release
 * posts animationRunnable. That runnable builds a TranslateAnimation from the current offset to
 * the open or closed position. animationListener then returns the state to READY, hides the
 * content if the panel ended closed and notifies the PanelListener.
 */
package com.renvozo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mt.mtxx.mtxx.R;

/**
 * A Panel is like a drawer or drop-down that can be opened and closed. The user opens
 * the panel by dragging the handle or flicking it (if you just tap it the panel will automatically
 * open or close). Inside the panel, there is a view with the panel's content. 
 */
public class Panel extends LinearLayout {
    
    private static final String TAG = "Panel";
    
    /**
     * Callback invoked when the panel becomes open or closed.
     */
    public interface PanelListener {
        /**
         * onPanelOpened and onPanelClosed fire from notifyStateChanged once a move finishes:
         * either when its animation ends, or at once when the computed duration is 0.
         */
        public void onPanelOpened(Panel panel);
        public void onPanelClosed(Panel panel);
        /**
         * Fires on every ACTION_DOWN on the handle, before any movement, so taps trigger it too.
         */
        public void onPanelDragStart(Panel panel);
    }
    
    /**
     * Usual cycle: READY; ABOUT_TO_ANIMATE from open() on touch down; TRACKING while scrolling or
     * FLYING after a fling; ANIMATING once the TranslateAnimation starts; and READY again when it
     * ends. The handle ignores touches while ANIMATING.
     */
    private static enum PanelState {
        ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
    }
    
    private View handleView; // the view that will be used as the handle
    private View contentView; // the view with the panel's content
    /**
     * open() recomputes this from the content's visibility at each gesture start, so during a move
     * it means the panel started open. move() may flip it for a spring-back, and at the end true
     * means the content is hidden and onPanelClosed fires.
     */
    private boolean isOpen; // whether the panel is open
    private int animationDuration; // how long it takes for the panel to open or close
    private float weight; // used to scale the content view when the panel is open
    private int openDirection; // whether the panel opens to the left, top, right, or bottom

    /**
     * When set, a fling animates linearly, with a duration derived from the fling speed instead of
     * from animationDuration.
     */
    private boolean allowLinearFlying;
 
    private Drawable handleDrawable;
    private int handleResId;
    private int contentResId;
    /**
     * True from ACTION_DOWN until the finger moves beyond the touch slop; decides whether a
     * release after a fling-handled UP still posts the move.
     */
    private boolean isTap;
    private int touchSlopSquared;
    private Interpolator interpolator;
    private Drawable contentDrawable;
    private PanelListener panelListener;
    private PanelState state;
    
    private int orientation; // LinearLayout orientation derived from the open direction
    private int contentWidth, contentHeight; // width and height of the content
    private GestureDetector gestureDetector;
    private GestureHandler gestureHandler;
    private float offsetX, offsetY; // current drag offset of the panel
    private float flingVelocity; // how fast the user flicked the panel
    /**
     * Set on attach when the parent is a FrameLayout, so that touching or clicking the handle
     * brings the panel above its siblings.
     */
    private boolean attachedToFrameLayout;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read all the XML attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Ad_Drawer);

        // Indices are positions in R.styleable.Ad_Drawer; the defaults are a 750 ms duration and
        // direction 1.
        animationDuration = a.getInteger(0, 750);
        openDirection = a.getInteger(1, 1);
        allowLinearFlying = a.getBoolean(4, false);
        weight = a.getFraction(5, 0, 1, 0);
        // A weight of 0 turns off weighted sizing. Values outside 0 to 1 are reset to 0 with a
        // warning rather than failing inflation.
        if (weight < 0 || weight > 1) {
            weight = 0;
            Log.w(TAG, a.getPositionDescription() + ": weight must be > 0 and <= 1");
        }

        handleDrawable = a.getDrawable(6);
        contentDrawable = a.getDrawable(7);

        // Both missing-attribute errors are checked before throwing, so the TypedArray is recycled
        // first; if both are missing, the content error replaces the handle error and is the one
        // thrown.
        IllegalArgumentException e = null;
        handleResId = a.getResourceId(2, 0);
        if (handleResId == 0) {
            e =  new IllegalArgumentException(a.getPositionDescription() +
                    ": The handle attribute is required and must refer " +
                            "to a valid child.");
        }

        contentResId = a.getResourceId(3, 0);
        if (contentResId == 0) {
            e =  new IllegalArgumentException(a.getPositionDescription() +
                    ": The content attribute is required and must refer " +
                            "to a valid child.");
        }

        a.recycle();

        if (e != null) {
            throw e;
        }

        // If this is a horizontal Panel, we need to set the orientation
        // of the LinearLayout accordingly
        orientation = (openDirection == 0 || openDirection == 1) ? VERTICAL : HORIZONTAL;
        // Directions 0 and 1 lay out vertically, the rest horizontally. From here on the class
        // picks its axis from orientation, and the sign of its offsets from openDirection.
        setOrientation(orientation);

        state = PanelState.READY;
        gestureHandler = new GestureHandler();
        gestureDetector = new GestureDetector(gestureHandler);
        // Long press is off so that a finger held on the handle still goes on to produce onScroll
        // and onFling.
        gestureDetector.setIsLongpressEnabled(false);

        setBaselineAligned(false);

        // Squared touch slop, used to determine whether a touch is still a tap
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Comparing squared distances avoids a square root on every move event.
        touchSlopSquared = touchSlop * touchSlop;
    }

    public void setOnPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    /**
     * Gets the handle, i.e. the view that the user will touch in order to
     * drag the panel.
     */
    public View getHandle() {
        return handleView;
    }

    /**
     * Gets the content view, i.e. the view that contains the contents you want
     * to show when the panel is open.
     */
    public View getContent() {
        return contentView;
    }

    /**
     * Sets the acceleration curve for panel's animation.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Look up the handle view
        handleView = findViewById(handleResId);
        // Inflation fails with the missing id's entry name if either id matches no view inside the
        // panel.
        if (handleView == null) {
            String name = getResources().getResourceEntryName(handleResId);
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id." + name + "'");
        }
        // The touch listener drives dragging. The click listener only raises the panel, and it
        // still runs because onTouch always returns false.
        handleView.setOnTouchListener(touchListener);
        handleView.setOnClickListener(clickListener);
        
        // Look up the content view
        contentView = findViewById(contentResId);
        if (contentView == null) {
            String name = getResources().getResourceEntryName(contentResId);
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id." + name + "'");
        }
        
        // Removing and re-adding sets the child order: directions 0 and 2 put the content before
        // the handle, the others put the handle first. Both views must be direct children for
        // removeView to detach them before addView.
        removeView(handleView);
        removeView(contentView);

        if (openDirection == 0 || openDirection == 2) {
            addView(contentView);
            addView(handleView);
        } else {
            addView(handleView);
            addView(contentView);
        }

        if (contentDrawable != null) {
        }
        
        // A clickable content view consumes touches that land on it, so they do not fall through
        // to views behind the panel.
        contentView.setClickable(true);
        
        contentView.setVisibility(View.GONE); // hide the content initially

        // If a weight is specified, get rid of the content view's height/width so that it
        // can be adjusted to the available space during measurement
        if (weight > 0) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (orientation == VERTICAL) {
                // Filling along the orientation lets the content take whatever room is left once
                // onMeasure fixes the panel to its weighted size.
                lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            }
            contentView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            attachedToFrameLayout = true;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If a weight is specified and the content is visible, size the panel
        // along its orientation as that fraction of the parent's size.
        if (weight > 0 && contentView.getVisibility() == View.VISIBLE) {
            // Example: a parent height of 1000 with weight 0.4 gives an EXACTLY spec of 400 for a
            // vertical panel. The parent's size comes from its last layout, so it is 0 before the
            // parent has been laid out once.
            View parent = (View) getParent();
            if (parent != null) {
                if (orientation == VERTICAL) {
                    int height = (int)(parent.getHeight() * weight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY);
                } else {
                    int width = (int) (parent.getWidth() * weight);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The cached content size is the travel distance used for drag clamping, the initial
        // hiding shift and the animation durations.
        contentWidth = contentView.getWidth();
        contentHeight = contentView.getHeight();
    }
    
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        
        // If the closed panel is about to animate, shift the canvas so that the
        // content starts out hidden; while dragging or flying, apply the drag offset
        if (state == PanelState.ABOUT_TO_ANIMATE && !isOpen) {
            final int translation;
            if (orientation == VERTICAL) {
                translation = contentHeight;
            } else {
                translation = contentWidth;
            }
            // Directions 0 and 2, which place the content before the handle, shift negatively; the
            // others shift positively.
            if (openDirection == 2 || openDirection == 0) {
                if (orientation == VERTICAL) {
                    canvas.translate(0, -translation);
                } else {
                    canvas.translate(-translation, 0);
                }
            } else {
                if (orientation == VERTICAL) {
                    canvas.translate(0, translation);
                } else {
                    canvas.translate(translation, 0);
                }
            }
        }

        if (state == PanelState.TRACKING || state == PanelState.FLYING) {
            // The offsets come from onScroll, and move() resets them to 0 just before the
            // animation starts from the same position.
            canvas.translate(offsetX, offsetY);
        }
        
        super.dispatchDraw(canvas);
    }
    
    private float clamp(final float value, final int min, final int max) {
        // Example: clamp(-50, 0, 400) is 0 and clamp(450, 0, 400) is 400.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Dry run of the geometry in move() that changes no fields; onFling uses it to decide whether
     * to keep the FLYING state. Returns false when there is no distance to cover or the duration
     * truncates to 0.
     */
    private boolean needsAnimation() {
        
        boolean willBeOpen = isOpen;
        if (state == PanelState.FLYING) {
            // Positive velocity gives true for any direction other than 0 or 2 and false for 0 or
            // 2, and negative velocity gives the reverse.
            willBeOpen = flingVelocity > 0 ^ (openDirection == 0 || openDirection == 2);
        }
        
        int fromXDelta, toXDelta, fromYDelta, toYDelta;
        int duration;
        
        if (orientation == VERTICAL) {
            final int translation = contentHeight;

            if (!willBeOpen) {
                toYDelta = 0;
                if (openDirection == 0) {
                    fromYDelta = -translation;
                } else {
                    fromYDelta = translation;
                }
            } else {
                if (openDirection == 0) {
                    toYDelta = -translation;
                } else {
                    toYDelta = translation;
                }
                fromYDelta = 0;
            }
            
            if (state == PanelState.TRACKING) {
                // Spring-back rule: when the drag offset is nearer the start position than the
                // target, the target becomes the start.
                if (Math.abs(offsetY - fromYDelta) < Math.abs(offsetY - toYDelta)) {
                    toYDelta = fromYDelta;
                }
                
                fromYDelta = (int) offsetY;
            } else if (state == PanelState.FLYING) {
                fromYDelta = (int) offsetY;
            }
            
            if (state == PanelState.FLYING && allowLinearFlying) {
                duration = Math.max((int) (1000 * Math.abs((toYDelta - fromYDelta) / flingVelocity)), 20);
            } else {
                // Example: animationDuration 750, contentHeight 400 and 300 px left to travel give
                // 750*300/400 = 562 ms with integer division.
                duration = animationDuration * Math.abs(toYDelta - fromYDelta) / contentHeight;
            }
            
            fromXDelta = 0;
            toXDelta = 0;
        } else {
            final int translation = contentWidth;
            if (!willBeOpen) {
                toXDelta = 0;
                if (openDirection == 2) {
                    fromXDelta = -translation;
                } else {
                    fromXDelta = translation;
                }
            } else {
                if (openDirection == 2) {
                    toXDelta = -translation;
                } else {
                    toXDelta = translation;
                }
                fromXDelta = 0;
            }
            
            if (state == PanelState.TRACKING) {
                if (Math.abs(offsetX - fromXDelta) < Math.abs(offsetX - toXDelta)) {
                    toXDelta = fromXDelta;
                }
                
                fromXDelta = (int) offsetX;
            } else if (state == PanelState.FLYING) {
                fromXDelta = (int) offsetX;
            }
            
            if (state == PanelState.FLYING && allowLinearFlying) {
                duration = Math.max((int) (1000 * Math.abs((toXDelta - fromXDelta) / flingVelocity)), 20);
            } else {
                duration = animationDuration * Math.abs(toXDelta - fromXDelta) / contentWidth;
            }
            
            fromYDelta = 0;
            toYDelta = 0;
        }
        
        return duration != 0 && (fromXDelta != toXDelta || fromYDelta != toYDelta);
    }

    public boolean open() {
        // Acts only from READY and returns whether it did. It records whether the content was
        // already showing, then makes the content visible so it can be drawn while moving.
        if (state == PanelState.READY) {
            state = PanelState.ABOUT_TO_ANIMATE;
            isOpen = contentView.getVisibility() == VISIBLE;
            if (!isOpen) {
                contentView.setVisibility(VISIBLE);
            }
            return true;
        }
        
        return false;
    }
    
    private void notifyStateChanged() {
        if (isOpen && contentDrawable != null || isOpen || handleDrawable == null) {
        }

        if (panelListener != null) {
            // isOpen still holds the starting state, flipped on spring-back, so false here means
            // the panel has ended open.
            if (!isOpen) {
                panelListener.onPanelOpened(Panel.this);
            } else {
                panelListener.onPanelClosed(Panel.this);
            }
        }
    }

    OnTouchListener touchListener = new OnTouchListener() {
        float downX, downY, rawDownX, rawDownY;
        public boolean onTouch(View v, MotionEvent event) {
            
            // While an animation runs, handle touches are ignored; returning false still lets the
            // handle's own touch handling see them.
            if (state == PanelState.ANIMATING) {
                return false;
            }
            
            final int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                isTap = true;
                
                if (panelListener != null) {
                    panelListener.onPanelDragStart(Panel.this);
                }
                // Raising the panel matters only in a FrameLayout, where later children draw over
                // earlier ones.
                if (attachedToFrameLayout) {
                    Panel.this.bringToFront();
                }
                downX = event.getX();
                downY = event.getY();
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
            }
            
            if (action == MotionEvent.ACTION_MOVE && isTap) {
                // Check if we are still tapping.  To enter/exit tapping state we check the
                // distance of the touch, using touchSlop as a threshold.  We use now the raw
                // coordinates as we scroll and possibly modify the view sub-hierarchy 
                // concurrent to this processing.
                final int dx = (int) (event.getRawX() - rawDownX);
                final int dy = (int) (event.getRawY() - rawDownY);
                final int distanceSquared = dx * dx + dy * dy;
                if (distanceSquared > touchSlopSquared) {
                    isTap = false;
                }
            }

            // On UP the detector returns true only when onFling ran, and onFling has already
            // posted the animation, so the release runs there only if the touch still counts as a
            // tap. Otherwise, as after a plain tap or a drag that ends without a fling, UP posts
            // the move through onTouchRelease.
            if (gestureDetector.onTouchEvent(event)) {
                if (action == MotionEvent.ACTION_UP && isTap) {
                    onTouchRelease(event);
                }
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    onTouchRelease(event);
                }
            }
            
            // Always false, so the handle's own onTouchEvent still runs and its click listener
            // fires.
            return false;
        }
        
        private void onTouchRelease(MotionEvent event) {
            // Manhattan travel from the down point, in view coordinates. Only an exact match with
            // the content width or height puts the state back to ABOUT_TO_ANIMATE, so that move()
            // treats the touch as a plain toggle rather than a tracked drag.
            final int travelDelta = (int) (Math.abs(downX - event.getX()) + Math.abs(downY - event.getY()));
            if (travelDelta == contentWidth || travelDelta == contentHeight) {
                state = PanelState.ABOUT_TO_ANIMATE;
            }
            post(animationRunnable);
        }
    };
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (attachedToFrameLayout) {
                Panel.this.bringToFront();
            }
        }
    };

    class GestureHandler implements GestureDetector.OnGestureListener {
        float scrollDistanceX, scrollDistanceY;
        
        public boolean onDown(MotionEvent e) {
            // Resets the accumulated drag and starts a gesture through open(); returning true
            // makes the detector keep reporting this gesture.
            scrollDistanceX = scrollDistanceY = 0.0f;
            open();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the velocity along the panel's axis is kept, in pixels per second as
            // GestureDetector reports it.
            flingVelocity = orientation == VERTICAL ? velocityY : velocityX;
            PanelState previous = state;
            state = PanelState.FLYING;
            // If needsAnimation finds nothing to animate, the previous state is restored, but the
            // runnable is posted either way to finish the gesture.
            if (!needsAnimation()) {
                state = previous;
            }
            post(animationRunnable);
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            state = PanelState.TRACKING;
            
            float scrollX, scrollY;
            if (orientation == VERTICAL) {
                scrollX = 0;
                // distanceY is the previous position minus the current one, so subtracting it adds
                // up the finger's total travel since onDown.
                scrollDistanceY -= distanceY;
                if (openDirection == 0) {
                    // Direction 0 allows offsets from -contentHeight to 0, the others from 0 to
                    // contentHeight. Example: with 400-px content, a finger moved 520 px down
                    // gives an offset of 400.
                    scrollY = clamp(scrollDistanceY, -contentHeight, 0);
                } else {
                    scrollY = clamp(scrollDistanceY, 0, contentHeight);
                }
            } else {
                scrollY = 0;
                scrollDistanceX -= distanceX;
                if (openDirection == 2) {
                    scrollX = clamp(scrollDistanceX, -contentWidth, 0);    
                } else {
                    scrollX = clamp(scrollDistanceX, 0, contentWidth);
                }
            }
            
            // Redraws only when the clamped offset changed, so pulling past the limit causes no
            // extra invalidation.
            if (scrollX != offsetX || scrollY != offsetY) {
                offsetX = scrollX;
                offsetY = scrollY;
                invalidate();
            }
            
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }
    }
    
    Runnable animationRunnable = new Runnable() {
        public void run() {
            
            // Passes the full content size along the axis as the distance between the open and
            // closed positions.
            move(orientation == VERTICAL ? contentHeight : contentWidth);
        }

        private void move(int positionOffset) {
            if (state == PanelState.FLYING) {
                // Same fling rule as needsAnimation. Example: direction 1 with velocity +800 gives
                // true ^ false = true, so the content ends hidden and onPanelClosed fires.
                isOpen = flingVelocity > 0 ^ (openDirection == 0 || openDirection == 2);
            }

            int fromXDelta, toXDelta, fromYDelta, toYDelta;
            int duration;

            if (orientation == VERTICAL) {
                final int translation = positionOffset;
                if (!isOpen) {
                    toYDelta = 0;
                    if (openDirection == 0) {
                        fromYDelta = -translation;
                    } else {
                        fromYDelta = translation;
                    }
                } else {
                    if (openDirection == 0) {
                        toYDelta = -translation;
                    } else {
                        toYDelta = translation;
                    }
                    fromYDelta = 0;
                }

                if (state == PanelState.TRACKING) {
                    if (Math.abs(offsetY - fromYDelta) < Math.abs(offsetY - toYDelta)) {
                        toYDelta = fromYDelta;
                        // The spring-back also flips isOpen, so the end handling reports and shows
                        // the state the panel returns to.
                        isOpen = !isOpen;
                    }

                    fromYDelta = (int) offsetY;
                } else if (state == PanelState.FLYING) {
                    fromYDelta = (int) offsetY;
                }

                // Example: 300 px to go at 1500 px/s gives 1000*300/1500 = 200 ms; anything under
                // 20 ms is raised to 20.
                if (state == PanelState.FLYING && allowLinearFlying) {
                    // Only nonzero velocity gives a computed duration. Zero velocity
                    // ends at the 20 ms floor.
                    duration = flingVelocity != 0.0f ? (int) (1000 * Math.abs((toYDelta - fromYDelta) / flingVelocity)) : 0;
                    duration = Math.max(duration, 20);
                } else {
                    // A zero content height gives duration 0, which ends the move at once instead
                    // of dividing by zero.
                    if (contentHeight > 0) {
                        duration = animationDuration * Math.abs(toYDelta - fromYDelta) / contentHeight;
                    } else {
                        duration = 0;
                    }
                }

                fromXDelta = 0;
                toXDelta = 0;
            } else {
                final int translation = positionOffset;
                if (!isOpen) {
                    toXDelta = 0;
                    if (openDirection == 2) {
                        fromXDelta = -translation;
                    } else {
                        fromXDelta = translation;
                    }
                } else {
                    if (openDirection == 2) {
                        toXDelta = -translation;
                    } else {
                        toXDelta = translation;
                    }
                    fromXDelta = 0;
                }

                if (state == PanelState.TRACKING) {
                    if (Math.abs(offsetX - fromXDelta) < Math.abs(offsetX - toXDelta)) {
                        toXDelta = fromXDelta;
                        isOpen = !isOpen;
                    }

                    fromXDelta = (int) offsetX;
                } else if (state == PanelState.FLYING) {
                    fromXDelta = (int) offsetX;
                }

                if (state == PanelState.FLYING && allowLinearFlying) {
                    duration = flingVelocity != 0.0f ? (int) (1000 * Math.abs((toXDelta - fromXDelta) / flingVelocity)) : 0;
                    duration = Math.max(duration, 20);
                } else {
                    if (contentWidth > 0) {
                        duration = animationDuration * Math.abs(toXDelta - fromXDelta) / contentWidth;
                    } else {
                        duration = 0;
                    }
                }

                fromYDelta = 0;
                toYDelta = 0;
            }

            // Cleared because the animation's from values already start at the old offset. While
            // the state is still TRACKING or FLYING, dispatchDraw would otherwise add that offset
            // a second time.
            offsetX = offsetY = 0;

            // A zero duration finishes the move the same way onAnimationEnd does, without
            // animating.
            if (duration == 0) {
                state = PanelState.READY;

                if (isOpen) {
                    contentView.setVisibility(View.GONE);
                }

                notifyStateChanged();
            } else {
                TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
                anim.setDuration(duration);
                anim.setAnimationListener(animationListener);
                
                // Linear flings use a LinearInterpolator so the speed matches the fling. Other
                // moves use the interpolator from setInterpolator if one was set, and otherwise
                // the animation's default.
                if (state == PanelState.FLYING && allowLinearFlying) {
                    anim.setInterpolator(new LinearInterpolator());
                } else {
                    if (interpolator != null) {
                        anim.setInterpolator(interpolator);
                    }
                }
                
                
                startAnimation(anim);
            }
        }
    };
    
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            // READY re-enables open() and touch handling for the next gesture.
            state = PanelState.READY;

            // isOpen true means the panel has just closed, so the content is hidden to match.
            if (isOpen) {
                contentView.setVisibility(View.GONE);
            }
            
            notifyStateChanged();
        }

        public void onAnimationRepeat(Animation animation) {
            // No-op
        }

        public void onAnimationStart(Animation animation) {
            // Switching to ANIMATING on the first frame makes the handle ignore touches until the
            // end.
            state = PanelState.ANIMATING;
        }
    };
}
