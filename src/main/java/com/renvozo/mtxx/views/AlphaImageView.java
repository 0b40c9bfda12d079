/*
 * Draws a bitmap over an optional ground bitmap through the inherited imageMatrix and lets the
 * user reshape that matrix by touch. A two-finger pinch moves and scales the matrix step by step,
 * and also rotates it when supportRotary is set; lifting a finger calls adjustFit. A double tap
 * calls adjustFit unless the image is already fitted and the tap lands inside it. A long press
 * reports true to OnTouchBitmapListener, and the end of that gesture reports false. While the
 * inherited animation runs, drawing uses animMatrix, and it switches back to imageMatrix once the
 * animation finishes.
 */
package com.renvozo.mtxx.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.util.MultiTouchUtil;
import com.renvozo.view.MultiFaceBaseView;

public class AlphaImageView extends MultiFaceBaseView {

	/**
	 * The image drawn on top; a null or unavailable bitmap is skipped when drawing, and while it
	 * is null a double tap only runs the detector's default.
	 */
	private Bitmap bitmap = null;
	/**
	 * Drawn beneath bitmap with the same matrix, so both move together; shouldHide and bitmapAlpha
	 * do not affect it.
	 */
	private Bitmap groundBitmap = null;
	/**
	 * Alpha in 0..255, applied to bitmapPaint right before each draw of bitmap; setBitmapAlpha
	 * sets it from a 0..1 fraction.
	 */
	private int bitmapAlpha = 0xFF;

	Paint bitmapPaint = new Paint();
	Paint groundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnTouchBitmapListener touchListener;

	/**
	 * When true only bitmap is skipped in drawing; the ground bitmap still shows.
	 */
	private boolean shouldHide = false;
	/**
	 * Set by onLongPress and read when the gesture ends, so the listener gets a matching
	 * onTouchModeChanged(false).
	 */
	private boolean longPressed;

	/**
	 * Rebuilt on every animation frame in drawAnimatedBitmap; public so callers can read the
	 * current animated transform.
	 */
	public Matrix animMatrix = new Matrix();

	public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		groundPaint.setFilterBitmap(true);
	}

	public AlphaImageView(Context context) {
		this(context, null);
	}

	public AlphaImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Fed every event at the end of onTouchEvent, after the pinch handling has already updated
	 * imageMatrix.
	 */
	GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// onLongPress receives the initial down event, so this branch runs for an
					// ordinary long press and reports move mode to the listener.
					switch (e.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						longPressed = true;
						if (touchListener != null) {
							touchListener.onTouchModeChanged(true);
						}

						break;
					}
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Does nothing until bitmap is set. The bitmap bounds are mapped to view coordinates
					// so the tap can be tested against the drawn image.
					if (bitmap == null) {
						return super.onDoubleTap(e);
					}
					RectF rectF = new RectF(0, 0, bitmap.getWidth(),
							bitmap.getHeight());
					imageMatrix.mapRect(rectF);
					Debug.log("rectF", "" + (e.getY() - rectF.top));
					// A double tap inside an image that is already at its fit state changes
					// nothing; any other double tap refits.
					if (!initPaint() // 原始状态
							|| !(e.getX() > rectF.left)
							|| !(e.getX() < rectF.right)
							|| !(e.getY() > rectF.top)
							|| !(e.getY() < rectF.bottom)) {
						adjustFit(false, true, 0f, false);
					}
					invalidate();
					return super.onDoubleTap(e);
				}
			});

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// flags tracks the gesture: 0 none, 1 one finger down, 2 pinch; only the pinch state moves
		// imageMatrix.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			flags = 1;
			translateX = event.getX();
			translateY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			flags = 2;
			// Baselines for the pinch: finger spacing, angle and midpoint. Each is replaced after
			// every move, so the next move applies only its own change.
			initialScale = MultiTouchUtil.getSpacing(event);
			initialRotation = MultiTouchUtil.getRotation(event);
			MultiTouchUtil.midPoint(pivot, event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (flags == 1) {
			} else if (flags == 2) {
				float currentRotation = MultiTouchUtil.getRotation(event)
						- initialRotation;
				float spacing = MultiTouchUtil.getSpacing(event);
				// Ratio against the previous move, not against the gesture start: spacing 200 then
				// 220 gives 1.1, and the next move compares with 220.
				float currentScale = spacing / initialScale;
				PointF mid = new PointF();
				MultiTouchUtil.midPoint(mid, event);
				float[] v = new float[9];
				imageMatrix.getValues(v);
				// below half of the fit scale the image may not shrink further
				if (v[Matrix.MSCALE_X] / getFitScale() <= 0.5 && currentScale < 1) {
					imageMatrix.postTranslate(mid.x - pivot.x, mid.y - pivot.y);
				} else {
					imageMatrix.postTranslate(mid.x - pivot.x, mid.y - pivot.y);
					imageMatrix.postScale(currentScale, currentScale, pivot.x,
							pivot.y);
				}

				initialScale = spacing;
				pivot.set(mid);
				// Same as setting it to the current angle, which keeps the next delta relative to
				// this move.
				initialRotation += currentRotation;

				if (supportRotary) {
					imageMatrix.postRotate(currentRotation, mid.x, mid.y);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// A second finger lifting also ends pinch mode, since flags drops to 0 and the
			// remaining finger is then ignored until a new down.
			if (flags == 2) {
				adjustFit(false, false, 0f, true);
			} else if (longPressed) {
				if (touchListener != null) {
					touchListener.onTouchModeChanged(false);
					longPressed = false;
				}
			}
			flags = 0;
			invalidate();
			break;
		}
		// Returning true keeps the rest of the gesture stream coming to this view.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onAnimateScale(float factor) {
	}

	/**
	 * True when the scale equals the fit scale and the translation sits at the anchor, each within
	 * 0.0001.
	 */
	public boolean initPaint() {
		float[] v = new float[9];
		imageMatrix.getValues(v);
		float currentScale = v[Matrix.MSCALE_X] / getFitScale();
		return currentScale - 1 >= -0.0001 && currentScale - 1 <= 0.0001
				&& Math.abs(v[Matrix.MTRANS_X] - getAnchorX()) <= 0.0001
				&& Math.abs(v[Matrix.MTRANS_Y] - getAnchorY()) <= 0.0001;

	}

	public void setOnTouchBitmapInterface(OnTouchBitmapListener listener) {
		touchListener = listener;
	}

	public Matrix getMatrixScreen() {
		return imageMatrix;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setDisplayBitmap(Bitmap bm, boolean recycle) {
		// The bitmap is always stored for drawing; the superclass receives it only when recycle is
		// true.
		this.bitmap = bm;
		if (recycle) {
			super.setDisplayBitmap(bm, recycle);
		}
		invalidate();
	}

	public void setShouldHide(boolean shouldHide) {
		this.shouldHide = shouldHide;
	}

	public void setGroundBitmap(Bitmap groundBitmap) {
		this.groundBitmap = groundBitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAnimatedBitmap(canvas, true);
		updateBounds();
	}

	// drawBitmap = false 只更新矩阵
	@Override
	public void drawAnimatedBitmap(Canvas canvas, boolean drawBitmap) {
		// animMatrix is rebuilt from animStartMatrix each frame from the elapsed time, so skipped
		// frames do not drift.
		if (animating) {
			animMatrix.set(animStartMatrix);
			long elapsedTime = System.currentTimeMillis() - animStartTime;
			// Once the duration has passed, the animation is finished and this frame is drawn with
			// imageMatrix, with no further invalidate.
			if (elapsedTime > animDuration) {
				finishAnimation();

				if (drawBitmap) {
					if (BitmapUtils.isAvailable(groundBitmap)) {
						canvas.drawBitmap(groundBitmap, imageMatrix, groundPaint);
					}

					if (!shouldHide && BitmapUtils.isAvailable(bitmap)) {
						bitmapPaint.setAlpha(bitmapAlpha);
						canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
					}
				}
			} else {
				// A scaleSpeed of 1 means no scaling; otherwise scale grows linearly, e.g.
				// scaleSpeed 0.001 at 200 ms gives 1.2 about rotationCenter.
				float currentScale = scaleSpeed == 1 ? 1 : scaleSpeed
						* elapsedTime + 1;
				if (scaleSpeed != 1) {
					animMatrix.postScale(currentScale, currentScale,
							rotationCenter.x, rotationCenter.y);
				}
				float currentX = speedX * elapsedTime;
				float currentY = speedY * elapsedTime;
				animMatrix.postTranslate(currentX, currentY);
				if (rotateSpeed != 0) {
					float currentAngle = rotateSpeed * elapsedTime;
					// The pivot is rotationCenter shifted by this frame's translation, so the
					// image turns around its moved center.
					animMatrix.postRotate(currentAngle, rotationCenter.x
							+ currentX, rotationCenter.y + currentY);
				}

				if (drawBitmap) {
					if (BitmapUtils.isAvailable(groundBitmap)) {
						canvas.drawBitmap(groundBitmap, animMatrix, groundPaint);
					}

					if (!shouldHide && BitmapUtils.isAvailable(bitmap)) {
						bitmapPaint.setAlpha(bitmapAlpha);
						canvas.drawBitmap(bitmap, animMatrix, bitmapPaint);
					}
				}

				// Requests the next frame while time remains.
				invalidate();
			}
		} else {
			if (drawBitmap) {
				if (BitmapUtils.isAvailable(groundBitmap)) {
					canvas.drawBitmap(groundBitmap, imageMatrix, groundPaint);
				}

				if (!shouldHide && BitmapUtils.isAvailable(bitmap)) {
					bitmapPaint.setAlpha(bitmapAlpha);
					canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
				}
				float[] v = new float[9];
				imageMatrix.getValues(v);
			}
		}

		Debug.log("bitmapWidth", getBitmapWidth() + "," + getBitmapHeight());
	}

	public void setBitmapAlpha(float bitmapAlpha) {
		// Converts a 0..1 fraction to 0..255, truncating: 0.5 becomes 127.
		this.bitmapAlpha = (int) (0xFF * bitmapAlpha);
		invalidate();
	}

	@Override
	public void setBitmapMatrix(Matrix animationMatrix) {
		// Replaces imageMatrix without invalidating; the next draw picks it up.
		imageMatrix.reset();
		imageMatrix.set(animationMatrix);
	}

	public interface OnTouchBitmapListener {
		public void onTouchModeChanged(boolean move);
	}

}
