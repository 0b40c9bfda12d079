package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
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
 * 祛斑祛痘：自动模式一次去掉脸上的斑点，手动模式在斑点上点一下去掉该处；放大镜显示手指下的位置，
 * 可撤销、对比。
 */
public class QuDouQuBanActivity extends MTImageProcessActivity implements View.OnClickListener,
        MagnifierView.OnApplyListener, MagnifierTouchHandler.MagnifierCallback {

    MagnifierView magnifierView;
    private View undoButton;
    private View contrastButton;
    private Bitmap originalBitmap;
    private boolean comparing;
    OperateMode operateMode = OperateMode.MANUAL;
    /**
     * 交给工作线程执行的一步处理
     */
    private ImageProcessProcedure.PipelineOperation pendingOperation;
    volatile boolean processing;

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-祛斑祛痘", StoragePaths.REMOVE_ACNE_DIR, 5, 5, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_beauty__activity_qudou_quban);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_qudou_quban);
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
        findViewById(R.id.layout_bottom).setOnTouchListener(QuDouQuBanTouchListener.getInstance());
        ((CompoundButton) findViewById(R.id.rb_auto)).setOnCheckedChangeListener(QuDouQuBanCheckedListener.create(this));
        ((CompoundButton) findViewById(R.id.rb_manual)).setOnCheckedChangeListener(QuDouQuBanCheckedListener.create(this));

        magnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
        magnifierView.setMode(2);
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
     * 光标半径 10px 到 30px
     */
    private void applyPenSize(float ratio) {
        magnifierView.penSize = (int) (10 + ratio * 20);
        magnifierView.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (processing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ok) {
            EventReporter.onEvent(AnalyticsEvents2.mrAcneyes);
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
            EventReporter.onEvent(AnalyticsEvents2.mrAcneno);
            finish();
        } else if (id == R.id.btn_undo) {
            processing = true;
            ThreadPool.getInstance().execute(() -> {
                processProcedure.undo();
                runOnUiThread(QuDouQuBanRefreshTask.create(this));
            });
        }
    }

    /**
     * 自动模式立即去一次斑；手动模式等待点选
     */
    static void onCheckedChanged(QuDouQuBanActivity activity, CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        if (buttonView.getId() == R.id.rb_auto) {
            activity.operateMode = OperateMode.AUTO;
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
        final Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(mask).drawCircle(bitmapPoint.x, bitmapPoint.y, bitmapRadius, paint);
        final int spotSize = Math.max(1, (int) bitmapRadius);
        process(pipeline -> pipeline.pipeline_manualRemoveSpots(mask, 1, spotSize));
    }

    private void process(ImageProcessProcedure.PipelineOperation operation) {
        if (processing) {
            return;
        }
        processing = true;
        pendingOperation = operation;
        ThreadPool.getInstance().execute(QuDouQuBanDelayTask.create(this));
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
     * 在工作线程中执行等待的处理
     */
    static void run(QuDouQuBanActivity activity) {
        activity.processProcedure.appendProcess(activity.pendingOperation);
        activity.pendingOperation = null;
        activity.runOnUiThread(QuDouQuBanRefreshTask.create(activity));
    }

    /**
     * 在主线程显示当前结果
     */
    static void refreshImage(QuDouQuBanActivity activity) {
        activity.setProcessedBitmap(activity.processProcedure.getProcessedImage().getImage());
        activity.magnifierView.setBitmap(activity.getProcessedBitmap());
        activity.updateButtons();
        activity.processing = false;
    }
}
