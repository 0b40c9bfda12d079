/*
 * Hosts the filter (effect) editing screen. onCreate takes the image classification from the
 * launching procedure, then initComponents shows a preview bitmap and connects
 * FilterPreviewController, FilterAdjustController and a FilterSelectorFragment to each other. Ok,
 * cancel and back finish the page only while the presenter is not processing. A selection that
 * reaches the activity through uiHandler is recorded on the procedure, reported to analytics, and
 * then the page finishes. onDestroy clears the static preview bitmap and the classification holder
 * so a later screen starts from a clean state.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.debugpanel.ProcedureCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.ParcelableStateCache;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ActivityFilter extends MTImageProcessActivity implements View.OnClickListener, CentralController {
    /**
     * A preview-sized copy of the image, at most 66dp on each side. It is filled once, either from
     * the cached bitmap or from the first processed bitmap that is available.
     */
    private Bitmap thumbnailBitmap;

    private FilterPreviewController<ActivityFilter> filterPresenter;
    private FilterAdjustController<ActivityFilter> paramsController;
    private AnimatedTipView statePrompt;
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the classification is already in the holder when the base
        // class sets up.
        loadImageClassification();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_filters__activity_filter);
        initTopBar();
        initComponents();
    }

    // Takes over the image classification of the procedure that started this page.
    private void loadImageClassification() {
        String id = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> procedureRef = ProcedureCache.weakProcedures.get(id);
        // If the id has no entry, or the procedure has already been collected, nothing is set and
        // the holder keeps its previous value.
        ImageProcessProcedure last = procedureRef != null ? procedureRef.get() : null;
        if (last != null) {
            FilterImageClassificationHolder.setImageClassification(last.mProcessPipeline.getImageClassification());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // initialized only becomes true at the end of initComponents, so focus events that arrive
        // during setup are ignored.
        if (hasFocus && initialized && filterPresenter != null) {
            filterPresenter.syncEffectLabelWidth();
        }
    }

    private void initTopBar() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.mainmenu_effect);
    }

    /**
     * Returns the full-size ProcedureCache.resultBitmap, not the scaled copy. Making the thumbnail
     * is a side effect. Returns null when the cache is not usable.
     */
    public Bitmap getCachedPreviewBitmap() {
        final Bitmap scaledBitmap;
        Bitmap cache = ProcedureCache.resultBitmap;
        if (BitmapUtils.isAvailable(cache)) {
            scalePreviewBitmap(cache);
            scaledBitmap = cache;
        } else {
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    private void scalePreviewBitmap(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            // The target size comes from BitmapHelper for a bound of 66dp by 66dp converted to
            // pixels, and the scaled copy is filtered.
            int[] scaledSize = BitmapHelper.calculateScaledSize(bitmap.getWidth(), bitmap.getHeight(),
                    DensityUtil.dip2px(66.0F), DensityUtil.dip2px(66.0F));
            thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], true);
        }
    }

    private void initComponents() {
        statePrompt = new AnimatedTipView<ActivityFilter>(this, R.id.state_prompt);
        FilterPreviewController<ActivityFilter> _filterPresenter = new FilterPreviewController<>(this, processProcedure);
        filterPresenter = _filterPresenter;

        // In async mode the cached bitmap is shown at once. If the processed bitmap is not ready,
        // the presenter's condition and lock go to setSyncLock, and setProcessedBitmap shows the
        // real image once it arrives.
        if (processProcedure.isModeAsyncInitialize()) {
            filterPresenter.showPreviewBitmap(getCachedPreviewBitmap());

            if (!isBitmapReady()) {
                setSyncLock(filterPresenter.newCondition("condition__display_image_initialized"),
                        filterPresenter.getConditionCoordinateLock());
            } else {
                filterPresenter.showPreviewBitmap(getProcessedBitmap());
            }

        } else {
            filterPresenter.showPreviewBitmap(getProcessedBitmap());
        }

        UiWrapper centralControl =
                new UiWrapper(FilterPreviewController.class.getSimpleName())
                        .wrapUi(findViewById(R.id.rl_adjustable_params), true)
                        .wrapUi(findViewById(R.id.tv_show_filter_name), false)
                        .wrapUi(findViewById(R.id.state_prompt), false)
                        .wrapUi(findViewById(R.id.btn_contrast), false);

        FilterAdjustController<ActivityFilter> _paramsController = new FilterAdjustController<>(this, centralControl);
        paramsController = _paramsController;
        paramsController.setCallback(filterPresenter);

        FragmentManager fm = getSupportFragmentManager();
        // Looks up an existing fragment by tag before creating one, so a restored selector is
        // reused and its arguments are set only once.
        FilterSelectorFragment fsf = (FilterSelectorFragment) fm.findFragmentByTag("FragmentFilterSelector");
        if (fsf == null) {
            fsf = new FilterSelectorFragment();
            Bundle args = new Bundle();
            args.putLong("long_arg_key_involved_sub_module",
                    SubModule.FILTER.getSubModuleId());
            args.putBoolean("arg_key_material_use_single_list", true);
            args.putBoolean("arg_key_support_quick_scroll_end", true);
            args.putBoolean("arg_key_resolve_initial_material_lazy", true);
            fsf.setArguments(args);
            fm.beginTransaction().replace(R.id.fl_fragment_filter_list, fsf, "FragmentFilterSelector").commitAllowingStateLoss();
        }

        // Only bit 0 of the flag counts. For example, a flag of 3 gives 3 & 1 = 1 (original), and
        // a flag of 2 gives 0.
        boolean isOriginal = (getIntent().getIntExtra("extra_processed_state_flag_as_original", 0) & 1) != 0;
        fsf.setProcessedAsOriginal(isOriginal);

        // This wiring runs for a new fragment and for a reused one, so a fragment restored after
        // recreation points at this activity's controllers.
        _filterPresenter.setSelectorFragment(fsf);
        fsf.setPreviewController(_filterPresenter);
        fsf.materialViewModel.setListener(statePrompt);
        fsf.setAdjustController(_paramsController);
        // Set last, so that onWindowFocusChanged only touches a presenter that is fully wired.
        initialized = true;
    }

    private void clearMaterialCache() {
        ParcelableStateCache.parcelableCache.clear();
    }

    @Override
    protected void setProcessedBitmap(Bitmap processedBitmap) {
        super.setProcessedBitmap(processedBitmap);
        // The thumbnail is created only while none is usable yet, so later processed bitmaps do
        // not replace it.
        if (!BitmapUtils.isAvailable(thumbnailBitmap) && BitmapUtils.isAvailable(processedBitmap)) {
            scalePreviewBitmap(processedBitmap);
        }
        // filterPresenter is null until initComponents runs, so a call made before then only
        // stores the bitmap.
        if (filterPresenter != null) {
            filterPresenter.showPreviewBitmap(processedBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Cancel also works when there is no presenter. It is ignored while a filter is still
            // being processed.
            if (filterPresenter == null || !filterPresenter.isProcessing()) {
                EventReporter.onEvent(AnalyticsEvents.mhEffectsno);
                finish();
            }
        } else if (id == R.id.btn_ok) {
            if (filterPresenter != null && !filterPresenter.isProcessing()) {
                ModuleBridge.appsFlyerStatistics(this, "mh_effectsyes");
                // With a valid preview process, the selected filter goes to the presenter.
                // Otherwise the page finishes without applying anything, and analytics are sent
                // only when the original entry (index 0) is selected.
                if (processProcedure != null && processProcedure.hasValidProcessFromPreview() && filterPresenter != null) {
                    FilterEntity selected = filterPresenter.getFilterEntity();
                    if (selected != null) {
                        filterPresenter.applyFilter(selected);
                    }
                } else {
                    FilterEntity selected = filterPresenter.getFilterEntity();
                    if (selected != null && selected.filterIndex == 0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("应用特效(6.0后)", "1010");
                        map.put("特效滑竿值(6.0后)", "无");
                        map.put("美颜滑竿值(6.0后)", "无");
                        map.put("识别类别", String.valueOf(processProcedure.mProcessPipeline.getImageClassification()));
                        EventReporter.dispatchEvent(AnalyticsEvents.mhEffectsyes, map);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Reached through uiHandler when the presenter reports a selection. A null selection only
     * clears the material cache and leaves the page open.
     */
    private void applyFilter(FilterEntity selected) {
        if (selected == null) {
            clearMaterialCache();
        } else {
            boolean isCameraOrPhotoEdit = (getIntent().getIntExtra("extra_processed_state_flag_as_original", 0) & 1) != 0;
            // For example, with flag 0, filterIndex 2 and a used beauty intensity of 0, no
            // processed state is added. With the flag's bit 0 set, it is added for any filter.
            if (isCameraOrPhotoEdit || selected.filterIndex != 0 && selected.getActuallyUsedBeautyIntensity() > 0) {
                processProcedure.appendImageProcessedState(1);
            }
            Bundle dataBundle = new Bundle(2);
            TopicEntity topic = new TopicEntity().processTopicScheme(selected.getTopicScheme());
            dataBundle.putSerializable("image_process_extra__material", topic);
            dataBundle.putString("image_process_extra__filter_name", selected.getMaterialName());
            processProcedure.appendExtraData(dataBundle);
            // The material topic and filter name are attached to the procedure before the result
            // intent is built, so that both go into the result.
            buildResultIntent();

            HashMap<String, String> map = new HashMap<String, String>();
            if (selected.filterIndex != 0) {
                // When there is more than one inner filter, the inner index is made 1-based. For
                // example, material 5 with inner index 0 is reported as "5.1".
                map.put("应用特效(6.0后)", selected.maxInnerFilterCount > 1 ? String.valueOf(selected.getMaterialId()) + "." + String.valueOf(selected.getCurrentInnerFilterIndex(false) + 1) : String.valueOf(selected.getMaterialId()));
                map.put("特效滑竿值(6.0后)", String.valueOf(selected.getFilterAlpha()));
                map.put("美颜滑竿值(6.0后)", String.valueOf(selected.getUserAdjustedBeautyIntensity()));
                map.put("识别类别", String.valueOf(processProcedure.mProcessPipeline.getImageClassification()));
            } else {
                map.put("应用特效(6.0后)", "1010");
                map.put("特效滑竿值(6.0后)", "无");
                map.put("美颜滑竿值(6.0后)", "无");
                map.put("识别类别", String.valueOf(processProcedure.mProcessPipeline.getImageClassification()));
            }
            EventReporter.dispatchEvent(AnalyticsEvents.mhEffectsyes, map);

            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (filterPresenter != null) {
            // Preview resources are given up each time the page leaves the foreground, not only
            // when it is destroyed.
            filterPresenter.releaseResources();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statePrompt != null) {
            statePrompt.destroy();
        }
        if (filterPresenter != null) {
            filterPresenter.destroy();
        }
        if (paramsController != null) {
            paramsController.destroy();
        }
        // Clears static state shared across screens, so the next filter page does not see this
        // page's bitmap or classification.
        ProcedureCache.resultBitmap = null;
        FilterImageClassificationHolder.reset();
    }

    /**
     * Holds the activity weakly and sends each message kind to the matching activity method.
     * Messages of any other kind are ignored.
     */
    private static class FilterMessageHandler extends WeakActivityHandler<ActivityFilter> {
        public FilterMessageHandler(ActivityFilter target) {
            super(target);
        }

        @Override
        protected void onActivityMessage(ActivityFilter target, Message msg) {
            if (msg.what == FilterPreviewController.previewFailedWhat) {
                target.clearMaterialCache();
            } else if (msg.what == FilterPreviewController.filterSelectedWhat) {
                if (msg.obj instanceof FilterEntity) {
                    target.applyFilter((FilterEntity) msg.obj);
                }
            } else if (msg.what == FilterPreviewController.filterChangedWhat) {
                Debug.d("ActivityFilter", "Message not cared.");
            } else if (msg.what == MaterialBaseFragment.uniqueMessageWhat && target.statePrompt != null) {
                // A positive arg1 picks the online-missing text, and zero or a negative value
                // picks the inline-missing text.
                target.statePrompt.show(msg.arg1 > 0 ?
                        R.string.material_online_missed : R.string.material_inline_missed);
            }
        }
    }

    /**
     * Created with the activity, so it is ready before onCreate; getUiHandler returns it.
     */
    private final FilterMessageHandler uiHandler = new FilterMessageHandler(this);

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void setInteractive(boolean state) {
        // The change may be requested off the main thread, so it is posted to the UI thread and
        // passes state on to showProgress.
        runOnUiThread(UiStateRunnable.create(this, state));
    }

    @Override
    public void notifyStatus(boolean succeed, String state) {
    }

    @Override
    public void waitFor(long time) {
        // Posts a timed progress display of the given length to the UI thread.
        runOnUiThread(DelayedValueRunnable.create(this, time));
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        // Builds the procedure for this page and asks it for a presupposed initial face count.
        return new ImageProcessProcedure("美化-特效",
                StoragePaths.FILTER_DIR, 1186, 0, true)
                .setNeedPresupposedInitialFaceCount(true);
    }

    @Override
    protected boolean shouldSkipPreview() {
        int minX = DensityUtil.getScreenWidth();
        int minY = DensityUtil.getScreenHeight();
        // Instead of skipping, this builds a preview sized to fit the screen and then always
        // returns true.
        int[] screenScaledSize = BitmapHelper.calculateScaledSize(processProcedure.getOriginalImage(), minX, minY);
        processProcedure.generatePreview(screenScaledSize[0], screenScaledSize[1]);
        return true;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int count = getSupportFragmentManager().getBackStackEntryCount();

            // Back with no fragment back stack acts like cancel. It is consumed even while
            // processing, so the page stays open. With back stack entries, the base class handles
            // it.
            if (count == 0) {
                if (filterPresenter == null || !filterPresenter.isProcessing()) {
                    EventReporter.onEvent(AnalyticsEvents.mhEffectsno);
                    finish();
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is always consumed.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
