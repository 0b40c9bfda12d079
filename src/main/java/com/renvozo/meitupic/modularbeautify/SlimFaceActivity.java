/*
 * A drag the touch listener commits arrives in onSlimRange as fractions of the image size plus the
 * current display width. A worker then runs warpFaceThinner, which turns these into image pixels,
 * appends a manual slim step and posts a refresh. applyResult and createResetTask are overridden
 * to run tasks specific to this screen. showOriginal also disables editing while the original is
 * shown. penSize is static and read by SlimFaceView through getPenSize.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * 瘦脸：手指从脸的边缘向里拖动，按拖动的方向与画笔大小推动轮廓；可撤销、对比。
 */
public class SlimFaceActivity extends AbsBeautyToolActivity implements
        SlimFaceView.OnSlimFaceListener, SlimFaceViewTouchListener.TouchCallback {

    /**
     * 画笔直径(px)，SlimFaceView 画圆也用它。
     */
    private static int penSize = DensityUtil.dip2px(40);

    SlimFaceView slimFaceView;

    public SlimFaceActivity() {
        super(R.layout.meitu_beauty__activity_slim_face, R.string.meitu_beauty__main_slim_face,
                AnalyticsEvents.mrSlimmingyes, AnalyticsEvents.mrSlimmingno);
    }

    public static int getPenSize() {
        return penSize;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-瘦脸", StoragePaths.SLIM_SHAPE_DIR, 5, 5, true);
    }

    @Override
    void initViews() {
        // 底部操作区不把触摸漏给图片
        findViewById(R.id.layout_bottom).setOnTouchListener(SlimFaceTouchListener.getInstance());
        slimFaceView = (SlimFaceView) findViewById(R.id.slim_face_view);
        SlimFaceViewTouchListener touchListener = new SlimFaceViewTouchListener(this, slimFaceView);
        touchListener.setTouchCallback(this);
        slimFaceView.setOnTouchListener(touchListener);
        slimFaceView.setOnSlimFaceListener(this);
        // The start and end markers stay hidden until the touch listener shows them during a drag.
        slimFaceView.setStartVisible(false);
        slimFaceView.setFinalVisible(false);
    }

    /**
     * 画笔直径 20dp 到 60dp
     */
    @Override
    void applyPenSize(float ratio) {
        // Example: ratio 0.5 gives 40 dp, the same as the initial value.
        penSize = DensityUtil.dip2px(20 + ratio * 40);
        slimFaceView.invalidate();
    }

    @Override
    void showImage(Bitmap bitmap, boolean first) {
        slimFaceView.setBitmapSafely(bitmap, first);
    }

    @Override
    void applyResult() {
        // Shows a progress indicator and runs the apply on a worker thread instead of using the
        // base dialog.
        showProgress(true);
        ThreadPool.getInstance().execute(SlimFaceApplyTask.create(this));
    }

    @Override
    Runnable createResetTask() {
        return SlimFaceResetTask.create(this);
    }

    /**
     * 拖动范围为图片宽高的比例，scale 为图片当前的显示宽度
     */
    @Override
    public void onSlimRange(float startX, float startY, float endX, float endY, float scale) {
        // A drag that arrives while a step is still running is dropped.
        if (processing) {
            return;
        }
        processing = true;
        // The array holds start x, start y, end x, end y and scale, in the index order
        // warpFaceThinner reads.
        ThreadPool.getInstance().execute(SlimFaceWarpTask.create(this, new float[]{startX, startY, endX, endY, scale}));
    }

    @Override
    public void onTouchUp() {
        onTouchEnd();
    }

    @Override
    public void onLongPress() {
        showOriginal(true);
    }

    @Override
    void showOriginal(boolean show) {
        // Editing is disabled while the original is shown and enabled again when the comparison
        // ends.
        slimFaceView.setOperateEnable(!show);
        super.showOriginal(show);
    }

    /**
     * 在工作线程中按拖动推动轮廓：起止点与画笔半径换算成图片像素
     */
    static void warpFaceThinner(SlimFaceActivity activity, final float[] points) {
        NativeBitmap image = activity.processProcedure.getProcessedImage();
        if (BitmapHelper.isAvailable(image)) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            // penSize / 2 is a view radius; dividing by the display width and multiplying by the
            // image width gives image pixels. Example: penSize 80, display width 500 and image
            // width 1000 give a radius of 80, and a start x of 0.3 maps to 300.
            final float radius = penSize / 2f / points[4] * width;
            activity.processProcedure.appendProcess(pipeline -> pipeline.pipeline_manualSlimFace(
                    new PointF(points[0] * width, points[1] * height),
                    new PointF(points[2] * width, points[3] * height), radius, 1f));
        }
        // The refresh is posted whether or not a step was appended.
        activity.runOnUiThread(SlimFaceRefreshTask.create(activity));
    }

    /**
     * 把结果交回启动本界面的一方
     */
    static void applyImage(SlimFaceActivity activity) {
        activity.buildResultIntent();
        activity.finish();
    }
}
