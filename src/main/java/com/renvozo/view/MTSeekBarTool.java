/*
 * A seek bar that can lie horizontally or stand vertically, built on MTAbsSeekBar. In vertical
 * mode it swaps its padding, sizes the bar along the view's height, rotates the canvas so the base
 * class draws along that height, and maps touch y and arrow keys onto progress. The thumb and
 * progress drawables are kept here so that measuring and refresh can size and place them. Touch
 * and progress hooks from the base class are forwarded to one optional SeekBarChangeListener.
 */
package com.renvozo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.renvozo.res.R;
public class MTSeekBarTool extends MTAbsSeekBar {

	/**
	 * 1 means vertical; any other value takes the horizontal paths in drawing, refresh and touch.
	 */
	private int orientation = 0;
	/**
	 * Thickness in pixels of the progress bar, centred inside the thumb's height during measuring.
	 */
	private int progressWidth = 10;

	private Drawable thumbDrawable ;
	private Drawable progressDrawable ;
	
	/**
	 * Reads progressWidth (default 10) and isHorzontal (default 0) from the MtSeekBar styleable,
	 * then recycles the TypedArray.
	 */
	public MTSeekBarTool(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray sa = context.obtainStyledAttributes(attrs, R.styleable.MtSeekBar);
		
		this.setProgressWidth((int)sa.getDimension(R.styleable.MtSeekBar_progressWidth,10));
		this.setHorZontal(sa.getInt(R.styleable.MtSeekBar_isHorzontal,0));
		sa.recycle();
	}

	public void setHorZontal(int orientation) {
		
		this.orientation = orientation;
        //如果竖直放置 则手动颠倒pandding上下左右
        if(orientation==1){
        	this.setPadding(getPaddingTop(), getPaddingLeft(), getPaddingBottom(), getPaddingRight());
        	super.setmIsHorZontal(orientation) ;
        }
	}

	
	public int getProgressWidth() {
		return progressWidth;
	}

	/**
	 * Also passes the width to the base class so both sides agree on the bar thickness.
	 */
	public void setProgressWidth(int progressWidth) {
		this.progressWidth = progressWidth;
		super.setmProgressWid(progressWidth) ;
	}



	public MTSeekBarTool(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}


	/**
	 * Sizes from the latest measure specs; onDraw uses measuredHeight to shift the rotated canvas.
	 */
	private int measuredWidth;

	private int measuredHeight;
	
	private Context context;
	

	
	
	
	/**
	 * Receives the start and stop of touch tracking and every progress refresh, with fromUser as
	 * the base class reports it.
	 */
	public interface SeekBarChangeListener {

		void onStartTrackingTouch2(MTSeekBarTool seekBar);

		void onProgressChanged(MTSeekBarTool seekBar, int progress,
				boolean fromUser);

		void onStopTrackingTouch2(MTSeekBarTool seekBar);
	}

	private SeekBarChangeListener l;

	public void setOnSeekBarChangeListener(SeekBarChangeListener l) {
		this.l = l;
	}

	@Override
	void onStartTrackingTouch() {
		if (l!=null) {
			l.onStartTrackingTouch2(this);
		}
	}

	@Override
	void onStopTrackingTouch() {
		if (l!=null) {
			l.onStopTrackingTouch2(this);
		}
	}

	/**
	 * Same as onProgressRefresh: places the thumb along the height when vertical, since the
	 * rotated canvas draws the horizontal layout along that axis. The listener is told even when
	 * no thumb is set.
	 */
	@Override
	void mtOnProgressRefresh(float scale, boolean fromUser) {
		 Drawable thumb = thumbDrawable;
	        if (thumb != null) {
	        	if(orientation==1)
	        		setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
	        	else {
	        		setThumbPos(getWidth(), thumb, scale, Integer.MIN_VALUE);
				}
	            invalidate();
	        }
	        if (l!=null) {
				l.onProgressChanged(this, getProgress(), fromUser);
			}
	}
	@Override
	void onProgressRefresh(float scale, boolean fromUser) {
		Log.e("XXX", " onProgressRefresh");
        Drawable thumb = thumbDrawable;
        if (thumb != null) {
        	if(orientation==1)
        		setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
        	else {
        		setThumbPos(getWidth(), thumb, scale, Integer.MIN_VALUE);
			}
            invalidate();
        }
        if (l!=null) {
			l.onProgressChanged(this, getProgress(), fromUser);
		}
	}
	
	@Override
	public void setThumbPos(int w, Drawable thumb, float scale, int gap) {
        // Example: w 200, padding 10 each, thumb width 20, offset 5 gives 200-20-20+10 = 170;
        // scale 0.5 puts the thumb at 85 to 105.
        int available = w - getPaddingLeft() - getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbWidth;

        // The extra space for the thumb to move on the track
        available += getThumbOffset() * 2;

        int thumbPos = (int) (scale * available);

        int top, bottom;
        // Integer.MIN_VALUE means keep the thumb's current top and bottom and move it only along
        // the track.
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = gap;
            bottom = gap + thumbHeight;
        }
        thumb.setBounds(thumbPos, top, thumbPos + thumbWidth, bottom);
    }
	
	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 turns the x axis upward, and the translate moves the origin to the
		// bottom edge, so the bar fills from bottom to top.
		if(orientation==1){
			c.rotate(-90);
			c.translate(-this.measuredHeight, 0);
		}
		
		super.onDraw(c);
	}
	


	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
	
		
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int thumbHeight = thumbDrawable == null ? 0 : thumbDrawable
				.getIntrinsicHeight();
		
		// Centres the bar in the thumb: thumb 30 and width 10 give top 10, bar 10 to 20.
		int progressTop = (thumbHeight-progressWidth)/2;
		
		progressDrawable = getProgressDrawable();
		Rect progressBarOriBounds = progressDrawable.getBounds();
		
		switch (orientation) {
		case 0:
			progressDrawable.setBounds(new Rect(progressBarOriBounds.left,progressTop, measuredWidth- getPaddingLeft() - getPaddingRight(), progressTop + progressWidth));
			
			// The cross size is just the thumb height plus padding; the spec's size in that
			// direction is ignored.
			int totalHeight =thumbHeight
					+ getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(measuredWidth, totalHeight);
			break;

		case 1:
			// The bar's length comes from the height, because the rotated canvas draws it along
			// the view's vertical side.
			progressDrawable.setBounds(new Rect(progressBarOriBounds.left,progressTop, measuredHeight- getPaddingLeft() - getPaddingRight(), progressTop+progressWidth));
			int totalWidth = thumbHeight
					+ getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(totalWidth, measuredHeight);
			break;
		}
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		// Kept here so that measuring and refresh can read the thumb's size and bounds.
		thumbDrawable = thumb ;
		super.setThumb(thumb);
	}
	
	
	
	
	
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
            return false;
        }
		
		// Any action returns true, so the view keeps getting the rest of the gesture while
		// enabled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			this.setPressed(true);
			// The start callback runs before the first progress change, so the listener sees
			// tracking begin before any value.
			onStartTrackingTouch();
			setProgressFromEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			setProgressFromEvent(event);
			// Keeps a scrolling parent from taking the gesture once the finger drags.
			disallowParentIntercept();
			break;

		case MotionEvent.ACTION_UP:
			setProgressFromEvent(event);
			onStopTrackingTouch();
			this.setPressed(false);
			break;
			
		// Cancel ends tracking without moving progress.
		case MotionEvent.ACTION_CANCEL:
        	onStopTrackingTouch();
            this.setPressed(false);
            break;

		default:
			break;
		}
		return true;

	}
	
	
	private void setProgressFromEvent(MotionEvent event) {
		float progressPercent = 0;
		switch (orientation) {
		case 0:
			int width = getWidth();
			int availableWidth = width - getPaddingLeft() - getPaddingRight();
			int x = (int) event.getX();
			// Touches outside the padding clamp to 0 or 1. Example: width 200, padding 10, x 60
			// gives 50/180, about 0.28, so max 100 sets 27.
			if (x < getPaddingLeft()) {
				progressPercent = 0f;
			} else if (x > width - getPaddingRight()) {
				progressPercent = 1.0f;
			} else {
				progressPercent = (float) (x - getPaddingLeft())
						/ (float) availableWidth;
			}
			break;

		case 1:
			int height = getHeight();
			int availableHeight = height - getPaddingLeft() - getPaddingRight();
			int y = (int) event.getY();
			// Vertical progress grows upward; height 200, padding 10, y 20 gives 170/180, about
			// 0.94, so 94 with max 100.
			if (y > height - getPaddingRight()) {
				progressPercent = 0f;
			} else if (y < getPaddingLeft()) {
				progressPercent = 1.0f;
			} else {
				progressPercent = (float) (height - getPaddingRight() - y)
						/ (float) availableHeight;
			}
			break;
		}
		// The cast truncates toward zero.
		setProgress((int) (getMax() * progressPercent));
	}
	
	
	private void disallowParentIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
	    // Only key-down events go through; others return false without being dispatched.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        KeyEvent newEvent;
	        switch (event.getKeyCode()) {
	        // 交换横竖方向
	            case KeyEvent.KEYCODE_DPAD_LEFT : {
	                newEvent =new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
	                break;
	            }
	            case KeyEvent.KEYCODE_DPAD_RIGHT : {
	                newEvent =new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
	                break;
	            }
	            case KeyEvent.KEYCODE_DPAD_UP: {
	                newEvent =new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
	                break;
	            }
	            case KeyEvent.KEYCODE_DPAD_DOWN: {
	                newEvent =new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
	                break;
	            }
	            default:
	                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
	                    event.getKeyCode());
	        }
	        // The new event carries only the action and key code and goes straight to this view's
	        // key callbacks.
	        result = newEvent.dispatch(this);
	    }
	    return result;
	}
}
