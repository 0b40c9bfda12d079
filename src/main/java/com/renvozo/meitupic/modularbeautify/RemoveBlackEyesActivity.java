/*
 * Each finished stroke from RemoveBlackEyesView arrives in onMaskReady. There the mask is copied
 * into strokeMask, the view's own mask is cleared, and process is started on a worker thread.
 * process appends the manual step, recycles the copy and posts refreshImage, which clears
 * processing. Strokes that arrive while processing or comparing are dropped.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.view.BlackEyesTouchListener;
import com.renvozo.view.RemoveBlackEyesView;

/**
 * 去黑眼圈：用画笔涂抹黑眼圈，每画完一笔按涂抹的遮罩处理一次；可撤销、对比。
 */
public class RemoveBlackEyesActivity extends AbsBeautyToolActivity implements
        RemoveBlackEyesView.MaskReadyListener, BlackEyesTouchListener.BlackEyesTouchCallback {

    RemoveBlackEyesView blackEyesView;
    /**
     * 最近一笔的遮罩（图片大小）
     */
    private Bitmap strokeMask;

    public RemoveBlackEyesActivity() {
        super(R.layout.meitu_beauty__activity_remove_black_eyes, R.string.meitu_beauty__main_remove_black_eyes,
                AnalyticsEvents.mrDarkcircleyes, AnalyticsEvents.mrDarkcircleno);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-去黑眼圈", StoragePaths.REMOVE_BLACK_EYES_DIR, 5, 5, true);
    }

    @Override
    void initViews() {
        findViewById(R.id.layout_bottom).setOnTouchListener(RemoveBlackEyesTouchListener.getInstance());

        blackEyesView = (RemoveBlackEyesView) findViewById(R.id.remove_black_eyes_view);
        blackEyesView.setOnRemoveBlackEyesListener(this);
        blackEyesView.setLongPressCallback(this);
    }

    /**
     * 画笔直径 10dp 到 30dp
     */
    @Override
    void applyPenSize(float ratio) {
        // Example: ratio 0.5 gives 20 dp, converted to pixels.
        blackEyesView.penSize = DensityUtil.dip2px(10 + ratio * 20);
    }

    @Override
    void showImage(Bitmap bitmap, boolean first) {
        blackEyesView.loadBitmap(bitmap, first);
    }

    /**
     * 一笔画完：取下遮罩交给工作线程处理，视图上的遮罩清空以便下一笔
     */
    @Override
    public void onMaskReady(Bitmap mask) {
        if (processing || comparing || !BitmapUtils.isAvailable(mask)) {
            return;
        }
        processing = true;
        // The copy is taken before the view clears its mask, so the worker holds a bitmap of its
        // own.
        strokeMask = mask.copy(Bitmap.Config.ARGB_8888, false);
        blackEyesView.clearMaskBitmap();
        ThreadPool.getInstance().execute(RemoveBlackEyesTask.create(this));
    }

    @Override
    public void onLongPress() {
        showOriginal(true);
    }

    /**
     * 在工作线程中按遮罩去黑眼圈
     */
    static void process(RemoveBlackEyesActivity activity) {
        final Bitmap mask = activity.strokeMask;
        // The mask is recycled right after appendProcess returns, so the step must be finished
        // with it by then.
        activity.processProcedure.appendProcess(pipeline -> pipeline.pipeline_manualRemoveBlackEye(mask));
        mask.recycle();
        activity.runOnUiThread(() -> refreshImage(activity));
    }
}
