/*
 * Applies an eye enlargement at a tapped point. MagnifierView reports the tap in bitmap
 * coordinates together with a radius, and onApply stores both and hands an EyesRunnable to the
 * thread pool. zoomEyes then appends a manual eye-zoom step at fixed strength to the procedure and
 * posts ZoomEyesRunnable back to the UI thread. zoomCenter and zoomRadius are written on the UI
 * thread and read by that pipeline step. While processing is set, further taps are ignored.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * 大眼：在眼睛上点一下，以画笔大小为范围放大；放大镜显示手指下的位置，可撤销、对比。
 */
public class ZoomEyesActivity extends AbsBeautyToolActivity implements
        MagnifierView.OnApplyListener, MagnifierTouchHandler.MagnifierCallback {

    /**
     * 放大力度
     */
    private static final int ZOOM_LEVEL = 50;

    MagnifierView magnifierView;
    private PointF zoomCenter;
    private float zoomRadius;

    public ZoomEyesActivity() {
        super(R.layout.meitu_beauty__activity_zoom_eyes, R.string.meitu_beauty__main_zoom_eyes,
                AnalyticsEvents.mrEnlargeryes, AnalyticsEvents.mrEnlargerno);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-大眼", StoragePaths.ZOOM_EYES_DIR, 5, 5, true);
    }

    @Override
    void initViews() {
        findViewById(R.id.layout_bottom).setOnTouchListener(EyesTouchListener.getInstance());

        magnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
        magnifierView.setMode(1);
        magnifierView.setOnApplyListener(this);
        magnifierView.setMagnifierCallback(this);
    }

    /**
     * 光标直径 30dp 到 70dp
     */
    @Override
    void applyPenSize(float ratio) {
        // Maps the slider ratio linearly onto the cursor size, truncated to int: ratio 0 gives 30,
        // 0.5 gives 50 and 1 gives 70.
        magnifierView.penSize = (int) (30 + ratio * 40);
        magnifierView.invalidate();
    }

    @Override
    void showImage(Bitmap bitmap, boolean first) {
        magnifierView.setBitmap(bitmap);
    }

    @Override
    public void onApply(PointF bitmapPoint, float bitmapRadius) {
        // Taps that arrive during a running zoom or while the original is being compared are
        // dropped, not queued.
        if (processing || comparing) {
            return;
        }
        processing = true;
        // The point and radius are stored before the task is submitted, so the worker sees this
        // tap's values.
        zoomCenter = bitmapPoint;
        zoomRadius = bitmapRadius;
        ThreadPool.getInstance().execute(EyesRunnable.create(this));
    }

    @Override
    public void onLongPress() {
        showOriginal(true);
    }

    /**
     * 在工作线程中放大所点位置
     */
    static void zoomEyes(ZoomEyesActivity activity) {
        // The lambda reads zoomCenter and zoomRadius when the step runs, not when it is appended,
        // so a later write to those fields before then would change the step.
        activity.processProcedure.appendProcess(pipeline ->
                pipeline.pipeline_manualZoomEye(activity.zoomCenter, activity.zoomRadius, ZOOM_LEVEL));
        activity.runOnUiThread(ZoomEyesRunnable.create(activity));
    }
}
