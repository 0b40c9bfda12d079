/*
 * Base screen for the manual beauty tools. onCreate sets the subclass layout, wires ok, cancel,
 * undo and press-to-compare, then calls the hooks in order: initViews, applyPenSize, and showImage
 * with first set to true. The processing flag is shared with subclasses: it is set before
 * background work starts and cleared on the UI thread after a refresh or a failed save, and every
 * edit path checks it first. comparing is true while the original is shown, and subclasses use it
 * to ignore edits.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.view.ChooseThumbView;

import java.util.AbstractMap;

/**
 * 美容的手动工具（瘦脸、大眼、祛斑祛痘、去黑眼圈）共用的部分：确定/取消/撤销、按住对比原图、画笔大小。
 */
public abstract class AbsBeautyToolActivity extends MTImageProcessActivity implements View.OnClickListener {

    private final int layoutId;
    private final int titleId;
    private final AbstractMap.SimpleEntry<String, Integer> okEvent;
    private final AbstractMap.SimpleEntry<String, Integer> cancelEvent;
    private View undoButton;
    private View contrastButton;
    private Bitmap originalBitmap;
    boolean comparing;
    /**
     * 处理中不接受新的操作
     */
    volatile boolean processing;

    /**
     * Subclasses pass their layout, title text and the analytics events reported by ok and cancel.
     */
    AbsBeautyToolActivity(int layoutId, int titleId, AbstractMap.SimpleEntry<String, Integer> okEvent,
                          AbstractMap.SimpleEntry<String, Integer> cancelEvent) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.okEvent = okEvent;
        this.cancelEvent = cancelEvent;
    }

    /**
     * 查找并设置本工具自己的视图
     */
    abstract void initViews();

    /**
     * @param ratio 画笔大小条的位置 0 到 1
     */
    abstract void applyPenSize(float ratio);

    /**
     * @param first 第一次设置图片
     */
    abstract void showImage(Bitmap bitmap, boolean first);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        ((TextView) findViewById(R.id.tv_tab)).setText(titleId);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);
        contrastButton = findViewById(R.id.pic_contrast);
        contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, up and cancel change the view and moves are ignored; returning true
                // keeps this listener receiving the rest of the gesture.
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
        initViews();
        ChooseThumbView penSizeView = (ChooseThumbView) findViewById(R.id.sb_penSize);
        // which / 4 maps positions 0 to 4 onto ratios 0 to 1, so position 2 corresponds to 0.5,
        // the same size set by the explicit call below.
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

        // 图片须在视图第一次确定大小前设置：SlimFaceView 据此算出画笔与图片的比例，
        // RemoveBlackEyesView 按图片大小创建遮罩
        Bitmap bitmap = getProcessedBitmap();
        // Without a usable processed bitmap the screen finishes before the original bitmap or the
        // button states are set.
        if (!BitmapUtils.isAvailable(bitmap)) {
            showDataLostAndFinish();
            return;
        }
        originalBitmap = processProcedure.getOriginalImage().getImage();
        showImage(bitmap, true);
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        if (processing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_ok) {
            EventReporter.onEvent(okEvent);
            // canUndo means at least one step was applied; with no edits ok just closes and builds
            // no result.
            if (processProcedure.canUndo()) {
                processing = true;
                applyResult();
            } else {
                finish();
            }
        } else if (id == R.id.btn_cancel) {
            EventReporter.onEvent(cancelEvent);
            finish();
        } else if (id == R.id.btn_undo) {
            // Set before the task is queued, so clicks are ignored until refreshImage clears it on
            // the UI thread.
            processing = true;
            ThreadPool.getInstance().execute(createResetTask());
        }
    }

    /**
     * 把结果交回启动本界面的一方并关闭
     */
    void applyResult() {
        new TaskDialog(this, false) {
            @Override
            public void doWork() {
                // If buildResultIntent throws, saved stays false: the dialog is still dismissed
                // and processing is reset so the user can try again, while the exception itself
                // propagates.
                boolean saved = false;
                try {
                    buildResultIntent();
                    saved = true;
                } finally {
                    dismissDialog();
                    if (saved) {
                        finish();
                    } else {
                        processing = false;
                    }
                }
            }
        }.execute();
    }

    /**
     * 撤销一步的任务，在工作线程中执行
     */
    Runnable createResetTask() {
        // Subclasses may override this to supply their own undo task.
        return () -> resetImage(this);
    }

    /**
     * 手指离开图片：结束长按对比
     */
    public void onTouchEnd() {
        if (comparing) {
            showOriginal(false);
        }
    }

    void showOriginal(boolean show) {
        comparing = show;
        // An unusable bitmap leaves the display unchanged, but comparing is still updated.
        Bitmap bitmap = show ? originalBitmap : getProcessedBitmap();
        if (BitmapUtils.isAvailable(bitmap)) {
            showImage(bitmap, false);
        }
    }

    final void updateButtons() {
        // Both buttons follow canUndo, so before any step is applied neither undo nor compare is
        // available.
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
     * 在工作线程中撤销一步
     */
    static void resetImage(AbsBeautyToolActivity activity) {
        // Undo runs on the worker thread, and the view update is posted to the UI thread.
        activity.processProcedure.undo();
        activity.runOnUiThread(() -> refreshImage(activity));
    }

    /**
     * 在主线程显示当前结果
     */
    static void refreshImage(AbsBeautyToolActivity activity) {
        // The image after undo is stored as the processed bitmap before being shown; processing is
        // cleared last, once the buttons reflect the new state.
        activity.setProcessedBitmap(activity.processProcedure.getProcessedImage().getImage());
        activity.showImage(activity.getProcessedBitmap(), false);
        activity.updateButtons();
        activity.processing = false;
    }
}
