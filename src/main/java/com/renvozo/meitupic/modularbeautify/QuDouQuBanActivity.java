/*
 * Spot and acne removal built on AbsBeautyToolActivity. The MagnifierView runs in mode 2 and
 * reports taps in bitmap coordinates to onApply, which builds a circular mask. Both the auto and
 * the manual path go through process: it stores the step in pendingOperation and runs a task on a
 * worker thread. applyPendingOperation then appends that step to the procedure and posts a refresh
 * to the UI thread. The processing flag allows one step at a time, and a step requested while busy
 * is dropped.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.widget.CompoundButton;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * 祛斑祛痘：自动模式一次去掉脸上的斑点，手动模式在斑点上点一下去掉该处；放大镜显示手指下的位置，
 * 可撤销、对比。
 */
public class QuDouQuBanActivity extends AbsBeautyToolActivity implements
        MagnifierView.OnApplyListener, MagnifierTouchHandler.MagnifierCallback {

    MagnifierView magnifierView;
    /**
     * Manual by default, so taps are applied before either radio button has been checked.
     */
    OperateMode operateMode = OperateMode.MANUAL;
    /**
     * 交给工作线程执行的一步处理
     */
    private ImageProcessProcedure.PipelineOperation pendingOperation;

    public QuDouQuBanActivity() {
        super(R.layout.meitu_beauty__activity_qudou_quban, R.string.meitu_beauty__main_qudou_quban,
                AnalyticsEvents.mrAcneyes, AnalyticsEvents.mrAcneno);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-祛斑祛痘", StoragePaths.REMOVE_ACNE_DIR, 5, 5, true);
    }

    @Override
    void initViews() {
        findViewById(R.id.layout_bottom).setOnTouchListener(QuDouQuBanTouchListener.getInstance());
        ((CompoundButton) findViewById(R.id.rb_auto)).setOnCheckedChangeListener(QuDouQuBanCheckedListener.create(this));
        ((CompoundButton) findViewById(R.id.rb_manual)).setOnCheckedChangeListener(QuDouQuBanCheckedListener.create(this));

        magnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
        magnifierView.setMode(2);
        magnifierView.setOnApplyListener(this);
        magnifierView.setMagnifierCallback(this);
    }

    /**
     * 光标半径 10px 到 30px
     */
    @Override
    void applyPenSize(float ratio) {
        // Example: ratio 0.5 gives a 20 px radius, and ratio 1 gives 30 px.
        magnifierView.penSize = (int) (10 + ratio * 20);
        magnifierView.invalidate();
    }

    @Override
    void showImage(Bitmap bitmap, boolean first) {
        magnifierView.setBitmap(bitmap);
    }

    /**
     * 自动模式立即去一次斑；手动模式等待点选
     */
    static void onCheckedChanged(QuDouQuBanActivity activity, CompoundButton buttonView, boolean isChecked) {
        // Unchecking also fires this listener, and that event is ignored.
        if (!isChecked) {
            return;
        }
        if (buttonView.getId() == R.id.rb_auto) {
            activity.operateMode = OperateMode.AUTO;
            // The automatic pass runs each time auto becomes checked, provided nothing is already
            // processing.
            activity.process(pipeline -> pipeline.pipeline_autoRemoveSpots(null));
        } else {
            activity.operateMode = OperateMode.MANUAL;
        }
    }

    /**
     * 手动模式下去掉所点位置的斑点：以光标大小的圆作为遮罩
     */
    @Override
    public void onApply(PointF bitmapPoint, float bitmapRadius) {
        if (operateMode != OperateMode.MANUAL || comparing) {
            return;
        }
        Bitmap image = getProcessedBitmap();
        // The mask has the size of the processed bitmap, so the bitmap coordinates apply directly;
        // it holds a white circle on a transparent background.
        final Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(mask).drawCircle(bitmapPoint.x, bitmapPoint.y, bitmapRadius, paint);
        // The radius is truncated to an int with a floor of 1: 0.6 becomes 1 and 7.9 becomes 7.
        final int spotSize = Math.max(1, (int) bitmapRadius);
        process(pipeline -> pipeline.pipeline_manualRemoveSpots(mask, 1, spotSize));
    }

    private void process(ImageProcessProcedure.PipelineOperation operation) {
        // A step requested while one is running is discarded, not queued, so only one
        // pendingOperation exists at a time.
        if (processing) {
            return;
        }
        processing = true;
        pendingOperation = operation;
        ThreadPool.getInstance().execute(QuDouQuBanDelayTask.create(this));
    }

    @Override
    public void onLongPress() {
        showOriginal(true);
    }

    /**
     * 在工作线程中执行等待的处理
     */
    static void applyPendingOperation(QuDouQuBanActivity activity) {
        activity.processProcedure.appendProcess(activity.pendingOperation);
        // Cleared once appended, before the refresh is posted to the UI thread.
        activity.pendingOperation = null;
        activity.runOnUiThread(QuDouQuBanRefreshTask.create(activity));
    }
}
