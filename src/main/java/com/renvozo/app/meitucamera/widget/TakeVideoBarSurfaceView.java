/*
 * A SurfaceView that draws a video-recording progress bar on its own thread: a track, a fill up to
 * the cursor, one marker per recorded section, a highlight for the section about to be deleted, a
 * minimum-length mark and a blinking cursor. The draw thread, started in surfaceCreated and joined
 * in surfaceDestroyed, calls advanceCursor before each frame; advanceCursor grows currentDuration
 * while a section is being taken and moves cursorPos by elapsed milliseconds times pixelsPerMs.
 * onTakePressed and finishSection bracket a section and append its duration and end position to
 * two parallel lists guarded by lock, and onDeletePressed removes the last one over two presses.
 * Controller callbacks raised on the draw thread are posted to the main looper, and restoring
 * saved sections waits until pixelsPerMs is known from the view width.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TakeVideoBarSurfaceView extends SurfaceView {
    private static final String TAG = TakeVideoBarSurfaceView.class
        .getSimpleName();
    /**
     * Sleep in milliseconds between loop iterations of the draw thread, so a frame is produced at
     * most about every 20 ms plus drawing time.
     */
    private static int drawInterval = 20;
    // 绘制视图进程
    private DrawProcessBarThread drawThread;
    // 分段的宽度
    private int sectionWidth = 4;
    // 当前进度游标的宽度
    private int cursorWidth = 10;
    // 最大拍摄时间
    private int totalTime = 0;
    // 宽度
    private int viewWidth = 0;
    //高度
    private int viewHeight = 0;

    // 底色
    private int backColor = 0;
    // 当前进度游标的底色
    private int progressColor = 0;
    // 当前进度游标的颜色
    private int cursorColor = 0;
    // 视屏时间分段颜色
    private int lineColor = 0;
    // 回删导致的记录结尾颜色
    private int deleteColor = 0;
    // 游标在播放时闪烁的时间间隔
    private int cursorUpdateInterval = 0;
    //游标当前是否处于可见状态
    private boolean cursorVisible = false;
    // 游标上次闪烁的时间
    private long lastBlinkTime = 0L;
    /**
     * Value of currentDuration when the open section began; finishSection subtracts it from the
     * current total to get that section's length.
     */
    private long sectionStartDuration;
    //上次更新画面的时间
    private volatile long lastFrameTime = 0;

    // 每毫秒占用多少像素
    private float pixelsPerMs = 0.f;
    //分段的位置
    private final ArrayList<Float> sectionPositions = new ArrayList<>();
    //分段的时长
    private final ArrayList<Long> sectionDurations = new ArrayList<>();

    //列表的锁
    private final Object lock = new Object();
    //当前已录制的时长
    private final AtomicLong currentDuration = new AtomicLong(0);
    //游标已走过的时长
    private final AtomicLong cursorDuration = new AtomicLong(0);

    //SurfaceDestroyed传达的信号
    private volatile boolean destroying = false;

    //当前游标位置
    private volatile float cursorPos = 0f;
    //最短录制多少毫秒
    private int leastTakedTime = 0;
    //最短录制时间的像素位置
    private float minUsefulTotalTimeWidth = 0;
    //画笔
    private Paint cursorPaint = null;
    /**
     * Stroke paint 6 dp wide that draws the horizontal line through the vertical middle of the
     * view.
     */
    private Paint trackPaint = null;
    private Paint progressPaint = null;
    private Paint sectionPaint = null;
    private Paint deletePaint = null;
    /**
     * Marks the minimum-length position minUsefulTotalTimeWidth while the cursor has not yet
     * reached it.
     */
    private Paint limitPaint = null;
    /**
     * Fills the whole canvas when blankScreen is set.
     */
    private Paint clearPaint = null;

    //回调接口
    private TakeVideoBar.TakeController mController = null;
    //状态标记
    private volatile int mStateFlags = 0x0;
    //pixelsPerMs还没计算出来时延后恢复分段
    private boolean pendingRecover = false;
    //是否需要额外绘制最短时间的分段线
    private boolean needToDrawLimitLine = true;
    //drawThread是否正在运行
    public volatile boolean running = true;

    /**
     * Rebuilds sectionPositions off the caller's thread; the draw thread joins it, if set, before
     * its first frame so that frame uses the rebuilt positions.
     */
    private Thread recoverThread = null;
    /**
     * Controller callbacks raised from advanceCursor and onDeletePressed are posted here so they
     * run on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While blankScreen is set the draw loop paints one fill frame, sets blankDrawn and then stops
     * locking canvases; reset clears both.
     */
    private boolean blankScreen = false;
    private boolean blankDrawn = false;

    /**
     * totalTime is read in seconds and stored in ms (default 8 becomes 8000); leastTakedTime is
     * read directly in ms (default 2000). A color attribute that Color.parseColor cannot read
     * throws IllegalArgumentException here.
     */
    public TakeVideoBarSurfaceView(final Context context,
                                   final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.TakeVideoBar_Style);
        this.totalTime = a.getInt(
            R.styleable.TakeVideoBar_Style_totalTime, 8) * 1000;// 默认8秒
        this.cursorUpdateInterval = a.getInt(
            R.styleable.TakeVideoBar_Style_cursorUpdate, 500);
        String backColorStr = a
            .getString(R.styleable.TakeVideoBar_Style_backColor);
        String cursorColorStr = a
            .getString(R.styleable.TakeVideoBar_Style_cursorColor);
        String progressColorStr = a
            .getString(R.styleable.TakeVideoBar_Style_progressColor);
        String lineColorStr = a
            .getString(R.styleable.TakeVideoBar_Style_lineColor);
        String deleteColorStr = a.getString(
            R.styleable.TakeVideoBar_Style_deleteColor);
        this.leastTakedTime = a.getInt(
            R.styleable.TakeVideoBar_Style_leastTakedTime,
            2000);// 2秒

        if (progressColorStr != null) {
            this.progressColor = Color.parseColor(progressColorStr);// 默认为绿色
        } else {
            this.progressColor = 0xFF00FF00;// 默认为绿色
        }
        if (backColorStr != null) {
            this.backColor = Color.parseColor(backColorStr);// 默认为灰色
        } else {
            this.backColor = 0xFF888888;// 默认为灰色
        }
        if (cursorColorStr != null) {
            this.cursorColor = Color.parseColor(cursorColorStr);// 默认为黄色
        } else {
            this.cursorColor = 0xFFFFFF00;// 默认为黄色
        }
        if (lineColorStr != null) {
            this.lineColor = Color.parseColor(lineColorStr);// 默认为蓝色
        } else {
            this.lineColor = 0xFF0000FF;// 默认为蓝色
        }
        if (deleteColorStr != null) {
            this.deleteColor = Color.parseColor(deleteColorStr);// 默认为红色
        } else {
            this.deleteColor = 0xFFFF0000;// 默认为红色
        }

        // 回收
        a.recycle();

        initPaints();

        // 初始化一些东西
        this.lastBlinkTime = System.currentTimeMillis();
        // Marker and cursor widths become 2 dp truncated to whole pixels, replacing the field
        // defaults; at density 2.75 both are 5 px.
        this.sectionWidth = (int) (2 * getResources().getDisplayMetrics().density);
        this.cursorWidth = (int) (2 * getResources().getDisplayMetrics().density);

        // Drawing starts only through this callback, when surfaceCreated launches the draw thread.
        getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * A color left at 0 leaves that Paint at its default color; sectionPaint takes lineColor
     * unconditionally.
     */
    private void initPaints() {
        this.limitPaint = new Paint();
        this.limitPaint.setColor(Color.parseColor("#80ffffff"));
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.backColor != 0) {
            this.trackPaint.setColor(this.backColor);
        }
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(DensityUtil.dip2px(6.0F));
        this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (this.cursorColor != 0) {
            this.cursorPaint.setColor(this.cursorColor);
        }

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.progressColor != 0) {
            this.progressPaint.setColor(this.progressColor);
        }

        this.sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sectionPaint.setColor(this.lineColor);

        this.deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.deleteColor != 0) {
            this.deletePaint.setColor(this.deleteColor);
        }

        this.clearPaint = new Paint();
        this.clearPaint.setColor(getResources().getColor(R.color.color1a1825));

        setZOrderOnTop(true);
    }

    /**
     * Turns step 5 of drawProgressBar, the minimum-length mark, on or off.
     */
    public void setNeedToDrawLimitLine(final boolean need) {
        this.needToDrawLimitLine = need;
    }


    /**
     * Caches the measured size that the drawing and the pixel scale in onSizeChanged and
     * setTotalTime read.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    /**
     * Derives the pixel scale from width and totalTime: 1080 px over 8000 ms gives 0.135 px/ms,
     * and a 2000 ms minimum maps to 270 px. A deferred restore from setSelectionList runs here
     * once that scale exists.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With totalTime 0 the scale is left unchanged.
        if (this.totalTime == 0) {
            return;
        }
        if (oldw == w && oldh == h) {
            return;
        }
        this.pixelsPerMs = this.viewWidth / (float) this.totalTime;
        this.minUsefulTotalTimeWidth = leastTakedTime * pixelsPerMs;
        if (pendingRecover) {
            pendingRecover = false;
            recoverSections();
        }
    }

    /**
     * 即将开始录制
     */
    public void onTakePressed() {
        //取消删除状态
        if (isDeleting()) {
            setDeleingState(false);
            invalidate();
        }
        // Once isLeastTimeReached holds, a press ends recording through onRecordFinish instead of
        // opening a new section; otherwise the taking flag makes advanceCursor grow
        // currentDuration from the recorded start value.
        if (isLeastTimeReached()) {
            if (this.mController != null) {
                mController.onRecordFinish();
            }
        } else {
            setSectionTakingState(true);
            this.sectionStartDuration = currentDuration.get();
        }
    }

    /**
     * 绘制进度条
     *
     * @param canvas 画布
     * @return 画播是否成功
     */
    private boolean drawProgressBar(final Canvas canvas) {
        // Returns false only for a null canvas; every other path reports success.
        if (canvas == null) {
            Log.e(TAG, "drawMyVideoProgressBar canvas is null");
            return false;
        }

        // Blank mode replaces the whole bar with one fill and marks it drawn so the loop stops
        // redrawing.
        if (this.blankScreen) {
            canvas.drawPaint(clearPaint);
            blankDrawn = true;
            return true;
        }

        // 1.先绘制底部横向的track
        canvas.drawLine(0, this.viewHeight / 2, this.viewWidth,
            this.viewHeight / 2, this.trackPaint);
        // 2.再绘制当前游标的背景进度条
        if (cursorPos != 0 && this.cursorPos <= this.viewWidth) {
            // The fill is skipped while the cursor is at 0 or has gone past the view width.
            canvas.drawRect(0, 0, this.cursorPos, this.viewHeight,
                    this.progressPaint);
        }
        //避免锁住sectionPositions的时间过长
        ArrayList<Float> sectionPosClone;
        // Only the copy is made under lock, so the lock is held briefly; the null removal below
        // changes the copy, not the shared list.
        synchronized (lock) {
            sectionPosClone = (ArrayList<Float>) sectionPositions.clone();
        }
        // 3.接着绘制新录制的视频分段
        float lastPos = 0.f;
        Iterator<Float> itr = sectionPosClone.iterator();
        while (itr.hasNext()) {
            Float sectionPos = itr.next();
            //为了避免sectionPositions中存在null元素报NullPointException
            if (sectionPos == null) {
                itr.remove();
            } else {
                //防止记录拍摄起始点重合而无法绘制
                if (sectionPos > lastPos + 0.1) {
                    lastPos = sectionPos + sectionWidth;
                    canvas.drawRect(sectionPos, 0, lastPos, this.viewHeight,
                            this.sectionPaint);
                }
            }
        }

        // 4.删除状态下绘制最后一段
        if (isDeleting() && sectionPosClone.size() > 0) {
            // The highlight spans from the right edge of the second-to-last marker, or 0 when
            // there is one section, to the right edge of the last: markers 200 and 400 at width 4
            // give 204..404.
            float left = 0;
            if (sectionPosClone.size() > 1) {
                left = sectionPosClone.get(sectionPosClone.size() - 2)
                    + this.sectionWidth;
            }
            float right = sectionPosClone.get(sectionPosClone.size() - 1)
                + this.sectionWidth;
            canvas.drawRect(left, 0, right, this.viewHeight, this.deletePaint);
        }

        // 5.绘制拍摄达到时间，设置点
        if (this.needToDrawLimitLine && this.cursorPos < this.minUsefulTotalTimeWidth) {
            canvas.drawRect(this.minUsefulTotalTimeWidth, 0,
                this.minUsefulTotalTimeWidth + this.sectionWidth,
                this.viewHeight, this.limitPaint);
        }

        if (this.mController != null) {
            // Converts the cursor back to ms for the controller on every frame, on the draw
            // thread: 270 px at 0.135 px/ms reports 2000.
            int currTime = (int) (this.cursorPos / this.pixelsPerMs);
            this.mController.onProgressChanged(currTime);
        }
        //6.绘制游标，如果正在拍摄则一直绘制
        if (isSectionTaking() || tickCursorBlink()) {
            canvas.drawRect(this.cursorPos, 0, this.cursorPos + this.cursorWidth,
                this.viewHeight, this.cursorPaint);
        }

        return true;
    }

    /**
     * Hands out the internal sectionDurations list itself, so later additions and removals by this
     * view show through the returned list.
     */
    public List<Long> getSelectionList() {
        ArrayList<Long> list = null;
        if (sectionDurations != null) {
            synchronized (lock) {
                list = sectionDurations;
            }
        }
        return list;
    }

    /**
     * Null or empty input is ignored; otherwise the durations replace the stored ones and their
     * sum sets both counters, so [1500, 2500] puts the cursor and the recording total at 4000 ms.
     */
    public void setSelectionList(final ArrayList<Long> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized (lock) {
            this.sectionDurations.clear();
            this.sectionDurations.addAll(list);
        }
        long duration = 0;
        for (int i = 0; i < list.size(); i++) {
            duration += list.get(i);
        }

        cursorDuration.set(duration);
        currentDuration.set(duration);

        // Positions need pixelsPerMs, so without it the rebuild waits for onSizeChanged.
        if(pixelsPerMs != 0) {
            recoverSections();
        } else {
            pendingRecover = true;
        }
    }

    /**
     * Each call starts a new thread. Each position is the cumulative end time times pixelsPerMs
     * minus sectionWidth, so a marker's right edge lands on its section's end: durations 1500 and
     * 2500 at 0.135 px/ms and width 5 give 197.5 and 535, and the cursor goes to 540, clamped to
     * 0..viewWidth.
     */
    public void recoverSections(){
        if (this.sectionPositions == null) {
            Debug.w(TAG, "mTakedTimeArray is null");
            return;
        }

        this.recoverThread = new Thread(new Runnable() {
            @Override public void run() {
                synchronized (lock) {
                    sectionPositions.clear();
                    long length = 0;
                    for (int i = 0; i < sectionDurations.size(); i++) {
                        length = length + sectionDurations.get(i).longValue();
                        float pos = (length * pixelsPerMs);
                        sectionPositions.add(pos - sectionWidth);
                    }
                    cursorPos = sectionPositions.size() > 0 ? sectionPositions
                        .get(sectionPositions.size() - 1) + sectionWidth : 0;
                    if (cursorPos < 0) {
                        cursorPos = 0;
                    } else if (cursorPos > viewWidth) {
                        cursorPos = viewWidth;
                    }
                }
            }
        });
        this.recoverThread.setName("thread-recover");
        this.recoverThread.start();
    }

    /**
     * 处理游标闪烁
     */
    public boolean tickCursorBlink() {
        final long time = System.currentTimeMillis();
        if ((time - this.lastBlinkTime) >= this.cursorUpdateInterval) {
            this.cursorVisible = !this.cursorVisible;
            this.lastBlinkTime = time;
        }

        return this.cursorVisible;
    }

    /**
     * 单段分割完成
     */
    public void finishSection() {
        if (isSectionTaking()) {
            setSectionTakingState(false);
            long current = currentDuration.get();
            long length = current - this.sectionStartDuration;
            float pos = (current * this.pixelsPerMs);
            //过短的分段不记录
            if(length > 15 * 2 + 9) {
                synchronized (lock) {
                    this.sectionDurations.add(length);
                    this.sectionPositions.add(pos - this.sectionWidth);
                }
            }
        }
    }

    /**
     * 撤销上次拍摄
     */
    public void onDeletePressed() {
        if (!isDeleting()) {
            if (this.sectionPositions.size() > 0) {
                // 进入删除状态，标记最后一段
                setDeleingState(true);
                invalidate();
                mController.onSectionDeleted(2);
            } else {
                if (this.mController != null) {
                    mController.onSectionDeleted(0);
                }
            }
        } else {
            EventReporter.onEvent(CameraStatEvents.CAMERA_VIDEO_DELETE);
            // 如果已经处于删除阶段，则还原上一次拍摄，
            if (this.sectionPositions.size() > 0) {
                if (this.mController != null) {
                    if (this.mController.isRecordAllowed()) {
                        int size = this.sectionPositions.size();
                        // The old position is kept so hasDroppedBelowLimit can compare the cursor
                        // before and after the rollback.
                        float last = cursorPos;
                        // The cursor returns to the right edge of the previous marker, which is
                        // where that section ended, or to 0 when only one section exists.
                        this.cursorPos = size > 1
                            ? this.sectionPositions.get(this.sectionPositions.size() - 2) + this.sectionWidth
                            : 0;
                        if (this.cursorPos > this.viewWidth) {
                            this.cursorPos = this.viewWidth;
                        }
                        // Read before removeLastSection, which drops this entry.
                        long duration = this.sectionDurations.get(this.sectionDurations.size() - 1);
                        removeLastSection();
                        cursorDuration.addAndGet(-duration);
                        currentDuration.addAndGet(-duration);
                        if (this.sectionPositions.size() >= 1) {
                            mController.onSectionDeleted(1);
                        } else {
                            mController.onSectionDeleted(0);
                        }

                        // When the rollback carries the cursor from past the minimum-length mark
                        // back to it or before it, onMaxDurationReached is posted to the main
                        // looper.
                        if (hasDroppedBelowLimit(last) && this.mController != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mController.onMaxDurationReached();
                                }
                            });
                        }
                    } else {
                        mController.onSectionDeleted(1);
                        mController.onRecordStop();
                    }

                    setDeleingState(false);
                    invalidate();
                }
            } else {
                if (this.mController != null) {
                    mController.onSectionDeleted(0);
                }
            }
        }
    }

    /**
     * Runs once per draw-loop iteration. delta is wall time since the previous call; while taking,
     * the same delta is added to currentDuration, so both counters advance together: 20 ms at
     * 0.135 px/ms moves the cursor 2.7 px. When not taking, the cursor only catches up to
     * currentDuration, and delta is clamped to the remaining gap.
     */
    private boolean advanceCursor() {
        long duration = cursorDuration.get();
        long maxDuration = currentDuration.get();
        long currTime = System.currentTimeMillis();
        long delta = currTime - lastFrameTime;
        lastFrameTime = currTime;
        if (isSectionTaking()) {
            maxDuration = currentDuration.addAndGet(delta);
        }
        if (duration + delta > maxDuration) {
            delta = maxDuration - duration;
        }

        // No gap and no taking means nothing moved, so the caller gets false.
        if (delta == 0) {
            return false;
        }

        cursorDuration.addAndGet(delta);
        float distance = (delta * pixelsPerMs);

        // onRecordStart is posted for the one step that carries the cursor across the
        // minimum-length mark.
        if (willCrossLimit(distance) && mController != null) {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    mController.onRecordStart();
                }
            });
        }

        this.cursorPos += distance;
        // 判断游标是否到达终点
        if (this.cursorPos >= this.viewWidth) {
            this.cursorPos = this.viewWidth;

            if (mController != null) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        mController.onRecordFinish();
                    }
                });
            }
            // 如果正在标记状态，则结束标记，等待录制完成后插入录制段
            finishSection();
        }

        return true;
    }

    /**
     * 独立的绘制线程
     */
    private final class DrawProcessBarThread extends Thread {
        private final SurfaceHolder holder;

        public DrawProcessBarThread(final SurfaceHolder holder) {
            super("DrawProcessBarThread");
            this.holder = holder;
            TakeVideoBarSurfaceView.this.running = true;
        }

        @Override
        public void run() {
            // Waits for a rebuild in progress, then drops the reference so later threads do not
            // join it again.
            if (recoverThread != null) {
                try {
                    recoverThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    recoverThread = null;
                }
            }
            while (TakeVideoBarSurfaceView.this.running && (this.holder != null)) {
                //如果blankScreen则只绘制一次
                advanceCursor();
                if ((blankScreen && !blankDrawn) || !blankScreen) {
                    // 则绘制当前的视频录制进度条
                    Surface surface = holder.getSurface();
                    boolean isSurfaceValid =
                        surface != null && surface.isValid();
                    // While surfaceDestroyed is running, no canvas is locked on the surface being
                    // torn down.
                    if (!destroying && isSurfaceValid) {
                        Canvas canvas = this.holder.lockCanvas(null);

                        if (canvas != null) {
                            try {
                                synchronized (this.holder) {
                                    canvas.drawColor(Color.TRANSPARENT,
                                        PorterDuff.Mode.CLEAR);
                                    drawProgressBar(canvas);
                                }
                            } finally {
                                try {
                                    // An IllegalArgumentException from posting ends the loop for
                                    // good; the break exits it from inside the finally.
                                    this.holder.unlockCanvasAndPost(canvas);
                                } catch (IllegalArgumentException e) {
                                    Log.e(TAG, "unlockCanvasAndPost", e);
                                    TakeVideoBarSurfaceView.this.running = false;
                                    break;//跳出循环不再绘制
                                }
                            }
                        }
                    }
                }

                // 线程休眠
                try {
                    Thread.sleep(drawInterval);
                } catch (InterruptedException e) {
                    Debug.e(TAG, e);
                    break;
                }
            }

            // Cleared on exit so a following surfaceCreated does not keep waiting.
            destroying = false;
        }

    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // Busy-waits, logging each spin, while a previous teardown still has destroying set.
            do {
                if (destroying) {
                    Log.e(TAG, "surfaceCreated is waiting ...");
                }
            }
            while (destroying);
            // 开启绘制线程
            TakeVideoBarSurfaceView.this.running = true;
            // A new thread per surface, given the view's own holder.
            TakeVideoBarSurfaceView.this.drawThread = new DrawProcessBarThread(
                getHolder());
            TakeVideoBarSurfaceView.this.drawThread.start();
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format,
                                   final int width, final int height) {
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // With no thread ever started there is nothing to stop.
            if (drawThread == null) {
                destroying = false;
                return;
            }
            // destroying is set before running is cleared so the loop stops locking canvases at
            // once; the join blocks this thread until the loop ends, at most about one sleep plus
            // one frame.
            destroying = true;
            TakeVideoBarSurfaceView.this.running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Debug.error(TAG, "surfaceDestroyed", e);
            } finally {
                destroying = false;
            }

        }
    }

    /**
     * 清除最近一段拍摄片段
     */
    private void removeLastSection() {
        synchronized (lock) {
            if (sectionPositions.size() > 0) {
                this.sectionPositions.remove(sectionPositions.size() - 1);
            }
            if (sectionDurations.size() > 0) {
                this.sectionDurations.remove(sectionDurations.size() - 1);
            }
        }
    }

    /**
     * 当前是否是标记区间状态
     */
    private boolean isSectionTaking() {
        // Bit 0x1 of mStateFlags means a section is being taken, bit 0x2 means delete mode.
        return !((this.mStateFlags & 0x1) <= 0);
    }

    /**
     * 当前是否处于删除状态
     */
    private boolean isDeleting() {
        return !((this.mStateFlags & 0x2) <= 0);
    }

    /**
     * 设置是否处于区间标记状态
     */
    private void setSectionTakingState(final boolean state) {
        // Sets or clears only bit 0x1, leaving the delete bit untouched.
        if (state) {
            this.mStateFlags |= 0x1;
        } else {
            // 置0忽略本位
            this.mStateFlags &= ~0x1;
        }
    }

    /**
     * 设置删除状态
     */
    public void setDeleingState(final boolean state) {
        if (state) {
            this.mStateFlags |= 0x2;
        } else {
            // 置0
            this.mStateFlags &= ~0x2;
        }
    }

    /**
     * Compares the cursor with the device screen width from DensityUtil rather than viewWidth;
     * when the bar spans the full screen width this is its end.
     */
    public boolean isLeastTimeReached() {
        return this.cursorPos >= DensityUtil.getScreenWidth();
    }

    /**
     * Counts section markers, which match recorded sections kept by finishSection or restored by
     * recoverSections.
     */
    public int getTakedTimeArrayLength() {
        return this.sectionPositions.size();
    }

    public float getCursorPos() {
        return this.cursorPos;
    }

    /**
     * Callbacks from this view go to this controller; passing null silences the null-checked ones.
     */
    public void setITakeController(final TakeVideoBar.TakeController onRecordController) {
        this.mController = onRecordController;
    }

    /**
     * 设置整个拍摄的时间
     */
    public void setTotalTime(final int totalTime) {
        if (totalTime == 0 || this.totalTime == (totalTime * 1000)) {
            return;
        }
        this.totalTime = totalTime * 1000;
        this.pixelsPerMs = (float) viewWidth / this.totalTime;
        this.minUsefulTotalTimeWidth = leastTakedTime * pixelsPerMs;
        recoverSections();
    }

    /**
     * 获取录制的总时间
     */
    public long getCurrentVideoDuration() {
        return currentDuration.get();
    }

    /**
     * Milliseconds still available, for example 8000 - 4000 = 4000.
     */
    public long getRemainDuration() {
        return totalTime - currentDuration.get();
    }

    /**
     * 当前已经拍摄多少段
     */
    public int getCurrentVideoSectionCount() {
        return this.sectionPositions != null ? this.sectionPositions.size() : 0;
    }

    /**
     * 最短拍摄时间对应的宽度
     */
    public float getLeastTakedTimeWidth() {
        return this.minUsefulTotalTimeWidth;
    }

    /**
     * Clears counters, both lists and the taking flag and reports 0 sections; the delete flag
     * keeps its value. Clearing pendingRecover stops a deferred restore from replaying in
     * onSizeChanged.
     */
    public void reset() {
        if (cursorDuration != null) {
            this.cursorDuration.set(0);
        }
        if (currentDuration != null) {
            this.currentDuration.set(0);
        }
        synchronized (lock) {
            if (sectionPositions != null) {
                this.sectionPositions.clear();
            }
            if (sectionDurations != null) {
                this.sectionDurations.clear();
            }
        }
        if (mController != null) {
            mController.onSectionDeleted(0);
        }
        setSectionTakingState(false);
        this.sectionStartDuration = 0;
        this.cursorVisible = false;
        this.lastBlinkTime = 0;
        this.lastFrameTime = 0;
        this.cursorPos = 0;
        this.pendingRecover = false;
        this.blankScreen = false;
        blankDrawn = false;
    }

    /**
     * True only for a step that starts before the mark and ends at or past it: from 268 px with a
     * 270 px mark, a 2.7 px step reaches 270.7 and returns true, and the next step, starting past
     * the mark, returns false.
     */
    private boolean willCrossLimit(float distance) {
        return (cursorPos < minUsefulTotalTimeWidth) && (cursorPos + distance >= minUsefulTotalTimeWidth);
    }

    // 游标是否从最短时间位置之后回退到了它之前
    private boolean hasDroppedBelowLimit(float lastPos) {
        // With the mark at 270, a cursor moved from 300 to 200 returns true; from 250 to 200 it
        // returns false because it was not past the mark.
        return lastPos > minUsefulTotalTimeWidth && cursorPos <= minUsefulTotalTimeWidth;
    }
}
