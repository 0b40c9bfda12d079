/*
 * Draws a horizontal recording progress bar split into recorded sections, with a blinking cursor,
 * a minimum-length marker and a highlight over the last section while it is selected for deletion.
 * A DrawThread started in onAttachedToWindow calls postInvalidate about every 20 ms. Each onDraw
 * runs updateProgress, which advances currentDuration by wall-clock time while the recording bit
 * is set and moves cursorPos by pixelsPerMs; drawProgressBar then paints that state. Section
 * boundaries live in two parallel lists, sectionDurations in milliseconds and sectionPositions in
 * pixels, each guarded by its own lock, because updateSectionPositions rebuilds the positions on a
 * separate thread that a newly started DrawThread joins before it loops. Callers drive recording
 * with onRecordPressed and finishSection and deletion with onDeleteClicked, and hear back through
 * the TakeController, partly via a main-thread Handler.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TakeVideoBarView extends View {

    private final static String TAG = TakeVideoBarView.class.getSimpleName();

    // 绘制线程的刷新间隔（毫秒）
    private static int frameInterval = 1000 / 50; // 50fps

    /**
     * Starting value only; the constructor replaces it with 2 dp in pixels. Each section boundary
     * is drawn as a bar this wide, and stored positions are shifted left by it.
     */
    private int gapWidth = 4;// 片段之间的间隔

    // 光标的宽度
    private int cursorWidth = 10;

    // 视频可录制的总时长
    private int totalTime = 0;

    // 实际View宽度
    private int viewWidth = 0;

    /**
     * Set in onMeasure; the track line is drawn at half this height and every bar spans the full
     * height.
     */
    private int viewHeight = 0;

    private DrawThread drawThread;

    // 背景色
    private int backColor = 0;

    // 进度条开始进度和增长后的轨迹颜色
    private int progressColor = 0;

    // 滑动光标颜色
    private int cursorColor = 0;

    // 分段分隔线颜色
    private int lineColor = 0;

    // 删除框颜色
    private int deleteColor = 0;

    // 滑动光标时间间隔
    private int cursorUpdate = 0;

    // 光标滑动状态
    private boolean cursorVisible = false;

    // 光标最后一次进行闪次
    private long lastBlinkTime = 0;

    // 进度条最后一次移动时间
    private volatile long lastProgressTime = 0;

    // 每毫秒多少像素
    private float pixelsPerMs = 0.0f;

    // 记录视频片段分割点个数以及坐标位置
    private final ArrayList<Float> sectionPositions = new ArrayList<Float>();

    // 记录每个视频片段长度
    private final ArrayList<Long> sectionDurations = new ArrayList<Long>();

    // 记录视频总长度
    private final AtomicLong currentDuration = new AtomicLong(0);

    // 记录进度条总长度
    private final AtomicLong progressDuration = new AtomicLong(0);

    // 横线，即路线
    private Path path;
    /**
     * Set true by onDetachedFromWindow while it joins the draw thread and cleared by the thread
     * itself on exit; onAttachedToWindow spins until it is false before starting a new thread.
     */
    private volatile boolean threadRunning = false;

    //处于上次录制位置的光标距离左边的像素数量
    private volatile float cursorPos = 0;

    // 最少必须录制的时长
    private int leastTakedTime = 0;

    // 最少必须录制时长对应的像素
    private float leastTakedTimeWidth = 0;

    // 光标画笔
    private Paint cursorPaint = null;

    // 背景画笔
    private Paint linePaint = null;

    // 进度条画笔
    private Paint progressPaint = null;

    // 视频片段画笔
    private Paint sectionPaint = null;

    // 视频片段删除时画笔
    private Paint deletePaint = null;

    // 最少录制时间分割线画笔（白色半透明）
    private Paint limitPaint = null;

    /**
     * 进度条已满时填充整个画布的画笔
     */
    private Paint backgroundPaint = null;

    // 视频片段controller
    private TakeVideoBar.TakeController takeController = null;

    // 状态标志位：bit0 正在录制片段，bit1 正在删除
    private volatile int stateFlags = 0;

    // 尺寸未就绪时，待onSizeChanged后重新计算分段位置
    private boolean needRecalculate = false;

    //对外提供最少时间的标识符
    private boolean needToDrawLimitLine = true;

    // 绘制线程运行标志
    public volatile boolean running = true;

    /**
     * Last thread started by updateSectionPositions; a DrawThread that starts later joins it
     * before its first frame and then clears the reference.
     */
    private Thread recoverThread = null;

    // 在主线程回调controller
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //进度条是否已满
    private boolean completed = false;

    /**
     * Once the full-canvas fill has been drawn while completed is true, onDraw stops calling
     * drawProgressBar.
     */
    private boolean completedDrawn = false;

    // 视频片段开始时间
    private long sectionStartTime;

    /**
     * Attributes fall back to defaults when absent: totalTime is given in seconds and stored in ms
     * (default 8 becomes 8000), the cursor blink period defaults to 500 ms and the minimum length
     * to 2000 ms. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public TakeVideoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 加载自定义属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TakeVideoBar_Style);
        totalTime = attributes.getInt(R.styleable.TakeVideoBar_Style_totalTime, 8) * 1000;
        cursorUpdate = attributes.getInt(R.styleable.TakeVideoBar_Style_cursorUpdate, 500);
        String backColorStr = attributes.getString(R.styleable.TakeVideoBar_Style_backColor);
        String cursorColorStr = attributes.getString(R.styleable.TakeVideoBar_Style_cursorColor);
        String progressColorStr = attributes.getString(R.styleable.TakeVideoBar_Style_progressColor);
        String lineColorStr = attributes.getString(R.styleable.TakeVideoBar_Style_lineColor);
        String deleteColorStr = attributes.getString(R.styleable.TakeVideoBar_Style_deleteColor);

        leastTakedTime = attributes.getInt(R.styleable.TakeVideoBar_Style_leastTakedTime, 2000);

        if (progressColorStr != null) {
            progressColor = Color.parseColor(progressColorStr);
        } else {
            progressColor = 0xFF00FF00;
        }

        if (backColorStr != null) {
            backColor = Color.parseColor(backColorStr);
        } else {
            backColor = 0xFF888888;
        }

        if (cursorColorStr != null) {
            cursorColor = Color.parseColor(cursorColorStr);
        } else {
            cursorColor = 0xFFFFFF00;
        }

        if (lineColorStr != null) {
            lineColor = Color.parseColor(lineColorStr);
        } else {
            lineColor = 0xFF0000FF;
        }

        if (deleteColorStr != null) {
            deleteColor = Color.parseColor(deleteColorStr);
        } else {
            deleteColor = 0xFFFF0000;
        }

        // All attribute reads must happen before this; the TypedArray cannot be read after
        // recycling.
        attributes.recycle();
        //若布局大小无变化，无法从自定义参数获取view的宽高，通过原始的AttributeSet也无法获取实际值
        //故都在onSizeChanged获取

        initPaints();

        //初始化光标闪烁的时间
        lastBlinkTime = System.currentTimeMillis();

        //初始化分割线宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both widths become 2 dp; at density 3.0 that is 6 px, and the int cast truncates
        // fractional results.
        gapWidth = (int) (2f * dm.density);
        cursorWidth = (int) (2f * dm.density);
    }

    /**
     * Must run after the color fields are parsed; a color field of 0 leaves that paint at its
     * default color.
     */
    private void initPaints() {
        limitPaint = new Paint();
        limitPaint.setColor(Color.parseColor("#80ffffff"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (backColor != 0) {
            linePaint.setColor(backColor);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        // The track line is stroked along the vertical center with this 6 dp width, so it reaches
        // 3 dp above and below the center.
        linePaint.setStrokeWidth(DensityUtil.dip2px(6.0f));

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (cursorColor != 0) {
            cursorPaint.setColor(cursorColor);
        }

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (progressColor != 0) {
            progressPaint.setColor(progressColor);
        }

        sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectionPaint.setColor(lineColor);

        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (deleteColor != 0) {
            deletePaint.setColor(deleteColor);
        }

        backgroundPaint = new Paint();
        // Used only when completed is true, to cover the whole canvas.
        backgroundPaint.setColor(getResources().getColor(R.color.color1a1825));
    }

    /**
     * When false, drawProgressBar skips the minimum-length marker.
     */
    public void setNeedToDrawLimitLine(boolean requiringLimitLine) {
        needToDrawLimitLine = requiringLimitLine;
    }

    /**
     * Only schedules redraws; all progress math runs in onDraw on the UI thread.
     */
    private final class DrawThread extends Thread {

        public DrawThread() {
            super("DrawProcessBarThread");
            // Shares the outer running flag, so constructing a thread re-arms the loop;
            // onDetachedFromWindow clears it to end the loop.
            running = true;
        }

        @Override
        public void run() {

            // Waits for a pending position rebuild so that early frames use the recomputed
            // sectionPositions and cursorPos; on interruption the stack trace is printed and the
            // reference is still cleared.
            if (recoverThread != null) {
                try {
                    recoverThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    recoverThread = null;
                }
            }

            // Ends when running is cleared or the sleep is interrupted, then clears threadRunning.
            while (running) {
                postInvalidate();

                try {
                    Thread.sleep(frameInterval);
                } catch (InterruptedException e) {
                    Debug.error(TAG, e);
                    break;
                }
            }
            threadRunning = false;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Spins while a previous detach is still joining its thread, so the new thread is started
        // only after that join has finished.
        while (threadRunning) {
            //等待线程结束
        }

        running = true;
        drawThread = new DrawThread();
        drawThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (drawThread != null) {
            // Marked busy before the join so a concurrent attach waits; the finally clears the
            // mark even if the join is interrupted.
            threadRunning = true;
            running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e1) {
                Debug.error(TAG, "onDetachedFromWindow", e1);
            } finally {
                threadRunning = false;
            }
        } else {
            threadRunning = false;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for drawing and for the pixelsPerMs scale computed in onSizeChanged and
        // setTotalTime.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale uses viewWidth from onMeasure rather than w. Example: 1080 px over 8000 ms
        // gives 0.135 px/ms, and the 2000 ms minimum maps to 270 px.
        if (totalTime != 0) {
            if (oldw != w || oldh != h) {
                pixelsPerMs = (float) viewWidth / totalTime;
                leastTakedTimeWidth = leastTakedTime * pixelsPerMs;
                // Durations passed to setSectionDurations before the view had a size (pixelsPerMs
                // still 0) are turned into positions here.
                if (needRecalculate) {
                    needRecalculate = false;
                    updateSectionPositions();
                }
            }
        }
    }

    /**
     * 录制键按下
     */
    public void onRecordPressed() {
        // Pressing record cancels a pending delete selection.
        if (isDeleting()) {
            setDeleingState(false);
            invalidate();
        }

        // When the bar is full, no new section starts and the controller is told recording is
        // finished.
        if (isProgressFull()) {
            if (takeController != null) {
                takeController.onRecordFinish();
            }
        } else {
            setSectionTakingState(true);
            // The start mark is in the same ms units as currentDuration, so finishSection can
            // subtract it.
            sectionStartTime = currentDuration.get();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //更新进度
        updateProgress();

        // Equivalent to !completed || !completedDrawn: drawing continues until the completed fill
        // has been painted once.
        if ((completed && !completedDrawn) || !completed) {
            drawProgressBar(canvas);
        }

    }

    /**
     * Paint order matters, with later shapes covering earlier ones: track line, progress fill up
     * to cursorPos, gap bars, delete highlight, minimum marker, then the cursor. It also reports
     * the current duration to the controller on every frame.
     */
    private boolean drawProgressBar(Canvas canvas) {
        if (canvas == null) {

            Log.e(TAG, "drawMyVideoProgressBar canvas is null");
            return false;
        }

        // 进度已满时，用背景画笔填充整个画布
        if (completed) {
            canvas.drawPaint(backgroundPaint);
            completedDrawn = true;
            return true;
        }

        if (path == null) {
            path = new Path();
        }

        path.reset();
        path.moveTo(0, viewHeight / 2);
        path.lineTo(viewWidth, viewHeight / 2);
        canvas.drawPath(path, linePaint);

        //最少有一个光标像素，才会绘制进度，否则不绘制
        if (cursorPos != 0 && cursorPos <= viewWidth) {
            canvas.drawRect(0, 0, cursorPos, viewHeight, progressPaint);
        }

        // Held while reading because updateSectionPositions rebuilds this list on its own thread.
        synchronized (sectionPositions) {
        int index = 0;
        float tmpPosition = 0.0f;
        float prevPosition = 0.0f;
        while (index < sectionPositions.size()) {
            tmpPosition = sectionPositions.get(index++).floatValue();
            // Each stored position is the left edge of a gap bar gapWidth wide; a bar is skipped
            // unless it starts more than 0.1 px past the previous bar's right edge. Example with
            // gapWidth 6: positions 94 and 100 draw one bar from 94 to 100, and the second bar is
            // skipped because 100 is not past 100.1.
            if (tmpPosition > (prevPosition + 0.1)) {// 不与上一条分割线重叠时才绘制
                prevPosition = tmpPosition + gapWidth;
                canvas.drawRect(tmpPosition, 0, prevPosition, viewHeight, sectionPaint);
            }
        }

        // Covers the last section: from just after the second-to-last gap bar, or from 0 when only
        // one section exists, to the right edge of the last gap bar.
        if (isDeleting() && sectionPositions.size() > 0) {
            float startPos = 0;
            float endPos = 0;
            if (sectionPositions.size() == 1) {
                startPos = 0;
            } else {
                startPos = sectionPositions.get(sectionPositions.size() - 2) + gapWidth;
            }
            endPos = sectionPositions.get(sectionPositions.size() - 1) + gapWidth;

            canvas.drawRect(startPos, 0, endPos, viewHeight, deletePaint);
        }
        }

        //若小于最少时长需要白线提醒
        if (needToDrawLimitLine && cursorPos < leastTakedTimeWidth) {
            //有的面板不需要画这条线
            canvas.drawRect(leastTakedTimeWidth, 0, leastTakedTimeWidth + gapWidth, viewHeight, limitPaint);
        }

        if (takeController != null) {
            // Converts pixels back to ms; example: 270 px at 0.135 px/ms gives 2000. While
            // pixelsPerMs is 0 the float division yields NaN or infinity, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            int duration = (int) (cursorPos / pixelsPerMs);
            takeController.onProgressChanged(duration);
        }

        // 录制中或光标闪烁可见时绘制光标
        if (isSectionTaking() || isCursorVisible()) {
            canvas.drawRect(cursorPos, 0, cursorPos + cursorWidth, viewHeight, cursorPaint);

        }
        return true;
    }

    /**
     * Returns the internal list itself, not a copy, and the lock is released before the caller
     * uses it, so later changes made by this view show through.
     */
    public List<Long> getSelectionList() {
        List<Long> selectionList = null;
        if (sectionDurations != null) {
            synchronized (sectionDurations) {
                selectionList = sectionDurations;
            }
        }
        return selectionList;
    }

    /**
     * Replaces the sections with the given ms durations and sets both counters to their sum, so
     * updateProgress sees no gap and does not move the cursor; a null or empty list changes
     * nothing. Example: [1500, 2500] sets both counters to 4000.
     */
    public void setSectionDurations(ArrayList<Long> sectionDurations) {
        if (sectionDurations != null) {
            if (sectionDurations.size() > 0) {
                int index = 0;
                long duration = 0;
                synchronized (this.sectionDurations) {
                    this.sectionDurations.clear();
                    this.sectionDurations.addAll(sectionDurations);
                    index = 0;
                }
                while (index < sectionDurations.size()) {
                    duration += sectionDurations.get(index++).longValue();
                }
                progressDuration.set(duration);
                currentDuration.set(duration);
                // Positions are rebuilt now if the scale is known; otherwise onSizeChanged
                // rebuilds them.
                if (pixelsPerMs != 0.0) {
                    updateSectionPositions();
                } else {
                    needRecalculate = true;
                }
            }
        }
    }

    /**
     * Recomputes every boundary from cumulative durations on a new thread and sets cursorPos to
     * the end of the last section, clamped to [0, viewWidth]. Example: durations 1000 and 2000 at
     * 0.135 px/ms with gapWidth 6 give positions 129 and 399 and a cursorPos of 405.
     */
    public void updateSectionPositions() {
        if (sectionPositions == null) {
            Debug.warn(TAG, "mTakedTimeArray is null");
            return;
        }

        // Each call overwrites recoverThread; only a DrawThread started afterwards joins it.
        recoverThread = new Thread(new Runnable() {

            @Override
            public void run() {

                float sectionPosition = 0.0f;
                long duration = 0;
                int i;

                synchronized (sectionPositions) {
                    sectionPositions.clear();
                    for (i = 0; i < sectionDurations.size(); i++) {
                        duration += sectionDurations.get(i);
                        sectionPosition = duration * pixelsPerMs;
                        // Stored minus gapWidth so the gap bar ends exactly at the section's end
                        // pixel.
                        sectionPositions.add(sectionPosition - gapWidth); // 起始坐标值
                    }

                    cursorPos = (sectionPositions.size() > 0) ? (sectionPositions.get(sectionPositions.size() - 1) + gapWidth) : 0;
                    if (cursorPos < 0) {
                        cursorPos = 0;
                    } else if (cursorPos > viewWidth) {
                        cursorPos = viewWidth;
                    }
                }
            }
        });
        recoverThread.setName("thread-recover");
        recoverThread.start();
    }

    /**
     * Toggles visibility when at least cursorUpdate ms have passed since the last toggle, so each
     * call may change state; drawProgressBar calls it once per frame.
     */
    public boolean isCursorVisible() {
        long time = System.currentTimeMillis();
        if (time - lastBlinkTime >= cursorUpdate) {
            cursorVisible = !cursorVisible;
            lastBlinkTime = time;
        }
        return cursorVisible;
    }

    /**
     * 结束当前视频片段的录制，记录片段时长和分割点位置
     */
    public void finishSection() {
        // Does nothing unless a section is being recorded; a zero-length section clears the flag
        // but adds nothing to either list.
        if (isSectionTaking()) {
            setSectionTakingState(false);// 恢复为非录制状态

            long currentTime = currentDuration.get();
            long duration = currentTime - sectionStartTime;
            if (duration > 0) {

                synchronized (sectionDurations) {
                    sectionDurations.add(duration);
                }
                // Boundary computed as updateSectionPositions does: total ms times pixelsPerMs,
                // minus gapWidth.
                float temp = currentTime * pixelsPerMs;
                synchronized (sectionPositions) {
                    sectionPositions.add(temp - gapWidth);
                }
            }
        }
    }

    /**
     * 删除键按下，分以下3种情况： 1.若没有片段，则通知controller； 2.若已经选中，则执行删除段操作；
     * 3.若没有选中，则切换到选中状态；
     */
    public void onDeleteClicked() {
        // onSectionDeleted receives 2 when the last section becomes selected, 0 when no section
        // exists, and 1 after a deletion that leaves sections or when recording is not allowed.
        if (!isDeleting()) {
            if (sectionPositions.size() > 0) {
                setDeleingState(true);
                invalidate();
                takeController.onSectionDeleted(2);
            } else {
                if (takeController != null) {
                    takeController.onSectionDeleted(0);
                }
            }
        } else {
            EventReporter.onEvent(CameraStatEvents.CAMERA_VIDEO_DELETE);
            if (sectionPositions.size() > 0) {
                if (takeController != null) {
                    if (takeController.isRecordAllowed()) {
                        // The cursor jumps to the right edge of the previous section's gap bar, or
                        // to 0 when the only section is deleted.
                        int size = sectionPositions.size();

                        float preCursorPos = cursorPos;

                        cursorPos = (size > 1) ? (sectionPositions.get(sectionPositions.size() - 2) + gapWidth) : 0;
                        if (cursorPos > viewWidth) {
                            cursorPos = viewWidth;
                        }

                        //获取上一片段时长
                        long lastSectionDuration = sectionDurations.get(sectionDurations.size() - 1);

                        // The last duration is read before removal; both counters then drop by it
                        // equally, so updateProgress sees no movement.
                        removeLastSection();
                        progressDuration.addAndGet(-lastSectionDuration);
                        currentDuration.addAndGet(-lastSectionDuration);

                        if (sectionPositions.size() >= 1) {
                            takeController.onSectionDeleted(1);
                        } else {
                            takeController.onSectionDeleted(0);
                        }

                        // True when the old cursor was right of the minimum marker and the new one
                        // is at or left of it; the controller is then called on the main thread.
                        if (passesLeastTaked(preCursorPos)) {
                            if (takeController != null) {
                                //删除后光标回退到leastTaked指示线以内
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        takeController.onMaxDurationReached();
                                    }
                                });
                            }
                        }

                    } else {
                        // When recording is not allowed, the section is kept and the controller
                        // still gets onSectionDeleted(1) and onRecordStart.
                        takeController.onSectionDeleted(1);
                        takeController.onRecordStart();
                    }

                    // Both branches clear the selection.
                    setDeleingState(false);
                    invalidate();
                }
            } else {
                if (takeController != null) {
                    takeController.onSectionDeleted(0);
                }
            }
        }
    }

    /**
     * 进度，跟随当前时间而变化
     */
    private boolean updateProgress() {
        // Runs on every frame. While recording, currentDuration grows by the wall-clock time since
        // the previous frame; progressDuration then catches up by at most that amount, and the
        // cursor moves by the same time scaled by pixelsPerMs. Example: 20 ms at 0.135 px/ms moves
        // the cursor 2.7 px.
        boolean moved = false;
        long videoDuration = progressDuration.get();
        long curDuration = currentDuration.get();
        long curTimeMs = System.currentTimeMillis();
        // lastProgressTime starts at 0 and is set back to 0 by reset, so the first interval is
        // very large; when not recording, the clamp below cuts it to the gap between the two
        // counters.
        long internal = curTimeMs - lastProgressTime;
        lastProgressTime = curTimeMs;
        if (isSectionTaking()) {
            curDuration = currentDuration.addAndGet(internal);
        }

        //避免滑动过头
        if ((videoDuration + internal) > curDuration) {
            internal = curDuration - videoDuration;
        }

        if (internal == 0) {
            moved = false;
        } else {
            moved = true;
            progressDuration.addAndGet(internal);
            float distance = (float) internal * pixelsPerMs;

            //跨过leastTaked指示线
            if (reachesLeastTaked(distance)) {

                if (takeController != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            takeController.onRecordStop();
                        }
                    });
                }
            }

            cursorPos += distance;

            //cursorPos最大值应该<=界面宽度，确保isFull成立
            if (cursorPos >= viewWidth) {
                cursorPos = viewWidth;

                if (takeController != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            takeController.onRecordFinish();
                        }
                    });

                }

                //结束本次视频片段的录制
                finishSection();
            }
        }
        return moved;
    }

    /**
     * True only when this step carries cursorPos from left of the marker to on or past it.
     */
    private boolean reachesLeastTaked(float distance) {
        return cursorPos < leastTakedTimeWidth && cursorPos + distance >= leastTakedTimeWidth;
    }

    /**
     * The argument is a previous cursor position; true when it was right of the marker and the
     * current cursorPos is at or left of it.
     */
    private boolean passesLeastTaked(float distance) {
        return distance > leastTakedTimeWidth && cursorPos <= leastTakedTimeWidth;
    }

    /**
     * Clears all sections and both counters, notifies the controller with 0, and leaves the scale,
     * paints and draw thread untouched; lastBlinkTime 0 makes the next isCursorVisible call toggle
     * at once.
     */
    public void reset() {
        if (progressDuration != null) {
            progressDuration.set(0);
        }

        if (currentDuration != null) {
            currentDuration.set(0);
        }

        if (sectionPositions != null) {
            synchronized (sectionPositions) {
                sectionPositions.clear();
            }
        }

        if (sectionDurations != null) {
            synchronized (sectionDurations) {
                sectionDurations.clear();
            }
        }

        if (takeController != null) {
            takeController.onSectionDeleted(0);
        }

        setSectionTakingState(false);

        sectionStartTime = 0;
        cursorVisible = false;
        lastBlinkTime = 0;
        lastProgressTime = 0;
        cursorPos = 0;
        needRecalculate = false;

        completed = false;
        completedDrawn = false;
    }

    /**
     * 删除最后一段截取
     */
    private void removeLastSection() {
        // Each list's last entry is removed under its own lock, and only if present, so an empty
        // list is left unchanged.
        synchronized (sectionPositions) {
            if (sectionPositions.size() > 0) {
                sectionPositions.remove(sectionPositions.size() - 1);
            }
        }
        synchronized (sectionDurations) {
            if (sectionDurations.size() > 0) {
                sectionDurations.remove(sectionDurations.size() - 1);
            }
        }
    }

    /**
     * 是否正在录制视频片段
     *
     * @return true：正在录；false：未录制
     */
    private boolean isSectionTaking() {
        // Bit 0 of stateFlags; bit 1 holds the delete selection, so both states share one volatile
        // int.
        return (stateFlags & 1) > 0;
    }

    /**
     * 是否正在删除
     *
     * @return true：正在删除；false：未删除
     */
    private boolean isDeleting() {
        return (stateFlags & 2) > 0;
    }

    /**
     * 设置视频片段录制状态
     *
     * @param state true：开始截录；false：截录结束
     */
    private void setSectionTakingState(boolean state) {
        if (state) {
            stateFlags = (stateFlags | 0x00000001);
        } else {
            // Masks off bit 0 only, keeping the delete bit.
            stateFlags = (stateFlags & 0xFFFFFFFE);
        }
    }

    /**
     * 设置删除状态
     *
     * @param state true：开始删除；false：不删除
     */
    public void setDeleingState(boolean state) {
        if (state) {
            stateFlags = (stateFlags | 0x00000002);
        } else {
            // Masks off bit 1 only, keeping the recording bit.
            stateFlags = (stateFlags & 0xFFFFFFFD);
        }
    }

    /**
     * 视频进度是否已满
     *
     * @return true：已满；false：未满
     */
    public boolean isProgressFull() {
        // Compares pixels, so it relies on cursorPos being clamped to viewWidth; before
        // measurement both are 0 and this returns true.
        return cursorPos >= viewWidth;
    }

    /**
     * 返回录制的视频片段个数
     *
     * @return 当前已经录制视频的片段个数
     */
    public int getTakedTimeArrayLength() {
        // One position is stored per recorded section.
        return sectionPositions.size();
    }

    /**
     * 返回光标的位置
     *
     * @return 光标位置
     */
    public float getCursorPos() {
        return cursorPos;
    }

    /**
     * 自定义的操作监听器件，实现UI界面和系统交互
     *
     * @param takeController 自定义的操作监听器
     */
    public void setITakeController(TakeVideoBar.TakeController takeController) {
        this.takeController = takeController;
    }

    /**
     * 设置拍摄的总时长
     *
     * @param totalTime 相机拍摄视频的最大时长 （单位：秒）
     */
    public void setTotalTime(int totalTime) {
        // The argument is in seconds; 0 or an unchanged total is ignored, otherwise the scale,
        // marker width and positions are recomputed. Example: 15 s on a 1080 px view gives 0.072
        // px/ms.
        if (totalTime != 0 && this.totalTime != totalTime * 1000) {
            this.totalTime = totalTime * 1000;
            pixelsPerMs = (float) viewWidth / this.totalTime;
            leastTakedTimeWidth = leastTakedTime * pixelsPerMs;
            updateSectionPositions();
        }
    }

    /**
     * 获得当前已录制的视频的总时长
     *
     * @return 视频总时长（单位：毫秒）
     */
    public long getCurrentVideoDuration() {
        return currentDuration.get();
    }

    public long getRemainDuration() {
        // Both values are in ms; example: 8000 total with 4000 recorded gives 4000.
        return totalTime - currentDuration.get();
    }

    /**
     * 返回进度条上有多少个视频段
     *
     * @return 段的数量
     */
    public int getCurrentVideoSectionCount() {
        return sectionPositions != null ? sectionPositions.size() : 0;
    }

    /**
     * 最少录制时长分割线的位置
     *
     * @return 最少录制时长对应的像素
     */
    public float getLeastTakedTimeWidth() {
        return leastTakedTimeWidth;
    }

}
