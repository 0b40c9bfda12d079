/*
 * Turns touches on a RemoveWrinkleView into brush strokes and two-finger zoom, and shows a popup
 * magnifier of the area under the finger. onTouch moves through three modes: ACTION_DOWN starts a
 * DRAW stroke and posts showPopupTask after 200 ms, ACTION_MOVE extends the stroke or zooms and
 * pans, and ACTION_UP or ACTION_CANCEL ends or clears the stroke and hides the popup. The inner
 * magnifier view reads popupRect, borderRect and imageMatrix from the listener, so setImageMatrix
 * and setBorderRect must be called before it draws.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import com.renvozo.res.R;
import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.media.SavePaths;

public class WrinkleTouchListener implements OnTouchListener {

	/**
	 * UNDEFINED between gestures or after two fingers land 10 px or less apart; DRAW while one
	 * finger paints; PINCHZOOM while two fingers zoom.
	 */
	private enum WrinkleTouchMode
	{
		UNDEFINED, DRAW, PINCHZOOM
	}
	
	/**
	 * Content of the popup: the image region under the finger, stretched to a popupUnit*2 square,
	 * with the overlay bitmap on top, a rounded white frame and a circle the size of the pen.
	 */
	class WrinkleMagnifierView extends View
	{
		private Paint maskPaint = new Paint();
		private Paint bitmapPaint;
		private float cornerRadius;
		private Paint backgroundPaint;
		
		public WrinkleMagnifierView(Context context) 
		{
			super(context);
			
			maskPaint.setAntiAlias(true);
			maskPaint.setFilterBitmap(true);
			maskPaint.setColor(0xff008000);
			maskPaint.setStyle(Style.FILL);
			// SRC_IN keeps the source image only where the rounded white background is already
			// drawn, which rounds its corners.
			maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN)); 
			
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
			// These paints belong to the outer listener and are created here once; the frame width
			// scales with SavePaths.scale.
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
			backgroundPaint.setColor(Color.WHITE);
			cornerRadius = context.getResources().getDimension(R.dimen.beauty_pop_view_round_coners);
		}
		
		/**
		 * popupRect, in view coordinates, is clamped inside borderRect and then mapped through the
		 * inverse image matrix to pick the region of the bitmaps to show.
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
			// popupX and popupY hold the clamp shift, and the pen circle is drawn that far back
			// the other way so it stays over the finger. Example: popupRect.right 1100 and
			// borderRect.right 1080 give popupX = -20, and the circle sits 20 px right of centre.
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
			
			
			// The source rect is truncated to ints and stretched to fill pd, the full popup.
			RectF pd = new RectF(0, 0, popupUnit*2, popupUnit*2);
			
			// Layers are drawn in this order: background, clipped source image, wrinkle overlay,
			// then the frame.
			canvas.drawRoundRect(pd, cornerRadius, cornerRadius, backgroundPaint);
	
			canvas.drawBitmap(wrinkleView.sourceBitmap, new Rect((int)dst.left, (int)dst.top, (int)dst.right, (int)dst.bottom), pd, maskPaint);
	
			canvas.drawBitmap(wrinkleView.overlayBitmap, new Rect((int)dst.left, (int)dst.top, (int)dst.right, (int)dst.bottom), pd, bitmapPaint);
			
			canvas.drawRoundRect(pd, cornerRadius, cornerRadius, borderPaint);

			float centerX = getWidth()/2 - popupX;
			float centerY = getHeight()/2 - popupY;
				
			canvas.drawCircle(centerX, centerY, wrinkleView.penSize/2, overlayPaint);
			canvas.drawCircle(centerX, centerY, wrinkleView.penSize/2, outlinePaint);
			
		}
	}
	
	private WrinkleTouchMode mode = WrinkleTouchMode.UNDEFINED;
	private RectF borderRect = new RectF();
	
	private PopupWindow popup;
	private RemoveWrinkleView wrinkleView;
	
	private Point popupPosition;
	private RectF popupRect;
	/**
	 * Half the magnifier's side. It is static, so it is shared by all instances of this listener;
	 * it starts at a sixth of SavePaths.imageWidth and is changed by updatePopupSize.
	 */
	private static int popupUnit = SavePaths.imageWidth / 6;
	private WrinkleMagnifierView magnifier;
	
	private float lastX, lastY;
	private Context context;
	private Paint outlinePaint;
	private Paint borderPaint;
	private Paint overlayPaint;
	
	private Matrix imageMatrix;
	
	private int screenX, screenY;
	
	/**
	 * Fixed screen y of the popup; only x follows popupPosition.
	 */
	private static final int popupYOffset = (int) (46 * SavePaths.scale);

	private float scale = 1f;
	private PointF currentCenter = new PointF();
	private PointF previousCenter = new PointF();
	
	private boolean canShow = true;

	
	/**
	 * Creates the magnifier and popup at the current popupUnit; popupRect is moved to the touch on
	 * each ACTION_DOWN.
	 */
	public WrinkleTouchListener(Context context, RemoveWrinkleView wrinkleView)
	{
		this.wrinkleView = wrinkleView;
		this.context = context;
		popupPosition = new Point(0, 0);
		magnifier = new WrinkleMagnifierView(this.context);
		popup = new PopupWindow(magnifier, popupUnit*2, popupUnit*2);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
		
		popupRect = new RectF(0, 0, popupUnit*2, popupUnit*2);
	}
	
	public void setImageMatrix(Matrix m)
	{
		imageMatrix = m;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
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
			
			// Moves the popup to the opposite edge when the touch is in a popup-sized top corner;
			// otherwise it keeps its previous x.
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
				// A popup left from an earlier gesture is hidden before the new one is scheduled.
				popup.dismiss();
				
				lastX = touchX;
				lastY = touchY;
				
				// updatePopupSize can rebuild the popup and reset popupRect, so it runs before
				// popupRect is moved to the touch.
				updatePopupSize();
				
				popupRect.offsetTo(touchX - popupUnit, touchY - popupUnit);
				
				mode = WrinkleTouchMode.DRAW;
				
				wrinkleView.setShowPointer(true);
				wrinkleView.onZoomStateChanged(true);
				wrinkleView.startStroke(touchX, touchY);

				// The popup shows only after the finger has stayed down for 200 ms; lifting sooner
				// removes this task.
				v.removeCallbacks(showPopupTask);
				v.postDelayed(showPopupTask, 200);
				magnifier.invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				
				if(mode == WrinkleTouchMode.PINCHZOOM)
				{
					float newDist = getPinchSpacing(event);
					// The zoom factor is the new spacing divided by the previous one, applied step
					// by step; for example, 200 then 180 gives 0.9. The pivot lies between the old
					// and new midpoints, and the view is panned by how far the midpoint moved.
					if (newDist > 10f) 
					{
						wrinkleView.setLocked(true);
						float scale_ = newDist / scale;
						calcMidpoint(currentCenter, event);
						float pivX = (previousCenter.x + currentCenter.x) / 2;
						float pivY = (previousCenter.y + currentCenter.y) / 2;
						wrinkleView.setPivot(pivX, pivY);
						float dx = currentCenter.x - previousCenter.x;
						float dy = currentCenter.y - previousCenter.y;
						
						calcMidpoint(previousCenter, event);
						wrinkleView.zoomAt(pivX, pivY, scale_, scale_);
						wrinkleView.translate(dx, dy);
						scale = newDist;
						previousCenter.set(currentCenter);
					}
				}
				else if(mode == WrinkleTouchMode.DRAW)
				{
					lastX = touchX;
					lastY = touchY;
					
					wrinkleView.setShowPointer(true);
					wrinkleView.continueStroke(touchX, touchY);
					
					popupRect.offsetTo(touchX - popupUnit, touchY - popupUnit); 
				}
				
				// Runs for every move, whatever the mode; -1 keeps the popup's size.
				popup.update(popupPosition.x, popupYOffset, -1, -1);
				magnifier.invalidate();
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
				// Switches the magnifier back to a hardware layer; ACTION_DOWN sets it to software
				// again.
				magnifier.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
				v.removeCallbacks(showPopupTask);
				// A lifted DRAW gesture ends its stroke. After a pinch, a cancel, or when the mode
				// is UNDEFINED, the mask is cleared instead.
				if(mode == WrinkleTouchMode.DRAW && action == MotionEvent.ACTION_UP)
				{
					wrinkleView.endStroke(touchX, touchY);
					wrinkleView.onZoomStateChanged(false);
				}
				else
				{
					wrinkleView.clearMask();
					wrinkleView.onZoomStateChanged(false);
				}
				wrinkleView.setShowPointer(false);
				popup.dismiss();
				wrinkleView.setLocked(false);
				
				mode = WrinkleTouchMode.UNDEFINED;
				break;
				
			// A second finger hides the popup and the pointer. getDoubleDownPoint runs only if a
			// stroke was in progress.
			case MotionEvent.ACTION_POINTER_DOWN:
				
				v.removeCallbacks(showPopupTask);
				popup.dismiss();
				
				
				wrinkleView.setShowPointer(false);
				
				if(mode == WrinkleTouchMode.DRAW)
				{
					wrinkleView.getDoubleDownPoint();
					wrinkleView.onZoomStateChanged(false);
				}
				
				// A spacing of 10 px or less leaves the mode UNDEFINED, and later moves are
				// ignored until the gesture ends.
				scale = getPinchSpacing(event);
				if (scale > 10f) 
				{
					calcMidpoint(previousCenter, event);
					mode = WrinkleTouchMode.PINCHZOOM;
				}
				else
				{
					mode = WrinkleTouchMode.UNDEFINED;
				}
				break;
				
			// Lifting one finger leaves the mode unchanged. In PINCHZOOM, later single-pointer
			// moves measure a spacing of 0 and do nothing.
			case MotionEvent.ACTION_POINTER_UP:
				v.removeCallbacks(showPopupTask);
				
				Debug.log("beauty", "mBorderRect.height() = " + borderRect.height() + "~~" + "mBorderRect.width() = " + borderRect.width());
				break;
			}
		}
		catch(Exception ex)
		{
			// An exception marks the event as not consumed.
			ex.printStackTrace();
			consumed = false;
		}
		return consumed;
	}
	
	/**
	 * Distance between the first two pointers, or 0 when fewer than two are down.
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
	 * Needs two pointers; it is only called after a spacing above 10 confirms them.
	 */
	private void calcMidpoint(PointF p, MotionEvent event) 
	{
		float preX = (event.getX(0) + event.getX(1)) / 2;
		float preY = (event.getY(0) + event.getY(1)) / 2;
		p.set(preX, preY);
	}
	
	/**
	 * Shows the popup at popupPosition.x and popupYOffset over the view's window while canShow is
	 * true, dismissing any popup already showing first.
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

	            popup.showAtLocation(wrinkleView, Gravity.TOP | Gravity.LEFT,
	                            popupPosition.x, popupYOffset);
			}
		}
		
	};

	/**
	 * Copies the rect's values rather than keeping r.
	 */
	public void setBorderRect(RectF r)
	{
		borderRect.set(r);
	}
	
	// 按边界大小调整放大镜尺寸
	private void updatePopupSize()
	{
		// If the magnifier would not fit, popupUnit becomes half the shorter side of borderRect;
		// if it is below imageWidth/6, it is restored up to that, capped by borderRect. Example: a
		// 240 x 600 border gives 120. Either branch replaces the popup at the new size and resets
		// popupRect to the origin.
		if(borderRect.height() < popupUnit*2 || borderRect.width() < popupUnit*2)
		{
			popupUnit = (int) Math.min(borderRect.height(), borderRect.width())/2;
			if(popup != null)
			{
				popup = null;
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
				popup = null;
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
	 * Also passes the flag to the view. False blocks later shows but does not hide a popup already
	 * showing.
	 */
	public void setCanShow(boolean canShow) 
	{
	    this.canShow = canShow;
	    wrinkleView.setCanShow(canShow);
    }
}
