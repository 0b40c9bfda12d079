package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents2;
import com.renvozo.view.ChooseThumbView;

/**
 * 大眼：在眼睛上点一下，以画笔大小为范围放大；放大镜显示手指下的位置，可撤销、对比。
 */
public class ZoomEyesActivity extends MTImageProcessActivity implements View.OnClickListener,
        MagnifierView.OnApplyListener, MagnifierTouchHandler.MagnifierCallback {

    /**
     * 放大力度
     */
    private static final int ZOOM_LEVEL = 50;

    MagnifierView magnifierView;
    private View undoButton;
    private View contrastButton;
    private Bitmap originalBitmap;
    private boolean comparing;
    private PointF zoomCenter;
    private float zoomRadius;
    volatile boolean processing;

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-大眼", StoragePaths.ZOOM_EYES_DIR, 5, 5, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_beauty__activity_zoom_eyes);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_zoom_eyes);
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
        findViewById(R.id.layout_bottom).setOnTouchListener(EyesTouchListener.getInstance());

        magnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
        magnifierView.setMode(1);
        magnifierView.setOnApplyListener(this);
        magnifierView.setMagnifierCallback(this);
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

        Bitmap bitmap = getProcessedBitmap();
        if (!BitmapUtils.isAvailable(bitmap)) {
            showDataLostAndFinish();
            return;
        }
        originalBitmap = processProcedure.getOriginalImage().getImage();
        magnifierView.setBitmap(bitmap);
        updateButtons();
    }

    /**
     * 光标直径 30dp 到 70dp
     */
    private void applyPenSize(float ratio) {
        magnifierView.penSize = (int) (30 + ratio * 40);
        magnifierView.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (processing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ok) {
            EventReporter.onEvent(AnalyticsEvents2.mrEnlargeryes);
            if (processProcedure.canUndo()) {
                processing = true;
                new TaskDialog(this, false) {
                    @Override
                    public void doWork() {
                        try {
                            buildResultIntent();
                        } finally {
                            dismissDialog();
                            finish();
                        }
                    }
                }.execute2();
            } else {
                finish();
            }
        } else if (id == R.id.btn_cancel) {
            EventReporter.onEvent(AnalyticsEvents2.mrEnlargerno);
            finish();
        } else if (id == R.id.btn_undo) {
            processing = true;
            ThreadPool.getInstance().execute(() -> {
                processProcedure.undo();
                runOnUiThread(ZoomEyesRunnable.create(this));
            });
        }
    }

    @Override
    public void onApply(PointF bitmapPoint, float bitmapRadius) {
        if (processing || comparing) {
            return;
        }
        processing = true;
        zoomCenter = bitmapPoint;
        zoomRadius = bitmapRadius;
        ThreadPool.getInstance().execute(EyesRunnable.create(this));
    }

    @Override
    public void onTouchEnd() {
        if (comparing) {
            showOriginal(false);
        }
    }

    @Override
    public void onLongPress3() {
        showOriginal(true);
    }

    private void showOriginal(boolean show) {
        comparing = show;
        Bitmap bitmap = show ? originalBitmap : getProcessedBitmap();
        if (BitmapUtils.isAvailable(bitmap)) {
            magnifierView.setBitmap(bitmap);
        }
    }

    final void updateButtons() {
        undoButton.setEnabled(processProcedure.canUndo());
        contrastButton.setEnabled(processProcedure.canUndo());
    }

    /**
     * 底部操作区吃掉触摸
     */
    static boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 在工作线程中放大所点位置
     */
    static void zoomEyes(ZoomEyesActivity activity) {
        activity.processProcedure.appendProcess(pipeline ->
                pipeline.pipeline_manualZoomEye(activity.zoomCenter, activity.zoomRadius, ZOOM_LEVEL));
        activity.runOnUiThread(ZoomEyesRunnable.create(activity));
    }

    /**
     * 在主线程显示当前结果
     */
    static void refreshImage(ZoomEyesActivity activity) {
        activity.setProcessedBitmap(activity.processProcedure.getProcessedImage().getImage());
        activity.magnifierView.setBitmap(activity.getProcessedBitmap());
        activity.updateButtons();
        activity.processing = false;
    }
}
