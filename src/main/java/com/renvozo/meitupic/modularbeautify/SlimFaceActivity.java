package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents2;
import com.renvozo.view.ChooseThumbView;

/**
 * 瘦脸：手指从脸的边缘向里拖动，按拖动的方向与画笔大小推动轮廓；可撤销、对比。
 */
public class SlimFaceActivity extends MTImageProcessActivity implements View.OnClickListener,
        SlimFaceView.OnSlimFaceListener, SlimFaceTouchListener2.TouchCallback {

    /**
     * 画笔直径(px)，SlimFaceView 画圆也用它。
     */
    private static int penSize = DensityUtil.dip2px(40);

    SlimFaceView slimFaceView;
    private View undoButton;
    private View contrastButton;
    private Bitmap originalBitmap;
    private boolean comparing;
    /**
     * 处理中不接受新的操作
     */
    volatile boolean processing;

    public static int getPenSize() {
        return penSize;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-瘦脸", StoragePaths.SLIM_SHAPE_DIR, 5, 5, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_beauty__activity_slim_face);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_slim_face);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);
        contrastButton = findViewById(R.id.pic_contrast);
        contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    showOriginal(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                    showOriginal(false);
                }
                return true;
            }
        });
        // 底部操作区不把触摸漏给图片
        findViewById(R.id.layout_bottom).setOnTouchListener(SlimFaceTouchListener.getInstance());
        slimFaceView = (SlimFaceView) findViewById(R.id.slim_face_view);
        ChooseThumbView penSizeView = (ChooseThumbView) findViewById(R.id.sb_penSize);
        penSizeView.setmPosition(2);
        penSizeView.setOnCheckedPositionListener(new ChooseThumbView.OnCheckedPositionListener() {
            @Override
            public void onPositionDragging(float ratio) {
                applyPenSize(ratio);
            }

            @Override
            public void onPositionChecked(int which) {
                applyPenSize(which / 4f);
            }

            @Override
            public void onTouchUp() {
            }
        });
        applyPenSize(0.5f);

        SlimFaceTouchListener2 touchListener = new SlimFaceTouchListener2(this, slimFaceView);
        touchListener.setTouchCallback(this);
        slimFaceView.setOnTouchListener(touchListener);
        slimFaceView.setOnSlimFaceListener(this);
        slimFaceView.setStartVisible(false);
        slimFaceView.setFinalVisible(false);

        // 图片须在视图第一次确定大小前设置，SlimFaceView 据此算出画笔与图片的比例
        Bitmap bitmap = getProcessedBitmap();
        if (!BitmapUtils.isAvailable(bitmap)) {
            showDataLostAndFinish();
            return;
        }
        originalBitmap = processProcedure.getOriginalImage().getImage();
        slimFaceView.setBitmapSafely(bitmap, true);
        updateButtons();
    }

    /**
     * 画笔直径 20dp 到 60dp
     */
    private void applyPenSize(float ratio) {
        penSize = DensityUtil.dip2px(20 + ratio * 40);
        slimFaceView.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (processing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ok) {
            EventReporter.onEvent(AnalyticsEvents2.mrSlimmingyes);
            if (processProcedure.canUndo()) {
                processing = true;
                showProgress(true);
                ThreadPool.getInstance().execute(SlimFaceApplyTask.create(this));
            } else {
                finish();
            }
        } else if (id == R.id.btn_cancel) {
            EventReporter.onEvent(AnalyticsEvents2.mrSlimmingno);
            finish();
        } else if (id == R.id.btn_undo) {
            processing = true;
            ThreadPool.getInstance().execute(SlimFaceResetTask.create(this));
        }
    }

    /**
     * 拖动范围为图片宽高的比例，scale 为图片当前的显示宽度
     */
    @Override
    public void onSlimRange(float startX, float startY, float endX, float endY, float scale) {
        if (processing) {
            return;
        }
        processing = true;
        ThreadPool.getInstance().execute(SlimFaceWarpTask.create(this, new float[]{startX, startY, endX, endY, scale}));
    }

    @Override
    public void onTouchUp() {
        if (comparing) {
            showOriginal(false);
        }
    }

    @Override
    public void onLongPress4() {
        showOriginal(true);
    }

    private void showOriginal(boolean show) {
        comparing = show;
        Bitmap bitmap = show ? originalBitmap : getProcessedBitmap();
        slimFaceView.setOperateEnable(!show);
        if (BitmapUtils.isAvailable(bitmap)) {
            slimFaceView.setBitmapSafely(bitmap, false);
        }
    }

    final void updateButtons() {
        undoButton.setEnabled(processProcedure.canUndo());
        contrastButton.setEnabled(processProcedure.canUndo());
    }

    /**
     * 在工作线程中按拖动推动轮廓：起止点与画笔半径换算成图片像素
     */
    static void warpFaceThinner(SlimFaceActivity activity, final float[] points) {
        NativeBitmap image = activity.processProcedure.getProcessedImage();
        if (BitmapHelper.isAvailable(image)) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final float radius = penSize / 2f / points[4] * width;
            activity.processProcedure.appendProcess(pipeline -> pipeline.pipeline_manualSlimFace(
                    new PointF(points[0] * width, points[1] * height),
                    new PointF(points[2] * width, points[3] * height), radius, 1f));
        }
        activity.runOnUiThread(SlimFaceRefreshTask.create(activity));
    }

    /**
     * 撤销一步
     */
    static void resetImage(SlimFaceActivity activity) {
        activity.processProcedure.undo();
        activity.runOnUiThread(SlimFaceRefreshTask.create(activity));
    }

    /**
     * 在主线程显示当前结果
     */
    static void refreshImage(SlimFaceActivity activity) {
        activity.setProcessedBitmap(activity.processProcedure.getProcessedImage().getImage());
        activity.slimFaceView.setBitmapSafely(activity.getProcessedBitmap(), false);
        activity.updateButtons();
        activity.processing = false;
    }

    /**
     * 把结果交回启动本界面的一方
     */
    static void applyImage(SlimFaceActivity activity) {
        activity.buildResultIntent();
        activity.finish();
    }

    /**
     * 底部操作区吃掉触摸
     */
    static boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
