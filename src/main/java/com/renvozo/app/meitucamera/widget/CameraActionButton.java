/*
 * Draws the camera shutter button as a ring and an inner disc, keeps a Lottie child centered over
 * it, and turns touches into a photo, a tap-to-record video or a long-press video, all reported
 * through CameraButtonListener. A press starts LongPressTask on a one-thread scheduled executor;
 * after 500 ms that task calls startVideoRecording, which schedules CaptureTask. CaptureTask posts
 * an enlarge animation to the UI thread, and the end of that animation calls onCaptureVideoStart
 * and starts PulseTask. A release reaches onTouchRelease, which stops the capture task, calls
 * onCaptureVideoStop and posts a shrink animation, or calls onCapturePhoto when no capture mode is
 * on. Volatile flags and the state field are shared between the executor thread and the UI thread,
 * and state picks what onDraw paints.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.throttle.ClickThrottle;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.anim.evaluator.easing.EnlargeEvaluator;
import com.renvozo.library.uxkit.util.anim.evaluator.easing.ShrinkEvaluator;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Mode selects one of two color schemes and drawing branches. State is advanced only by animator
 * callbacks and selects which shapes onDraw paints. Every circle is centered at (outerRadius,
 * outerRadius), so the drawing lives in the top-left square of side 2 * outerRadius.
 */
public class CameraActionButton extends RelativeLayout implements MTVideoRecorder.RecordCallback {

    private static final String TAG = "CameraActionButton";
    /**
     * 颜色
     */
    public static final int COLOR_ORANGE = Color.parseColor("#FFFF6C4F");
    /**
     * Orange and pink form the gradientColors array given to the SweepGradient shader of
     * gradientPaint.
     */
    public static final int COLOR_PINK = Color.parseColor("#FFFF41BA");

    /**
     * The translucent white and translucent red pair are the endpoints that the enlarge and shrink
     * animators blend innerPaint between.
     */
    public static final int COLOR_TRANSLUCENT_WHITE = Color.parseColor("#33FFFFFF");
    public static final int COLOR_TRANSLUCENT_RED = Color.parseColor("#33fc4865");
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    /**
     * Used as the recordPaint color and as the target ring color of the white enlarge animation.
     */
    public static final int COLOR_RED = Color.parseColor("#fc4865"); //红色功能按钮属性
    /**
     * Ring color in red mode, set by setMode and restored when the red shrink animation ends.
     */
    public static final int COLOR_CAPTURE_RED = Color.parseColor("#FC4865");

    /**
     * Set as the ring color when the red enlarge animation starts.
     */
    public static final int COLOR_SHADOW_BLACK = Color.parseColor("#26000000");


    /**
     * 拾取屏幕像素-密度比
     */
    private static final float density = DensityUtil.getDensity();


    /**
     * Initial width and height of the Lottie child, and the size it reaches in setCaptureProgress
     * at percent 1.
     */
    private static final int LARGE_SIZE_PX = DensityUtil.dip2px(60); //LottieView 最大尺寸（px）

    /**
     * Size of the Lottie child in setCaptureProgress at percent 0.
     */
    private static final int SMALL_SIZE_PX = DensityUtil.dip2px(45); //LottieView 最小尺寸（px）


    /**
     * 实心圆半径
     */
    private int innerRadius;
    /**
     * 大圆半径
     */
    private int outerRadius;
    /**
     * 当下实心球半径
     */
    private int currentRadius;
    /**
     * 实心圆画笔
     */
    private Paint innerPaint;

    /**
     * 圆环直径
     */
    private int ringSize;
    /**
     * 小圆圈描边宽度
     */
    private int smallStrokeWidth;
    /**
     * 大圆圈描边宽度
     */
    private int largeStrokeWidth;
    /**
     * 当下圆圈宽度
     */
    private int currentStrokeWidth;
    /**
     * 外画笔
     */
    private Paint ringPaint;
    /**
     * 录制中圆形画笔
     */
    private Paint recordPaint;
    /**
     * 当下外圈画笔
     */
    private Paint currentRingPaint;
    /**
     * 小圈坐标
     */
    private final RectF ringRect = new RectF();
    /**
     * Square inset by the 10 dp offset inside the 2 * outerRadius box, copied into currentRect at
     * init.
     */
    private final RectF baseRect = new RectF();
    /**
     * 当下圈圈坐标
     */
    private final RectF currentRect = new RectF();
    /**
     * Ring bounds while enlarging or shrinking, interpolated each frame between the ringRect edges
     * and the enlarged edges; onDraw strokes it in the ENLARGING and SHRINKING states.
     */
    private final RectF animRect = new RectF();
    /**
     * 圈圈坐标属性
     */
    private float ringTop, ringLeft, ringRight, ringBottom;
    /**
     * 变大目标坐标属性
     */
    private float enlargedTop, enlargedLeft, enlargedRight, enlargedBottom;
    /**
     * 变大圈圈坐标
     */
    private float arcTop, arcLeft, arcRight, arcBottom;
    /**
     * 动画中圈圈坐标
     */
    private float animTop, animLeft, animRight, animBottom;
    /**
     * 渐变圆环宽度
     */
    private int gradientStrokeWidth;
    /**
     * 渐变圆环坐标
     */
    private final RectF gradientRect = new RectF();
    /**
     * 圆环画笔
     */
    private Paint gradientPaint;
    /**
     * 开始计时
     */
    private long startTime;
    /**
     * 定时任务
     */
    private ScheduledExecutorService executor;
    /**
     * 点击录制模式
     */
    private volatile boolean inVideoClickMode;

    /**
     * 长按模式
     */
    private volatile boolean inLongPressMode = false;

    /**
     * 长按定时器
     */
    private ScheduledFuture<?> longPressFuture;

    /**
     * 脉冲效果
     */
    private ScheduledFuture<?> pulseFuture;

    /**
     * 拍摄定时任务
     */
    private ScheduledFuture<?> captureFuture;

    /**
     * 拍摄定时任务已停止
     */
    private volatile boolean captureTaskStopped = false;

    /**
     * 是否已抬起
     */
    private volatile boolean released = false;

    /**
     * 正在录制
     */
    private volatile boolean recording = false;

    /**
     * 状态
     */
    private State state = State.NORMAL;

    /**
     * 模式
     */
    private Mode mode = Mode.WHITE;

    /**
     * 按钮事件回调
     */
    private CameraButtonListener cameraButtonListener;

    /**
     * 是否禁止响应Touch事件
     */
    private boolean interceptTouchEvents = false;

    /**
     * 渐变颜色
     */
    private final int[] gradientColors = {COLOR_ORANGE, COLOR_PINK};
    /**
     * Lottie按钮
     */
    private CameraLottieButton lottieButton;

    /**
     * 是否允许接收触摸事件
     */
    private boolean touchEnabled = true;

    /**
     * 是否已主动调用抬起
     */
    private boolean actionUpPerformed = false;

    /**
     * 当前界面视图宽度
     */
    private int viewWidth;

    /**
     * 当前界面视图高度
     */
    private int viewHeight;


    /**
     * One core thread runs the long-press, capture and pulse tasks, so their runs never overlap
     * one another. The core thread may time out after one idle second, so no thread is kept alive
     * between presses.
     */
    public CameraActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        pool.setKeepAliveTime(1, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // Dimensions are set before paints because initPaints reads smallStrokeWidth,
        // currentStrokeWidth and gradientStrokeWidth.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        initDimensions();
        initPaints();
        initLottieButton(context, attrs);
        initTouchListener();
    }

    private void initLottieButton(Context context, AttributeSet attrs) {
        // The child is centered and sized LARGE_SIZE_PX; setCaptureProgress later edits these same
        // RelativeLayout.LayoutParams in place.
        lottieButton = new CameraLottieButton(context, attrs);
        final int size = LARGE_SIZE_PX;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        lottieButton.setLayoutParams(params);
        addView(lottieButton);
    }

    private void initDimensions() {
        // Sizes are given in dp and converted to pixels with truncation: inner radius 40, outer
        // radius 50, ring diameter 80, strokes 4 and 40, and an offset of 10.
        innerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        currentRadius = innerRadius;
        outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        ringSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        smallStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        largeStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        currentStrokeWidth = smallStrokeWidth;
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // ringRect is inset by half the stroke so the stroked ring stays inside the square of side
        // ringSize that starts at offset. At density 2 the offset is 20, the stroke 8 and ringSize
        // 160, giving edges at 24 and 176, whose center 100 equals outerRadius.
        ringRect.top = offset + smallStrokeWidth / 2;
        ringRect.left = offset + smallStrokeWidth / 2;
        ringRect.right = offset + ringSize - smallStrokeWidth / 2;
        ringRect.bottom = offset + ringSize - smallStrokeWidth / 2;

        ringTop = ringRect.top;
        ringLeft = ringRect.left;
        ringRight = ringRect.right;
        ringBottom = ringRect.bottom;

        // The enlarged target is a square of side largeStrokeWidth centered on outerRadius. At
        // density 2 it spans 60 to 140. Stroked with width 80, its band covers 20 to 180 and its
        // inner edge meets the center, so the fully enlarged ring paints a solid disc of radius
        // 80, the same radius onDraw uses for the recording circle.
        enlargedTop = outerRadius - largeStrokeWidth / 2;
        enlargedLeft = outerRadius - largeStrokeWidth / 2;
        enlargedRight = outerRadius + largeStrokeWidth / 2;
        enlargedBottom = outerRadius + largeStrokeWidth / 2;

        gradientStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        // The sweep-gradient ring bounds are inset by half of the 6 dp stroke from the top-left,
        // with the far edge at 80 dp minus half the stroke.
        int quadLen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) - gradientStrokeWidth / 2;
        gradientRect.top = gradientStrokeWidth / 2;
        gradientRect.left = gradientStrokeWidth / 2;
        gradientRect.right = quadLen;
        gradientRect.bottom = quadLen;

        arcTop = outerRadius - largeStrokeWidth / 2;
        arcLeft = outerRadius - largeStrokeWidth / 2;
        arcRight = outerRadius + largeStrokeWidth / 2;
        arcBottom = outerRadius + largeStrokeWidth / 2;

        baseRect.left = offset;
        baseRect.right = outerRadius * 2 - offset;
        baseRect.top = offset;
        baseRect.bottom = outerRadius * 2 - offset;

        currentRect.set(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
    }

    private void initPaints() {
        // A RelativeLayout skips onDraw unless this flag is cleared, so without it none of the
        // ring shapes would be painted.
        setWillNotDraw(false);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);
        innerPaint.setColor(COLOR_TRANSLUCENT_WHITE);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(COLOR_WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(smallStrokeWidth);

        recordPaint = new Paint();
        recordPaint.setAntiAlias(true);
        recordPaint.setDither(true);
        recordPaint.setColor(COLOR_RED);

        currentRingPaint = new Paint();
        currentRingPaint.setAntiAlias(true);
        currentRingPaint.setDither(true);
        currentRingPaint.setColor(COLOR_WHITE);
        currentRingPaint.setStyle(Paint.Style.STROKE);
        currentRingPaint.setStrokeWidth(currentStrokeWidth);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);
        final SweepGradient gradient = new SweepGradient(getMeasuredWidth(), getMeasuredHeight(),
                gradientColors, null);
        gradientPaint.setShader(gradient);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStrokeWidth(gradientStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each branch paints below the Lottie child, because a ViewGroup draws its children after
        // onDraw. In WHITE mode the translucent disc is painted in every state; in RED mode the
        // NORMAL and SHRINKING states show only the ring.
        if (mode == Mode.WHITE) {
            if (state == State.NORMAL) {
                // At rest the disc uses innerRadius and the ring uses the fixed ringRect rather
                // than the animated bounds.
                canvas.drawCircle(outerRadius, outerRadius, innerRadius, innerPaint);
                canvas.drawArc(ringRect, 0, 360, false, currentRingPaint);

            } else if (state == State.ENLARGING) {
                canvas.drawCircle(outerRadius, outerRadius, currentRadius, innerPaint);
                canvas.drawArc(animRect, 0, 360, false, currentRingPaint);
            } else if (state == State.ENLARGED) {
                canvas.drawCircle(outerRadius, outerRadius, currentRadius, innerPaint);
                // During recording a solid disc of radius largeStrokeWidth is painted on top of
                // the pulsing currentRadius disc.
                canvas.drawCircle(outerRadius, outerRadius, largeStrokeWidth, recordPaint);
            } else if (state == State.SHRINKING) {
                canvas.drawCircle(outerRadius, outerRadius, currentRadius, innerPaint);
                canvas.drawArc(animRect, 0, 360, false, currentRingPaint);
            }
        } else if (mode == Mode.RED) { //红色模式
            if (state == State.NORMAL) { //未录制
                canvas.drawArc(ringRect, 0, 360, false, currentRingPaint);
            } else if (state == State.ENLARGING) { //正在开始录制（红色放大）
                canvas.drawCircle(outerRadius, outerRadius, currentRadius, innerPaint);
                canvas.drawArc(animRect, 0, 360, false, currentRingPaint);
            } else if (state == State.ENLARGED) { //正在录制中
                canvas.drawCircle(outerRadius, outerRadius, currentRadius, innerPaint);
                canvas.drawCircle(outerRadius, outerRadius, largeStrokeWidth, recordPaint);
            } else if (state == State.SHRINKING) { //录制结束（红色缩小）
                canvas.drawArc(animRect, 0, 360, false, currentRingPaint);
            }
        }
    }

    /**
     * 是否允许响应触摸事件
     *
     * @param enabled boolean
     */
    public void setTouchEnabled(boolean enabled) {
        // Only controls whether ACTION_DOWN starts the long-press timer; a press with touch
        // disabled still reaches the release path on ACTION_UP.
        this.touchEnabled = enabled;
    }

    /**
     * 外部主动触发抬起
     */
    public void performActionUp() {
        // Ignored while touch events are intercepted. The flag set next makes the real ACTION_UP
        // of the same gesture return after cancelling the long-press timer, so the release is not
        // handled twice.
        if (this.interceptTouchEvents) {
            return;
        }
        this.actionUpPerformed = true;
        Debug.log(TAG, "performActionUp");
        onTouchRelease();
    }

    public boolean isVideoClickMode() {
        // False once recording has started. In tap-to-record mode the first tap therefore starts
        // recording through handleClick, and the next tap falls through to onTouchRelease, which
        // stops it.
        return inVideoClickMode && !recording;
    }

    /**
     * Entry point for a completed tap, called directly or after the countdown. It starts recording
     * when tap-to-record is idle; otherwise it releases, which stops a recording or takes a photo.
     */
    public void handleClick() {
        if (isVideoClickMode()) {
            startVideoRecording();
        } else {
            onTouchRelease();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 是否包含在环状区域内
     *
     * @param event MotionEvent
     * @return 是：true，否：false
     */
    private boolean isInsideRing(MotionEvent event) {
        // Axis-aligned box test against ringRect, so touches in the corners outside the drawn
        // circle still count.
        return event.getX() >= ringRect.left && event.getX() <= ringRect.right
                && event.getY() >= ringRect.top && event.getY() <= ringRect.bottom;
    }

    /**
     * 设置触摸监听
     */
    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            // Down position kept across the events of one gesture so ACTION_MOVE can measure the
            // upward drag for zoom. It is only updated when the long-press timer starts.
            PointF downPoint = new PointF();

            /**
             * ACTION_DOWN 必须返回 true，否则收不到后续事件
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int maskedAction = event.getActionMasked(); //事件类型

                // Returning false on a down outside the ring declines the whole gesture, so no
                // MOVE or UP arrives for it.
                if (!isInsideRing(event) && maskedAction == MotionEvent.ACTION_DOWN) {//点击位置不在按钮上
                    return false;
                }
                // While intercepting, DOWN and MOVE are consumed and ignored, but UP and CANCEL go
                // on so the long-press timer is still cancelled.
                if (interceptTouchEvents && maskedAction != MotionEvent.ACTION_UP && maskedAction != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: //按下一个手指
                        // Reset for each gesture so an earlier performActionUp does not swallow
                        // this gesture's ACTION_UP.
                        actionUpPerformed = false;
                        //触摸点在有效区域时才启动长按定时器
                        if (isTouchInValidArea(event) && touchEnabled) {
                            startLongPressTimer();
                            downPoint.set(event.getX(), event.getY());
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (isCapturing()) {
                            // upY is the upward drag in pixels. Past 36 dp it is divided by the
                            // screen height in dp, and only ratios above 1 are sent. With a 1920
                            // px screen at density 3 the divisor is 640, so dragging 960 px up
                            // sends onZoom(1.5), while dragging 300 px sends nothing. A drag under
                            // 36 dp resets zoom to 1.
                            float upY = downPoint.y - event.getY();
                            if (upY - DensityUtil.dip2px(36) > 0) {
                                float value = upY / (DensityUtil.getScreenHeight() / density);
                                if (cameraButtonListener != null && value > 1.0F) {
                                    cameraButtonListener.onZoom(value);
                                }
                            } else {
                                if (cameraButtonListener != null) {
                                    cameraButtonListener.onZoom(1.0F);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP: //单指抬起
                    case MotionEvent.ACTION_CANCEL:
                        // Cancelled on every UP or CANCEL, so a press shorter than 500 ms never
                        // enters long-press mode.
                        if (longPressFuture != null) {
                            longPressFuture.cancel(true);
                        }
                        if (actionUpPerformed) { //如果是调用抬起事件
                            return true;
                        }
                        // A nonzero delay preference puts a countdown before starting a
                        // tap-to-record video; stopping a recording or taking a photo runs at
                        // once. The local variable holds the preference value, not the button
                        // State.
                        int state = CameraPrefs.delayPhotographPref.getValue();
                        if (state != 0 && cameraButtonListener != null && cameraButtonListener.getCountdownController() != null
                                && isVideoClickMode()) {
                            cameraButtonListener.getCountdownController().startCountdown(new Runnable() {
                                @Override
                                public void run() {
                                    handleClick();
                                }
                            });
                        } else {
                            handleClick();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Stores the laid-out size, which isTouchInValidArea uses to center the valid touch area.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //确定了视图宽度
        viewWidth = w;
        viewHeight = h;

        Debug.log(TAG, "width: " + viewWidth + " ;height: " + viewHeight);
    }


    /**
     * 判断触摸点是否在视图有效区域内
     * 以当前视图尺寸作为基准来求解
     *
     * @param event MotionEvent
     * @return 是：true，否：false
     */
    private boolean isTouchInValidArea(MotionEvent event) {
        // The valid area is a band of ringSize centered in the view. With viewWidth 300 and
        // ringSize 240 the horizontal margin is 60, so x from 30 to 270 passes. Vertically the
        // lower bound is the margin divided by 22 and the upper bound is half the margin plus
        // ringSize, so with viewHeight 300, y from about 2.7 to 270 passes.
        float x = event.getX();
        float y = event.getY();
        Debug.log(TAG, "x: " + x + " ;y: " + y);

        boolean xValid = false;
        float xSpaceOutValid = viewWidth - ringSize; //分割水平左右边距当中的剩余节点值
        float playWidth = ringSize;

        if (x < xSpaceOutValid / 2 || x > (xSpaceOutValid / 2 + playWidth)) {
            xValid = false;
        } else {
            xValid = true;
        }
        Debug.log(TAG, "xValid: " + xValid);
        boolean yValid = false;
        float ySpaceOutValid = viewHeight - ringSize; //分割垂直上下边距当中的剩余节点值
        float playHeight = ringSize;

        if (y < ySpaceOutValid / 22 || y > (ySpaceOutValid / 2) + playHeight) {
            yValid = false;
        } else {
            yValid = true;
        }
        Debug.log(TAG, "yValid: " + yValid);
        return xValid && yValid;
    }

    /**
     * 取消计时任务
     */
    private void cancelCaptureTask() {
        // cancel(true) also interrupts the executor thread if CaptureTask is mid-run, for example
        // during its 200 ms sleep.
        if (captureFuture != null) {
            captureFuture.cancel(true);
        }
    }

    private void resetCaptureState() {
        // Cancels the capture task and marks it stopped, so a run already scheduled returns at
        // once. It also clears captureStarted so the next CaptureTask run posts the enlarge
        // animation again.
        cancelCaptureTask();
        captureTaskStopped = true;
        captureHandled = false;
        captureTask.captureStarted = false;
    }

    /**
     * One CaptureTask instance is reused for every recording; its captureStarted flag carries over
     * between the runs of one recording.
     */
    private final CaptureTask captureTask = new CaptureTask();

    private volatile boolean captureHandled;

    /**
     * 正在拍摄/录制
     */
    private boolean isCapturing() {
        // True in tap-to-record mode or once the long-press timer has passed 500 ms. Either mode
        // makes onTouchRelease stop a video instead of taking a photo.
        return inVideoClickMode || inLongPressMode;
    }

    /**
     * 启动视频录制
     */
    private void startVideoRecording() {
        // Does nothing unless a capture mode is on. resetCaptureState leaves captureTaskStopped
        // true while the task is scheduled with no delay, so its very first run may return early.
        // The flag is cleared right after, and the next tick 16 ms later goes on.
        if (isCapturing()) {
            ClickThrottle.isRepeatedCall();
            resetCaptureState();
            captureFuture = executor.scheduleAtFixedRate(captureTask, 0, 16, TimeUnit.MILLISECONDS);   //计时器
            captureTaskStopped = false;
            released = false;
            // Set last so isVideoClickMode turns false and onTouchRelease accepts the next release
            // as the end of this recording.
            recording = true;
        }

    }

    /**
     * 启动长按定时器
     */
    private void startLongPressTimer() {
        // startTime is the reference LongPressTask measures the 500 ms hold from; the end of the
        // enlarge animation later overwrites it for PulseTask.
        startTime = System.currentTimeMillis();
        longPressFuture = executor.scheduleAtFixedRate(longPressTask, 0, 16, TimeUnit.MILLISECONDS);
    }

    /**
     * 按下之后抬起来或者取消的时候
     */
    private void onTouchRelease() {
        // Set before anything else so an enlarge animation that ends after this release does not
        // start recording.
        released = true;
        if (isCapturing()) {
            // In a capture mode but before startVideoRecording has run, as in the tick between
            // LongPressTask entering long-press mode and starting the recording, the release is
            // dropped and no photo is taken.
            if (!recording) {
                Debug.log(TAG, "not in scheduled task: return");
                return;
            }
            if (lottieButton != null) {
                lottieButton.setState(2);
            }

            // Stops CaptureTask before any state changes so it cannot post a fresh enlarge after
            // this point.
            cancelCaptureTask();
            if (cameraButtonListener != null) {
                if (isCapturing()) {
                    // Clearing long-press mode means a later press starts over from the 500 ms
                    // timer; tap-to-record mode stays on.
                    inLongPressMode = false;
                    if (whiteEnlargeAnimator != null) {
                        // Cancelling a running enlarge fires its end callback. Because released is
                        // already true, that callback skips onCaptureVideoStart.
                        whiteEnlargeAnimator.cancel();
                    }
                    Debug.log(TAG, "signalCaptureVideoStop");
                    cameraButtonListener.onCaptureVideoStop();
                    if (mode == Mode.WHITE) {
                        // The shrink is posted, so the animator starts from the UI thread's
                        // message queue after the current touch handling returns.
                        post(whiteShrinkRunnable);
                    } else if (mode == Mode.RED) {
                        post(redShrinkRunnable);
                    }
                } else if (!captureHandled) {
                    Debug.log(TAG, "endTask: onCapturePhoto");
                    resetCaptureState();
                    cameraButtonListener.onCapturePhoto();
                }
            }
            captureHandled = false;
            postInvalidate();
        } else {
            if (cameraButtonListener != null) {
                cameraButtonListener.onCapturePhoto();
            }
        }
        // Cleared on both paths, so the next tap in tap-to-record mode starts a new recording.
        recording = false;
    }

    public void setInterceptTouchEvent(boolean should) {
        interceptTouchEvents = should;
    }

    /**
     * Only the tap-to-record flag and the Lottie child's own state are saved; recording and
     * animation state are not.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("CameraActionButton_inVideoClickMode", inVideoClickMode);
            if (lottieButton != null) {
                lottieButton.saveState(outState);
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            inVideoClickMode = savedInstanceState.getBoolean("CameraActionButton_inVideoClickMode");
            if (lottieButton != null) {
                lottieButton.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * 长按任务
     */
    private final LongPressTask longPressTask = new LongPressTask();
    /**
     * 缩小
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1f);
    /**
     * 变大
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1f);
    /**
     * 呼吸
     */
    private PulseTask pulseTask = new PulseTask();

    /**
     * 白色放大动画
     */
    private ValueAnimator whiteEnlargeAnimator;
    /**
     * Builds the white enlarge animator on first use and reuses it, adding its listeners only
     * once. Each frame moves v from 0 to 1 through EnlargeEvaluator. The ring stroke widens from
     * smallStrokeWidth to largeStrokeWidth while animRect moves from the ringRect edges to the
     * enlarged square, so the ring closes into a solid disc as it fades from white to red.
     */
    private final Runnable whiteEnlargeRunnable = new Runnable() {
        @Override
        public void run() {
            if (whiteEnlargeAnimator == null) {
                whiteEnlargeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                whiteEnlargeAnimator.setDuration(400L);
                whiteEnlargeAnimator.setEvaluator(new EnlargeEvaluator(400.0F));
                whiteEnlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        currentRadius = innerRadius;

                        // At density 2 and v 0.5 the stroke is 8 + 72 * 0.5 = 44, and the left
                        // edge of animRect is 24 + (60 - 24) * 0.5 = 42.
                        currentStrokeWidth = (int) ((largeStrokeWidth - smallStrokeWidth) * v + smallStrokeWidth);
                        currentRingPaint.setStrokeWidth(currentStrokeWidth);

                        int deltaRadius = (int) (innerRadius * (0.3F + 0.7F * v));
                        currentRect.set(outerRadius - deltaRadius, outerRadius - deltaRadius, outerRadius + deltaRadius, outerRadius + deltaRadius);

                        animLeft = (enlargedLeft - ringLeft) * v + ringLeft;
                        animTop = (enlargedTop - ringTop) * v + ringTop;
                        animRight = (enlargedRight - ringRight) * v + ringRight;
                        animBottom = (enlargedBottom - ringBottom) * v + ringBottom;

                        animRect.left = animLeft;
                        animRect.top = animTop;
                        animRect.right = animRight;
                        animRect.bottom = animBottom;

                        // Both paints are shared with onDraw and the pulse task, so colors set
                        // here persist until the next writer changes them.
                        currentRingPaint.setColor(blendColor(COLOR_WHITE, COLOR_RED, v));
                        innerPaint.setColor(blendColor(COLOR_TRANSLUCENT_WHITE, COLOR_TRANSLUCENT_RED, v));
                        invalidate();
                    }
                });

                whiteEnlargeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "enlarge animation : start");
                        // Moving to ENLARGING makes onDraw stroke animRect instead of ringRect.
                        state = State.ENLARGING;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Debug.log(TAG, "enlarge animation: end");
                        if (!released) { //已抬起则不再开始录制
                            // startTime is reset so PulseTask begins its cycle at the start of the
                            // grow phase.
                            startTime = System.currentTimeMillis();
                            Debug.log(TAG, "signalCaptureVideoStart");
                            if (cameraButtonListener != null) {
                                cameraButtonListener.onCaptureVideoStart();
                            }
                            state = State.ENLARGED;
                            // CaptureTask is no longer needed once the button is enlarged;
                            // PulseTask takes over the 16 ms updates.
                            if (captureFuture != null) {
                                captureFuture.cancel(true);
                            }
                            pulseFuture = executor.scheduleAtFixedRate(pulseTask, 0, 16, TimeUnit.MILLISECONDS);
                        }
                    }
                });
            }

            // The opposite animator is cancelled first so two animators never write the shared
            // radius, stroke and rect fields at once. Calling cancel before start restarts this
            // one from v 0.
            if (whiteShrinkAnimator != null) {
                whiteShrinkAnimator.cancel();
            }
            whiteEnlargeAnimator.cancel();
            whiteEnlargeAnimator.start();
        }
    };

    /**
     * 白色缩小
     */
    private ValueAnimator whiteShrinkAnimator;
    private final Runnable whiteShrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (whiteShrinkAnimator == null) {
                whiteShrinkAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                whiteShrinkAnimator.setDuration(400L);
                whiteShrinkAnimator.setEvaluator(new ShrinkEvaluator(400.0F));
                whiteShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Captured once, when this listener is created on the first shrink, not at the
                    // start of each later shrink.
                    int startRadius = currentRadius;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        // The radius goes from startRadius back to innerRadius while stroke and
                        // bounds reverse the enlarge path. At density 2 and v 0.25 the stroke is
                        // 80 + (8 - 80) * 0.25 = 62.
                        currentRadius = (int) ((innerRadius - startRadius) * v + startRadius);

                        currentStrokeWidth = (int) ((smallStrokeWidth - largeStrokeWidth) * v + largeStrokeWidth);
                        currentRingPaint.setStrokeWidth(currentStrokeWidth);

                        animLeft = (ringLeft - enlargedLeft) * v + enlargedLeft;
                        animTop = (ringTop - enlargedTop) * v + enlargedTop;
                        animRight = (ringRight - enlargedRight) * v + enlargedRight;
                        animBottom = (ringBottom - enlargedBottom) * v + enlargedBottom;

                        animRect.left = animLeft;
                        animRect.top = animTop;
                        animRect.right = animRight;
                        animRect.bottom = animBottom;

                        int deltaRadius = (int) (innerRadius * (0.3F + 0.7F * (1.f - v)));
                        currentRect.set(outerRadius - deltaRadius, outerRadius - deltaRadius, outerRadius + deltaRadius, outerRadius + deltaRadius);

                        // Colors run from red back to white by feeding 1 - v into the blend.
                        currentRingPaint.setColor(blendColor(COLOR_WHITE, COLOR_RED, 1 - v));
                        innerPaint.setColor(blendColor(COLOR_TRANSLUCENT_WHITE, COLOR_TRANSLUCENT_RED, 1 - v));
                        invalidate();
                    }
                });

                whiteShrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "shrink animation : start");
                        state = State.SHRINKING;
                        // PulseTask is stopped at the start so it stops overwriting currentRadius
                        // and innerPaint during the shrink.
                        if (pulseFuture != null) {
                            pulseFuture.cancel(true);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }
                        // Back in NORMAL, onDraw returns to ringRect and innerRadius.
                        state = State.NORMAL;
                    }
                });
            }
            if (whiteEnlargeAnimator != null) {
                whiteEnlargeAnimator.cancel();
            }

            whiteShrinkAnimator.cancel();
            whiteShrinkAnimator.start();
        }
    };

    /**
     * 红色放大动画
     */
    private ValueAnimator redEnlargeAnimator;
    /**
     * Same geometry as the white enlarge, but both ring color endpoints are red, so the ring stays
     * red. Only the inner disc fades from translucent white to translucent red.
     */
    private final Runnable redEnlargeRunnable = new Runnable() {
        @Override
        public void run() {
            if (redEnlargeAnimator == null) {
                redEnlargeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                redEnlargeAnimator.setDuration(400L);
                redEnlargeAnimator.setEvaluator(new EnlargeEvaluator(400.0F));
                redEnlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        currentRadius = innerRadius;

                        currentStrokeWidth = (int) ((largeStrokeWidth - smallStrokeWidth) * v + smallStrokeWidth);
                        currentRingPaint.setStrokeWidth(currentStrokeWidth);

                        int deltaRadius = (int) (innerRadius * (0.3F + 0.7F * v));
                        currentRect.set(outerRadius - deltaRadius, outerRadius - deltaRadius, outerRadius + deltaRadius, outerRadius + deltaRadius);

                        animLeft = (enlargedLeft - ringLeft) * v + ringLeft;
                        animTop = (enlargedTop - ringTop) * v + ringTop;
                        animRight = (enlargedRight - ringRight) * v + ringRight;
                        animBottom = (enlargedBottom - ringBottom) * v + ringBottom;

                        animRect.left = animLeft;
                        animRect.top = animTop;
                        animRect.right = animRight;
                        animRect.bottom = animBottom;

                        currentRingPaint.setColor(blendColor(COLOR_RED, COLOR_RED, v));
                        innerPaint.setColor(blendColor(COLOR_TRANSLUCENT_WHITE, COLOR_TRANSLUCENT_RED, v));
                        invalidate();
                    }
                });

                redEnlargeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "enlarge animation : start");
                        state = State.ENLARGING;
                        currentRingPaint.setColor(COLOR_SHADOW_BLACK);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Debug.log(TAG, "enlarge animation : end");
                        if (!released) { //已抬起则不再开始录制
                            startTime = System.currentTimeMillis();
                            Debug.log(TAG, "signalCaptureVideoStart");
                            if (cameraButtonListener != null) {
                                cameraButtonListener.onCaptureVideoStart();
                            }
                            state = State.ENLARGED;
                            if (captureFuture != null) {
                                captureFuture.cancel(true);
                            }
                            pulseFuture = executor.scheduleAtFixedRate(pulseTask, 0, 16, TimeUnit.MILLISECONDS);
                        }
                    }
                });
            }

            if (redShrinkAnimator != null) {
                redShrinkAnimator.cancel();
            }
            redEnlargeAnimator.cancel();
            redEnlargeAnimator.start();
        }
    };

    /**
     * 红色拍摄结束
     */
    private ValueAnimator redShrinkAnimator;
    /**
     * Reverses the red enlarge. The inner disc blends from opaque red at v 0 toward translucent
     * white, and onDraw in RED mode does not paint the disc while SHRINKING.
     */
    private final Runnable redShrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (redShrinkAnimator == null) {
                redShrinkAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                redShrinkAnimator.setDuration(400L);
                redShrinkAnimator.setEvaluator(new ShrinkEvaluator(400.0F));
                redShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // As in the white shrink, the start radius is taken once, when this listener
                    // is first created.
                    int startRadius = currentRadius;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        currentRadius = (int) ((innerRadius - startRadius) * v + startRadius);

                        currentStrokeWidth = (int) ((smallStrokeWidth - largeStrokeWidth) * v + largeStrokeWidth);
                        currentRingPaint.setStrokeWidth(currentStrokeWidth);

                        animLeft = (ringLeft - enlargedLeft) * v + enlargedLeft;
                        animTop = (ringTop - enlargedTop) * v + enlargedTop;
                        animRight = (ringRight - enlargedRight) * v + enlargedRight;
                        animBottom = (ringBottom - enlargedBottom) * v + enlargedBottom;

                        animRect.left = animLeft;
                        animRect.top = animTop;
                        animRect.right = animRight;
                        animRect.bottom = animBottom;

                        int deltaRadius = (int) (innerRadius * (0.3F + 0.7F * (1.f - v)));
                        currentRect.set(outerRadius - deltaRadius, outerRadius - deltaRadius, outerRadius + deltaRadius, outerRadius + deltaRadius);

                        currentRingPaint.setColor(blendColor(COLOR_RED, COLOR_RED, 1 - v));
                        innerPaint.setColor(blendColor(COLOR_TRANSLUCENT_WHITE, COLOR_RED, 1 - v));
                        invalidate();
                    }
                });

                redShrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "shrink animation : start");
                        state = State.SHRINKING;
                        if (pulseFuture != null) {
                            pulseFuture.cancel(true);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }

                        // Restores the red-mode ring color that setMode set, overwriting the last
                        // blended frame.
                        currentRingPaint.setColor(COLOR_CAPTURE_RED);

                        state = State.NORMAL;
                    }
                });
            }
            if (redEnlargeAnimator != null) {
                redEnlargeAnimator.cancel();
            }

            redShrinkAnimator.cancel();
            redShrinkAnimator.start();
        }
    };


    /**
     * 两个颜色的渐变
     */
    public int blendColor(int color1, int color2, float fraction) {
        // Interpolates each ARGB channel linearly and truncates toward zero: fraction 0 gives
        // color1 and 1 gives color2. A channel going from 255 to 0 at fraction 0.5 gives 127.
        // Fractions outside 0 to 1 are not clamped here.
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int alpha1 = Color.alpha(color1);
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);
        int alpha2 = Color.alpha(color2);
        int blendRed = (int) (red1 + (red2 - red1) * fraction);
        int blendGreen = (int) (green1 + (green2 - green1) * fraction);
        int blendBlue = (int) (blue1 + (blue2 - blue1) * fraction);
        int blendAlpha = (int) (alpha1 + (alpha2 - alpha1) * fraction);
        return Color.argb(blendAlpha, blendRed, blendGreen, blendBlue);
    }


    /**
     * 设置模式
     */
    public void setMode(Mode mode) {
        // lottieButton is assigned in the constructor. RED mode clears the fill to color 0, which
        // is fully transparent, and draws the gradient ring with the 4 dp stroke; WHITE restores
        // the translucent fill and the 6 dp gradient stroke.
        this.mode = mode;
        lottieButton.setMode(mode);
        if (mode == Mode.RED) {
            setColors(COLOR_NOT_SET, COLOR_CAPTURE_RED, COLOR_RED);
            gradientPaint.setStrokeWidth(smallStrokeWidth);
        } else if (mode == Mode.WHITE) {
            setColors(COLOR_TRANSLUCENT_WHITE, COLOR_WHITE, COLOR_RED);
            gradientPaint.setStrokeWidth(gradientStrokeWidth);
        }
        invalidate();
    }

    private static final int COLOR_NOT_SET = 0;

    /**
     * The gradient and record paints share the accent color, and both ring paints take ringColor,
     * so the resting ring and the animated ring start from the same color.
     */
    private void setColors(int fillColor, int ringColor, int accentColor) {
        gradientPaint.setColor(accentColor);
        innerPaint.setColor(fillColor);
        ringPaint.setColor(ringColor);
        recordPaint.setColor(accentColor);
        currentRingPaint.setColor(ringColor);

        invalidate();
    }

    /**
     * 设置录制进度
     */
    public void setCaptureProgress(int seconds, float percent) {
        // Scales the Lottie child linearly from SMALL_SIZE_PX at percent 0 to LARGE_SIZE_PX at
        // percent 1 by editing its layout params in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lottieButton.getLayoutParams();
        params.width = (int) (SMALL_SIZE_PX + (LARGE_SIZE_PX - SMALL_SIZE_PX) * percent);
        params.height = (int) (SMALL_SIZE_PX + (LARGE_SIZE_PX - SMALL_SIZE_PX) * percent);
        lottieButton.requestLayout();

        // The seconds value is used as the ring diameter in dp, centered in a 100 dp box. With 80
        // the offset is 10 dp, matching the initial layout; with 81, integer division gives an
        // offset of 9 dp.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (100 - seconds) / 2,
                getResources().getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, seconds, getResources()
                .getDisplayMetrics());
        ringRect.top = offset + smallStrokeWidth / 2;
        ringRect.left = offset + smallStrokeWidth / 2;
        ringRect.right = offset + size - smallStrokeWidth / 2;
        ringRect.bottom = offset + size - smallStrokeWidth / 2;
        // The inner radius becomes half the diameter minus 4 dp, so 80 gives 36 dp. The alpha of
        // innerPaint rises from 0 at percent 0 to 51 at percent 1; only the alpha is replaced and
        // the RGB is kept.
        innerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (seconds / 2) - 4, getResources().getDisplayMetrics());
        innerPaint.setAlpha((int) (51.0F * percent));
        invalidate();
    }

    /**
     * Runs every 16 ms on the executor thread once recording starts. Its first useful run clears
     * any open effect menu, waiting 200 ms per try. It then posts the enlarge animation for the
     * current mode and cancels itself, and its UI work is posted to the view's thread.
     */
    private class CaptureTask implements Runnable {

        /**
         * Set when the enlarge animation has been posted; cleared only by resetCaptureState.
         */
        boolean captureStarted;

        @Override
        public void run() {
            // Returns without work while resetCaptureState has marked the task stopped.
            if (captureTaskStopped) {
                return;
            }
            // Posted on every run, including runs that return early below.
            post(new Runnable() {
                @Override
                public void run() {
                    if (lottieButton != null) {
                        lottieButton.setState(3);
                    }
                }
            });
            if (isCapturing() && !captureStarted) {
                // The view's context must be ActivityCamera. A finishing or destroyed activity
                // ends this run, and the next tick checks again; isDestroyed is only consulted
                // from JELLY_BEAN_MR1 on.
                final ActivityCamera activity = (ActivityCamera) getContext();
                if (activity == null) {
                    return;
                } else if (activity.isFinishing()) {
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }

                //隐藏菜单等Fragment
                if (activity.isFragmentSwitcherShowing()) {
                    // Closes whichever menu is shown, then sleeps 200 ms on the executor thread to
                    // let it close. captureStarted stays false, so the next tick checks again. The
                    // sleep also holds back the long-press and pulse tasks, which share this one
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            EffectMenuController switcher = activity.getFragmentSwitcher();
                            if (switcher != null) {
                                if (switcher.isEffectMenuShown()) {
                                    switcher.switchMenu("FragmentCameraEffect");
                                } else if (switcher.isStickerSelectorShown()) {
                                    switcher.switchMenu("FragmentARStickerSelector");
                                } else if (switcher.isOperateSelectorShown()) {
                                    switcher.switchMenu("FragmentAROperateSelector");
                                }
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mode == Mode.WHITE) {
                        post(whiteEnlargeRunnable);
                    } else if (mode == Mode.RED) {
                        post(redEnlargeRunnable);
                    }
                    // Marked started before cancelling, so a run already queued does not post a
                    // second enlarge.
                    captureStarted = true;

                    if (captureFuture != null) {
                        captureFuture.cancel(true);
                    }
                }

            } else if (isCapturing() && state == State.ENLARGED) {
                // Once the button is enlarged, a still-scheduled run drives the pulse directly;
                // PulseTask recomputes elapsedMillis itself, so the value set here is overwritten.
                pulseTask.elapsedMillis = System.currentTimeMillis() - startTime;
                pulseTask.run();
            }
        }
    }

    public void setCameraButtonListener(CameraButtonListener listener) {
        this.cameraButtonListener = listener;
    }

    public State getState() {
        return state;
    }

    /**
     * 设置是否为点击录制模式
     */
    public void setInVideoClickMode(boolean val) {
        // The Lottie state follows the flag only while not recording, so switching modes
        // mid-recording leaves the Lottie child's state alone.
        inVideoClickMode = val;
        if (!recording && lottieButton != null) {
            lottieButton.setState(inVideoClickMode ? 2 : 1);
        }
    }

    /**
     * 设置默认是否为点击录制模式
     */
    public void setDefaultMode(boolean val) {
        // Unlike setInVideoClickMode, this updates the Lottie default state even while recording.
        inVideoClickMode = val;
        if (lottieButton != null) {
            lottieButton.setDefaultState(inVideoClickMode ? 2 : 1);
        }
    }


    /**
     * Transitions come only from animator callbacks: ENLARGING at enlarge start, ENLARGED at
     * enlarge end if not released, SHRINKING at shrink start and NORMAL at shrink end.
     */
    public static enum State {
        NORMAL,ENLARGING,ENLARGED,SHRINKING
    }

    public static enum Mode {
        WHITE, RED
    }

    /**
     * Runs every 16 ms from the press. The first tick at or after 500 ms only enters long-press
     * mode. The tick after that, about 16 ms later, turns on tap-to-record mode, starts recording,
     * notifies the listener and cancels itself. Without a listener it keeps ticking until
     * ACTION_UP cancels it.
     */
    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            long delta = System.currentTimeMillis() - startTime;
            if (!inLongPressMode) {
                if (delta >= 500) {
                    inLongPressMode = true;
                    Debug.log(TAG, "in long press mode");
                }
            } else {
                if (inLongPressMode && cameraButtonListener != null) {
                    // Turning on tap-to-record mode keeps isCapturing true after onTouchRelease
                    // clears long-press mode.
                    inVideoClickMode = true;
                    startVideoRecording();
                    cameraButtonListener.onLongPressStart();
                    longPressFuture.cancel(true);
                }
            }
        }
    }

    /**
     * Breathing effect while recording. Every 400 ms it alternates between growing the disc from
     * innerRadius to outerRadius on a decelerating curve and shrinking it back on an accelerating
     * one, fading innerPaint between red and translucent red. It runs on the executor thread, so
     * it requests redraws with postInvalidate.
     */
    private class PulseTask implements Runnable {
        long elapsedMillis;
        // Each half of the pulse, growing or shrinking, lasts as long as the enlarge and shrink
        // animations.
        long cycleDuration = 400;
        float cycleDurationFloat = cycleDuration;

        @Override
        public void run() {
            if (isCapturing()) {
                elapsedMillis = System.currentTimeMillis() - startTime;
                // With 1000 ms elapsed, phase is 1000 / 400 % 2 = 0 (growing) and elapsedPercent
                // is 200 / 400 = 0.5. The decelerate curve gives 1 - (1 - 0.5)^2 = 0.75, so at
                // density 2 the radius is 80 + 20 * 0.75 = 95.
                long phase = elapsedMillis / cycleDuration % 2;
                float elapsedPercent = elapsedMillis * 1.0F % cycleDurationFloat / cycleDurationFloat;

                if (phase == 0) {

                    float progress = decelerateInterpolator.getInterpolation(elapsedPercent);
                    currentRadius = (int) (innerRadius + (outerRadius - innerRadius) * progress);
                    innerPaint.setColor(blendColor(COLOR_RED, COLOR_TRANSLUCENT_RED, progress));

                } else {

                    // The accelerate curve with factor 1 is t squared, so the shrink starts slowly
                    // and ends fast, mirroring the grow phase.
                    float progress = accelerateInterpolator.getInterpolation(elapsedPercent);
                    currentRadius = (int) (outerRadius - (outerRadius - innerRadius) * progress);
                    innerPaint.setColor(blendColor(COLOR_RED, COLOR_TRANSLUCENT_RED, 1 - progress));

                }
                postInvalidate();
            }
        }
    }

    /**
     * 拍摄相关事件回调
     */
    public interface CameraButtonListener {
        /**
         * Called by onTouchRelease for a release outside any capture mode.
         */
        void onCapturePhoto();

        /**
         * Receives the drag ratio from ACTION_MOVE, either above 1 or exactly 1 to reset; the
         * returned value is not read here.
         */
        boolean onZoom(float value);

        /**
         * Called on the UI thread when an enlarge animation ends before a release.
         */
        void onCaptureVideoStart();

        /**
         * Called from onTouchRelease before the shrink animation is posted.
         */
        void onCaptureVideoStop();

        /**
         * Called from the executor thread right after long-press recording starts.
         */
        void onLongPressStart();

        /**
         * May return null, in which case the delay preference is ignored and the tap is handled at
         * once.
         */
        CountdownController getCountdownController();
    }
}
