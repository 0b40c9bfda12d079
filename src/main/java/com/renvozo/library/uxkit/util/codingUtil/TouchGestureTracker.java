/*
 * Turns a stream of MotionEvents into one mutable TouchState that callers read after each
 * handleEvent call. ACTION_DOWN fully resets the state and records where the followed pointer
 * landed. Pointer down and up events switch between two modes: a two-finger mode, which tracks
 * span and angle between the pointers and gives scale and rotation deltas once past their slops,
 * and single-pointer tracking, which gives drag deltas plus distance and angle to a caller-set
 * pivot. ACTION_UP or ACTION_CANCEL resets everything except the pivot and the focus lock. With
 * history enabled, recent focus deltas and two-finger angles are kept in small vectors to flag
 * direction reversals.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Vector;

public class TouchGestureTracker {

    private static final String TAG = TouchGestureTracker.class.getSimpleName();

    /**
     * Default touchSlop for the two-argument constructor, in the same units as MotionEvent
     * coordinates; it also becomes releaseSlop.
     */
    private final static float DEFAULT_SCALE_SLOP = 8.0f;
    /**
     * Default rotation slop of π/30 radians (6 degrees), compared against angleDiff of the
     * two-finger angle.
     */
    private final static float DEFAULT_ANGLE_SLOP = (float) (Math.PI / 30.0f);

    private         float                 touchSlop        = 0.0f;
    private         float                 rotationSlop     = 0.0f;
    /**
     * How far the pointer must travel from the lock point on either axis before a focus lock is
     * released; always equal to touchSlop.
     */
    private         float                 releaseSlop      = 0.0f;
    private         boolean               trackHistory     = false;
    private         int                   historySize      = 3;
    private         TouchState            state            = new TouchState();
    /**
     * Buffers of at most historySize samples, allocated only when trackHistory is true. Otherwise
     * they stay null and are only read under that same flag.
     */
    private         Vector<Float>         xHistory;
    private         Vector<Float>         yHistory;
    private         Vector<Float>         angleHistory;
    /**
     * Queried during single-pointer moves; when non-null and reporting interaction, the current
     * focus gets locked.
     */
    private         InteractionChecker    checker;

    /**
     * historySize is stored as given here; only the other constructor restricts it. Vector
     * capacity is only an initial capacity, so the buffers start empty.
     */
    public TouchGestureTracker(float touchSlop, float rotationSlop, boolean trackHistory, int historySize) {
        this.touchSlop        = touchSlop;
        this.releaseSlop      = this.touchSlop;
        this.rotationSlop     = rotationSlop;
        this.trackHistory     = trackHistory;
        this.historySize      = historySize;

        if (this.trackHistory) {
            this.xHistory     = new Vector<>(this.historySize);
            this.yHistory     = new Vector<>(this.historySize);
            this.angleHistory = new Vector<>(this.historySize);
        }
    }

    public TouchGestureTracker(boolean trackHistory, int historySize) {
        // Sizes outside 3 to 5 fall back to 3 rather than to the nearest bound: 10 becomes 3,
        // while 4 stays 4. The reversal checks read at most five samples.
        this(DEFAULT_SCALE_SLOP, DEFAULT_ANGLE_SLOP, trackHistory, (historySize > 5 || historySize < 3) ? 3 : historySize);
    }

    public TouchState getState() {
        return state;
    }

    public void setPivot(float x, float y) {
        state.pivot.set(x, y);
    }

    /**
     * Locking snapshots lastFocus as the lock point; unlocking replaces the lock point with a
     * fixed constant.
     */
    public void setLockedFocus(boolean lock) {
        state.focusLocked = lock;
        state.lockX       = lock ? state.lastFocus.x : -99999.97f;
        state.lockY       = lock ? state.lastFocus.y : -99999.97f;
    }

    /**
     * Shifts every element one slot toward index 0, drops the last slot and appends eventData,
     * keeping the size: [a, b, c] with d becomes [b, c, d]. The vector must be non-empty, since
     * remove(size - 1) throws on an empty one.
     */
    public static void pushHistory(Vector v, Object eventData) {
        final int f_history_size = v.size();
        for (int i = 0; i < f_history_size - 1; i++) {
            v.setElementAt(v.get(i + 1), i);
        }

        v.remove(f_history_size - 1);
        v.add(eventData);
    }

    /**
     * Returns the same TouchState instance on every call, so callers see it change in place;
     * action types not listed leave it untouched. pointerId is stored on ACTION_DOWN and checked
     * on later events, with -1 meaning the default pointer.
     */
    public TouchState handleEvent(MotionEvent event, int pointerId) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                onActionDown(event, pointerId);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event, pointerId);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event, pointerId);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event, pointerId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                break;
            default:
                break;
        }

        return state;
    }

    public TouchState handleEvent(MotionEvent event) {
        return handleEvent(event, -1);
    }

    /**
     * Smallest absolute difference between two angles in radians, assuming both lie in [0, 2π]: a
     * = 0.1 and b = 6.2 give a raw 6.1, so 2π − 6.1 ≈ 0.18 is returned.
     */
    public static float angleDiff(float a, float b) {
        float raw_diff = Math.abs(a - b);
        return (float) Math.min(raw_diff, 2 * Math.PI - raw_diff);
    }

    /**
     * Records angle and reports whether the recent two-finger angles changed direction, meaning
     * one step rose and the next fell or the reverse. A sample equal to the previous one is not
     * stored, so a still hand does not grow the history. Returns false until at least three
     * samples exist.
     */
    private boolean isAngleReversal(Vector<Float> v, float angle) {
        final int f_h_size = v.size();

        boolean result = false;

        if (f_h_size <= historySize) {

            if (f_h_size == 0) {
                v.add(angle);
            } else if (angle != angleHistory.lastElement()) {

                if (f_h_size == historySize) {
                    pushHistory(angleHistory, angle);
                } else {
                    v.add(angle);
                }
            }

            final int f_ah_size = v.size();
            if (f_ah_size > 2) {
                // 7.0 marks a missing fourth or fifth sample. It is above 2π, so no angle from
                // getAngle can equal it.
                float A, B, C, D, E;

                A = v.get(0);
                B = v.get(1);
                C = v.get(2);

                if (f_ah_size > 3) {
                    D = v.get(3);
                } else {
                    D = 7.0f;
                }

                if (f_ah_size > 4) {
                    E = v.get(4);
                } else {
                    E = 7.0f;
                }

                boolean case1, case2, case3, case4;
                case1 = case2 = case3 = case4 = false;

                // The newest consecutive triple is tested first: A, B, C with 3 samples, B, C, D
                // with 4, and C, D, E with 5. For example, A = 1.0, B = 1.2, C = 1.1 gives
                // (−0.2)(0.1) < 0, which is a reversal.
                if (D == 7.0f) {
                    case1 = (((A - B) * (B - C)) < 0.0f);
                } else if (E == 7.0f) {
                    case2 = (((B - C) * (C - D)) < 0.0f);
                } else {
                    case3 = (((C - D) * (D - E)) < 0.0f);
                }

                // If the newest triple shows no turn, triples that skip samples are tried: first
                // A, C, D and B, D, E, then A, D, E.
                if (!(case1 || case2 || case3) && D != 7.0f) {
                    if (E == 7.0f) {
                        case2 = (((A - C) * (C - D)) < 0.0f);
                    } else {
                        case4 = (((A - C) * (C - D)) < 0.0f)
                                || (((B - D) * (D - E)) < 0.0f);
                    }
                }

                if (!(case1 || case2 || case3 || case4) && E != 7.0f) {
                    case4 = (((A - D) * (D - E)) < 0.0f);
                }

                result = case1 || case2 || case3 || case4;
            }
        }

        return result;
    }

    /**
     * Records a focus delta and reports whether its sign alternated across three samples; for
     * example, deltas 3, −2, 4 give 3·(−2) < 0 and (−2)·4 < 0. Until the buffer is full zero
     * deltas are skipped; once it is full, every delta including zero shifts in.
     */
    private boolean isAxisReversal(Vector<Float> v, float axis) {
        final int f_h_size = v.size();

        boolean result = false;

        if (f_h_size <= historySize) {

            if (f_h_size == historySize) {
                pushHistory(v, axis);
            } else if (axis != 0.0f) {
                v.add(axis);
            }

            final int f_ah_size = v.size();
            if (f_ah_size > 2) {
                float A, B, C, D, E;

                A = v.get(0);
                B = v.get(1);
                C = v.get(2);

                if (f_ah_size > 3) {
                    D = v.get(3);
                } else {
                    D = 10000.0f;
                }

                if (f_ah_size > 4) {
                    E = v.get(4);
                } else {
                    E = 10000.0f;
                }

                boolean case1, case2, case3, case4;
                case1 = case2 = case3 = case4 = false;

                // 10000 marks a missing sample here as 7.0 does for angles, and the triple order
                // matches isAngleReversal, but signs of the deltas are compared instead of
                // differences between samples.
                if (D == 10000.0f) {
                    case1 = ((A * B) < 0.0f) && ((B * C) < 0.0f);
                } else if (E == 10000.0f) {
                    case2 = ((B * C) < 0.0f) && ((C * D) < 0.0f);
                } else {
                    case3 = ((C * D) < 0.0f) && ((D * E) < 0.0f);
                }

                if (!(case1 || case2 || case3) && D != 10000.0f) {
                    if (E == 10000.0f) {
                        case2 = ((A * C) < 0.0f) && ((C * D) < 0.0f);
                    } else {
                        case4 = ((A * C) < 0.0f) && ((C * D) < 0.0f)
                                || ((B * D) < 0.0f) && ((D * E) < 0.0f);
                    }
                }

                if (!(case1 || case2 || case3 || case4) && E != 10000.0f) {
                    case4 = ((A * D) < 0.0f) && ((D * E) < 0.0f);
                }

                result = case1 || case2 || case3 || case4;
            }
        }

        return result;
    }

    /**
     * Clears per-gesture flags, deltas and counters. Spans and distances go to 10000 and angles to
     * 7.0, the same values the reversal checks use for missing samples. With resetPivotState
     * false, the pointer id, down point, lastFocus and secondPoint survive. The pivot, focusLocked
     * and the lock point are never touched here.
     */
    private void resetState(boolean resetPivotState) {
        if (resetPivotState) {
            state.pointerId     = -1;
            state.pointerLifted = false;
            state.downX         = state.downY = 0.0f;

            state.lastFocus.set(0.0f, 0.0f);
            state.secondPoint.set(0.0f, 0.0f);
        }

        state.focusDeltaX     = state.focusDeltaY = 0.0f;
        state.moveCount       = 0;
        state.multiMoveCount  = 0;
        state.pressed         = false;
        state.scaling         = false;
        state.moved           = false;
        state.rotating        = false;
        state.axisReversed    = false;
        state.angleReversed   = false;

        state.spanCurrent      = state.spanPrevious   = state.spanLast       = 10000.0f;
        state.scaleDelta       = 0.0f;
        state.angleCurrent     = state.anglePrevious  = state.angleLast      = 7.0f;
        state.rotationDelta    = 0.0f;
        state.distanceFromPivot = state.distancePrevious = state.distanceLast = 10000.0f;
        state.distanceDelta    = 0.0f;
        state.angleFromPivot   = state.angleStart     = state.angleStartLast = 7.0f;
        state.angleDelta       = 0.0f;
    }

    /**
     * Whenever the incoming id differs, logs a warning and returns the stored id, so the id
     * recorded at ACTION_DOWN keeps governing the gesture.
     */
    private int checkPointerId(String method, int pointerId) {
        int result = pointerId;
        if (!state.isSamePointer(pointerId)) {
            Log.w(TAG, "Focused pointer Id consistency breaks on " + method
                    + ", previous: " + state.pointerId + ", incoming: " + pointerId + ".\n"
                    + " Revise to: " + state.pointerId);
            result = state.pointerId;
        }

        return result;
    }

    /**
     * Always resets fully and records the id. The down point, distance and angle to the pivot are
     * taken from the first pointer only for id -1 or 0. With any other id the down point stays at
     * 0, and distance and angles keep their reset values.
     */
    private void onActionDown(MotionEvent event, int pointerId) {
        resetState(true);

        state.pointerId = pointerId;
        if (pointerId == -1 || pointerId == 0) {
            final float new_down_x   = event.getX();
            final float new_down_y   = event.getY();
            state.downX              = new_down_x;
            state.downY              = new_down_y;

            state.lastFocus.set(state.downX, state.downY);

            state.distanceFromPivot  = state.distancePrevious = state.distanceLast = (float) Math.sqrt((state.pivot.x - new_down_x) * (state.pivot.x - new_down_x) + (state.pivot.y - new_down_y) * (state.pivot.y - new_down_y));
            state.distanceDelta      = 0.0f;

            state.angleFromPivot     = state.angleStart     = state.angleStartLast = getAngle(state.pivot.x, state.pivot.y, new_down_x, new_down_y);
            state.angleDelta = 0.0f;
        }
    }

    /**
     * With the default pointer (-1) this enters two-finger mode: pressed is set, and pointers 0
     * and 1 seed lastFocus, secondPoint, the span and the angle. With a stored id of 1 it instead
     * restarts single-pointer tracking from the point at index 1, keeping the id. Other ids do
     * nothing.
     */
    private void onPointerDown(MotionEvent event, int pointerId) {
        int action_pointer_down_index = checkPointerId("ACTION_POINTER_DOWN", pointerId);

        if (action_pointer_down_index == -1) {
            final float down_x0 = event.getX(0);
            final float down_y0 = event.getY(0);
            final float down_x1 = event.getX(1);
            final float down_y1 = event.getY(1);

            state.pressed     = true;
            state.moved       = false;
            state.downX       = down_x0;
            state.downY       = down_y0;
            state.lastFocus.set(state.downX, state.downY);

            state.secondPoint.set(down_x1, down_y1);

            // The span is the Euclidean distance between the pointers, so (0, 0) and (3, 4) give
            // 5. Current, previous and last all start from it, so no delta is reported at once.
            final float span = (float) Math.sqrt((down_x0 - down_x1) * (down_x0 - down_x1) + (down_y0 - down_y1) * (down_y0 - down_y1));
            state.spanCurrent = state.spanPrevious = state.spanLast = span;

            final float angle = getAngle(down_x0, down_y0, down_x1, down_y1);
            state.angleCurrent = state.anglePrevious = state.angleLast = angle;
        } else if (action_pointer_down_index == 1) {
            resetState(false);

            final float new_down_x   = event.getX(1);
            final float new_down_y   = event.getY(1);

            state.downX              = new_down_x;
            state.downY              = new_down_y;

            state.lastFocus.set(state.downX, state.downY);

            state.distanceFromPivot  = state.distancePrevious = state.distanceLast = (float) Math.sqrt((state.pivot.x - new_down_x) * (state.pivot.x - new_down_x) + (state.pivot.y - new_down_y) * (state.pivot.y - new_down_y));
            state.distanceDelta      = 0.0f;

            state.angleFromPivot     = state.angleStart     = state.angleStartLast = getAngle(state.pivot.x, state.pivot.y, new_down_x, new_down_y);
            state.angleDelta = 0.0f;
        }
    }

    /**
     * Takes one of three paths. When pressed with the default pointer it runs two-finger mode.
     * Once the followed pointer has been lifted, a move only unlocks focus. Otherwise it runs
     * single-pointer dragging.
     */
    private void onActionMove(MotionEvent event, int pointerId) {
        int action_move_index = checkPointerId("ACTION_MOVE", pointerId);

        // Counted on every move, whichever path runs; hasMoves reports true from the sixth move
        // on.
        ++state.moveCount;

        if (state.pressed && action_move_index == -1) {
            ++state.multiMoveCount;

            final float down_x0 = event.getX(0);
            final float down_y0 = event.getY(0);
            final float down_x1 = event.getX(1);
            final float down_y1 = event.getY(1);

            // Differences of coordinate sums, so this is twice the midpoint shift: both fingers
            // moving +2 in x give 4.
            final float focus_delta_x        = (down_x0 + down_x1) - (state.lastFocus.x + state.secondPoint.x);
            final float focus_delta_y        = (down_y0 + down_y1) - (state.lastFocus.y + state.secondPoint.y);
            final float span                 = (float) Math.sqrt((down_x0 - down_x1) * (down_x0 - down_x1) + (down_y0 - down_y1) * (down_y0 - down_y1));
            final float angle                = getAngle(down_x0, down_y0, down_x1, down_y1);

            if (trackHistory) {
                final boolean axis_reversal_x = isAxisReversal(xHistory, focus_delta_x);
                final boolean axis_reversal_y = isAxisReversal(yHistory, focus_delta_y);

                state.axisReversed          = axis_reversal_x || axis_reversal_y;

                final boolean angle_reversal      = isAngleReversal(angleHistory, angle);
                state.angleReversed         = angle_reversal;
            }

            // Scaling latches once spanCurrent, which still holds the previous move's span, is
            // touchSlop away from spanPrevious, which keeps the pointer-down span. With a down
            // span of 100 and slop 8, moves to 105, 110 and 115 start scaling only on the third.
            // Its scaleDelta is then 115 − 100 = 15, because spanLast only advances while scaling.
            if (!state.scaling && Math.abs(state.spanCurrent - state.spanPrevious) >= touchSlop) {
                state.scaling             = true;
            }

            // Rotation latches the same way, using angleDiff so that crossing the 0/2π boundary
            // counts as a small turn.
            if (!state.rotating && Math.abs(angleDiff(state.angleCurrent, state.anglePrevious)) >= rotationSlop) {
                state.rotating            = true;
            }

            state.focusDeltaX             = focus_delta_x;
            state.focusDeltaY             = focus_delta_y;

            state.spanCurrent             = span;
            state.angleCurrent            = angle;

            if (state.scaling) {
                state.scaleDelta          = state.spanCurrent - state.spanLast;
                state.spanLast            = state.spanCurrent;
            } else {
                state.scaleDelta          = 0.0f;
            }

            if (state.rotating) {
                float rotation_delta      = state.angleCurrent - state.angleLast;
                // Wraps the step into [−π, π]: going from angleLast 6.2 to 0.1, the raw −6.1
                // becomes about +0.18.
                if (rotation_delta > Math.PI) {
                    rotation_delta       -= (float) (2 * Math.PI);
                } else if (rotation_delta < -Math.PI) {
                    rotation_delta       += (float) (2 * Math.PI);
                }
                state.rotationDelta       = rotation_delta;
                state.angleLast           = state.angleCurrent;
            } else {
                state.rotationDelta       = 0.0f;
            }

            // These positions become the baseline for the next move's focus delta.
            state.lastFocus.set(down_x0, down_y0);
            state.secondPoint.set(down_x1, down_y1);
        } else if (action_move_index != -1
                && state.pointerLifted) {
            // Reached when a specific pointer id is followed and that pointer went up earlier.
            // Only the focus lock is dropped until a full reset clears pointerLifted.
            setLockedFocus(false);
        } else {
            // Single-pointer path. The lock is taken only when not already locked and a checker is
            // present and interacting.
            if (!state.focusLocked
                    && checker != null
                    && checker.isInteracting()) {
                setLockedFocus(true);
            }

            final int   pointerIndex = event.findPointerIndex(action_move_index);
            final float new_down_x;
            final float new_down_y;

            // With a specific id the coordinates come from that pointer's index, otherwise from
            // the first pointer. If reading throws, resetState(false) runs and the event is
            // otherwise ignored.
            try {
                new_down_x                   = (action_move_index != -1 ? event.getX(pointerIndex) : event.getX());
                new_down_y                   = (action_move_index != -1 ? event.getY(pointerIndex) : event.getY());
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Try to focus parse on a finger up the screen.");
                resetState(false);
                return;
            }

            final float focus_delta_x        = new_down_x - state.lastFocus.x;
            final float focus_delta_y        = new_down_y - state.lastFocus.y;

            final float angle                = getAngle(state.pivot.x, state.pivot.y, new_down_x, new_down_y);
            final float distance_from_pivot  = (float) Math.sqrt((state.pivot.x - new_down_x) * (state.pivot.x - new_down_x) + (state.pivot.y - new_down_y) * (state.pivot.y - new_down_y));

            if (trackHistory) {
                final boolean axis_reversal_x = isAxisReversal(xHistory, focus_delta_x);
                final boolean axis_reversal_y = isAxisReversal(yHistory, focus_delta_y);

                state.axisReversed          = axis_reversal_x || axis_reversal_y;
            }

            // moved latches on the first sample that lies at least touchSlop from the down point
            // on either axis: with down at (100, 100), slop 8 and the pointer now at (105, 109),
            // the y offset of 9 sets it.
            if (!state.moved && (Math.abs(new_down_x - state.downX) >= touchSlop || Math.abs(new_down_y - state.downY) >= touchSlop)) {
                state.moved               = true;
            }

            // Drifting releaseSlop or more from the lock point on either axis releases the lock.
            if (state.focusLocked) {
                if ((Math.abs(new_down_x - state.lockX) >= releaseSlop)
                        || (Math.abs(new_down_y - state.lockY) >= releaseSlop)) {
                    state.focusLocked = false;
                }
            }

            state.focusDeltaX             = focus_delta_x;
            state.focusDeltaY             = focus_delta_y;

            state.distanceFromPivot       = distance_from_pivot;
            state.angleFromPivot          = angle;

            // Both deltas are step to step against the previous move, while distancePrevious and
            // angleStart keep their down-time values. angleDelta is a plain difference with no
            // wrapping, unlike rotationDelta.
            state.distanceDelta           = state.distanceFromPivot - state.distanceLast;
            state.distanceLast            = state.distanceFromPivot;

            state.angleDelta              = state.angleFromPivot - state.angleStartLast;
            state.angleStartLast          = state.angleFromPivot;

            state.lastFocus.set(new_down_x, new_down_y);
        }
    }

    /**
     * If pointerId is -1 or the lifted pointer is not the followed one, two-finger mode ends and
     * the remaining pointer becomes the new down point and focus. Otherwise the followed pointer
     * left: the state resets, and pointerLifted makes later moves only clear the focus lock.
     */
    private void onPointerUp(MotionEvent event, int pointerId) {
        if (pointerId == -1 || event.findPointerIndex(pointerId) != event.getActionIndex()) {
            state.pressed = false;

            state.moved     = false;

            state.scaling   = false;
            state.rotating  = false;

            // The remaining pointer is index 1 when index 0 went up, otherwise index 0, which
            // requires that exactly two pointers were down.
            final int neg_down_index = event.getActionIndex();
            final int another_down_x = neg_down_index == 0 ? 1 : 0;
            final int another_down_y = neg_down_index == 0 ? 1 : 0;

            final float new_down_x   = event.getX(another_down_x);
            final float new_down_y   = event.getY(another_down_y);

            state.downX              = new_down_x;
            state.downY              = new_down_y;
            state.lastFocus.set(state.downX, state.downY);

            // pressed is now false, so these are reseeded by the next two-finger
            // ACTION_POINTER_DOWN before any two-finger move reads them.
            state.spanCurrent = state.spanPrevious = 10000.0f;
            state.angleCurrent = state.anglePrevious = 10000.0f;
        } else {
            resetState(false);
            state.pointerLifted = true;
        }
    }

    /**
     * Ends the gesture with the same full reset as ACTION_DOWN, without reading the event.
     */
    private void onActionUp(MotionEvent event) {
        resetState(true);
    }

    /**
     * Angle in radians of the second point around the first, in [0, 2π), counted from +x with
     * screen y flipped so that a point straight above gives π/2. An offset of (+1, −1) gives
     * atan(1) = π/4, and (−1, +1) gives π + π/4. Identical points return NaN.
     */
    private static float getAngle(float pivot_x, float pivot_y, float other_x, float other_y) {

        float ret        = Float.NaN;

        float X_axis     = Math.abs(other_x - pivot_x);
        float Y_axis     = Math.abs(other_y - pivot_y);

        if (other_x > pivot_x && other_y < pivot_y) {
            ret          = (float) Math.atan((double) Y_axis / X_axis);
        } else if (other_x < pivot_x && other_y < pivot_y) {
            ret          = (float) (Math.PI - Math.atan((double) Y_axis / X_axis));
        } else if (other_x < pivot_x && other_y > pivot_y) {
            ret          = (float) (Math.atan((double) Y_axis / X_axis) + Math.PI);
        } else if (other_x > pivot_x && other_y > pivot_y) {
            ret          = (float) (Math.PI * 2 - Math.atan((double) Y_axis / X_axis));
        } else if (other_x == pivot_x && other_y < pivot_y) {
            ret          = (float) (Math.PI / 2);
        } else if (other_x == pivot_x && other_y > pivot_y) {
            ret          = (float) (3.0 / 2 * Math.PI);
        } else if (other_y == pivot_y && other_x < pivot_x) {
            ret          = (float) (Math.PI);
        } else if (other_y == pivot_y && other_x > pivot_x) {
            ret          = 0.0f;
        }

        return ret;
    }

    /**
     * Consulted during single-pointer moves to decide whether to lock focus at the current
     * position.
     */
    public interface InteractionChecker {
        boolean isInteracting();

    }

    /**
     * Non-static holder of everything handleEvent computes; its fields are written only by the
     * tracker, and callers read them through the getters. Angles are in radians, and distances and
     * deltas are in event coordinate units.
     */
    public class TouchState {
        /**
         * Previous position of the first pointer, or of the followed pointer in single-pointer
         * mode; the baseline for focus deltas.
         */
        private final PointF           lastFocus            = new PointF();
        private final PointF           secondPoint          = new PointF();

        /**
         * True while in two-finger mode; set by ACTION_POINTER_DOWN with the default pointer.
         */
        private       boolean          pressed              = false;
        private       long             multiMoveCount       = 0;
        private       long             moveCount            = 0;
        private       int              pointerId            = -1;
        /**
         * Starts true, but each full reset clears it; it is set again when the followed pointer
         * goes up.
         */
        private       boolean          pointerLifted        = true;
        private       boolean          scaling              = false;
        private       boolean          rotating             = false;
        private       boolean          moved                = false;
        private       boolean          focusLocked          = false;
        private       float            downX                = 0.0f;
        private       float            downY                = 0.0f;
        private       float            lockX                = 10000.0f;
        private       float            lockY                = 10000.0f;

        private       float            focusDeltaX          = 0.0f;
        private       float            focusDeltaY          = 0.0f;

        private       float            spanCurrent          = 0.0f;
        private       float            spanPrevious         = 0.0f;
        private       float            spanLast             = 0.0f;
        private       float            scaleDelta           = 0.0f;

        private       float            angleCurrent         = 0.0f;
        private       float            anglePrevious        = 0.0f;
        private       float            angleLast            = 0.0f;
        private       float            rotationDelta        = 0.0f;

        private final PointF           pivot                = new PointF();
        private       float            distanceFromPivot    = 0.0f;
        private       float            distancePrevious     = 0.0f;
        private       float            distanceLast         = 0.0f;
        private       float            distanceDelta        = 0.0f;

        private       float            angleFromPivot       = 0.0f;
        private       float            angleStart           = 0.0f;
        private       float            angleStartLast       = 0.0f;
        private       float            angleDelta           = 0.0f;

        private       boolean          angleReversed        = false;
        private       boolean          axisReversed         = false;

        public boolean isPressed() {
            return pressed;
        }

        /**
         * True from the sixth two-finger move after the last reset.
         */
        public boolean hasMultiTouchMoves() {
            return multiMoveCount > 5;
        }

        public boolean hasMoves() {
            return moveCount > 5;
        }

        public boolean isSamePointer(int pointer) {
            return pointerId == pointer;
        }

        public int getPointerId() {
            return pointerId;
        }

        public boolean isScaling() {
            return scaling;
        }

        public boolean isRotating() {
            return rotating;
        }

        public boolean isMoved() {
            return moved;
        }

        public boolean isFocusLocked() {
            return focusLocked;
        }

        public float getFocusDeltaX() {
            return focusDeltaX;
        }

        public float getFocusDeltaY() {
            return focusDeltaY;
        }

        public float getScaleDelta() {
            return scaleDelta;
        }

        public float getDistanceFromPivot() {
            return distanceFromPivot;
        }

        public float getDistancePrevious() {
            return distancePrevious;
        }

        public float getDistanceDelta() {
            return distanceDelta;
        }

        public float getAngleFromPivot() {
            return angleFromPivot;
        }

        public float getAngleStart() {
            return angleStart;
        }

        // Returned with inverted sign.
        public float getRotationDelta() {
            return -rotationDelta;
        }

        // Returned with inverted sign.
        public float getAngleDelta() {
            return -angleDelta;
        }
    }

}
