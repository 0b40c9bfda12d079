/*
 * Plays an opening transition: a full-screen rounded rectangle in the background color shrinks
 * into a circle near the bottom centre while a centred logo bitmap fades out. The constructor
 * reads styled attributes and decodes the logo. Each size change rebuilds the rectangles, paints
 * and a ValueAnimator, and start() runs that animator, so start() does nothing until the view has
 * been sized at least once. Each animation frame interpolates drawRect and both paint alphas, then
 * invalidates so onDraw paints the current shape and logo. When the animation ends the view
 * notifies its listener, hides itself if needGone is set and recycles the logo.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;

public class ShrinkDropCameraOpenView extends View {

    private int logoWidth;
    private int logoHeight;
    private Bitmap logo;
    /**
     * Duration and start delay are in milliseconds, and their setters clamp both to at least 0.
     */
    private int animDuration;
    private int animDelay;
    private int bgColor;
    /**
     * Destination of the logo, centred in the view by onSizeChanged; it is only built when a logo
     * exists at that moment.
     */
    private RectF logoRect;
    private ValueAnimator animator;
    private Paint bgPaint;
    private Paint logoPaint;
    /** 是否需要View在动画结束后显示为gone */
    private boolean needGone = true;
    /** 真正用来进行绘制圆角矩形的坐标 */
    private final RectF drawRect = new RectF();
    /** 初始矩形坐标 */
    private final RectF startRect = new RectF();
    /** 结束矩形坐标 */
    private final RectF endRect = new RectF();
    /**
     * The defaults 72 and 48 are raw pixels. The diameter is the end square's side, and half of it
     * is the corner radius used while drawing, so the end shape is a circle.
     */
    private int finalCircleDiameter;
    private int finalCircleMarginBottom;

    private AnimationListener listener;

    public ShrinkDropCameraOpenView(Context context) {
        this(context, null);
    }

    public ShrinkDropCameraOpenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkDropCameraOpenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraWelcomeView);
        setBgColor(typedArray.getColor(R.styleable.CameraWelcomeView_bgColor, Color.TRANSPARENT));
        setLogo(typedArray.getResourceId(R.styleable.CameraWelcomeView_centerLogo, 0));
        setAnimDelay(typedArray.getInt(R.styleable.CameraWelcomeView_animDelay, 0));
        setAnimDuration(typedArray.getInt(R.styleable.CameraWelcomeView_animDuration, 600));
        // setLogo has already run at this point, because the width and height defaults come from
        // the decoded bitmap's pixel size.
        int defaultWidth = logo != null ? logo.getWidth() : 0;
        int defaultHeight = logo != null ? logo.getHeight() : 0;
        int logoWidth = typedArray.getDimensionPixelOffset(R.styleable.CameraWelcomeView_logoWidth, defaultWidth);
        int logoHeight = typedArray.getDimensionPixelOffset(R.styleable.CameraWelcomeView_logoHeight, defaultHeight);
        setLogoWidth(logoWidth);
        setLogoHeight(logoHeight);
        finalCircleDiameter = typedArray.getDimensionPixelSize(
                R.styleable.CameraWelcomeView_finalCircleDiameter, 72);
        finalCircleMarginBottom = typedArray.getDimensionPixelSize(
                R.styleable.CameraWelcomeView_finalCircleMarginBottom, 48);
        typedArray.recycle();
    }

    /**
     * 初始化RectF数据，以及矩形绘制相关画笔初始化
     */
    private void initRects() {
        // 初始矩形坐标
        startRect.left = -finalCircleDiameter / 2f;
        // The start rectangle overshoots the screen by half the diameter on every side, so its
        // rounded corners fall outside the visible area. With a 1080x1920 screen and diameter 72
        // it spans -36,-36 to 1116,1956.
        startRect.top = -finalCircleDiameter / 2f;
        startRect.right = ScreenMetrics.getInstance().getScreenWidth() + finalCircleDiameter / 2f;
        startRect.bottom = ScreenMetrics.getInstance().getScreenHeight() + finalCircleDiameter / 2f;
        // 结束矩形坐标
        endRect.left = (ScreenMetrics.getInstance().getScreenWidth() - finalCircleDiameter) / 2f;
        // The end square is centred horizontally and sits finalCircleMarginBottom above the bottom
        // edge. On the same screen with margin 48 it spans 504,1800 to 576,1872.
        endRect.top = ScreenMetrics.getInstance().getScreenHeight() - finalCircleMarginBottom - finalCircleDiameter;
        endRect.right = (ScreenMetrics.getInstance().getScreenWidth() + finalCircleDiameter) / 2f;
        endRect.bottom = ScreenMetrics.getInstance().getScreenHeight() - finalCircleMarginBottom;
        // 开始绘制矩形坐标
        drawRect.left = startRect.left;
        // Resetting drawRect to the start rectangle makes frames drawn before the start delay
        // passes cover the whole screen.
        drawRect.top = startRect.top;
        drawRect.right = startRect.right;
        drawRect.bottom = startRect.bottom;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // The alpha of bgColor is overwritten on every frame by the setAlpha call in the update
        // listener.
        bgPaint.setColor(bgColor);
        logoPaint = new Paint();
        logoPaint.setAntiAlias(true);
    }

    private void startAnimation() {
        initRects();
        // The animator is only built here; start() is what actually runs it.
        animator = ValueAnimator.ofFloat(0, 1);
        // A factor of 2 makes the shrink fast at first and slow near the end.
        DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
        animator.setInterpolator(interpolator);
        animator.setDuration(animDuration);
        animator.setStartDelay(animDelay);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // Each edge is blended linearly: value 0 gives startRect and 1 gives endRect. In
                // the example above, at 0.5 the left edge is (504 - (-36)) * 0.5 + (-36) = 234.
                drawRect.left = (endRect.left - startRect.left) * value + startRect.left;
                drawRect.top = (endRect.top - startRect.top) * value + startRect.top;
                drawRect.right = (endRect.right - startRect.right) * value + startRect.right;
                drawRect.bottom = (endRect.bottom - startRect.bottom) * value + startRect.bottom;
                // The logo fades from 255 to 0, while the background only drops from 255 to 229,
                // so the shape stays mostly opaque.
                logoPaint.setAlpha((int) ((1 - value) * 255));
                bgPaint.setAlpha((int) (255 + value * -26));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStarted();
                }
                // The view becomes visible only when the animation actually starts, which is after
                // the start delay.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnded();
                }
                if (needGone) {
                    setVisibility(View.GONE);
                }
                // The logo is recycled after every run, so later runs draw no logo and onMeasure
                // falls back to a zero wrap-content size unless setLogo is called again.
                recycleBitmap(logo);
                onAnimationFinished();
            }
        });
    }

    private void onAnimationFinished() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wrap-content size is the bitmap's own pixel size, not logoWidth or logoHeight.
        // resolveSize lets an exact or smaller limit from the parent win.
        int width = 0;
        int height = 0;
        if (logo != null && !logo.isRecycled()) {
            width = logo.getWidth();
            height = logo.getHeight();
        }
        int resolvedWidth = resolveSize(width, widthMeasureSpec);
        int resolvedHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change rebuilds the rectangles, paints and animator from the screen metrics.
        startAnimation();

        if (logo != null) {
            // 初始化默认的logo绘制坐标
            logoRect = new RectF();
            // Integer division centres the logo; for example, w 1080 and logoWidth 301 give a left
            // edge of 389.
            logoRect.left = (w - logoWidth) / 2;
            logoRect.top = (h - logoHeight) / 2;
            logoRect.right = logoRect.left + logoWidth;
            logoRect.bottom = logoRect.top + logoHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is half the diameter, so once the rectangle reaches the diameter-sized
        // square it draws as a circle.
        canvas.drawRoundRect(drawRect, finalCircleDiameter / 2f, finalCircleDiameter / 2f, bgPaint);
        if (isBitmapValid(logo)) {
            canvas.drawBitmap(logo, null, logoRect, logoPaint);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = Math.max(animDuration, 0);
    }

    public void setAnimDelay(int animDelay) {
        this.animDelay = Math.max(animDelay, 0);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = Math.max(logoWidth, 0);
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = Math.max(logoHeight, 0);
    }

    public void setLogo(int resId) {
        // Any previous bitmap is recycled first. With resId 0 the field keeps that recycled
        // bitmap, and isBitmapValid then makes onDraw skip it.
        recycleBitmap(logo);
        if (resId == 0) {
            return;
        }
        logo = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * 设置是否需要在动画结束后显示为gone
     */
    public void setNeedGone(boolean needGone) {
        this.needGone = needGone;
    }

    public void start() {
        // Does nothing before the first onSizeChanged, because the animator does not exist until
        // then.
        if (animator != null) {
            animator.start();
        }
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public interface AnimationListener {
        void onAnimationStarted();
        void onAnimationEnded();
    }
}
