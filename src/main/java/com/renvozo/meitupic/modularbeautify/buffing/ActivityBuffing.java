/*
 * Runs the skin-smoothing screen: a source bitmap is taken from a live ImageProcessProcedure or
 * from a cache path, handed to a SkinBeautyEditor bound to the GL surface, and edited either by
 * brush strokes (manual tab) or by applying a strength (auto tab). onCreate has to create and init
 * the editor before loadPreview, because loadPreview records the image size, sets the bitmap on
 * the thread pool through PreviewRunnable and applies the current mode through PreviewLoadTask,
 * all of which use the editor. The TaskDialog helpers and touch listeners share this activity's
 * package-visible fields (bufferingController, operateMode, contrastView) and report back through
 * refreshButtons on the UI thread. Confirming either passes the result to the procedure or saves
 * it to a cache file and returns its index, while cancel and back finish without setting a result;
 * the processing and finishing flags stop these exit paths from running twice.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.opengl.GLCallbacks;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.callback.ScrawlListener;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.codingUtil.ProjectionMatrixUtil;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.help.HelpLauncher;
import com.renvozo.meitupic.modularbeautify.OperateMode;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.meitupic.modularbeautify.editor.BaseEditor;
import com.renvozo.meitupic.modularbeautify.editor.SkinBeautyEditor;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.ButtonLayoutHelper;
import com.renvozo.util.MatrixHelper;
import com.renvozo.util.PopupHelper;
import com.renvozo.view.ChooseThumbView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 磨皮
 */
public class ActivityBuffing extends MTFragmentActivity implements View.OnClickListener {

    /**
     * Created in onCreate as a SkinBeautyEditor; package-visible because the task and listener
     * classes in this package call it directly through the activity.
     */
    BaseEditor bufferingController;
    View contrastView;
    /**
     * Starts as AUTO, but onCreate sets MANUAL before loadPreview, so PreviewLoadTask applies
     * manual mode first; GestureTouchListener and refreshButtons also read it.
     */
    OperateMode operateMode = OperateMode.AUTO;
    private UpShowView upShowView;
    private MTGLSurfaceView glSurfaceView;
    private View manualLayout;
    private View autoLayout;
    private SeekBar intensitySeekBar;
    /**
     * Set the first time the manual tip is shown, so showManualTips shows it at most once per
     * activity instance.
     */
    private boolean manualTipsShown = false;

    /**
     * processing is true while the save in applyAndFinish runs, and finishing is set once
     * cancelAndFinish has called finish; both feed isFinishingOrProcessing, which turns a second
     * cancel or back press into a no-op.
     */
    private volatile boolean processing;
    private volatile boolean finishing;

    private PopupWindow tipPopup;
    private TextView tipText;
    /**
     * Read only by reportOperateMode: scrawled turns true on the first brush stroke, and autoUsed
     * turns true when the manual tab is chosen after a strength change.
     */
    private boolean scrawled;
    private boolean autoUsed;

    /**
     * Source bitmap size in pixels, set in loadPreview and used by the projection math in
     * setPreviewBitmap and onPause; it stays 1.0 if no bitmap loads.
     */
    private float imageWidth = 1.0f;
    private float imageHeight = 1.0f;

    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            // Ignores callbacks whose button exists but is not checked.
            if (radioButton != null && !radioButton.isChecked()) {
                return;
            }
            // Toggles within 400 ms of the previous click are dropped and the current mode's tab
            // is checked again.
            if (MTFragmentActivity.isFastClick(400L)) {
                // The listener is detached while check() runs, so restoring the previous tab does
                // not call back into this method.
                group.setOnCheckedChangeListener(null);
                group.check(operateMode == OperateMode.AUTO ? R.id.radio_one : R.id.radio_two);
                group.setOnCheckedChangeListener(this);
                return;
            }
            // Auto tab: applyIntensity(0) runs IntensityTask with strength 0.0 and moves the seek
            // bar to 0.
            if (checkedId == R.id.radio_one) {
                operateMode = OperateMode.AUTO;
                applyIntensity(0);
                manualLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.radio_two) {
                // Manual tab: if the editor holds a strength change, AutoModeTask calls confirm
                // and autoUsed is recorded; otherwise ManualModeTask calls the editor's cancel.
                // Either task ends by refreshing the buttons.
                showManualTips();
                bufferingController.setGLListener(null);
                if (bufferingController.hasStrengthChange()) {
                    switchToAutoMode();
                    autoUsed = true;
                } else {
                    switchToManualMode();
                }
                operateMode = OperateMode.MANUAL;
                autoLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the strength, and none do once the activity is finishing;
            // progress is divided by 100, so 35 becomes 0.35.
            if (!isFinishing() && fromUser) {
                PopupHelper.showSeekBarTip(tipPopup, tipText, seekBar);
                Debug.d("ActivityBuffing", "onProgressChanged: " + progress);
                if (bufferingController != null) {
                    bufferingController.setStrength(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the tip is hidden and the buttons are refreshed, so the compare button
            // becomes enabled once a strength change exists.
            tipPopup.dismiss();
            refreshButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_smooth__activity_beauty_buffing);
        ButtonLayoutHelper.applyMx2Layout(getWindow().getDecorView());
        // Undo and compare start disabled; refreshButtons enables them once the editor reports
        // changes.
        findViewById(R.id.btn_undo).setEnabled(false);
        findViewById(R.id.pic_contrast).setEnabled(false);

        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        manualLayout = findViewById(R.id.layout_manual);
        autoLayout = findViewById(R.id.layout_auto);
        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(checkedChangeListener);
        ((TextView) findViewById(R.id.txt_name)).setText(R.string.brush_size);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        contrastView = findViewById(R.id.pic_contrast);
        // While held, the compare button shows the editor's reset preview (see
        // ManualTouchListener).
        contrastView.setOnTouchListener(ManualTouchListener.create(this));
        ((ChooseThumbView) findViewById(R.id.sb_penSize)).setmPosition(2);
        ((ChooseThumbView) findViewById(R.id.sb_penSize)).setOnCheckedPositionListener(new PenSizeListener());

        // The tip popup is built once and then reused by the seek bar listener to show the current
        // value.
        if (tipPopup == null) {
            View view = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = (TextView) view.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(view, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }
        MagnifierFrameView magnifierView = (MagnifierFrameView) findViewById(R.id.magnifier_frame_view);
        glSurfaceView = (MTGLSurfaceView) findViewById(R.id.gl_surface_view);
        upShowView = (UpShowView) findViewById(R.id.up_show_view);
        // The editor is initialised here, before its GL listener is read and before loadPreview
        // hands it the bitmap; scrawlListener is already set at this point because field
        // initialisers run at construction.
        bufferingController = new SkinBeautyEditor();
        bufferingController.init(this, glSurfaceView, upShowView, magnifierView, scrawlListener);
        MTGLBaseListener glListener = bufferingController.getGLListener();
        if (glListener != null) {
            glListener.reset();
            // Zoom is capped at 50x, and a long-press detector is added on top of the GL
            // listener's own touch handling.
            glListener.setMaxScale(50f);
            glListener.setExtraTouchListener(GestureTouchListener.create(this, new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // In auto mode a long press presses the compare button and shows the
                    // unsmoothed preview; GestureTouchListener reverses both on lift or cancel.
                    if (operateMode == OperateMode.AUTO) {
                        if (contrastView != null) {
                            contrastView.setPressed(true);
                        }
                        bufferingController.resetPreview();
                    }
                }
            })));
        }
        // The bottom bar stub is inflated before btn_ok and btn_cancel are looked up.
        ViewStub bottomLayout = (ViewStub) findViewById(R.id.layout_bottom_operation);
        bottomLayout.inflate();
        // Opens in manual mode by repeating the view setup of the manual tab without running a
        // mode task; PreviewLoadTask applies the mode instead.
        showManualTips();
        bufferingController.setGLListener(null);
        operateMode = OperateMode.MANUAL;
        autoLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_tab)).setText(getString(R.string.meitu_beauty__main_buffing));
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Called last; it finishes the activity if no source bitmap can be found.
        loadPreview();
    }

    private void showManualTips() {
        if (!manualTipsShown) {
            showTips(getString(R.string.meitu_smooth__buffing_manual_tips), 0);
            manualTipsShown = true;
        }
    }

    /**
     * 百分比滑动条改变的监听器
     */
    class PenSizeListener implements ChooseThumbView.OnCheckedPositionListener {

        private PenSizeListener() {
        }

        @Override
        public void onPositionDragging(float ratio) {
            Debug.d("ActivityBuffing", "onMoveValue: " + ratio);
            applyBrushSize(ratio);
            upShowView.show();
        }

        @Override
        public void onPositionChecked(int which) {
            Debug.d("ActivityBuffing", "onClick: " + which);
            // A tapped position is divided by 4, so position 2 gives ratio 0.5 and a 20 dp brush.
            applyBrushSize((float) which / 4);
            upShowView.show();
        }

        @Override
        public void onTouchUp() {
            // The preview is hidden 100 ms after the finger lifts.
            upShowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upShowView.hide();
                }
            }, 100);
        }
    }

    /**
     * Passed to the editor in init; each change refreshes undo and compare, and the first stroke
     * start marks scrawled.
     */
    private ScrawlListener scrawlListener = new ScrawlListener() {

        @Override
        public void onScrawlChanged() {
            refreshButtons();
        }

        @Override
        public void onScrawlPrepare() {

        }

        @Override
        public void onScrawlStart() {
            Debug.d("ActivityBuffing", "scrawlStart");
            if (!scrawled) {
                scrawled = true;
            }
        }

        @Override
        public void onScrawlUp() {
            Debug.d("ActivityBuffing", "scrawlUp");
        }

        @Override
        public void onScrawlCancel() {

        }
    };

    private void applyIntensity(int progress) {
        // Does nothing until the editor exists and reports ready. The seek bar shows 0 for
        // progress 0 and 50 for any other value.
        if (bufferingController != null && bufferingController.isReady()) {
            new IntensityTask(this, this, false, progress).execute();
            intensitySeekBar.setProgress(progress == 0 ? 0 : 50);
        }
    }

    private void switchToAutoMode() {
        new AutoModeTask(this, this, false).execute();
    }

    private void switchToManualMode() {
        new ManualModeTask(this, this, false).execute();
    }

    private void applyBrushSize(float ratio) {
        // Adds ratio times 10 to 15 dp and converts the sum to pixels: ratio 0 gives 15 dp, 0.5
        // gives 20 dp and 1 gives 25 dp. The value is passed as the editor's opacity.
        float bufferingOpacity = DensityUtil.dip2px(15 + ratio * 10);
        bufferingController.setOpacity(bufferingOpacity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            applyAndFinish();
        } else if (id == R.id.btn_cancel) {
            cancelAndFinish();
            EventReporter.onEvent(AnalyticsEvents.mrSmoothno);//取消
        } else if (id == R.id.btn_help) {
            openHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        }
    }

    private void reportOperateMode() {
        //上报使用模式
        HashMap<String, String> eventMap = new HashMap<String, String>();
        // Labels the session for analytics: strokes plus auto give manual-and-auto; auto alone, or
        // a strength change without a tab switch, gives auto-only; strokes alone give manual-only;
        // no change gives neither.
        if (bufferingController.isModified() || bufferingController.hasStrengthChange()) {
            if (scrawled && autoUsed) {
                eventMap.put("使用模式", "手动加自动");
            } else if (!scrawled && autoUsed) {
                eventMap.put("使用模式", "纯自动");
            } else if (scrawled) {
                eventMap.put("使用模式", "纯手动");
            } else if (bufferingController.hasStrengthChange()) {
                eventMap.put("使用模式", "纯自动");
            } else {
                eventMap.put("使用模式", "都不用");
            }
        } else {
            eventMap.put("使用模式", "都不用");
        }
        EventReporter.dispatchEvent(AnalyticsEvents.mrSmoothyes, eventMap);

    }

    /**
     * 使用磨皮效果并且结束当前Activity
     */
    private void applyAndFinish() {
        // The usage report is sent before saving, whatever the outcome of the save.
        reportOperateMode();
        // With no stroke and no strength change, confirming behaves like cancel.
        if (bufferingController.isModified() || bufferingController.hasStrengthChange()) {
            new TaskDialog(this, false) {
                @Override
                public void doWork() {
                    // processing keeps a second save from starting while one is running.
                    if (processing) {
                        return;
                    }
                    boolean saved = false;
                    try {
                        processing = true;
                        NativeBitmap nativeBitmap = bufferingController.getResultBitmap();
                        String srcId = getIntent().getStringExtra("extra_process_source_procedure_id");
                        // If the procedure registered under the source id is still alive, the
                        // result goes straight to it. Otherwise the stale entry is dropped and,
                        // when an original cache path was given, the result is saved under
                        // BEAUTIFY_DIR and its CacheIndex is returned in the result intent.
                        WeakReference<ImageProcessProcedure> refProcedure = ProcedureCache.weakProcedures.get(srcId);
                        if (refProcedure != null && refProcedure.get() != null) {
                            refProcedure.get().accept(nativeBitmap);
                            setResult(RESULT_OK);
                        } else {
                            ProcedureCache.weakProcedures.remove(srcId);
                            String sourcePath = getIntent().getStringExtra("extra_cache_path_as_original");
                            if (sourcePath != null) {
                                CacheIndex cacheIndex = CacheIndex.createDelegated(StoragePaths.BEAUTIFY_DIR + File.separator + "美容-磨皮_" + ImageState.PROCESSED.name());
                                cacheIndex.saveImage(nativeBitmap);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("extra_cache_path_as_process_result", cacheIndex);
                                setResult(RESULT_OK, resultIntent);
                            }

                        }
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not saving threw: the result is released and the dialog
                        // dismissed, but the activity finishes only when the try block completed,
                        // so OK can be pressed again after a failure.
                        bufferingController.releaseResult();
                        dismissDialog();
                        if (saved) {
                            finish();
                        }
                        processing = false;
                    }
                }
            }.execute();
        } else {
            cancelAndFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed: it reports a cancel and leaves through cancelAndFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventReporter.onEvent(AnalyticsEvents.mrSmoothno);//取消
            cancelAndFinish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 取消磨皮效果并且结束当前Activity
     */
    private void cancelAndFinish() {
        // Skipped while a save runs or a finish has already begun; the editor's preview is
        // refreshed before finishing.
        if (!isFinishingOrProcessing() && !finishing) {
            finishing = true;
            bufferingController.refreshPreview();
            finish();
        }
    }

    private void openHelp() {
        HelpLauncher.openHelp(this, 1701);
    }

    private void undo() {
        bufferingController.undo();
        refreshButtons();
    }

    private NativeBitmap getSourceBitmap() {
        // Looks up the source the same way applyAndFinish delivers the result: first the live
        // procedure's processed bitmap, then the bitmap in the original cache file, and otherwise
        // null.
        NativeBitmap nativeBitmap;
        String srcId = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> refProcedure = ProcedureCache.weakProcedures.get(srcId);
        if (refProcedure != null && refProcedure.get() != null) {
            nativeBitmap = refProcedure.get().mProcessPipeline.processed();
        } else {
            ProcedureCache.weakProcedures.remove(srcId);
            String sourcePath = getIntent().getStringExtra("extra_cache_path_as_original");
            nativeBitmap = sourcePath != null ? CacheIndex.open(sourcePath).takeBitmap() : null;
        }
        return nativeBitmap;
    }

    private void loadPreview() {
        NativeBitmap nativeBitmap = getSourceBitmap();
        // The size is stored before the bitmap is posted, so onLoaded in setPreviewBitmap can use
        // it. PreviewRunnable sets the bitmap on the thread pool while PreviewLoadTask applies the
        // mode.
        if (nativeBitmap != null) {
            imageWidth = nativeBitmap.getWidth();
            imageHeight = nativeBitmap.getHeight();
            ThreadPool.getInstance().execute(PreviewRunnable.create(this, nativeBitmap));
            new PreviewLoadTask(this, this, false).execute();
        } else {
            Debug.e("ActivityBuffing", "fail to load preview bitmap");
            finish();
        }
    }

    /**
     * 设置预览图，加载完成后按图片尺寸调整投影矩阵
     */
    void setPreviewBitmap(NativeBitmap nativeBitmap) {
        // Once the editor has loaded the bitmap, fits it into the surface and writes that fit into
        // the GL projection matrix; load failure and cancellation are ignored.
        bufferingController.setBitmap(nativeBitmap, new GLCallbacks.OnBitmapLoadListener() {
            @Override
            public void onLoaded() {
                Matrix finalMatrix = MatrixHelper.getInstance().computeScaledMatrix(glSurfaceView.getWidth(), glSurfaceView.getHeight(), imageWidth, imageHeight);
                if (finalMatrix != null) {
                    float scale = MatrixHelper.getInstance().getScale();
                    float []buf = new float[9];
                    finalMatrix.getValues(buf);
                    // Translation in GL units of 2 per view size: the centred offset minus the
                    // matrix offset, times 2/width. For example, with width 1000 and an image 400
                    // wide scaled by 2, the image is 800 wide with a centred offset of 100; with
                    // buf[2] at 50 this gives (100-50)*2/1000 = 0.1. For Y the minus sign maps
                    // onto GL's upward y axis.
                    float tranX = (Math.abs(((imageWidth * buf[0] - glSurfaceView.getWidth()) / 2)) - Math.abs(buf[2])) * 2f / glSurfaceView.getWidth();
                    float tranY = -(Math.abs(((imageHeight * buf[4] - glSurfaceView.getHeight()) / 2)) - Math.abs(buf[5])) * 2f / glSurfaceView.getHeight();
                    Debug.d("tranX", "" + tranX);
                    // The matrix scale is divided by MatrixHelper's scale before it is written to
                    // the projection.
                    ProjectionMatrixUtil.setScaleX(glSurfaceView.getProjectionMatrix(), buf[0] / scale);
                    ProjectionMatrixUtil.setScaleY(glSurfaceView.getProjectionMatrix(), buf[4]/ scale);
                    ProjectionMatrixUtil.setTranslateX(glSurfaceView.getProjectionMatrix(), tranX);
                    ProjectionMatrixUtil.setTranslateY(glSurfaceView.getProjectionMatrix(), tranY);
                    glSurfaceView.refresh();
                }
            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onLoadCancelled() {

            }
        });
    }

    @Override
    public boolean shouldRecordPagePath() {
        return true;
    }

    private boolean isFinishingOrProcessing() {
        return isFinishing() || processing || finishing;
    }

    final void refreshButtons() {
        // Undo is enabled only in manual mode when the editor can undo; compare is enabled
        // whenever strokes or a strength change exist.
        findViewById(R.id.btn_undo).setEnabled(operateMode == OperateMode.MANUAL && bufferingController.canUndo());
        findViewById(R.id.pic_contrast).setEnabled(bufferingController.isModified() || bufferingController.hasStrengthChange());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Builds the current view fit from the projection matrix and the image size into a Matrix,
        // then stores it in the shared MatrixHelper.
        Matrix matrix = new Matrix();
        MatrixHelper.getInstance()
                .applyFitMatrix(matrix, glSurfaceView.getProjectionMatrix(), glSurfaceView.getWidth(), glSurfaceView.getHeight(), imageWidth, imageHeight)
                .setMatrix(matrix);
    }
}
