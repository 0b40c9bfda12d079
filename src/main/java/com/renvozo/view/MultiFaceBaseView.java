/*
 * An abstract Android View that shows one bitmap through an image matrix, fits it into a content
 * area, and animates refits, zooms and rotations by linear interpolation. The first onSizeChanged
 * records the view size, fills in any unset area size and calls layoutBitmap, which computes the
 * fit scale and centres the bitmap. onDraw paints an optional background, then draws through
 * drawAnimatedBitmap and refreshes the bounds and scale in updateBounds. adjustFit, zoomToRect and
 * zoomAtTouch build a target transform on tempMatrix, keep it against the area edges and pass it
 * to animateTransform. animateTransform writes the target into imageMatrix at once, while
 * animMatrix replays it from animStartMatrix over animDuration milliseconds.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.util.MultiTouchUtil;

public abstract class MultiFaceBaseView extends View {

	/**
	 * Per-millisecond rates set by animateTransform; drawAnimatedBitmap multiplies them by elapsed
	 * milliseconds. For example, a 150 px move over 300 ms gives speedX 0.5, so after 120 ms the
	 * frame is shifted 60 px.
	 */
	public float speedX, speedY;
	/**
	 * scaleSpeed holding exactly 1.0 marks "no scaling", and rotateSpeed holding 0 marks "no
	 * rotation"; both are read that way when frames are built. rotateSpeed is in degrees per
	 * millisecond.
	 */
	public float scaleSpeed, rotateSpeed;

	/** 脸部整个内容的宽度 */
	protected float contentWidth;

	/** 脸部整个内容的高度 */
	protected float contentHeight;

	/** 图片边的最大尺寸 */
	private final int maxSize = 1280;

	protected Paint paint;

	/**
	 * Angle of the bitmap diagonal from (0,0) to (width,height) in bitmap space, set by
	 * layoutBitmap. adjustFit compares the current on-screen diagonal against it to find the
	 * rotation to undo.
	 */
	private float initialAngle;

	protected float translateX = 0;
	protected float translateY = 0;
	/**
	 * Pivot for the extra shrink in adjustFit when the content exceeds maxScale relative to the
	 * area; it is set through setPivot.
	 */
	protected PointF pivot = new PointF();

	protected float initialScale = 1.0f;
	protected float initialRotation = 0.0f;
	protected int flags = 0;

	protected boolean supportRotary = false;

	public float getBitmapScale() {
		return bitmapScale;
	}

	/**
	 * Ratio of the displayed bounding width to the bitmap's pixel width, refreshed by updateBounds
	 * after each draw.
	 */
	private float bitmapScale = 1.0f;
	/**
	 * Centre of the area shifted by offset; adjustFit and the zoom methods move content toward
	 * this point.
	 */
	private PointF viewCenter = new PointF();

	/**
	 * Pivot for animated scale and rotation. layoutBitmap sets it to the bitmap centre, adjustFit
	 * to the displayed centre, and the zoom methods to the zoom point.
	 */
	public PointF rotationCenter = new PointF();

	/**
	 * Zero means unset; onSizeChanged then fills it with the view width. layoutBitmap does nothing
	 * while either area size is zero.
	 */
	protected float areaWidth = 0;
	// 限制内容显示的区域大小
	protected float areaHeight = 0;

	/**
	 * Origin of the area inside the view; it is subtracted from the bounds so that edge offsets
	 * are relative to the area.
	 */
	private PointF offset = new PointF();

	/**
	 * Resting transform from bitmap pixels to view pixels; during an animation it already holds
	 * the end state.
	 */
	protected Matrix imageMatrix = new Matrix();

	/**
	 * savedMatrix receives the layout translation and every animateTransform step. tempMatrix is
	 * scratch space for trying a target transform before animating it.
	 */
	protected Matrix savedMatrix = new Matrix();
	protected Matrix tempMatrix = new Matrix();

	// bitmap的原始尺寸
	private float bitmapWidth, bitmapHeight;

	private float minMoveDistance = 10.0f;

	private float viewWidth, viewHeight;
	/**
	 * Only the first onSizeChanged is applied; later size changes leave viewWidth, viewHeight and
	 * the layout as they are.
	 */
	private boolean sizeInitialized = false;

	protected boolean initialized = false;

	/**
	 * True when the width ratio is the tighter one, so the fitted bitmap spans the full area
	 * width.
	 */
	protected boolean fitByWidth = true;

	public boolean animating = false;

	/**
	 * animMatrix is rebuilt from animStartMatrix, the transform at animation start, on every
	 * frame.
	 */
	public Matrix animMatrix = new Matrix();
	public Matrix animStartMatrix = new Matrix();

	/**
	 * After each draw, updateBounds sets this to the factor the displayed bounds would need to fit
	 * the area: 1 means an exact fit and below 1 means overflow. layoutBitmap sets it to fitScale
	 * until the next draw.
	 */
	public float scale = 1;
	private float fitScale; // 选择bitmap适合view的缩放比
	// can not zoom in more than the max scale
	private float maxScale = 50;

	private BeautyMakeupViewListener listener;
	/**
	 * Set by animateTransform and cleared by finishAnimation, or by a zoom that ends up not moving
	 * anything.
	 */
	public boolean locked = false;

	/**
	 * Wall-clock start time in milliseconds; -1 until the first animation.
	 */
	public long animStartTime = -1;
	public long animDuration = 300; // 动画时长(单位ms)

	// for bounding box
	protected PointF srcTopLeft = new PointF(0, 0);
	/**
	 * Bitmap corners in bitmap space (srcBottomRight is set by layoutBitmap) and the same corners
	 * after mapping. The min and max points are built from these two mapped corners only.
	 */
	protected PointF dstTopLeft = new PointF(0, 0);
	protected PointF srcBottomRight = new PointF(0, 0);
	protected PointF dstBottomRight = new PointF(0, 0);
	private PointF minPoint = new PointF(0, 0);
	private PointF maxPoint = new PointF(0, 0);

	/**
	 * Set when an animation includes rotation, so that finishAnimation can report
	 * onRotateFinished.
	 */
	private boolean hasRotation = false;

	protected boolean supportGlass = false;
	/**
	 * Glass touch state: true only for a single-finger press, recorded by onTouchEvent.
	 */
	private boolean touchDown = false;
	// 放大镜的半径
	private int glassRadius = DensityUtil.dip2px(65.5F);
	/* 最后的touch point */
	private PointF lastTouch = new PointF();
	private PointF lastPoint = new PointF();
	private float glassBorderWidth = 0;
	// 放大镜对应的rect
	private RectF glassRect;
	/**
	 * Passed to drawAnimatedBitmap as drawBitmap; when false, no bitmap is drawn but animations
	 * still advance and finish.
	 */
	private boolean needDrawBase = true;
	/**
	 * Top-left of the fitted bitmap within the area, computed by layoutBitmap; the setters' values
	 * are replaced on the next layout.
	 */
	private float anchorX = 0;
	private float anchorY = 0;

	public float getFitScale() {
		return fitScale;
	}

	public void setFitScale(float value) {
		this.fitScale = value;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * set anchor coordinate x for bitmap
	 */
	public void setAnchorX(float value) {
		anchorX = value;
	}

	/***
	 * set anchor coordinate y for bitmap
	 */
	public void setAnchorY(float value) {
		anchorY = value;
	}

	public void setBeautyMakeupViewListener(BeautyMakeupViewListener listener) {
		this.listener = listener;
	}

	public void setIsSupportRotary(boolean supportRotary) {
		this.supportRotary = supportRotary;
	}

	/**
	 * The glass rect (diameter twice the radius) and the 1.5 dp border are created only on the
	 * first enable; disabling keeps them.
	 */
	public void setIsSupportGlass(boolean supportGlass) {
		this.supportGlass = supportGlass;
		if (supportGlass) {
			if (this.glassRect == null) {
				glassRect = new RectF(0, 0, this.glassRadius * 2,
						this.glassRadius * 2);
			}
			if (this.glassBorderWidth == 0) {
				this.glassBorderWidth = 1.5f * DensityUtil
						.getDensity();
			}
		}
	}

	public void setIsNeedDrawBase(boolean needDrawBase) {
		this.needDrawBase = needDrawBase;
	}

	/**
	 * Called at the end of animateTransform with that step's relative scale factor, not with the
	 * absolute scale.
	 */
	public abstract void onAnimateScale(float scale);

	/**
	 * onSizeReady fires once, after the first size is known, even when there is no bitmap yet.
	 * onRotateFinished fires when an animation that included rotation finishes.
	 */
	public interface BeautyMakeupViewListener {
		void onSizeReady();

		void onRotateFinished();
	}

	public MultiFaceBaseView(Context context) {
		super(context);
		initPaint();
	}

	public MultiFaceBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
	}

	/** 根据图片垮和高的最大值，将bitmap适屏 */
	public Bitmap resizeBitmap(Bitmap originBitmap) {
		// Returns the same instance when the bitmap is unavailable or its longest side is already
		// maxSize; otherwise it scales up or down, e.g. 640x480 becomes 1280x960.
		Bitmap resizeMap = originBitmap;
		if (BitmapUtils.isAvailable(originBitmap)
				&& Math.max(originBitmap.getWidth(), originBitmap.getHeight()) != maxSize) {
			float[] values = computeFitSize(originBitmap.getWidth(),
					originBitmap.getHeight());
			resizeMap = BitmapUtils.scale(originBitmap, values[0], values[1], true, false);
		}
		return resizeMap;
	}

	/** 根据图片的最长边为1280缩放到合适大小 */
	private float[] computeFitSize(int width, int height) {
		float []values = new float[2];
		// A square falls into the else branch and becomes 1280x1280; 1000x2000 becomes 640x1280.
		if (width > height) {
			values[0] = 1.0f * maxSize;
			values[1] = 1.0F * maxSize / width * height;
		} else {
			values[0] = 1.0f * maxSize / height * width;
			values[1] = 1.0f * maxSize;
		}
		return values;
	}

	/** 设置view的缩放比 */
	public void setScaleSize(float scaleSize) {
		this.scaleRatio = scaleSize;
	}

	/**
	 * Fraction of the area that zoomToRect makes the target rect fill.
	 */
	private float scaleRatio = 0.67f;

	public void setBitmapBackColor(int color) {
		bitmapBackColor = color;
	}

	/**
	 * A fully transparent value (0) turns off background drawing, including the blur bitmap.
	 */
	private int bitmapBackColor = 0x00000000;

	public void setBackBlurBitmap(Bitmap bitmap) {
		backBlurBitmap = bitmap;
	}

	private Bitmap backBlurBitmap;
	private Rect backRect = new Rect();

	/**
	 * An unavailable bitmap is ignored and the previous one stays. With needLayout false, the
	 * current matrix is kept for the new bitmap.
	 */
	public void setDisplayBitmap(Bitmap bitmap, boolean needLayout) {
		if (BitmapUtils.isAvailable(bitmap)) {
			displayBitmap = bitmap;

			if (needLayout)
				layoutBitmap();

			invalidate();
		}
	}

	/** 根据显示区域和bitmap相对区域的大小以及位置调整bitmap */
	public void layoutBitmap() {
		// Before the first onSizeChanged the sizes are zero, so this returns; onSizeChanged calls
		// it again once the size is known.
		if (!BitmapUtils.isAvailable(displayBitmap) || viewWidth == 0.0f
				|| viewHeight == 0.0f || areaWidth == 0.0f
				|| areaHeight == 0.0f) {
			return;
		}

		imageMatrix.reset();
		savedMatrix.reset();

		// 原始图片尺寸
		bitmapWidth = displayBitmap.getWidth();
		bitmapHeight = displayBitmap.getHeight();
		initialAngle = MultiTouchUtil.angleBetween(bitmapWidth, bitmapHeight,
				0.0f, 0.0f);

		rotationCenter.set(bitmapWidth / 2.0f, bitmapHeight / 2.0f);
		srcBottomRight.set(bitmapWidth, bitmapHeight);

		// Example: area 1080x1920, bitmap 1280x960 gives wscale 0.84375 and hscale 2.0. fitScale
		// is 0.84375, the fitted size is 1080x810, anchorX is 0 and anchorY is (1920-810)/2 = 555.
		float wscale = 1.0F * areaWidth / bitmapWidth;
		float hscale = 1.0F * areaHeight / bitmapHeight;
		viewCenter.set(areaWidth / 2.0f + offset.x, areaHeight / 2.0f
				+ offset.y);
		fitByWidth = (wscale < hscale) ? true : false;
		fitScale = Math.min(wscale, hscale);
		scale = fitScale;
		// Raises the ceiling so that the fitted scale itself is always allowed.
		if (fitScale > maxScale) {
			maxScale = fitScale;
		}

		imageMatrix.postScale(fitScale, fitScale);
		float fitWidth = bitmapWidth * fitScale;
		float fitHeight = bitmapHeight * fitScale;
		anchorX = areaWidth / 2.0f - fitWidth / 2.0f;
		anchorY = areaHeight / 2.0f - fitHeight / 2.0f;

		imageMatrix.postTranslate(anchorX, anchorY);
		savedMatrix.postTranslate(anchorX, anchorY);

		initialized = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 只记录第一次确定的view大小
		if (!sizeInitialized) {
			sizeInitialized = true;
			viewWidth = w;
			viewHeight = h;
			if (areaWidth == 0) {
				areaWidth = w;
			}
			if (areaHeight == 0) {
				areaHeight = h;
			}

			if (displayBitmap != null)
				layoutBitmap();

			if (listener != null) {
				listener.onSizeReady();
			}
		}
	}

	/**
	 * Tests against the axis-aligned box of the bitmap under imageMatrix (the target, even
	 * mid-animation); points on an edge count as inside.
	 */
	public boolean isOutOfBounds(float x, float y) {
		RectF rect = new RectF(0, 0, getBitmapWidth(), getBitmapHeight());
		imageMatrix.mapRect(rect);
		if (x < rect.left || x > rect.right || y > rect.bottom || y < rect.top)
			return true;
		else
			return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The blur bitmap is drawn with the same source and destination rect, so its top-left
		// viewWidth x viewHeight region is copied 1:1 without scaling.
		if (bitmapBackColor != 0x00000000) {
			canvas.save();
			if (BitmapUtils.isAvailable(backBlurBitmap)) {
				backRect.set(0, 0, (int) viewWidth, (int) viewHeight);
				canvas.drawBitmap(backBlurBitmap, backRect, backRect, paint);
			} else {
				canvas.drawColor(bitmapBackColor);
			}
			canvas.restore();
		}

		if (BitmapUtils.isAvailable(displayBitmap)) {
			drawAnimatedBitmap(canvas, this.needDrawBase);
			// Runs after drawing, so scale and bitmapScale describe the frame just drawn,
			// including mid-animation frames.
			updateBounds();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns false, so this view never consumes the gesture; state is recorded only
		// when glass support is on, and a second finger ends touchDown.
		super.onTouchEvent(event);
		if (!supportGlass) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			touchDown = true;
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchDown = false;
			break;

		case MotionEvent.ACTION_MOVE:
			lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchDown = false;
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 更新图片在view中的边界以及缩放比
	 */
	public void updateBounds() {
		// Example: displayed bounds 1080x810 in a 1080x1920 area give scale min(1, 2.37) = 1 and
		// bitmapScale 1080/1280 = 0.84375.
		mapPointToView(srcTopLeft, dstTopLeft);
		mapPointToView(srcBottomRight, dstBottomRight);

		minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
				Math.min(dstTopLeft.y, dstBottomRight.y));
		maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
				Math.max(dstTopLeft.y, dstBottomRight.y));

		scale = Math.min(1.0F * areaWidth
				/ (maxPoint.x - minPoint.x), 1.0F * areaHeight
				/ (maxPoint.y - minPoint.y));
		bitmapScale = 1.0F * (maxPoint.x - minPoint.x) / bitmapWidth;
	}

	public void setPivot(PointF pivot) {
		this.pivot.x = pivot.x;
		this.pivot.y = pivot.y;
	}

	/**
	 * Each frame restarts from animStartMatrix and applies the elapsed fraction, so progress never
	 * compounds. Scale 1 + t*scaleSpeed is applied about rotationCenter, then the move, then
	 * rotation about the moved centre. Once elapsed time passes animDuration, the animation
	 * finishes and imageMatrix, already the target, is drawn.
	 */
	public void drawAnimatedBitmap(Canvas canvas, boolean drawBitmap) {
		if (animating) {
			// linear interpolation
			animMatrix.set(animStartMatrix);
			long currentTime = System.currentTimeMillis() - animStartTime;
			if (currentTime > animDuration) {
				finishAnimation();
				if (drawBitmap)
					canvas.drawBitmap(displayBitmap, imageMatrix, paint);
			} else {
				float finalScale = 1.0f;
				float finalTranslateX = currentTime * speedX;
				float finalTranslateY = currentTime * speedY;
				float finalRotation = currentTime * rotateSpeed;
				if (scaleSpeed != 1.0f) {
					finalScale = (currentTime * scaleSpeed) + 1;
					animMatrix.postScale(finalScale, finalScale, rotationCenter.x,
							rotationCenter.y);
				}
				animMatrix.postTranslate(finalTranslateX, finalTranslateY);
				if (rotateSpeed != 0.0f) {
					animMatrix.postRotate(finalRotation, rotationCenter.x
							+ finalTranslateX, rotationCenter.y
							+ finalTranslateY);
				}

				if (drawBitmap)
					canvas.drawBitmap(displayBitmap, animMatrix, paint);
				// Schedules the next frame; animation continues only while the view keeps
				// redrawing.
				invalidate();
			}
		} else {
			if (drawBitmap) {
				canvas.drawBitmap(displayBitmap, imageMatrix, paint);
                // Logs the bitmap size and the nine matrix values, run together, on every
                // non-animated draw.
                float[] v = new float[9];
                imageMatrix.getValues(v);
                String message = "" + v[0]  + v[1] + v[2]
                                        + v[3] + v[4] + v[5] + v[6] + v[7]
                                        + v[8];
                Debug.log("size_bitmap",
						displayBitmap.getWidth()
								+ ","
								+ displayBitmap.getHeight()
								+ " "
								+ " :" + message);
			}
		}
	}

	/**
	 * Jumps to the final frame at once: it draws at full duration, finishes, then draws the
	 * resting imageMatrix over it.
	 */
	public void drawAndFinish(Canvas canvas, boolean drawBitmap) {
		if (animating) {
			// linear interpolation
			animMatrix.set(animStartMatrix);

			float finalScale = 1.0f;
			float finalTranslateX = animDuration * speedX;
			float finalTranslateY = animDuration * speedY;
			float finalRotation = animDuration * rotateSpeed;
			if (scaleSpeed != 1.0f) {
				finalScale = (animDuration * scaleSpeed) + 1;
				animMatrix.postScale(finalScale, finalScale, rotationCenter.x,
						rotationCenter.y);
			}
			animMatrix.postTranslate(finalTranslateX, finalTranslateY);
			if (rotateSpeed != 0.0f) {
				animMatrix.postRotate(finalRotation, rotationCenter.x
						+ finalTranslateX, rotationCenter.y + finalTranslateY);
			}
			if (drawBitmap)
				canvas.drawBitmap(displayBitmap, animMatrix, paint);

			invalidate();

			finishAnimation();
			if (drawBitmap)
				canvas.drawBitmap(displayBitmap, imageMatrix, paint);
		} else {
			if (drawBitmap)
				canvas.drawBitmap(displayBitmap, imageMatrix, paint);
		}
	}

	/**
	 * Restores the 300 ms default, so a duration from setAnimationTime lasts for one animation
	 * only. With no listener, hasRotation stays set until a later finish has one.
	 */
	public void finishAnimation() {
		animating = false;
		locked = false;

		animMatrix.reset();
		animStartMatrix.reset();

		animDuration = 300;

		if (hasRotation && listener != null) {
			hasRotation = false;
			listener.onRotateFinished();
		}
	}

	/**
	 * 做重置，恢复图片默认到最佳的状态
	 */
	public void adjustFit(boolean adjustRotation, boolean zoomTo1,
			float rotation, boolean directly) {
		float finalScale = 1.0f;
		// 防止连续调用，第一次没有finish就第二次调用，map到错误的地方
		animating = false;
		mapPointToView(srcTopLeft, dstTopLeft);
		mapPointToView(srcBottomRight, dstBottomRight);

		rotationCenter.set((dstTopLeft.x + dstBottomRight.x) / 2.0f,
				(dstTopLeft.y + dstBottomRight.y) / 2.0f);
		if (adjustRotation) {
			float targetAngle = MultiTouchUtil.angleBetween(dstBottomRight.x,
					dstBottomRight.y, rotationCenter.x, rotationCenter.y);
			float diffAngle = targetAngle - initialAngle;
			// The snapped difference replaces the rotation argument.
			diffAngle = MultiTouchUtil.snapAngleDelta(diffAngle);
			rotation = diffAngle;
		}

		tempMatrix.set(imageMatrix);
		tempMatrix.postRotate(rotation, rotationCenter.x, rotationCenter.y);
		mapPointWithMatrix(srcTopLeft, dstTopLeft, tempMatrix);
		mapPointWithMatrix(srcBottomRight, dstBottomRight, tempMatrix);

		minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
				Math.min(dstTopLeft.y, dstBottomRight.y));
		maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
				Math.max(dstTopLeft.y, dstBottomRight.y));

		scale = Math.min(1.0F * areaWidth
				/ (maxPoint.x - minPoint.x), 1.0F * areaHeight
				/ (maxPoint.y - minPoint.y));

		// The first branch runs when the rotated content overflows the area and zoomTo1 is false;
		// it keeps the size and clamps the edges. Otherwise, the content is centred on viewCenter
		// and scaled to fit, or kept at its size when directly is true. The negated test also
		// sends NaN into the first branch.
		if (!(scale >= 1.0f) && !zoomTo1) {
			float rotationX = 0, rotationY = 0;
			// Content more than maxScale times the area is shrunk by maxScale*scale about pivot.
			// For example, maxScale 50 and scale 0.01 give 0.5, and rotationX/Y keep the centre
			// shift that this shrink causes.
			if (1.0F / scale >= maxScale) {
				finalScale = maxScale * this.scale;
				tempMatrix.postScale(finalScale, finalScale, pivot.x,
						pivot.y);
				mapPointWithMatrix(srcTopLeft, dstTopLeft, tempMatrix);
				mapPointWithMatrix(srcBottomRight, dstBottomRight,
						tempMatrix);

				minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
						Math.min(dstTopLeft.y, dstBottomRight.y));
				maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
						Math.max(dstTopLeft.y, dstBottomRight.y));

				rotationX = (dstTopLeft.x + dstBottomRight.x) / 2.0f
						- rotationCenter.x;
				rotationY = (dstTopLeft.y + dstBottomRight.y) / 2.0f
						- rotationCenter.y;
			}

			float finalTranslateX = 0;
			float finalTranslateY = 0;

			offsetLeft = minPoint.x - offset.x;
			offsetTop = minPoint.y - offset.y;
			float offsetRight = 0f;
			float offsetBottom = 0f;
			contentHeight = maxPoint.y - minPoint.y;
			contentWidth = maxPoint.x - minPoint.x;

			// Example: area 1000x1000 and content 2000x800 at left 100, top 50. The left edge is
			// pulled to 0 (tx -100), and the short height is centred: ty = -(50 + (800-1000)/2) =
			// 50. When the left edge is at or past 0, the right gap is closed instead; when the
			// top is above the area, the bottom gap is closed.
			if (offsetLeft > 0) {
				if (offsetTop < 0) {
					finalTranslateX = -offsetLeft;
					offsetBottom = Math.max(areaHeight - (offsetTop + contentHeight),
							0.0f);
					finalTranslateY = offsetBottom;
				} else {
					finalTranslateX = -offsetLeft;
					finalTranslateY = -offsetTop;
				}

				if (contentHeight < areaHeight) {
					finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
				}
				if (contentWidth < areaWidth) {
					finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
				}
			} else {
				if (offsetTop < 0) {
					offsetRight = Math.max(areaWidth - (offsetLeft + contentWidth), 0.0f);
					offsetBottom = Math.max(areaHeight - (offsetTop + contentHeight), 0.0f);
					finalTranslateX = offsetRight;
					finalTranslateY = offsetBottom;
					if (contentWidth < areaWidth) {
						finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
					}
				} else {
					offsetRight = Math.max(areaWidth - (offsetLeft + contentWidth), 0.0f);
					finalTranslateX = offsetRight;
					finalTranslateY = -offsetTop;
				}

				if (contentHeight < areaHeight) {
					finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
				}
			}

			// Adds back the centre shift from the maxScale shrink so that both moves combine into
			// one translation.
			finalTranslateX += rotationX;
			finalTranslateY += rotationY;

			animateTransform(finalTranslateX, finalTranslateY, finalScale, rotation,
					rotationCenter.x, rotationCenter.y);
		} else if (!directly) {
			animateTransform(viewCenter.x - rotationCenter.x,
					viewCenter.y - rotationCenter.y, scale, rotation,
					rotationCenter.x, rotationCenter.y);
		} else {
			animateTransform(viewCenter.x - rotationCenter.x,
					viewCenter.y - rotationCenter.y, 1F, rotation,
					rotationCenter.x, rotationCenter.y);
		}
	}

	private float offsetLeft, offsetTop;

	/**
	 * 将指定区域缩放到view中心，不超过最大缩放比
	 */
	public void zoomToRect(RectF zoomRect) {
		// zoomRect holds fractions of the bitmap (0..1) and is overwritten in place, first with
		// bitmap pixels and then with view coordinates. Example: (0.25,0.25,0.5,0.5) on 1280x960
		// becomes (320,240,640,480) before mapping.
		animating = false;
		if (zoomRect != null) {
			zoomRect.left = zoomRect.left * bitmapWidth;
			zoomRect.right = zoomRect.right * bitmapWidth;
			zoomRect.top = zoomRect.top * bitmapHeight;
			zoomRect.bottom = zoomRect.bottom * bitmapHeight;

			imageMatrix.mapRect(zoomRect, zoomRect);
			// 缩放中心点
			float viewRectCenterX = zoomRect.centerX();
			float viewRectCenterY = zoomRect.centerY();

			// Scale that makes the rect fill scaleRatio of the area. A mapped 270x202.5 rect in a
			// 1080x1920 area gives 2.68 and 6.35; the smaller, 2.68, is used.
			float moveRight = areaWidth * scaleRatio / zoomRect.width();
			float moveBottom = areaHeight * scaleRatio / zoomRect.height();

			float newScale = moveRight < moveBottom ? moveRight : moveBottom;

			mapPointToView(srcTopLeft, dstTopLeft);
			mapPointToView(srcBottomRight, dstBottomRight);

			minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
					Math.min(dstTopLeft.y, dstBottomRight.y));
			maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
					Math.max(dstTopLeft.y, dstBottomRight.y));

			// Current display-to-bitmap ratio; newScale is capped so their product stays within
			// maxScale. For example, 0.84375 caps newScale at about 59.3.
			float scaleXY = Math.min(1.0F * (maxPoint.x - minPoint.x)
					/ bitmapWidth * 1.0F, 1.0F * (maxPoint.y - minPoint.y)
					/ bitmapHeight * 1.0F);

			if (scaleXY * newScale > maxScale) {
				newScale = maxScale / scaleXY;
			}

			rotationCenter.set(viewRectCenterX, viewRectCenterY);
			tempMatrix.set(imageMatrix);
			tempMatrix.postRotate(0, rotationCenter.x, rotationCenter.y);
			tempMatrix.postScale(newScale, newScale, viewRectCenterX,
					viewRectCenterY);
			// Moves the zoomed rect's centre onto viewCenter.
			float moveX = viewCenter.x - viewRectCenterX;
			float moveY = viewCenter.y - viewRectCenterY;
			tempMatrix.postTranslate(moveX, moveY);
			mapPointWithMatrix(srcTopLeft, dstTopLeft, tempMatrix);
			mapPointWithMatrix(srcBottomRight, dstBottomRight, tempMatrix);

			minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
					Math.min(dstTopLeft.y, dstBottomRight.y));
			maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
					Math.max(dstTopLeft.y, dstBottomRight.y));

			// The zoom is animated only when the zoomed content overflows the area; otherwise
			// nothing moves and the view is just unlocked.
			if (Math.min(1.0F * areaWidth
					/ (maxPoint.x - minPoint.x), 1.0F * areaHeight
					/ (maxPoint.y - minPoint.y)) < 1.0f) {
				float finalTranslateX = 0;
				float finalTranslateY = 0;

				offsetLeft = minPoint.x - offset.x;
				offsetTop = minPoint.y - offset.y;
				float offsetRight = 0;
				float offsetBottom = 0;
				contentHeight = maxPoint.y - minPoint.y;
				contentWidth = maxPoint.x - minPoint.x;

				if (offsetLeft > 0) {
					if (offsetTop < 0) {
						finalTranslateX = -offsetLeft;
						offsetBottom = Math.max(areaHeight
								- (offsetTop + contentHeight), 0.0f);
						finalTranslateY = offsetBottom;
					} else {
						finalTranslateX = -offsetLeft;
						finalTranslateY = -offsetTop;
					}

					if (contentHeight < areaHeight) {
						finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
					}
					if (contentWidth < areaWidth) {
						finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
					}
				} else {
					if (offsetTop < 0) {
						offsetRight = Math.max(areaWidth
								- (offsetLeft + contentWidth), 0.0f);
						offsetBottom = Math.max(areaHeight
								- (offsetTop + contentHeight), 0.0f);
						finalTranslateX = offsetRight;
						finalTranslateY = offsetBottom;
						if (contentWidth < areaWidth) {
							finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
						}
					} else {
						offsetRight = Math.max(areaWidth
								- (offsetLeft + contentWidth), 0.0f);
						finalTranslateX = offsetRight;
						finalTranslateY = -offsetTop;
					}

					if (contentHeight < areaHeight) {
						finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
					}
				}
				// Combines the edge clamp with the centring move; scaling is about the rect
				// centre, with no rotation.
				animateTransform(finalTranslateX + 0 + moveX, finalTranslateY
						+ 0 + moveY, newScale * 1.0f, 0, viewRectCenterX,
						viewRectCenterY);
			} else {
				locked = false;
			}
		}
	}

	/**
	 * Works like zoomToRect but with a fixed 4x factor (still capped by maxScale) about the touch
	 * point, which is then moved to viewCenter.
	 */
	public void zoomAtTouch(MotionEvent event) {
		animating = false;
		float newScale = 4;
		// 缩放中心点
		float viewRectCenterX = event.getX();
		float viewRectCenterY = event.getY();

		mapPointToView(srcTopLeft, dstTopLeft);
		mapPointToView(srcBottomRight, dstBottomRight);

		minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
				Math.min(dstTopLeft.y, dstBottomRight.y));
		maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
				Math.max(dstTopLeft.y, dstBottomRight.y));

		float scaleXY = Math.min(1.0F * (maxPoint.x - minPoint.x) / bitmapWidth
				* 1.0F, 1.0F * (maxPoint.y - minPoint.y) / bitmapHeight * 1.0F);

		if (scaleXY * newScale > maxScale) {
			newScale = maxScale / scaleXY;
		}

		rotationCenter.set(viewRectCenterX, viewRectCenterY);
		tempMatrix.set(imageMatrix);
		tempMatrix.postRotate(0, rotationCenter.x, rotationCenter.y);
		tempMatrix.postScale(newScale, newScale, viewRectCenterX,
				viewRectCenterY);
		float moveX = viewCenter.x - viewRectCenterX;
		float moveY = viewCenter.y - viewRectCenterY;
		tempMatrix.postTranslate(moveX, moveY);
		mapPointWithMatrix(srcTopLeft, dstTopLeft, tempMatrix);
		mapPointWithMatrix(srcBottomRight, dstBottomRight, tempMatrix);

		minPoint.set(Math.min(dstTopLeft.x, dstBottomRight.x),
				Math.min(dstTopLeft.y, dstBottomRight.y));
		maxPoint.set(Math.max(dstTopLeft.x, dstBottomRight.x),
				Math.max(dstTopLeft.y, dstBottomRight.y));

		if (Math.min(1.0F * areaWidth
				/ (maxPoint.x - minPoint.x), 1.0F * areaHeight
				/ (maxPoint.y - minPoint.y)) < 1.0f) {
			float finalTranslateX = 0;
			float finalTranslateY = 0;

			offsetLeft = minPoint.x - offset.x;
			offsetTop = minPoint.y - offset.y;
			float offsetRight = 0;
			float offsetBottom = 0;
			contentHeight = maxPoint.y - minPoint.y;
			contentWidth = maxPoint.x - minPoint.x;

			if (offsetLeft > 0) {
				if (offsetTop < 0) {
					finalTranslateX = -offsetLeft;
					offsetBottom = Math.max(
							areaHeight - (offsetTop + contentHeight), 0.0f);
					finalTranslateY = offsetBottom;
				} else {
					finalTranslateX = -offsetLeft;
					finalTranslateY = -offsetTop;
				}

				if (contentHeight < areaHeight) {
					finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
				}
				if (contentWidth < areaWidth) {
					finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
				}
			} else {
				if (offsetTop < 0) {
					offsetRight = Math.max(
							areaWidth - (offsetLeft + contentWidth), 0.0f);
					offsetBottom = Math.max(areaHeight
							- (offsetTop + contentHeight), 0.0f);
					finalTranslateX = offsetRight;
					finalTranslateY = offsetBottom;
					if (contentWidth < areaWidth) {
						finalTranslateX = -(offsetLeft + (contentWidth - areaWidth) / 2.0f);
					}
				} else {
					offsetRight = Math.max(
							areaWidth - (offsetLeft + contentWidth), 0.0f);
					finalTranslateX = offsetRight;
					finalTranslateY = -offsetTop;
				}

				if (contentHeight < areaHeight) {
					finalTranslateY = -(offsetTop + (contentHeight - areaHeight) / 2.0f);
				}
			}
			animateTransform(finalTranslateX + 0 + moveX, finalTranslateY + 0
					+ moveY, newScale * 1.0f, 0, viewRectCenterX,
					viewRectCenterY);
		} else {
			locked = false;
		}

	}

	/**
	 * Does nothing for an identity step. Otherwise it computes per-millisecond speeds, captures
	 * the start matrix, and writes the target into imageMatrix and savedMatrix at once, in rotate,
	 * scale, translate order. For example, finalScale 2 over 300 ms gives scaleSpeed 1/300, so the
	 * frame at 150 ms is scaled 1.5.
	 */
	public void animateTransform(float finalTranslateX, float finalTranslateY,
			float finalScale, float finalRotation, float pivotX, float pivotY) {
		if (finalTranslateX == 0 && finalTranslateY == 0 && finalScale == 1.0f
				&& finalRotation == 0.0f) {
			return;
		}

		speedX = 1.0f * finalTranslateX / animDuration;
		speedY = 1.0f * finalTranslateY / animDuration;

		scaleSpeed = 1.0f;
		if (finalScale != 1.0f) {
			scaleSpeed = (finalScale - 1.0f) / animDuration;
		}

		rotateSpeed = 0.0f;
		if (finalRotation != 0.0f) {
			hasRotation = true;
			rotateSpeed = finalRotation / animDuration;
		}

		animStartMatrix.set(imageMatrix);

		locked = true;
		animating = true;
		animStartTime = System.currentTimeMillis();

		imageMatrix.postRotate(finalRotation, pivotX, pivotY);
		imageMatrix.postScale(finalScale, finalScale, pivotX, pivotY);
		imageMatrix.postTranslate(finalTranslateX, finalTranslateY);
		savedMatrix.postRotate(finalRotation, pivotX, pivotY);
		savedMatrix.postScale(finalScale, finalScale, pivotX, pivotY);
		savedMatrix.postTranslate(finalTranslateX, finalTranslateY);

		onAnimateScale(finalScale);
	}

	public void setLock(boolean lock) {
		locked = lock;
	}

	/**
	 * Applies to the next animation only, because finishAnimation resets the duration to 300.
	 */
	public void setAnimationTime(long animationTime) {
		animDuration = animationTime;
	}

	/**
	 * Uses animMatrix while animating, so the result follows the visible frame rather than the
	 * target.
	 */
	public void mapPointToView(PointF src, PointF dst) {
		if (src == null || dst == null)
			return;
		float[] points = new float[] { src.x, src.y };

		if (animating) {
			animMatrix.mapPoints(points);
		} else {
			imageMatrix.mapPoints(points);
		}
		dst.set(points[0], points[1]);
	}

	public void mapPointWithMatrix(PointF src, PointF dst, Matrix matrix) {
		if (src == null || dst == null || matrix == null)
			return;
		float[] points = new float[] { src.x, src.y };
		matrix.mapPoints(points);
		dst.set(points[0], points[1]);
	}

	/**
	 * rect holds fractions of the bitmap, is scaled to pixels and mapped in place through
	 * imageMatrix, and the same object is returned.
	 */
	public RectF mapRectToView(RectF rect) {
		float bitmapWidth = getBitmapWidth();
		float bitmapHeight = getBitmapHeight();

		rect.left *= bitmapWidth;
		rect.top *= bitmapHeight;
		rect.right *= bitmapWidth;
		rect.bottom *= bitmapHeight;

		imageMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Before layoutBitmap has run, falls back to the current bitmap's width, or 0 with no bitmap.
	 */
	public float getBitmapWidth() {
		if (bitmapWidth > 0.0f)
			return bitmapWidth;

		return displayBitmap != null ? displayBitmap.getWidth() : 0.0f;
	}

	public float getBitmapHeight() {
		if (bitmapHeight > 0.0f)
			return bitmapHeight;

		return displayBitmap != null ? displayBitmap.getHeight() : 0.0f;
	}

	/**
	 * Returns the live matrix, so changes made by callers move the drawn bitmap.
	 */
	public Matrix getBitmapMatrix() {
		if (animating) {
			return animMatrix;
		}
		return imageMatrix;
	}

	/**
	 * Copies the values; bounds and scale refresh only on the next draw, and this method does not
	 * invalidate.
	 */
	public void setBitmapMatrix(Matrix matrix) {
		imageMatrix.reset();
		imageMatrix.set(matrix);
	}

	/**
	 * Maps view coordinates back to bitmap pixels using the resting imageMatrix.
	 */
	public Matrix getImageInvertMatrix() {
		Matrix invert = new Matrix();
		imageMatrix.invert(invert);
		return invert;
	}

	public float getScale() {
		return scale;
	}

	public float getMinMoveDis() {
		return minMoveDistance;
	}

	/**
	 * Replaced only through setDisplayBitmap, which rejects unavailable bitmaps.
	 */
	private Bitmap displayBitmap;

	public Bitmap getDisplayBitmap() {
		return displayBitmap;
	}

	public float getViewWidth() {
		return viewWidth;
	}

	public float getViewHeight() {
		return viewHeight;
	}
}
