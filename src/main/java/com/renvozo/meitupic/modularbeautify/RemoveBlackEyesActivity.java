package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents2;
import com.renvozo.view.BlackEyesTouchListener;
import com.renvozo.view.ChooseThumbView;
import com.renvozo.view.RemoveBlackEyesView;

/**
 * 去黑眼圈：用画笔涂抹黑眼圈，每画完一笔按涂抹的遮罩处理一次；可撤销、对比。
 */
public class RemoveBlackEyesActivity extends MTImageProcessActivity implements View.OnClickListener,
        RemoveBlackEyesView.MaskReadyListener, BlackEyesTouchListener.BlackEyesTouchCallback {

    RemoveBlackEyesView blackEyesView;
    private View undoButton;
    private View contrastButton;
    private Bitmap originalBitmap;
    private boolean comparing;
    /**
     * 最近一笔的遮罩（图片大小）
     */
    private Bitmap strokeMask;
    volatile boolean processing;

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-去黑眼圈", StoragePaths.REMOVE_BLACK_EYES_DIR, 5, 5, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_beauty__activity_remove_black_eyes);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_remove_black_eyes);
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
        findViewById(R.id.layout_bottom).setOnTouchListener(RemoveBlackEyesTouchListener.getInstance());

        blackEyesView = (RemoveBlackEyesView) findViewById(R.id.remove_black_eyes_view);
        blackEyesView.setOnRemoveBlackEyesListener(this);
        blackEyesView.setLongPressCallback(this);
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

        // 遮罩在视图第一次确定大小时按图片大小创建，所以图片要先设置
        Bitmap bitmap = getProcessedBitmap();
        if (!BitmapUtils.isAvailable(bitmap)) {
            showDataLostAndFinish();
            return;
        }
        originalBitmap = processProcedure.getOriginalImage().getImage();
        blackEyesView.loadBitmap(bitmap, true);
        updateButtons();
    }

    /**
     * 画笔直径 10dp 到 30dp
     */
    private void applyPenSize(float ratio) {
        blackEyesView.penSize = DensityUtil.dip2px(10 + ratio * 20);
    }

    @Override
    public void onClick(View v) {
        if (processing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ok) {
            EventReporter.onEvent(AnalyticsEvents2.mrDarkcircleyes);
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
            EventReporter.onEvent(AnalyticsEvents2.mrDarkcircleno);
            finish();
        } else if (id == R.id.btn_undo) {
            processing = true;
            ThreadPool.getInstance().execute(() -> {
                processProcedure.undo();
                runOnUiThread(() -> refreshImage());
            });
        }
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
        strokeMask = mask.copy(Bitmap.Config.ARGB_8888, false);
        blackEyesView.clearMaskBitmap();
        ThreadPool.getInstance().execute(RemoveBlackEyesTask.create(this));
    }

    @Override
    public void onTouchEnd() {
        if (comparing) {
            showOriginal(false);
        }
    }

    @Override
    public void onLongPress5() {
        showOriginal(true);
    }

    private void showOriginal(boolean show) {
        comparing = show;
        Bitmap bitmap = show ? originalBitmap : getProcessedBitmap();
        if (BitmapUtils.isAvailable(bitmap)) {
            blackEyesView.loadBitmap(bitmap, false);
        }
    }

    final void updateButtons() {
        undoButton.setEnabled(processProcedure.canUndo());
        contrastButton.setEnabled(processProcedure.canUndo());
    }

    private void refreshImage() {
        setProcessedBitmap(processProcedure.getProcessedImage().getImage());
        blackEyesView.loadBitmap(getProcessedBitmap(), false);
        updateButtons();
        processing = false;
    }

    /**
     * 底部操作区吃掉触摸
     */
    static boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 在工作线程中按遮罩去黑眼圈
     */
    static void process(RemoveBlackEyesActivity activity) {
        final Bitmap mask = activity.strokeMask;
        activity.processProcedure.appendProcess(pipeline -> pipeline.pipeline_manualRemoveBlackEye(mask));
        mask.recycle();
        activity.runOnUiThread(() -> activity.refreshImage());
    }
}
