/*
 * Lets the user pick one of the enhancement styles listed in an XML resource and preview it over
 * the photo. The user sets its strength with a seek bar, and on confirm the chosen style is
 * applied at that strength to the full image. After the base class delivers a preview bitmap,
 * startProcessTask classifies the image on a pool thread and chooses a starting style; list taps
 * go through ItemClickListener and scheduleProcessing instead. Both paths run the shared
 * BeautifyOperation, which keeps one processed result per style type in cacheIndexes. All of these
 * paths share selectedIndex, intensities, originalBitmap and beautyBitmap. The volatile busy flag
 * blocks taps, confirm and cancel while work runs, and ProcessHandler or a finally block clears
 * it.
 */
package com.renvozo.meitupic.modularembellish;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScrollHelper;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.library.uxkit.widget.icon.IconView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.views.AlphaImageView;
import com.renvozo.util.ButtonLayoutHelper;
import com.renvozo.util.MatrixHelper;
import com.renvozo.util.PopupHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also listens to the seek bar, the OK and cancel buttons, and the touch callback of the overlay
 * view; every listener works on the same selection and bitmap fields.
 */
public class AutoMeihuaActivity extends MTImageProcessActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AlphaImageView.OnTouchBitmapListener {

    /**
     * Receives the processed preview as its display bitmap, the current style strength as that
     * bitmap's alpha, and either originalBitmap or beautyBitmap as its ground bitmap.
     */
    AlphaImageView overlapView = null;
    RecyclerView filterList = null;

    /**
     * 效果强度列表
     */
    float[] intensities = null;

    /**
     * 各预设效果的默认强度。数组的索引下标从1开始对应各效果，第0个索引为原图的强度。
     */
    private float[] defaultIntensities = new float[]{
            0,
            0.85f,
            0.9f,
            1.0f,
            0.9f,
            0.7f,
            0.8f,
            0.8f,
            1.0f,
            1.0f,
            1.0f
    };
    /**
     * 对比
     */
    private View contrastButton = null;
    /**
     * Tip popup shown next to the seek bar while the user drags; it is created once in initViews
     * and dismissed in onStopTrackingTouch.
     */
    private PopupWindow popupWindow;
    private TextView popupText;

    /**
     * 强度进度条
     */
    private SeekBar intensitySeekBar;

    /**
     * XML中的特效定义
     */
    private ArrayList<FilterItem> filterItems = null;

    /**
     * Assigned in onCreate after initViews has already set the adapter; bindItem reads it to
     * resolve each row's icon resource by name.
     */
    private Resources resources = null;

    /**
     * 第一次显示的预览图片
     */
    boolean firstPreview = true;

    /**
     * 忙等标记，true标识当前忙正在处理，false表示空闲
     */
    volatile boolean busy = false;

    /**
     * Position in adapter.items and also the index into intensities; 0 is the entry that leaves
     * the image unchanged (seek bar hidden, contrast disabled), and 6 is the only style that gets
     * a face-shaped beautyBitmap.
     */
    int selectedIndex = 0;

    /**
     * 原图位图
     */
    Bitmap originalBitmap;

    /**
     * 美型位图
     */
    Bitmap beautyBitmap;

    /**
     * 一旦将原图设置给 overlapView，就将它设置为 true
     */
    private boolean bitmapInitialized = false;


    /**
     * 主界面与Filter Item Adapter
     */
    FilterAdapter adapter;

    /**
     * Holds the activity weakly and turns results posted by the background work into UI updates;
     * whatever the message code, the busy flag is released at the end.
     */
    private static class ProcessHandler extends WeakActivityHandler<AutoMeihuaActivity> {

        public ProcessHandler(AutoMeihuaActivity autoMeihuaActivity) {
            super(autoMeihuaActivity);
        }

        @Override
        protected void onActivityMessage(AutoMeihuaActivity activity, Message msg) {
            // Code 0 is posted after a finished preview pass and -1 after an OutOfMemoryError in
            // startProcessTask or scheduleProcessing; 128 copies selectedIndex into the adapter,
            // and 129 only falls through to the busy reset.
            switch(msg.what) {
                case 128:
                    activity.adapter.setSelectedIndex(activity.selectedIndex);

                    break;
                case 129:

                    break;
                case -1:
                    ToastUtils.showToast(R.string.meitu_auto_embellish__img_process_error);
                    break;
                case 0:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            // Runs for every code, including those passed to super, so each message sent from a
            // worker's finally block ends the busy period that the worker's caller started.
            activity.busy = false;
        }
    }

    /**
     * 图片处理消息句柄
     */
    Handler handler = new ProcessHandler(this);

    /**
     * 列表点击响应
     */
    private ItemClickListener itemClickListener = new ItemClickListener();

    /**
     * Must run before processing starts, because setProcessedBitmap and startProcessTask need the
     * views, adapter and intensities built here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_auto_embellish__main);
        ButtonLayoutHelper.applyMx2OkCancelLayout(getWindow().getDecorView());

        initViews();
        // Needs initViews first for the seek bar and contrast button; with selectedIndex still 0
        // it hides the bar and disables the contrast button.
        updateSeekBar();
        resources = getResources();

        setupOverlay();
    }

    /**
     * 直接显示预览给 overlapView 设置 Bitmap 进入界面
     **/
    private void setupOverlay() {
        // Only runs when a usable bitmap was left in ProcedureCache; originalBitmap gets its own
        // mutable ARGB_8888 copy, so it stays usable after onDestroy clears the cache field.
        if (BitmapUtils.isAvailable(ProcedureCache.resultBitmap)) {
            originalBitmap = ProcedureCache.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Tells setProcessedBitmap that the overlay already has a bitmap, so it does not
            // replace it again.
            bitmapInitialized = true;
            // Ground and display are the same bitmap, so the screen shows the unchanged photo
            // until a style preview arrives.
            overlapView.setGroundBitmap(ProcedureCache.resultBitmap);
            overlapView.setDisplayBitmap(ProcedureCache.resultBitmap, true);
            // View width and height are zero before layout, so the matrix is computed on the first
            // global layout; the listener removes itself so this runs only once.
            overlapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    overlapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Matrix m = MatrixHelper.getInstance()
                            .computeScaledMatrix(overlapView.getWidth(), overlapView.getHeight(), originalBitmap.getWidth(), originalBitmap.getHeight());
                    // A null matrix leaves the overlay's current matrix in place.
                    if (null != m) {
                        overlapView.setBitmapMatrix(m);
                        overlapView.invalidate();
                    }
                }
            });
        }
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("智能优化", StoragePaths.AUTO_RETOUCH_DIR, 1186, 0, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the overlay's current screen matrix into the shared MatrixHelper instance whenever
        // the view returns one.
        Matrix m = overlapView.getMatrixScreen();
        if (null != m) {
            MatrixHelper.getInstance().setMatrix(m);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the cached result bitmap is not kept past this screen;
        // setupOverlay only needs it at creation.
        ProcedureCache.resultBitmap = null;
    }

    /**
     * 预览的时候，将美型位图按计算出的尺寸缩小
     */
    final void fitBeautyBitmap() {
        // Only shrinks, and only when the beauty bitmap is larger than the target on both sides;
        // e.g. if computeScaledSize returns {1080, 1440}, a 3000x4000 bitmap becomes 1080x1440,
        // while an 800x1600 one is kept.
        if (BitmapUtils.isAvailable(beautyBitmap)) {
            // The target size comes from the procedure's original image and the screen size, not
            // from beautyBitmap itself.
            final int[] desireSize = BitmapHelper.computeScaledSize(
                    processProcedure.getOriginalImage(),
                    DensityUtil.getScreenWidth(),
                    DensityUtil.getScreenHeight()
            );
            final int desireWidth = desireSize[0];
            final int desireHeight = desireSize[1];
            if (desireWidth > 0 && desireHeight > 0
                    && beautyBitmap.getWidth() > desireWidth && beautyBitmap.getHeight() > desireHeight) {
                // The last argument turns filtering off for the downscale.
                beautyBitmap = Bitmap.createScaledBitmap(beautyBitmap, desireWidth, desireHeight, false);
            }
        }
    }



    /**
     * 在线程池中根据图片分类结果选出风格并处理预览。如果选中美妆风格且检测到人脸，
     * 会在此时额外生成一张美型位图。
     */
    private void startProcessTask() {
	    // Runs on a pool thread and touches views only inside runOnUiThread. busy is held until
	    // the handler message, or the finally block when no message is sent, clears it.
	    busy = true;
	    ThreadPool.getInstance().execute(() -> {
            Message msg = null;
            try {
                // Turns the classifier output into a list index, e.g. classifier result 5 maps to
                // style 6; unmapped results fall back to 6 when faces were found and to 1
                // otherwise.
                int styleIndex = mapClassification(processProcedure.mProcessPipeline.getImageClassification());
                if (styleIndex < 0) {
                    // 无法映射分类时，按是否有人脸选择默认风格
                    styleIndex = processProcedure.mProcessPipeline.getFaceCount() > 0 ? 6 : 1;
                }
                if (processProcedure != null) {
                    // The preview is always processed at full strength with the cache allowed; the
                    // chosen strength is shown only as overlay alpha and is applied to the real
                    // image in confirm.
                    processProcedure.adjustProcessOnPreview(
                            operation.configure(adapter.items.get(styleIndex).typeId, 1.0F, true));
                    // The beauty bitmap is built at most once: only for style 6, when faces exist,
                    // the original is usable and no beauty bitmap exists yet; it is copied from
                    // originalBitmap, downscaled, then reshaped with the pipeline's face data.
                    if (styleIndex == 6 && processProcedure.mProcessPipeline.getFaceCount() > 0
                            && BitmapUtils.isAvailable(originalBitmap)
                            && !BitmapUtils.isAvailable(beautyBitmap)) {
                        beautyBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        fitBeautyBitmap();
                        ImageProcessPipeline.scenarioBeautyShape(beautyBitmap,
                                processProcedure.mProcessPipeline.getFaceData(),
                                processProcedure.mProcessPipeline.getInterPoint());
                    }
                }
                final int index = styleIndex;
                // View changes must happen on the UI thread; originalBitmap is swapped for the
                // procedure's preview original, and the overlay is only updated when both bitmaps
                // are usable.
                runOnUiThread(() -> {
                    selectedIndex = index;
                    Bitmap image = processProcedure.getPreviewProcessedImage().getImage();
                    originalBitmap = processProcedure.getPreviewOriginalImage().getImage();
                    if (BitmapUtils.isAvailable(image) && BitmapUtils.isAvailable(originalBitmap)) {
                        overlapView.setDisplayBitmap(image, true);
                        // Alpha comes from the style's stored strength, e.g. style 6 starts at 0.8
                        // from defaultIntensities.
                        overlapView.setBitmapAlpha(intensities[selectedIndex]);
                        overlapView.setGroundBitmap(index == 6 && BitmapUtils.isAvailable(beautyBitmap) ? beautyBitmap : originalBitmap);
                        Matrix m = MatrixHelper.getInstance()
                                .computeScaledMatrix(overlapView.getWidth(), overlapView.getHeight(), image.getWidth(), image.getHeight());
                        overlapView.setBitmapMatrix(m);
                        overlapView.invalidate();
                        updateSeekBar();
                        adapter.setSelectedIndex(selectedIndex);
                        adapter.notifyDataSetChanged();
                        filterList.scrollToPosition(selectedIndex);
                        // Cleared before the showProgress(false) call below so that call actually
                        // hides the progress; if the images were unusable, firstPreview stays true
                        // and the progress is not hidden.
                        firstPreview = false;
                    }
                    showProgress(false);
                });
                // Reached only when the block above did not throw; an OutOfMemoryError posts -1
                // instead, which shows the error toast.
                msg = handler.obtainMessage(0);
            } catch (OutOfMemoryError oev) {
                msg = handler.obtainMessage(-1);
            } finally {
                // With no message, as when some other throwable escapes, busy is cleared here
                // because no handler message will do it.
                if (msg != null) {
                    msg.sendToTarget();
                } else {
                    busy = false;
                }
            }
        });
    }


    /**
     * 将分类算法的结果进行映射，适应算法结果与项目代码不一致的问题
     *
     * @param resultType 算法返回的分类结果
     * @return 本项目使用的风格索引，无法映射时为 -1
     */
    private int mapClassification(int resultType) {
        // Mapping table: classifier values 2 and 4 give style 4, 3 gives 2, 1 gives 7, 5 gives 6,
        // 6 gives 1, and every other value gives -1.
        switch (resultType) {
            case 2:
            case 4:
                resultType = 4;
                break;
            case 3:
                resultType = 2;
                break;
            case 1:
                resultType = 7;
                break;
            case 5:
                resultType = 6;
                break;
            case 6:
                resultType = 1;
                break;
            default:
                resultType = -1;
                break;
        }
        return resultType;
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.auto_meihua_title);
        overlapView = (AlphaImageView) findViewById(R.id.img_view_overlap);

        filterList = (RecyclerView) findViewById(R.id.list_view);
        // Keeps one off-screen row cached, and the layout manager scrolls horizontally.
        filterList.setItemViewCacheSize(1);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setDistanceFactor(500.0F);
        // Turning off change animations makes notifyItemChanged rebind a row in place without the
        // default cross-fade.
        if (filterList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) filterList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        filterList.setLayoutManager(layoutManager);


        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // The null check keeps one popup for the life of the activity.
        if (null == popupWindow) {
            View popWinView = View.inflate(this, R.layout.seekbar_tip_content, null);
            popupText = (TextView) popWinView.findViewById(R.id.pop_text);
            popupWindow = new PopupWindow(popWinView, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        contrastButton = findViewById(R.id.btn_contrast);
        // Holding the contrast button shows the untouched original, and lifting or cancelling the
        // touch restores the styled view; returning false leaves the button's own touch handling
        // in place.
        contrastButton.setOnTouchListener((view, event) -> {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOriginal(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                showOriginal(false);
            }
            return false;
        });
        overlapView.setOnTouchBitmapInterface(this);


        // Fills filterItems before the adapter is built, and the adapter keeps that same list.
        loadFilterItems(R.xml.meitu_auto_embellish__plist);
        adapter = new FilterAdapter(filterItems, 0);
        // One slot per list item plus one, filled index by index from defaultIntensities; with ten
        // items the array has 11 slots and slot 6 is 0.8. The list may hold at most ten items, or
        // this copy reads past the defaults.
        intensities = new float[adapter.getItemCount() + 1];

        for (int i = 0; i < intensities.length; i++) {
            intensities[i] = defaultIntensities[i];
        }

        // 设置适配器，配合支持RecyclerView
        filterList.setAdapter(adapter);

    }


    /**
     * 显示原图
     *
     * @param isOriginal 是否显示原图
     */
    private void showOriginal(boolean isOriginal) {
        // Needs originalBitmap to be set; the current overlay matrix is given to MatrixHelper
        // before the new matrix is computed from the view and bitmap sizes.
        if(isOriginal) {
            overlapView.setShouldHide(true);
            overlapView.setGroundBitmap(originalBitmap);
            Matrix m = MatrixHelper.getInstance().setMatrix(overlapView.getBitmapMatrix()).computeScaledMatrix(
                    overlapView.getWidth(), overlapView.getHeight(), originalBitmap.getWidth(),originalBitmap.getHeight());
            overlapView.setBitmapMatrix(m);
            overlapView.invalidate();
        } else {
            Bitmap bmap;
            /* 选中美妆风格且已有美型位图时以它为底图，否则以原图为底图 */
            if(this.selectedIndex == 6 && BitmapUtils.isAvailable(this.beautyBitmap)) {
                bmap = this.beautyBitmap;
            } else {
                bmap = originalBitmap;
            }

            // Unhides the processed layer and puts back the ground chosen above.
            overlapView.setShouldHide(false);
            overlapView.setGroundBitmap(bmap);
            Matrix m = MatrixHelper.getInstance().setMatrix(overlapView.getBitmapMatrix()).computeScaledMatrix(
                    overlapView.getWidth(), overlapView.getHeight(), bmap.getWidth(),bmap.getHeight());
            overlapView.setBitmapMatrix(m);
            overlapView.invalidate();
        }
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    /**
     * 按钮事件
     * @param v 被点击的按钮
     */
    @Override
    public synchronized void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            confirm();
        }
        else if (id == R.id.btn_cancel) {
            cancel();
        }
    }

    /**
     * 取消并回退
     */
    private void cancel() {
        // The busy guard lets repeated presses report the event and finish only once; busy stays
        // set while the activity closes.
        if (!busy) {
            busy = true;
            EventReporter.onEvent(AnalyticsEvents.mhAutono);
            finish();
        }
    }

    /**
     * 按返回键回到上一页面
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * 当前选中风格对应的编号，最终送入统计系统
     * @return String 当前滤镜的功能ID
     */
    private String getStatisticsId() {
        // Indices 0 to 7 map to "300" to "307", e.g. selectedIndex 6 gives "306"; any other index
        // keeps the default "300".
        String id = "300";

        switch (selectedIndex) {
            case 0:
                id = "300";
                break;
            case 1:
                id = "301";
                break;
            case 2:
                id = "302";
                break;
            case 3:
                id = "303";
                break;
            case 4:
                id = "304";
                break;
            case 5:
                id = "305";
                break;
            case 6:
                id = "306";
                break;
            case 7:
                id = "307";
                break;
            default:
                break;
        }
        
        return id;
    }
    

    /**
     * 点击确认，应用效果并保存图片
     */
    private void confirm() {
        // Ignored while a preview is still being processed.
        if (!busy) {
        	// 数据统计类
        	HashMap<String,String> map = new HashMap<String,String>();
        	map.put("优化类型",getStatisticsId());
        	// Strength is reported as a whole percent, e.g. 0.85 becomes "85".
        	map.put("透明度",String.valueOf((int)(intensities[selectedIndex]*100)));
        	EventReporter.dispatchEvent(AnalyticsEvents.mhAutoyes,map);
            FilterItem selectedItem = adapter.items.get(selectedIndex);
            
            // 检测是否已经选择了有效风格
            if (null != selectedItem && selectedItem.typeId != 0) {
                busy = true;
                TaskDialog dlg = new TaskDialog(this, false) {
                    @Override
                    public void doWork() {
                        try {
                            if (null != processProcedure) {
                                // The style is applied at the chosen strength without the cache
                                // when that strength is nonzero, or for style 6 with faces even at
                                // zero; otherwise the procedure is marked unprocessed.
                                if (intensities[selectedIndex] != 0 || 
                                    (selectedIndex == 6 &&
                                    processProcedure.mProcessPipeline.getFaceCount() > 0)) {

                                    processProcedure.adjustProcess(
                                            operation.configure(selectedItem.typeId, intensities[selectedIndex], false));

                                } else {
                                    processProcedure.setImageProcessed(false, false);
                                }
                                
                                // A result intent is built only when the procedure reports valid
                                // processing from the original.
                                if (processProcedure.hasValidProcessFromOriginal()) {
                                    buildResultIntent();
                                }
                            }
                            
                            // finish is posted to the UI thread because doWork does not run there.
                            runOnUiThread(() -> AutoMeihuaActivity.this.finish());
                        } catch (Exception e) {
                            Debug.logException(e);
                        }
                    }
                };
                dlg.execute();

            } else {
                cancel();
            }
        }
        
    }
    
    /**
     * 标记当前滤镜为已点击状态
     */
    private void markNewFilterClicked() {
        // Stores the selected row's typeId, as a string key in the private "automeihua_new_click"
        // preferences; apply writes asynchronously.
        if (adapter != null && selectedIndex >= 0 && selectedIndex < adapter.getItemCount()) {
            SharedPreferences.Editor pre = AutoMeihuaActivity.this.getSharedPreferences("automeihua_new_click",Context.MODE_PRIVATE).edit();
            pre.putBoolean("" + adapter.items.get(selectedIndex).typeId,true);
            pre.apply();
        }

    }
    
    /**
     * 判断该类型的滤镜是否已经被点击过
     * @param typeId 滤镜ID
     * @return 是否已被点击
     */
    private boolean isNewClicked(int typeId) {
        SharedPreferences pre = AutoMeihuaActivity.this.getSharedPreferences("automeihua_new_click",Context.MODE_PRIVATE);
        // Entries never written read as false, so every filter flagged new keeps its badge until
        // it is tapped once.
        return pre.getBoolean("" + typeId,false);
    }
    
    /**
     * 在每次点击风格图标的时候延迟执行预览处理，
     * 处理结束后通过消息或直接重置busy标记。
     */
    private void scheduleProcessing() {
        // Follows the same steps as startProcessTask, but for the style the user tapped and with
        // the overlay's existing matrix kept.
        TaskDialog dlg = new TaskDialog(this, false) {
            @Override
            public void doWork() {
                Message msg = null;
                try {
                    if(null != processProcedure) {
                    	// Always previews at strength 1 with the cache allowed, so returning to an
                    	// earlier style reuses its result from cacheIndexes.
                    	processProcedure.adjustProcessOnPreview(
                                operation.configure(adapter.items.get(selectedIndex).typeId, 1, true));
                        
                        // 如果选择了美妆效果，同时检测到人脸
                        // 则需要额外生成一张美型后的预览位图，以供滑动对比。
                        if (selectedIndex == 6 && processProcedure.mProcessPipeline.getFaceCount() > 0
                                && BitmapUtils.isAvailable(originalBitmap)
                                && !BitmapUtils.isAvailable(beautyBitmap)) {

                            beautyBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            fitBeautyBitmap();

                            ImageProcessPipeline.scenarioBeautyShape(beautyBitmap,
                                    processProcedure.mProcessPipeline.getFaceData(),
                                    processProcedure.mProcessPipeline.getInterPoint());
                        }


                        // For typeId 0 the procedure is marked as not processed after the preview
                        // run, so nothing counts as applied.
                        if(adapter.items.get(selectedIndex).typeId == 0) {
                            // 如果Filter的Type为0，则表示原图，将processProcedure标记为isImageProcessed = false
                            processProcedure.setImageProcessed(false, true);
                        }
                    }

                    runOnUiThread(() -> {
                        Bitmap image = processProcedure.getPreviewProcessedImage().getImage();
                        originalBitmap = processProcedure.getPreviewOriginalImage().getImage();
                        if (BitmapUtils.isAvailable(image) && BitmapUtils.isAvailable(originalBitmap)) {
                            // The current matrix is copied before the display bitmap is replaced,
                            // so the new matrix is computed from the matrix in effect before the
                            // swap.
                            Matrix current = new Matrix();
                            current.set(overlapView.getBitmapMatrix());
                            overlapView.setDisplayBitmap(image, true);
                            overlapView.setBitmapAlpha(intensities[selectedIndex]);
                            overlapView.setGroundBitmap(selectedIndex == 6 && BitmapUtils.isAvailable(beautyBitmap) ? beautyBitmap : originalBitmap);
                            Matrix m = MatrixHelper.getInstance().setMatrix(current)
                                    .computeScaledMatrix(overlapView.getWidth(), overlapView.getHeight(), image.getWidth(), image.getHeight());
                            overlapView.setBitmapMatrix(m);
                            overlapView.invalidate();
                        }
                    });

                    msg = handler.obtainMessage(0);
                } catch (OutOfMemoryError oev) {
                	msg = handler.obtainMessage(-1);
                } finally {
                    if (msg != null) {
                        msg.sendToTarget();
                    } else {
						// 出现异常的情况
                        busy = false;
                    }
                }
            }
        };
        // Work starts 200 ms after the tap; busy, set by the click, stays true until the message
        // or finally block clears it.
        dlg.executeDelayed(200);
    }
    
    /**
     * 将调节的强度推到强度条上
     * 并更新UI上Contrast比较按钮的状态，强度变化或者风格变化都将会调用本方法。
     */
    final void updateSeekBar() {
        if (null != intensitySeekBar) {
            if (selectedIndex > 0) {
                // Strength maps to progress in percent, e.g. 0.85 sets progress 85; these
                // programmatic changes arrive with fromUser false.
                intensitySeekBar.setProgress((int) (intensities[selectedIndex] * 100));
                intensitySeekBar.setVisibility(View.VISIBLE);
            } else {
                intensitySeekBar.setVisibility(View.INVISIBLE);
            }
            updateContrastButton();
        }
    }

    /**
     * 更新 Contrast 对比按钮的状态
     */
    private void updateContrastButton() {
        if(selectedIndex == 0) {
            /* 当 selectedIndex == 0 的时候，为原图，contrast按钮为disabled状态。*/
            contrastButton.setEnabled(false);
        } else {
            // Enabled when the style layer has some strength, or for style 6 when a beauty bitmap
            // exists, since that ground already differs from the original at zero strength.
            contrastButton.setEnabled(intensities[selectedIndex] > 0 || selectedIndex == 6 && BitmapUtils.isAvailable(beautyBitmap));
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress callbacks after finishing are ignored.
        if (isFinishing()) {
            return;
        }
        // Only user drags change strength, so the progress set by updateSeekBar never writes back
        // into intensities.
        if (fromUser) {
            PopupHelper.showSeekBarTip(this.popupWindow, this.popupText, seekBar);

            try {
                // Progress 70 becomes 0.7f and is shown right away as the overlay alpha; the catch
                // covers a selectedIndex outside the array.
                intensities[selectedIndex] = progress * 1.0f / 100.f;
                overlapView.setBitmapAlpha(intensities[selectedIndex]);
            } catch(ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag can end at zero strength, so the contrast button state is rechecked here.
        popupWindow.dismiss();
        updateContrastButton();
    }

    /**
     * 加载filter列表的xml，字符串来源于资源ID
     * @param filterResourceId filter列表Xml资源id
     */
    private void loadFilterItems(int filterResourceId) {
        // Reuses the list when it already exists, so a reload replaces the items instead of adding
        // to them.
        if (null == filterItems) {
            filterItems = new ArrayList<FilterItem>(9);
        } else {
            filterItems.clear();
        }

        
        XmlResourceParser xmlParser = getResources().getXml(filterResourceId);

        try {
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String name = xmlParser.getName();
                    if (name.equals("filter")) {
                        FilterItem item = new FilterItem();
                        // The first three attributes are read by position: title, icon resource
                        // name, and typeId (0 when not an integer). Each filter tag must list
                        // these three first; later ones are matched by name.
                        item.title = xmlParser.getAttributeValue(0);
                        item.resName = xmlParser.getAttributeValue(1);
                        item.typeId = xmlParser.getAttributeIntValue(2, 0);
                        
                        int attrCount = xmlParser.getAttributeCount();
                        for (int i = 3; i != attrCount; i++) {
                            if (xmlParser.getAttributeName(i).equals("statisticsId")) {
                                item.statisticsId = xmlParser.getAttributeValue(i);
                            } else if (xmlParser.getAttributeName(i).equals("isNewFilter")) {
                                item.isNew = xmlParser.getAttributeBooleanValue(i, false);
                            }
                        }
                        
                        // A filter marked new loses its badge once preferences record a tap on its
                        // typeId.
                        if (item.isNew && isNewClicked(item.typeId)) {
                            item.isNew = false;
                        }
                        filterItems.add(item);
                    }
                }
                // Advances the parser; on a parse or IO error the items read so far stay in the
                // list, and the parser is closed in every case.
                xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xmlParser.close();
        }
    }
    
    /**
     * 滤镜适配器，使用RecyclerViewAdapter来表示数据与组件。
     * 这是实现RecyclerView显示数据的必要环节
     */
    class FilterAdapter extends RecyclerView.Adapter {
        /**
         * Same list object as filterItems, so the activity's adapter.items lookups and the rows
         * always agree.
         */
        ArrayList<FilterItem> items;
        /**
         * Kept apart from the activity's selectedIndex and only used to pick the highlighted row;
         * ItemClickListener, ProcessHandler and startProcessTask keep the two in step.
         */
        private int selectedIndex = 0;
        
        public FilterAdapter(ArrayList<FilterItem> items, int selectedIndex) {
            super();
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FilterViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // 载入布局容器
            Context ctx = AutoMeihuaActivity.this;
            View itemLayout = LayoutInflater.from(ctx)
                    .inflate(R.layout.meitu_auto_embellish__filter_item, parent, false);
            final FilterViewHolder h = new FilterViewHolder(itemLayout);
            
            h.iconView = (IconView) itemLayout.findViewById(R.id.galleryImage);
            h.titleView = (TextView) itemLayout.findViewById(R.id.galleryText);
            h.newView = (TextView) itemLayout.findViewById(R.id.txt_view_new);
            return h;
        }

        public void bindItem(FilterViewHolder holder, int position) {
            FilterItem item = items.get(position);
            // Resolves the icon resource from the item's name among string resources;
            // getIdentifier returns 0 when no such name exists.
            holder.resId = resources.getIdentifier(item.resName, "string", getPackageName());
            holder.titleView.setText(item.title);
            
            /* 展示 new 未使用单元 */
            if (item.isNew) {
                holder.newView.setText(getText(R.string.meitu_embellish__txt_new));
                holder.newView.setBackgroundDrawable(getResources().getDrawable(R.drawable.meitu_embellish__bg_new));
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.INVISIBLE);
            }
            
            // A row is highlighted only when its position matches the adapter's selected index.
            updateItemView(holder, position == selectedIndex);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }


    /**
     * 滤镜列表点击事件Listener
	 */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored while busy, on the row already selected, or when the view has no
            // adapter position (-1).
            int index = filterList.getChildAdapterPosition(v);
            if (!busy && selectedIndex != index && index != -1) {
            	busy = true;
                adapter.setSelectedIndex(index);
                RecyclerViewScrollHelper.scrollToPosition(filterList.getLayoutManager(), filterList, index);
                FilterViewHolder holder = (FilterViewHolder) filterList.findViewHolderForAdapterPosition(index);
                // Rows are refreshed before selectedIndex changes, so the first call targets the
                // old row and the second the new one; e.g. moving from 1 to 4 rebinds rows 1 and
                // 4, and only 4 is highlighted.
                adapter.notifyItemChanged(selectedIndex);
                adapter.notifyItemChanged(index);
                selectedIndex = index;
                // Reads the selectedIndex just updated; the seek bar then shows the new style's
                // stored strength.
                scheduleProcessing();
                updateSeekBar();
                if (holder != null) {
                    // Hides the badge at once when the row is on screen; markNewFilterClicked
                    // saves it for later launches.
                    holder.newView.setVisibility(View.INVISIBLE);
                }
                markNewFilterClicked();
            }
        }
    }


    /**
     * 滤镜列表item ViewHolder，保留着绘图的部分组件。
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private IconView iconView;
        private TextView titleView;
        private TextView newView;
        private int resId;
        public FilterViewHolder(View itemView) {
            super(itemView);
            // Every row gets the shared itemClickListener when it is created, so rows reused by
            // the list need no new listener.
            itemView.setOnClickListener(itemClickListener);
        }
    }
    
    
    /**
     * 刷新特效Item的显示，渲染选中效果
     * @param holder Item单元
     * @param selected 该Item是否被选中
     */
    private void updateItemView(FilterViewHolder holder, boolean selected) {
        if (null != holder) {
            // Icon, selected icon state and selected title state are set on every bind, so a
            // reused row never keeps an old highlight.
            holder.iconView.setIconRes(holder.resId);
            holder.iconView.setSelected(selected);
            holder.titleView.setSelected(selected);
        }
    }

    /**
     * 处理缓存与游标类，每个已经处理过 功能单元 都将有效地存在本缓存中
     */
    SparseArray<CacheIndex> cacheIndexes = new SparseArray<>();

    /**
     * 按风格类型与强度处理图片，并缓存各风格的处理结果
     */
    BeautifyOperation operation = new BeautifyOperation();
    /**
     * Single shared instance: configure overwrites type, intensity and cache choice and returns
     * this, so each call site sets all three right before handing it to the procedure.
     */
    class BeautifyOperation implements ImageProcessProcedure.PipelineOperation {
        int type = -1;
        float intensity = -1;
        boolean reuseCache;
        BeautifyOperation configure(int type, float intensity, boolean reuseCache) {
            this.type = type;
            this.intensity = intensity;
            this.reuseCache = reuseCache;
            return this;
        }
        @Override
        public void apply(ImageProcessPipeline pipeline) {
            // 参数有效性检测。
            if (null == pipeline || type == -1 || intensity == -1) {
                return;
            }
            final CacheIndex index = cacheIndexes.get(type);
            // The cache is used only when allowed and the entry for this type is loaded; confirm
            // passes false, so the final image is always processed again at the chosen strength,
            // and that result replaces the cache entry for its type.
            if (reuseCache && index != null && index.isLoaded()) {
                // 使用缓存的处理结果
                pipeline.pipeline_replace(index.takeBitmap(), index.takeFaceData());
            } else {
                // 重新处理并缓存结果
                CacheIndex newCache = pipeline.pipeline_scenarioBeautify(type, intensity)
                        .cacheCurrent(pipeline.getCacheDir()+File.separator+"AutoMeihuaActivity"+type, true);
                cacheIndexes.put(type, newCache);
            }
        }
    }

    @Override
    public void showProgress(boolean show) {
        // Requests to show are ignored, and hiding reaches the base class only after the first
        // preview has been drawn.
        if (!show && !firstPreview) {
            super.showProgress(false);
        }
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        // Runs only when setupOverlay found no cached bitmap; the preview original then fills both
        // overlay layers, and the matrix is computed in a posted task.
        if (!bitmapInitialized && null != processProcedure
                && BitmapHelper.isValid(processProcedure.getProcessedImage())) {
            originalBitmap = processProcedure.getPreviewOriginalImage().getImage();
            overlapView.setDisplayBitmap(originalBitmap, true);

            overlapView.setGroundBitmap(originalBitmap);
            overlapView.post(() -> {
                Matrix m = MatrixHelper.getInstance()
                        .computeScaledMatrix(overlapView.getWidth(), overlapView.getHeight(), originalBitmap.getWidth(), originalBitmap.getHeight());
                if (null != m) {
                    overlapView.setBitmapMatrix(m);
                    overlapView.invalidate();
                }
            });
        }
        // 在预览出图后才开始进行异步的图片分类识别
        startProcessTask();
    }
    
    /**
     * 特效列表Item数据结构
     */
    class FilterItem {
        /**
         * typeId stays -1 until parsed; a parsed 0 means the unchanged image, and statisticsId and
         * isNew come from the optional named attributes.
         */
        public String title = null;
        public String resName = null;
        public int typeId = -1;
        public boolean isNew = false;
        public String statisticsId = null;
    }


    @Override
    public void onTouchModeChanged(boolean touchMode) {
        // Touch mode true shows the untouched original, the same as holding the contrast button;
        // false returns to the styled view.
        if (touchMode) {
            showOriginal(true);
        } else {
            showOriginal(false);
        }
    }


}
