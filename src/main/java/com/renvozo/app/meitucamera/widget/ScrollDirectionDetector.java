/*
 * Turns a drag between two touch points into a clockwise or counter-clockwise swipe callback,
 * reading the drag axis according to the orientation state from an OrientationRotator. The
 * distance threshold is computed on first use and shared by all instances. Without an orientation
 * source, detectSwipe reports nothing and returns false. A missing listener only suppresses the
 * callbacks.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvozo.library.application.BaseApplication;

/**
 * 滑动事件检测
 *
 */
public class ScrollDirectionDetector {

	/**
	 * A value of 0 means the threshold has not been computed yet.
	 */
	private static int swipeThreshold = 0;

	private OrientationRotator orientationSource;

	private SwipeListener swipeListener;

	/**
	 * 设置监听器
	 *
	 * @param swipeListener 滑动监听器
	 */
	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	/**
	 * 获取滑动阈值
	 *
	 * @return 滑动阈值
	 */
	public static int getSwipeThreshold() {
		if (swipeThreshold == 0) {
			// Four times the scaled touch slop; for example, a slop of 24 px gives 96 px.
			swipeThreshold = ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop() * 4;
		}

		return swipeThreshold;
	}

	/**
	 * 设置旋转检测源
	 *
	 * @param orientationSource 旋转检测源
	 */
	public void setOrientationSource(OrientationRotator orientationSource) {
		this.orientationSource = orientationSource;
	}

	/**
	 * 侦测两次point之间的滑动事件，并通知listener，返回是否处理过此事件
	 *
	 * @param e1 down point
	 * @param e2 up point
	 * @return 是否处理过此滑动事件
	 */
	public boolean detectSwipe(MotionEvent e1, MotionEvent e2) {
		boolean handled = false;
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();

		float xLength = Math.abs(x1 - x2);
		float yLength = Math.abs(y1 - y2);

		if (orientationSource != null) {
			final int currentOrientation = orientationSource.getOrientationState();
			// For states 256 and 259 the drag must not be mainly vertical; for 257 and 258 it must
			// not be mainly horizontal. Any other state passes but fires no callback. For example,
			// state 256 with dx 150 and dy 20 passes.
			if ((currentOrientation == 256 || currentOrientation == 259)
				? !(yLength > xLength)
				: ((currentOrientation != 257 && currentOrientation != 258)
				|| !(xLength > yLength))) {

				int swipeThreshold = getSwipeThreshold();
				// Horizontal drags act only in states 256 and 259, with opposite directions. For
				// example, in state 256, x2 - x1 = 150 > 96 gives onSwipe(false).
				if (x2 - x1 > swipeThreshold) {
					//left->right
					if (currentOrientation == 256) {
						if (swipeListener != null) {
							swipeListener.onSwipe(false);
						}
					} else if (currentOrientation == 259) {
						if (swipeListener != null) {
							swipeListener.onSwipe(true);
						}
					}
				} else if (x1 - x2 > swipeThreshold) {
					//right->left
					if (currentOrientation == 256) {
						if (swipeListener != null) {
							swipeListener.onSwipe(true);
						}
					} else if (currentOrientation == 259) {
						if (swipeListener != null) {
							swipeListener.onSwipe(false);
						}
					}
				}

				// Vertical drags act only in states 257 and 258, again with opposite directions.
				if (y2 - y1 > swipeThreshold) {
					//top->down
					if (currentOrientation == 257) {
						if (swipeListener != null) {
							swipeListener.onSwipe(true);
						}
					} else if (currentOrientation == 258) {
						if (swipeListener != null) {
							swipeListener.onSwipe(false);
						}
					}
				} else if (y1 - y2 > swipeThreshold) {
					//down->top
					if (currentOrientation == 257) {
						if (swipeListener != null) {
							swipeListener.onSwipe(false);
						}
					} else if (currentOrientation == 258) {
						if (swipeListener != null) {
							swipeListener.onSwipe(true);
						}
					}
				}
				// Set once the axis check passes, even if neither distance exceeds the threshold
				// and no callback fires.
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * 滑动监听器
	 *
	 */
	public interface SwipeListener {
		/**
		 * 滑动事件发生后回调
		 *
		 * @param isClockwise 滑动方向
		 */
		void onSwipe(boolean isClockwise);
	}
}
