/*
 * Draws an expanding ripple. While running is true, a Runnable posts itself again and again; each
 * run advances a frame counter, wraps it to 0 after frameCount frames and calls invalidate so that
 * onDraw paints that frame. The constructor fixes the per-frame steps for alpha and stroke width
 * from XML attributes, and onSizeChanged fixes the radius steps from the width. Frame n therefore
 * gets values interpolated by n. Measurement makes the view a square no larger than either
 * resolved side.
 */
package com.renvozo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mt.mtxx.mtxx.R;

public class CompatibleWavingView extends View {

	/*
	 * 当前第几步，一步为一帧（约16ms）
	 */
	private int step = 0;
	/*
	 * 动画是否在运行
	 */
	private boolean running = false;
	private int centerX;
	private int centerY;
	private int frameCount;

	// 波纹半径每步的递增值
	private float radiusStep;
	private int alphaStart;
	private int alphaEnd;
	// 波纹透明度每步的递增值
	private int alphaStep;
	private float strokeStart;
	// 波纹笔宽度的每步递增值
	private float strokeStep;
	private Paint paint;
	// 波纹加速度
	private float acceleration;
	private int defaultSize;

	/**
	 * Each run is one frame. Posting itself again continues the loop; once running is false, the
	 * next run neither advances nor reposts, which ends the loop.
	 */
	private Runnable waveRunnable = new Runnable() {
		public void run() {
			if (running) {
				step++;
				if (step == frameCount) {
					step = 0;
				}
				invalidate();
				post(this);
			}
		}
	};

	/**
	 * Attribute defaults are alphaStart 255, alphaEnd 0, duration 500, and 0 for the stroke
	 * widths, color and default size. All reads must happen before recycle().
	 */
	public CompatibleWavingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CompatibleWavingView);

		alphaStart = a.getInt(R.styleable.CompatibleWavingView_alphaStart, 255);
		defaultSize = a.getDimensionPixelOffset(
				R.styleable.CompatibleWavingView_default_size, 0);
		strokeStart = a.getDimension(
				R.styleable.CompatibleWavingView_strokeStart, 0);
		alphaEnd = a.getInt(R.styleable.CompatibleWavingView_alphaEnd, 0);

		int color = a.getColor(R.styleable.CompatibleWavingView_waveColor, 0);

		float strokeEnd = a.getDimension(
				R.styleable.CompatibleWavingView_strokeEnd, 0);

		int duration = a.getInt(R.styleable.CompatibleWavingView_duration, 500);

		a.recycle();

		// Default example: a duration of 500 gives 31 frames. The duration must be at least 16,
		// because 0 frames makes the integer divisions below throw ArithmeticException.
		frameCount = duration / 16;
		alphaStep = (alphaEnd - alphaStart) / frameCount;
		// Integer division truncates toward zero, so for an inexact negative change, subtracting 1
		// rounds the step down. Example: going from 255 to 0 over 31 frames, -255/31 is -8 and the
		// remainder is -7, so alphaStep becomes -9.
		if ((alphaEnd - alphaStart) % frameCount < 0) {
			alphaStep--;
		}
		strokeStep = (strokeEnd - strokeStart) / frameCount;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}

	// 清除当前画布
	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
	}

	// 画波纹
	private void drawWave(Canvas canvas) {
		// Alpha after step frames; any value at or below alphaEnd is drawn as alphaEnd. With the
		// example above, frame 28 gives 3 and frame 29 gives -6, which is drawn as 0.
		int alpha = alphaStart + step * alphaStep;
		paint.setAlpha(alpha <= alphaEnd ? alphaEnd : alpha);
		paint.setStrokeWidth(strokeStart + step * strokeStep);
		// The first circle grows by radiusStep each frame, and the second follows 0.5·a·step²,
		// speeding up as it grows. Both would reach half the width at step == frameCount, so
		// during the loop they stay inside the view.
		canvas.drawCircle(centerX, centerY, step * radiusStep, paint);
		canvas.drawCircle(centerX, centerY, 0.5f * acceleration * step * step,
				paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (running) {
			drawWave(canvas);
		} else {
			clearCanvas(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Everything except centerY depends on the width only. Example: w = 300 with 31 frames
		// gives radiusStep ≈ 4.84 and acceleration = 300/961 ≈ 0.312.
		centerX = w / 2;
		centerY = h / 2;
		radiusStep = (w / 2f) / frameCount;
		acceleration = 2 * (w / 2f) / (frameCount * frameCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each side is resolved on its own, and the smaller of the two is then used for both.
		int width = measureDimension(widthMeasureSpec, defaultSize);
		int height = measureDimension(heightMeasureSpec, defaultSize);

		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	/**
	 * AT_MOST caps the default size at the parent's limit, UNSPECIFIED takes the default size, and
	 * EXACTLY takes the spec size. With no default_size attribute, the first two modes give 0.
	 */
	private int measureDimension(int measureSpec, int defaultSize) {
		int result = 0;

		int specSize = MeasureSpec.getSize(measureSpec);

		int specMode = MeasureSpec.getMode(measureSpec);

		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = Math.min(defaultSize, specSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			result = defaultSize;
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}

		return result;
	}

}
