package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * A detector for touch events such as down, up, move, fling.
 * 
 */
public class GestureDetectorPro implements ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * The listener that is used to notify when gestures occur.
	 * 
	 */
	public static interface OnGestureListener {
		boolean onTouchBegin(MotionEvent e);

		void onShowPress(MotionEvent e);

		boolean onUp(MotionEvent e);

		boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY);

		boolean onScrollSingle(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY);

		void onLongPress(MotionEvent e1, MotionEvent e2);

		boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY);

		/**
		 * @param e1 the down event
		 * @param e2 the up event
		 * @param velocityX transfer velocity
		 * @param velocityY transfer velocity
		 * @return true if consume the event
		 */
		boolean onFlingUp(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY);

		/**
		 * @param e1 the down event
		 * @param e2 the up event
		 * @param velocityX transfer velocity
		 * @param velocityY transfer velocity
		 * @return true if consume the event
		 */
		boolean onFlingLeft(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY);

		/**
		 * @param e1 the down event
		 * @param e2 the up event
		 * @param velocityX transfer velocity
		 * @param velocityY transfer velocity
		 * @return true if consume the event
		 */
		boolean onFlingDown(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY);

		/**
		 * @param e1 the down event
		 * @param e2 the up event
		 * @param velocityX transfer velocity
		 * @param velocityY transfer velocity
		 * @return true if consume the event
		 */
		boolean onFlingRight(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY);

		/**
		 * 双击
		 *
		 * @param down the previous down event
		 * @param upOne the previous up event
		 * @param upTwo the current down event
		 * @return true if consume the event
		 */
		boolean onDoubleTap(MotionEvent down, MotionEvent upOne, MotionEvent upTwo);

		boolean onDown(MotionEvent e);

		boolean onPointerUp(MotionEvent e);

		boolean onPointerDown(MotionEvent e);

		boolean onSingleTapUp(MotionEvent down, MotionEvent up);

		/**
		 * 触屏事件被取消（如窗口从屏幕滑走）
		 *
		 * @param pointF the point that finger touches
		 * @param motionEvent the canceled motion event
		 */
		void onCancel(PointF pointF, MotionEvent motionEvent);

		//------- Scale
		boolean onScaleStart(GestureDetectorPro detector);

		boolean onScaleUpdate(GestureDetectorPro detector);

		void onScaleFinish(GestureDetectorPro detector);

		/**
		 * 实现此方法，返回是否取消长按事件
		 *
		 * @param e down event
		 * @return true if skip long press
		 */
		boolean shouldSkipLongPress(MotionEvent e);

		/**
		 * Called on up after a long press.
		 *
		 * @param e up event
		 * @return true if consume the event
		 */
		boolean onUpAfterScale(MotionEvent e);
	}

	/**
	 * Holds the detector weakly so queued delayed messages do not keep it alive; messages for a
	 * collected detector are dropped.
	 */
	private static class GestureHandler extends Handler {
		private WeakReference<GestureDetectorPro> gestureRef;

		GestureHandler(GestureDetectorPro detectorPro) {
			gestureRef = new WeakReference<GestureDetectorPro>(detectorPro);
		}

		@Override
		public void handleMessage(Message msg) {
			GestureDetectorPro delegate = gestureRef.get();
			if (delegate != null) {
				switch (msg.what) {
				case SHOW_PRESS:
					delegate.listener.onShowPress(delegate.currentDownEvent);
					break;

				case LONG_PRESS:
					delegate.handleLongPress();
					break;

				// TAP is posted on each first down and fires DOUBLE_TAP_TIMEOUT later unless a
				// second down or a scroll removes it first.
				case TAP:
					// If the user's finger is still down, defer the long press until up
					if (delegate.listener != null) {
						if (delegate.isDown) {
							delegate.deferredLongPress = true;
						} else {
							delegate.listener.onLongPress(delegate.currentDownEvent, delegate.currentUpEvent);
						}
					}
					break;

				default:
					throw new RuntimeException("Unknown message " + msg); //never
				}
			}
		}
	}

	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	// constants for Message.what used by GestureHandler below
	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;

	private int touchSlopSquare;
	private int doubleTapSlopSquare;
	private int tapSlopSquare;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int longPressTimeout = LONGPRESS_TIMEOUT;

	/* Table of the vertical sectors that are used to determine cardinal swipes */
	private float horizontalMinAngle = 45;
	private float verticalAngle = 45;
	private float diagonalAngle = 45;
	private float horizontalAngle = 45;

	private PointF focusPoint = new PointF();
	private int pointerCount;
	private boolean needsUpHandling = false;
	private boolean canFling = false;
	private boolean wasCanFling = false;
	//dis square
	private float flingMinDistanceSq = 2500;

	private boolean stillDown;
	private boolean inLongPress;
	private boolean alwaysInTapRegion;
	private boolean isDown;
	private boolean canDragOnLongPress = true;
	private boolean scrollInLongPress = true;

	private final Handler handler;
	private OnGestureListener listener;

	private float lastX;
	private float lastY;
	private float downX;
	private float downY;

	private MotionEvent currentDownEvent;
	private MotionEvent previousUpEvent;
	private MotionEvent previousDownEvent;
	private MotionEvent currentUpEvent;
	private boolean deferredLongPress;
	private VelocityTracker velocityTracker;

	private ScaleGestureDetector scaleDetector;

	/**
	 * Determines whether longpress should be set
	 */
	private boolean longPressEnabled;

	/**
	 * Creates a GestureDetectorPro with the supplied listener.
	 * 
	 * @param context
	 *            the application's context
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 */
	public GestureDetectorPro(Context context, OnGestureListener listener) {
		// Both arguments are required; listener is called directly from every touch path.
		if (context == null) {
			throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null Context.");
		}
		if (listener == null) {
			throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null OnGestureListener.");
		}

		this.handler = new GestureHandler(this);
		this.scaleDetector = new ScaleGestureDetector(context, this);
		this.listener = listener;
		longPressEnabled = true;

		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		// Tap slop and touch slop come from the same value, so leaving the tap region and starting
		// a scroll happen on the same move.
		int tapSlop = configuration.getScaledTouchSlop();
		int doubleTapSlop = configuration.getScaledDoubleTapSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Slops are kept squared so distances compare without a square root; a slop of 8 px gives
		// 64.
		this.touchSlopSquare = touchSlop * touchSlop;
		this.tapSlopSquare = tapSlop * tapSlop;
		this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}

	/*
	 * Basic function & util method
	 */
	/**
	 * Get the event's positions
	 * 
	 * @param action
	 *            The pressing action
	 * @param event
	 *            The event instance
	 * @return The center point position
	 */
	private PointF calculateFocus(final int action, MotionEvent event) {
		final PointF focusPoint = new PointF();
		float sumX = 0, sumY = 0;
		// On ACTION_POINTER_UP the lifting pointer is left out of the average, so the focus does
		// not jump as it leaves. Pointers at x 0, 30 and 90 with the one at 90 lifting give x 15.
		final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
		final int pointerCount = pointerUp ? event.getPointerCount() - 1 : event.getPointerCount();
		final int actionIndex = pointerUp ? event.getActionIndex() : -1;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (actionIndex == i) {
				continue;
			}
			sumX += event.getX(i);
			sumY += event.getY(i);
		}
		focusPoint.set(sumX / pointerCount, sumY / pointerCount);
		return focusPoint;
	}

	private void dispatchCancel(PointF focus, MotionEvent event) {
		listener.onCancel(focus, event);
		resetState();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Refreshed before the scale detector runs below, because onScaleBegin, onScale and
		// onScaleEnd read it.
		pointerCount = event.getPointerCount();
		final int action = event.getAction();
		final PointF focus = calculateFocus(action, event);
		focusPoint.set(focus);

		// Obtained lazily and released on up or cancel, so each gesture starts with fresh velocity
		// data.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		boolean handled = false;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handled = onDown(focus, event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			handled = onPointerDown(focus, event);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = onMove(focus, event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			handled = onPointerUp(focus, event);
			break;
		case MotionEvent.ACTION_UP:
			handled = onUp(focus, event);
			break;
		case MotionEvent.ACTION_CANCEL:
			dispatchCancel(focus, event);
			break;
		default:
			break;
		}
		// The scale detector sees every event, cancel included, after this detector's own
		// handling; its result is OR-ed in.
		handled |= scaleDetector.onTouchEvent(event);
		return handled;
	}

	private boolean onPointerDown(PointF focus, MotionEvent event) {
		lastX = downX = focus.x;
		lastY = downY = focus.y;
		boolean consumed = listener.onPointerDown(event);
		consumed |= listener.onTouchBegin(event);
		// A second finger ends any tap, show-press or long press in progress.
		resetTracking();
		// wasCanFling is never set to true in this class, so once a second finger goes down, onUp
		// reports no fling.
		canFling = wasCanFling;
		return consumed;
	}

	private boolean onPointerUp(PointF focus, MotionEvent event) {
		lastX = downX = focus.x;
		lastY = downY = focus.y;

		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		final int upIndex = event.getActionIndex();
		final int id1 = event.getPointerId(upIndex);
		final float x1 = velocityTracker.getXVelocity(id1);
		final float y1 = velocityTracker.getYVelocity(id1);
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == upIndex) {
				continue;
			}
			final int id2 = event.getPointerId(i);
			final float x = x1 * velocityTracker.getXVelocity(id2);
			final float y = y1 * velocityTracker.getYVelocity(id2);

			// Dot product of the lifting pointer's velocity with each remaining one. A negative
			// value means they moved in opposite directions, as when releasing a pinch, and the
			// tracker is cleared so that motion cannot become a fling. (100, 0) against (-50, 0)
			// gives -5000.
			final float dot = x + y;
			if (dot < 0) {
				velocityTracker.clear();
				break;
			}
		}
		return listener.onPointerUp(event);
	}

	private boolean onDown(PointF focus, MotionEvent event) {
		boolean handled;
		lastX = downX = focus.x;
		lastY = downY = focus.y;

		// A copy is kept because the framework may recycle the passed event after dispatch.
		currentDownEvent = replaceEvent(currentDownEvent, event);
		handled = listener.onDown(event) | listener.onTouchBegin(event);

		/*
		 * Check if we have a ongoing double tap by verifying if we have an
		 * active previous up or down event and the distance the finger has
		 * moved is insignificant (less than doubleTapSlopSquare). A pending TAP
		 * message is removed when the finger goes down.
		 */
		boolean hadTapMessage = handler.hasMessages(TAP);
		if (hadTapMessage) {
			handler.removeMessages(TAP);
		}

		// isDoubleTap runs before alwaysInTapRegion is reset below, so it sees whether the
		// previous gesture stayed in the tap region. A pending TAP means this down came within
		// DOUBLE_TAP_TIMEOUT of the last first down.
		if (currentDownEvent != null && previousUpEvent != null && hadTapMessage && isDoubleTap(previousDownEvent, previousUpEvent, event)) {
			handled |= listener.onDoubleTap(previousDownEvent, previousUpEvent, currentDownEvent);
		} else {
			// This is a first down. Set a timer for the TAP message.
			handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
		}

		// A copy of its own, since the next down recycles currentDownEvent before the double-tap
		// check reads this.
		previousDownEvent = replaceEvent(previousDownEvent, currentDownEvent);

		stillDown = true;
		alwaysInTapRegion = true;
		isDown = true;
		inLongPress = false;
		deferredLongPress = false;
		canFling = true;
		canDragOnLongPress = true;

		if (longPressEnabled) {
			handler.removeMessages(LONG_PRESS);
			// Down times share the uptime clock used by sendEmptyMessageAtTime, so the long press
			// fires longPressTimeout after the finger went down, not after this call.
			handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime() + longPressTimeout);
		}
		if (currentDownEvent != null) {
			handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);
		}
		return handled;
	}

	private boolean onUp(PointF focus, MotionEvent event) {
		boolean handled = false;
		currentUpEvent = replaceEvent(currentUpEvent, event);
		isDown = false;

		// When the listener skipped the long press, the up that ends it is not reported as a long
		// press.
		if (inLongPress) {
			if (canDragOnLongPress) {
				listener.onLongPress(currentDownEvent, currentUpEvent);
			} else {
				handler.removeMessages(TAP);
			}
			inLongPress = false;
		} else if (stillDown && deferredLongPress) {
			listener.onLongPress(currentDownEvent, currentUpEvent);
		} else if (canFling) {
			final int dX = (int) (focus.x - downX);
			final int dY = (int) (focus.y - downY);
			VelocityTracker velocityTracker = this.velocityTracker;
			final int pointerId = event.getPointerId(0);
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			final float velocityY = velocityTracker.getYVelocity(pointerId);
			final float velocityX = velocityTracker.getXVelocity(pointerId);
			// A fling needs the focus to have moved more than 50 px (2500 squared) from the down
			// point and one velocity component of pointer 0, in pixels per second, above the
			// system minimum.
			if (((dX * dX + dY * dY) > flingMinDistanceSq) && ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity))) {
				handled = listener.onFling(currentDownEvent, event, velocityX, velocityY);
				handled |= dispatchFling(currentDownEvent, currentUpEvent, velocityX, velocityY);
			}
		}

		previousUpEvent = currentUpEvent;

		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		deferredLongPress = false;

		handler.removeMessages(SHOW_PRESS);
		handler.removeMessages(LONG_PRESS);

		// stillDown is still true only if the finger never left touch slop and no long press
		// fired, so only a plain tap reaches onSingleTapUp.
		if (stillDown) {
			handled = listener.onSingleTapUp(currentDownEvent, currentUpEvent);
		}
		// Set by handleLongPress, so onUpAfterScale runs once on the up that ends a long press.
		if (needsUpHandling) {
			handled |= listener.onUpAfterScale(currentUpEvent);
			needsUpHandling = false;
		}
		handled |= listener.onUp(event);
		return handled;
	}

	private boolean onMove(PointF focus, MotionEvent event) {
		boolean handled = false;
		if (inLongPress && !scrollInLongPress) {
			return false;
		}
		// Deltas are previous minus current focus, so they are positive when the finger moves left
		// or up.
		float scrollX = lastX - focus.x;
		float scrollY = lastY - focus.y;
		if (stillDown) {
			int deltaX = (int) (focus.x - downX);
			int deltaY = (int) (focus.y - downY);
			int distance = deltaX * deltaX + deltaY * deltaY;
			// The first move beyond touch slop starts scrolling and cancels pending tap,
			// show-press and long-press messages; later moves use the branch below.
			if (distance > touchSlopSquare) {
				handled = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
				if (event.getPointerCount() == 1) {
					handled |= listener.onScrollSingle(currentDownEvent, event, scrollX, scrollY);
				}
				lastX = focus.x;
				lastY = focus.y;
				stillDown = false;
				handler.removeMessages(TAP);
				handler.removeMessages(SHOW_PRESS);
				handler.removeMessages(LONG_PRESS);
			}
			if (distance > tapSlopSquare) {
				alwaysInTapRegion = false;
			}
		} else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
			handled = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
			if (event.getPointerCount() == 1) {
				handled |= listener.onScrollSingle(currentDownEvent, event, scrollX, scrollY);
			}
			lastX = focus.x;
			lastY = focus.y;
		}

		return handled;
	}

	// other
	private MotionEvent replaceEvent(MotionEvent currentEvent, MotionEvent newEvent) {
		if (currentEvent != null) {
			currentEvent.recycle();
		}
		return MotionEvent.obtain(newEvent);
	}

	private void resetState() {
		handler.removeMessages(SHOW_PRESS);
		handler.removeMessages(LONG_PRESS);
		handler.removeMessages(TAP);
		velocityTracker.recycle();
		velocityTracker = null;
		isDown = false;
		stillDown = false;
		alwaysInTapRegion = false;
		deferredLongPress = false;
		if (inLongPress) {
			inLongPress = false;
		}
	}

	// Long Press & Fling Events
	private void handleLongPress() {
		// stillDown is cleared so the coming up is not taken as a single tap; needsUpHandling
		// makes that up call onUpAfterScale.
		deferredLongPress = false;
		stillDown = false;
		inLongPress = true;
		needsUpHandling = true;
		canDragOnLongPress = !listener.shouldSkipLongPress(currentDownEvent);
		if (!canDragOnLongPress) {
			handler.removeMessages(TAP);
		}
	}

	private boolean dispatchFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		boolean handled = false;

		final float startX = start.getX();
		final float startY = start.getY();
		final float endX = end.getX();
		final float endY = end.getY();
		float angle = angleBetween(startX, startY, endX, endY);
		// The ranges meet at their edges, so an angle of exactly 45, -45, 135 or -135 triggers two
		// callbacks; the result is the OR of all that ran.
		if ((angle >= horizontalMinAngle) && (angle <= 90 + horizontalAngle)) {
			handled = listener.onFlingRight(start, end, velocityX, velocityY);
		}

		if ((angle <= verticalAngle - 90) && (angle >= -90 - verticalAngle)) {
			handled |= listener.onFlingLeft(start, end, velocityX, velocityY);
		}

		if ((angle <= -180 + diagonalAngle) || (angle >= 180 - diagonalAngle)) {
			handled |= listener.onFlingDown(start, end, velocityX, velocityY);
		}

		if ((angle <= horizontalAngle) && (angle >= -horizontalAngle)) {
			handled |= listener.onFlingUp(start, end, velocityX, velocityY);
		}
		return handled;
	}

	/**
	 * Returns degrees in [-180, 180]. A move of (10, 0) gives 90, (-10, 0) gives -90, (0, -10)
	 * gives 0 and (0, 10) gives -180.
	 */
	private float angleBetween(float startX, float startY, float endX, float endY) {
		float dx = endX - startX;
		float dy = endY - startY;
		double hypotenuse = Math.sqrt(dx * dx + dy * dy);
		float angle = (float) (Math.asin(dx / hypotenuse) * 180 / Math.PI);
		// A zero-length move divides 0 by 0, and the resulting NaN is reported as 0.
		if (Float.isNaN(angle))
			return 0;
		if (dx >= 0 && dy <= 0) {
			// I quadrant
			return angle;
		} else if (dx <= 0 && dy <= 0) {
			// II quadrant
			return angle;
		} else if (dx <= 0 && dy >= 0) {
			// III quadrant
			return -180 - angle;
		} else if (dx >= 0 && dy >= 0) {
			// IV quadrant
			return 180 - angle;
		}
		return 0; // never
	}

	// Double Tap & Tap Events
	private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if (alwaysInTapRegion) {
			final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
			if (deltaTime <= DOUBLE_TAP_TIMEOUT && deltaTime >= 0) {
				int deltaX = ((int) firstDown.getX()) - ((int) secondDown.getX());
				int deltaY = ((int) firstDown.getY()) - ((int) secondDown.getY());
				if ((deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare))
					return true;
			}
		}
		return false;
	}

	private void resetTracking() {
		handler.removeMessages(SHOW_PRESS);
		handler.removeMessages(LONG_PRESS);
		handler.removeMessages(TAP);
		stillDown = false;
		alwaysInTapRegion = false;
		deferredLongPress = false;
		if (inLongPress) {
			inLongPress = false;
		}
	}

	/**
	 * 长按中是否允许继续滑动
	 * 
	 * @param scrollInLongPress true 允许长按中滑动
	 */
	public void setScrollInLongPress(boolean scrollInLongPress) {
		this.scrollInLongPress = scrollInLongPress;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Scale callbacks are reported only while exactly two pointers are down.
		return pointerCount == 2 && listener.onScaleStart(this);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return pointerCount == 2 && listener.onScaleUpdate(this);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (pointerCount == 2) {
			listener.onScaleFinish(this);
		}
	}
}
