/*
 * Reports single taps on an image as a fraction of the screen height. Every touch goes to a
 * GestureDetector. Its listener claims each down and each double tap, and on a confirmed single
 * tap passes the touch y divided by the screen height to the registered listener. Double taps are
 * consumed without any callback.
 */
package com.renvozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;

public class HomeBgImageView extends ImageView {

	GestureDetector gestureDetector;

	private ImageClickListener clickListener;

	public interface ImageClickListener{
		void onImageClick(float clickPosition);
	}

	public HomeBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture(context);
	}

	public HomeBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initGesture(context);
	}

	private void initGesture(Context context) {
		gestureDetector = new GestureDetector(context, new TapGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All of ImageView's own touch handling is bypassed; the detector's answer decides whether
		// the event is consumed.
		return gestureDetector.onTouchEvent(event);
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true on down keeps the rest of the gesture coming to this view, which the
			// detector needs in order to confirm taps.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if(null != clickListener) {
				float h = ScreenMetrics.getInstance().getScreenHeight();
				// getY is measured from this view's top. For example, y = 480 with a 1920 px
				// screen height reports 0.25.
				float clickY = event.getY();
				clickListener.onImageClick(clickY / h);
			}
			return true;
		}


	}

	public void setImageClickListener(ImageClickListener listener){
		this.clickListener = listener;
	}
}
