/*
 * Turns touches on a RemoveBlackEyesView into brush strokes and two-finger zoom, and shows a popup
 * magnifier of the area under the finger. onTouch moves through three modes: ACTION_DOWN starts a
 * DRAW stroke and posts showPopupTask after 200 ms, ACTION_MOVE either extends the stroke or zooms
 * and pans, and ACTION_UP or ACTION_CANCEL ends or discards the stroke and hides the popup. The
 * inner magnifier view reads the listener's popupRect, borderRect and imageMatrix to crop the
 * view's bitmaps, so setImageMatrix and setBorderRect must be called before the magnifier draws. A
 * GestureDetector passes long presses to the optional callback.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import com.renvozo.res.R;
import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.media.SavePaths;

/**
 * 触摸事件的处理
 */
public class BlackEyesTouchListener implements OnTouchListener {

	/**
	 * UNDEFINED between gestures or after a second finger lands too close to the first; DRAW while
	 * one finger paints; PINCHZOOM once two fingers are more than 10 px apart.
	 */
	private enum BlackEyesTouchMode
	{
		UNDEFINED, DRAW, PINCHZOOM

	}
	
	/**
	 * onTouchEnd is called after every ACTION_UP and ACTION_CANCEL; onLongPress is relayed from
	 * the gesture detector.
	 */
	public interface BlackEyesTouchCallback
	{
		void onTouchEnd();
		
		void onLongPress();
	}
	

	
	/**
	 * Content of the popup: the image region under the finger, stretched to fill a popupUnit*2
	 * square, with a rounded frame and a circle the size of the pen.
	 */
	class BlackEyesMagnifierView extends View
	{
		private Paint maskPaint = new Paint();
		private Paint bitmapPaint;
		private float cornerRadius;
		private Paint backgroundPaint;
		
		public BlackEyesMagnifierView(Context context) 
		{
			super(context);
			
			maskPaint.setAntiAlias(true);
			maskPaint.setFilterBitmap(true);
			maskPaint.setColor(0xff008000);
			maskPaint.setStyle(Style.FILL);
			// SRC_IN keeps the image only where the rounded background is already drawn, which
			// gives the magnified image rounded corners.
			maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN)); 
			
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
			// These three paints are fields of the outer listener; they are created here once.
			// borderPaint's width scales with SavePaths.scale, while the cursor outline stays at 2
			// px.
			if(outlinePaint == null)
			{
				outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				outlinePaint.setStyle(Style.STROKE);
				outlinePaint.setColor(Color.WHITE);
				outlinePaint.setAntiAlias(true);
				outlinePaint.setStrokeWidth(2.0f);
			}
			
			if(borderPaint == null)
			{
				borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				borderPaint.setStyle(Style.STROKE);
				borderPaint.setColor(Color.WHITE);
				borderPaint.setAntiAlias(true);
				borderPaint.setStrokeWidth(2.0f * SavePaths.scale);
			}
			
			if(overlayPaint == null)
			{
				overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				overlayPaint.setStyle(Style.FILL);
				overlayPaint.setColor(0x7FFF7F00);
				overlayPaint.setAntiAlias(true);
			}
			
			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setStyle(Style.FILL);
			backgroundPaint.setColor(getResources().getColor(R.color.beauty_embellish_bg));
			cornerRadius = context.getResources().getDimension(R.dimen.beauty_pop_view_round_coners);
		}
		
		/**
		 * popupRect is in view coordinates and centred on the touch. It is first pushed back
		 * inside borderRect and then mapped through the inverse image matrix to find the region of
		 * the source bitmap to show.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			float popupX, popupY;
			/**
			 * 1.需要在imageview上找到放大镜显示的点
			 */
			float[] points = new float[]{lastX, lastY};
			
			Matrix invertImageMatrix = new Matrix();
			imageMatrix.invert(invertImageMatrix);
			
			invertImageMatrix.mapPoints(points);

			RectF dst = new RectF();
			// popupX and popupY record how far the window was shifted to stay inside borderRect,
			// and the pen circle is drawn that far back the other way so it stays over the finger.
			// Example: popupRect.left = -30 and borderRect.left = 0 give popupX = 30, so the
			// window moves right by 30 and the circle is drawn 30 px left of centre.
			popupX = 0;
			popupY = 0;
			
			/**
			 * 2.限定放大位置不能出边界
			 */
			if(popupRect.top < borderRect.top)
			{
				popupY = borderRect.top - popupRect.top;
				popupRect.offset(0.0f, popupY);
			}
			if(popupRect.bottom > borderRect.bottom)
			{
				popupY = borderRect.bottom - popupRect.bottom;
				popupRect.offset(0.0f, popupY);
			}
			
			if(popupRect.left < borderRect.left)
			{
				popupX = borderRect.left - popupRect.left;
				popupRect.offset(popupX, 0.0f);
			}
			if(popupRect.right > borderRect.right)
			{
				popupX = borderRect.right -popupRect.right;
				popupRect.offset(popupX, 0.0f);
			}
			
			/**
			 * 3.将放大镜显示窗口映射回imageview中来 
			 */
			invertImageMatrix.mapRect(dst, popupRect);
			
			
			// The source rect is truncated to ints, and pd always covers the whole popup, so the
			// cropped region is stretched to popupUnit*2 on each side.
			RectF pd = new RectF(0, 0, popupUnit*2, popupUnit*2);
			
			// Layers are drawn in this order: background, source image clipped to it, the painted
			// path bitmap, then the white frame.
			canvas.drawRoundRect(pd, cornerRadius, cornerRadius, backgroundPaint);
	
			canvas.drawBitmap(blackEyesView.sourceBitmap, new Rect((int)dst.left, (int)dst.top, (int)dst.right, (int)dst.bottom), pd, maskPaint);
	
			canvas.drawBitmap(blackEyesView.pathBitmap, new Rect((int)dst.left, (int)dst.top, (int)dst.right, (int)dst.bottom), pd, bitmapPaint);
			
			canvas.drawRoundRect(pd, cornerRadius, cornerRadius, borderPaint);

			float centerX = getWidth()/2 - popupX;
			float centerY = getHeight()/2 - popupY;
				
			canvas.drawCircle(centerX, centerY, blackEyesView.penSize/2, overlayPaint);
			canvas.drawCircle(centerX, centerY, blackEyesView.penSize/2, outlinePaint);
		}
	}
	
	private BlackEyesTouchMode mode = BlackEyesTouchMode.UNDEFINED;
	private RectF borderRect = new RectF();
	
	private PopupWindow popup;
	private RemoveBlackEyesView blackEyesView;
	
	private Point popupPosition;
	private RectF popupRect;
	/**
	 * Half the magnifier's side. It is static, so all instances of this listener share it; it
	 * starts at a sixth of SavePaths.imageWidth, and updatePopupSize shrinks or restores it.
	 */
	private static int popupUnit = SavePaths.imageWidth / 6;
	private BlackEyesMagnifierView magnifier;
	
	float downX;
	float downY;
	private float lastX, lastY;
	private Context context;
	private Paint outlinePaint;
	private Paint borderPaint;
	private Paint overlayPaint;
	
	private Matrix imageMatrix;
	
	private int screenX, screenY;
	
	private BlackEyesTouchCallback callback;
	
	/**
	 * The popup's y is fixed at 46 units times SavePaths.scale; only its x follows popupPosition.
	 */
	private static final int popupYOffset = (int) (46 * SavePaths.scale);

	private float scale = 1f;
	private PointF currentCenter = new PointF();
	private PointF previousCenter = new PointF();
	private boolean outsideTouch;
	
	private boolean canShow = true;
	/**
	 * Set to 2 when a second finger lands. The next UP, POINTER_UP or CANCEL then refits the view
	 * with updateBounds and adjustFit, and resets it to 0.
	 */
	protected int pointerState = 0;
	private GestureDetector gestureDetector = new GestureDetector( new SimpleOnGestureListener() { 

		@Override
		public void onLongPress(MotionEvent e) 
		{
			super.onLongPress(e); 
			if( callback != null )
			{
				callback.onLongPress();
			}
		} 
	});
	/**
	 * Builds the magnifier and its popup at the current popupUnit. popupRect starts at the origin
	 * and is moved to the touch on each ACTION_DOWN.
	 */
	public BlackEyesTouchListener(Context context, RemoveBlackEyesView blackEyesView)
	{
		this.blackEyesView = blackEyesView;
		this.context = context;
		popupPosition = new Point(0, 0);
		magnifier = new BlackEyesMagnifierView(this.context);
		popup = new PopupWindow(magnifier, popupUnit*2, popupUnit*2);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
		popupRect = new RectF(0, 0, popupUnit*2, popupUnit*2);
	}
	
	public void setCallback(BlackEyesTouchCallback cb)
	{
		callback = cb;
	}
	
	public void setImageMatrix(Matrix m)
	{
		imageMatrix = m;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every event goes to the detector first, so long presses are seen in any mode.
		gestureDetector.onTouchEvent(event);

		boolean consumed = true;
		try
		{
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			screenX = location[0];
			screenY = location[1];
			
			int action = event.getAction()&MotionEvent.ACTION_MASK;
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			
			// Keeps the popup away from the finger. A touch in the popup-sized top-left corner
			// moves it to the right edge, and a touch in the top-right corner moves it to the left
			// edge; elsewhere it keeps its previous position. Example: with a view width of 1080
			// and popupUnit 180, a touch at (100, 50) puts it at screenX + 720.
			if(touchX < popupUnit*2 && touchY < popupUnit*2)
			{
				popupPosition.set((v.getWidth() - popupUnit*2) + screenX, screenY);
			}
			else if(touchX > v.getWidth() - popupUnit*2 && touchY < popupUnit*2)
			{
				popupPosition.set(screenX, screenY);
			}
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				magnifier.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
				downX = touchX;
				downY = touchY;
				lastX = touchX;
				lastY = touchY;
				
				// updatePopupSize can replace the popup and reset popupRect to the origin, so it
				// must run before popupRect is moved to the touch.
				updatePopupSize();
				
				popupRect.offsetTo(touchX - popupUnit, touchY - popupUnit);
				
				mode = BlackEyesTouchMode.DRAW;
				
				blackEyesView.setShowCursor(true);
				blackEyesView.onZoomEnabledChanged(true);
				blackEyesView.startStroke(touchX, touchY);

				// Once any point falls outside the image, outsideTouch stays set for the rest of
				// the gesture. Only ACTION_UP and ACTION_CANCEL clear it.
				if(blackEyesView.isOutOfBounds(touchX, touchY))
				{
					outsideTouch = true;
				}
				
				// The popup appears only if the finger stays down for 200 ms. A quick tap reaches
				// ACTION_UP, which removes this task before it runs.
				v.removeCallbacks(showPopupTask);
				v.postDelayed(showPopupTask, 200);
				magnifier.invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				
				if(mode == BlackEyesTouchMode.PINCHZOOM)
				{
					float newDist = getPinchSpacing(event);
					// The zoom factor is the current finger spacing divided by the spacing at the
					// previous event, so each move applies a small step; for example, 200 then 220
					// gives 1.1. The pivot lies halfway between the old and new midpoints, and the
					// view is also panned by how far the midpoint moved.
					if (newDist > 10f) 
					{
						blackEyesView.setHideCursor(true);
						float scale_ = newDist / scale;
						calcMidpoint(currentCenter, event);
						float pivX = (previousCenter.x + currentCenter.x) / 2;
						float pivY = (previousCenter.y + currentCenter.y) / 2;
						blackEyesView.setTouchPoint(pivX, pivY);
						float dx = currentCenter.x - previousCenter.x;
						float dy = currentCenter.y - previousCenter.y;
						
						calcMidpoint(previousCenter, event);
						blackEyesView.zoomView(pivX, pivY, scale_, scale_);
						blackEyesView.translateView(dx, dy);
						scale = newDist;
						previousCenter.set(currentCenter);
					}
				}
				else if(mode == BlackEyesTouchMode.DRAW)
				{
					lastX = touchX;
					lastY = touchY;
					
					if(blackEyesView.isOutOfBounds(touchX, touchY))
					{
						outsideTouch = true;
					}
					
					blackEyesView.setShowCursor(true);
					blackEyesView.drawStrokeTo(touchX, touchY);
					
					popupRect.offsetTo(touchX - popupUnit, touchY - popupUnit); 
				}
				
				// Runs on every move in any mode, so the popup follows popupPosition.x; -1 keeps
				// its current size.
				popup.update(popupPosition.x, popupYOffset, -1, -1);
				magnifier.invalidate();
				break;
				
			case MotionEvent.ACTION_UP:
				
				// Refits the view only if a pinch happened in this gesture.
				if(pointerState == 2)
				{
					blackEyesView.updateBounds();
					blackEyesView.adjustFit(false, false, 0f, true);
				}
				
				pointerState = 0;
				
				blackEyesView.invalidate();
				
				v.removeCallbacks(showPopupTask);
				// endStroke runs only for a DRAW gesture that stayed on the image. Every other
				// case, including after a pinch, goes to initPaint.
				if(mode == BlackEyesTouchMode.DRAW && !outsideTouch)
				{
					blackEyesView.endStroke(touchX, touchY);
					blackEyesView.onZoomEnabledChanged(false);
				}
				else
				{
					blackEyesView.initPaint();
				}
				// outsideTouch and mode return to their idle values here, so the next ACTION_DOWN
				// starts clean.
				outsideTouch = false;
				blackEyesView.setShowCursor(false);
				popup.dismiss();
				blackEyesView.setHideCursor(false);
				
				mode = BlackEyesTouchMode.UNDEFINED;
				
				if(callback != null)
				{
					callback.onTouchEnd();
				}
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				
				// A second finger removes the pending popup and the cursor. getDoubleDownPoint and
				// the zoom-state change run only if a stroke was in progress.
				pointerState = 2;
				
				v.removeCallbacks(showPopupTask);
				popup.dismiss();
				
				blackEyesView.setShowCursor(false);
				
				if(mode == BlackEyesTouchMode.DRAW)
				{
					blackEyesView.getDoubleDownPoint();
					blackEyesView.onZoomEnabledChanged(false);
				}
				
				// If the fingers are 10 px apart or less, the mode stays UNDEFINED, so later moves
				// neither draw nor zoom until every finger lifts.
				scale = getPinchSpacing(event);
				if (scale > 10f) 
				{
					calcMidpoint(previousCenter, event);
					
					blackEyesView.setPivot(previousCenter);
					
					mode = BlackEyesTouchMode.PINCHZOOM;
				}
				else
				{
					mode = BlackEyesTouchMode.UNDEFINED;
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
				// Unlike ACTION_UP, a cancel always discards the stroke through initPaint, even in
				// DRAW mode; otherwise it follows the same reset.
				v.removeCallbacks(showPopupTask);
				popup.dismiss();
				if(mode == BlackEyesTouchMode.DRAW)
				{
					blackEyesView.onZoomEnabledChanged(false);
				}
				blackEyesView.initPaint();
				outsideTouch = false;
				blackEyesView.setShowCursor(false);
				blackEyesView.setHideCursor(false);
				mode = BlackEyesTouchMode.UNDEFINED;
				if(pointerState == 2)
				{
					blackEyesView.updateBounds();
					blackEyesView.adjustFit(false, false, 0f, true);
				}
				pointerState = 0;
				
				blackEyesView.invalidate();
				
				if(callback != null)
				{
					callback.onTouchEnd();
				}
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				
				// Lifting one of two fingers refits the view but leaves the mode as PINCHZOOM.
				// Later single-pointer moves measure a spacing of 0 and are ignored.
				if(pointerState == 2)
				{
					blackEyesView.updateBounds();
					blackEyesView.adjustFit(false, false, 0f, true);
				}
				pointerState = 0;
				
				blackEyesView.invalidate();
				
				v.removeCallbacks(showPopupTask);
				
				Debug.log("beauty", "mBorderRect.height() = " + borderRect.height() + "~~" + "mBorderRect.width() = " + borderRect.width());
				break;
			}
		}
		catch(Exception ex)
		{
			// Any exception during handling marks the event as not consumed.
			ex.printStackTrace();
			consumed = false;
		}
		return consumed;
	}
	
	/**
	 * Distance between the first two pointers, or 0 with fewer than two, which keeps the callers'
	 * > 10 checks false.
	 */
	private float getPinchSpacing(MotionEvent event) 
	{
		float sp = 0.0f;
		if(event.getPointerCount() >= 2)
		{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			sp = (float) Math.sqrt(x * x + y * y);
		}
		return sp;
	}
	
	/**
	 * Needs at least two pointers; every caller first checks that the spacing is above 10, which
	 * only happens with two.
	 */
	private void calcMidpoint(PointF p, MotionEvent event) 
	{
		float preX = (event.getX(0) + event.getX(1)) / 2;
		float preY = (event.getY(0) + event.getY(1)) / 2;
		p.set(preX, preY);
	}

	/**
	 * Shows the popup at popupPosition.x and the fixed popupYOffset, anchored to the view's
	 * window, only while canShow is true. A popup already showing is dismissed first.
	 */
	Runnable showPopupTask = new Runnable(){

		@Override
		public void run() 
		{
		    if( canShow )
		    {
		        if(popup.isShowing())
	            {
	                popup.dismiss();
	            }

	            popup.showAtLocation(blackEyesView, Gravity.TOP | Gravity.LEFT,
	                    popupPosition.x, popupYOffset);
		    }
		}
	};

	/**
	 * Copies the values of r, so later changes to the caller's rect have no effect here.
	 */
	public void setBorderRect(RectF r)
	{
		borderRect.set(r);
	}
	
	// 按边界大小调整放大镜尺寸
	private void updatePopupSize()
	{
		// If the magnifier would not fit, popupUnit shrinks to half the shorter side of
		// borderRect; if it is below imageWidth/6, it grows back toward that, again capped by
		// borderRect. Example: imageWidth 1080 gives a default of 180, and a 300 x 500 border
		// gives 150. Either branch rebuilds the popup at the new size and resets popupRect.
		if(borderRect.height() < popupUnit*2 || borderRect.width() < popupUnit*2)
		{
			popupUnit = (int) Math.min(borderRect.height(), borderRect.width())/2;
			if(popup != null)
			{
				popup.dismiss();
				popup = new PopupWindow(magnifier, popupUnit << 1, popupUnit << 1);
			}
			else
			{
				popup = new PopupWindow(magnifier, popupUnit << 1, popupUnit << 1);
			}
			popup.setAnimationStyle(android.R.style.Animation_Toast);
			
			if(popupRect != null)
			{
				popupRect.set(0, 0, popupUnit * 2, popupUnit * 2);
			}
			else
			{
				popupRect = new RectF(0, 0, popupUnit * 2, popupUnit * 2);
			}
		}
		else if(popupUnit < SavePaths.imageWidth / 6)
		{
			if( Math.min(borderRect.height(), borderRect.width()) / 2 > SavePaths.imageWidth / 6)
			{
				popupUnit = SavePaths.imageWidth / 6;
			}
			else
			{
				popupUnit = (int) Math.min(borderRect.height(), borderRect.width()) / 2 ;
			}
			
			if(popup != null)
			{
				popup.dismiss();
				popup = new PopupWindow(magnifier, popupUnit << 1, popupUnit << 1);
			}
			else
			{
				popup = new PopupWindow(magnifier, popupUnit << 1, popupUnit << 1);
			}
			popup.setAnimationStyle(android.R.style.Animation_Toast);
			
			if(popupRect != null)
			{
				popupRect.set(0, 0, popupUnit * 2, popupUnit * 2);
			}
			else
			{
				popupRect = new RectF(0, 0, popupUnit * 2, popupUnit * 2);
			}
		}
	}

	/**
	 * Also passes the flag to the view. False stops showPopupTask from showing the popup but does
	 * not hide one already shown.
	 */
	public void setCanShow(boolean canShow) 
	{
	    this.canShow = canShow;
	    blackEyesView.setCanShow( canShow );
    }
}
