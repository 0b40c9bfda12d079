/*
 * Builds the camera effect panel, in which a radio group switches between filter, beauty-level and
 * beauty-shape sub-panels. These sub-panels are child fragments stacked in one frame and shown or
 * hidden by fragment transactions. Setup reads its options from the arguments bundle, binds the
 * views, creates or reuses the children by tag and then themes the panel. The theme comes from the
 * temp-effect mode or from the stored photo ratio. When the tab changes, the panel swaps the shown
 * child, dims the other tabs to 0.3 alpha, reports an analytics event and tells ActivityCamera
 * whether to show its tip.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * Registers itself as the radio group's listener in onCreateView, so tab taps arrive in
 * onCheckedChanged.
 */
public class CameraEffectFragment extends CameraBaseFragment implements RadioGroup.OnCheckedChangeListener {

    private RelativeLayout subRootLayout;
    private RelativeLayout rootLayout;
    private RadioButton filterSwitchButton;
    private RadioButton beautyLevelSwitchButton;
    private RadioButton beautyShapeSwitchButton;
    private View filterContainer;
    private View beautyContainer;
    private View beautyShapeContainer;
    private ImageView filterIcon;
    private ImageView beautyIcon;
    private ImageView beautyShapeIcon;
    private TextView filterLabel;
    private TextView beautyLabel;
    private TextView beautyShapeLabel;
    private View dividerLine;

    /**
     * Typed as CameraMaterialPanel but created as a FilterSelectorFragment. It stays null until
     * setupChildFragments runs, which is why the accessors below check for null.
     */
    private CameraMaterialPanel filterFragment;
    /**
     * Remains null when isEffectSwitchEnabled returns false, and onCheckedChanged then ignores
     * every tab change.
     */
    private BeautyLevelFragment beautyLevelFragment;
    /**
     * Created only when isBeautyShapeEnabled is true, so every use of it is null-checked.
     */
    private BeautyShapeFragment beautyShapeFragment;
    private SeekBar intensitySeekBar;
    /**
     * Handed to the filter fragment's view model only when that fragment is newly created.
     * setFilterListener therefore has an effect only if it is called before onCreateView.
     */
    private AnimatedTipView filterListener;
    /**
     * Read from the arguments and passed on to FilterSelectorFragment.newInstance.
     */
    private boolean hueEffectLocked;
    private final String sessionTag = "FragmentCameraFilterSelector";
    /**
     * Tag of the child that starts visible and checked. It defaults to the filter tag when the
     * argument is absent.
     */
    private String initialSubFragmentTag = "FragmentCameraFilterSelector";
    /**
     * Passed to both the beauty-level and filter children. applyThemeColors reads the same
     * argument again, and the value 1 selects the temp-page theme.
     */
    private int tempEffectMode = 0;

    /**
     * These tags are used both to add the children and to find them again in the child fragment
     * manager after recreation.
     */
    private static final String FRAGMENT_FILTER = "FragmentCameraFilterSelector";
    private static final String FRAGMENT_BEAUTY = "FragmentBeautyLevel";
    private static final String FRAGMENT_BEAUTY_SHAPE = "FragmentBeautyShape";

    private static final String KEY_EFFECT_LOCK_ENABLE = "key_hue_effect_locked";

    public CameraEffectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance never stores the lock or initial-tag keys. getBoolean then yields false and
        // getString yields FRAGMENT_FILTER, unless a caller supplies other arguments.
        Bundle args = getArguments();
        if (args != null) {
            hueEffectLocked = args.getBoolean(KEY_EFFECT_LOCK_ENABLE);
            tempEffectMode = args.getInt("key_temp_effect_mode");
            initialSubFragmentTag = args.getString("key_initial_sub_fragment_tag", FRAGMENT_FILTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the framework attaches the returned
        // view to the container itself.
        View root = inflater.inflate(R.layout.meitu_camera__effect, container, false);

        subRootLayout = (RelativeLayout) root.findViewById(R.id.sub_root_layout);

        rootLayout = (RelativeLayout) root.findViewById(R.id.root_layout);

        filterSwitchButton = (RadioButton) root.findViewById(R.id.rb_switch_filter);
        beautyLevelSwitchButton = (RadioButton) root.findViewById(R.id.rb_switch_beauty_level);
        beautyShapeSwitchButton = (RadioButton) root.findViewById(R.id.rb_adjust_beauty_shape_intensity);

        filterContainer = root.findViewById(R.id.rl_filter);
        beautyContainer = root.findViewById(R.id.rl_beauty);
        beautyShapeContainer = root.findViewById(R.id.rl_beauty_shape);

        filterIcon = (ImageView) root.findViewById(R.id.iv_filter);
        beautyIcon = (ImageView) root.findViewById(R.id.iv_beauty);
        beautyShapeIcon = (ImageView) root.findViewById(R.id.iv_beauty_shape);

        filterLabel = (TextView) root.findViewById(R.id.tv_filter);
        beautyLabel = (TextView) root.findViewById(R.id.tv_beauty);
        beautyShapeLabel = (TextView) root.findViewById(R.id.tv_beauty_shape);

        // Hides the beauty-shape tab and its label block. setupChildFragments repeats the same
        // check, so no beauty-shape child is created in this case either.
        if (!isBeautyShapeEnabled()) {
            beautyShapeSwitchButton.setVisibility(View.GONE);
            beautyShapeContainer.setVisibility(View.GONE);
        }
        dividerLine = root.findViewById(R.id.line);

        // The seek bar starts hidden, and callers reach it through getIntensitySeekBar. Zeroing
        // the top margin makes the root layout start flush with the top.
        intensitySeekBar = (SeekBar) root.findViewById(R.id.seekbar);
        intensitySeekBar.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        mlp.topMargin = 0;
        rootLayout.setLayoutParams(mlp);

        // Must run after the views above are bound, because it checks radio buttons and sets
        // container alpha for the initially selected child.
        setupChildFragments();

        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.rg_switch_effect);
        if(!isEffectSwitchEnabled()) {
            radioGroup.setVisibility(View.GONE);
        }
        // Attached after setupChildFragments, so the setChecked calls made there do not reach
        // onCheckedChanged and produce no analytics event or transaction.
        radioGroup.setOnCheckedChangeListener(this);

        // Must come after setupChildFragments, because applyThemeColors calls reset on
        // filterFragment, which would be null before it.
        applyThemeColors();

        return root;
    }

    public SeekBar getIntensitySeekBar() {

        return intensitySeekBar;
    }

    /**
     * 美颜或滤镜都显示
     */
    private boolean isEffectSwitchEnabled() {
        // Returns a constant true, so the guards that call it always take their enabled path.
        return true;
    }

    private boolean isBeautyShapeEnabled() {
        // Beauty shape is offered only while CameraPrefs reports the feature as not disabled.
        return !CameraPrefs.isFeatureDisabled();
    }

    private void setupChildFragments() {
        // These are the defaults used when the fragment has no arguments.
        int variant = 0;
        boolean isHorizontalPicture = false;
        boolean shouldBeTreatedAsRatio43 = false;

        final Bundle arguments = getArguments();
        if (arguments != null) {
            variant = arguments.getInt("key_camera_variant");
            isHorizontalPicture = arguments.getBoolean("key_is_horizontal_picture", false);
            shouldBeTreatedAsRatio43 = arguments.getBoolean("key_should_be_treated_as_ratio_43", false);
        }

        // All three children are added in one transaction, so the add and hide steps take effect
        // together when it commits. A child already restored under its tag is reused, and then it
        // is neither re-added nor used to change the checked or alpha state.
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isEffectSwitchEnabled()) {
            beautyLevelFragment = (BeautyLevelFragment) fragmentManager.findFragmentByTag(FRAGMENT_BEAUTY);
            if (beautyLevelFragment == null) {
                beautyLevelFragment = BeautyLevelFragment.newInstance(true, variant, true, isHorizontalPicture, shouldBeTreatedAsRatio43, tempEffectMode);
                transaction.add(R.id.frame, beautyLevelFragment, FRAGMENT_BEAUTY);
                // Only the child whose tag matches initialSubFragmentTag stays shown. For example,
                // the tag "FragmentBeautyLevel" leaves beauty level visible at alpha 1 and the
                // other two containers at 0.3.
                final boolean selected = FRAGMENT_BEAUTY.equals(initialSubFragmentTag);
                if(selected && beautyLevelSwitchButton != null) {
                    beautyLevelSwitchButton.setChecked(true);
                    beautyContainer.setAlpha(1f);
                    filterContainer.setAlpha(0.3f);
                    beautyShapeContainer.setAlpha(0.3f);
                }
                // Hiding the children that are not selected keeps them from drawing over one
                // another in the shared frame.
                if (!selected) {
                    transaction.hide(beautyLevelFragment);
                }
            }
        }
        // If the initial tag names beauty shape while the feature is disabled, no child matches it
        // except by chance, and all created children start hidden.
        if(isBeautyShapeEnabled()) {
            beautyShapeFragment = (BeautyShapeFragment) fragmentManager.findFragmentByTag(FRAGMENT_BEAUTY_SHAPE);
            if (beautyShapeFragment == null) {
                beautyShapeFragment = new BeautyShapeFragment();
                transaction.add(R.id.frame, beautyShapeFragment, FRAGMENT_BEAUTY_SHAPE);
                final boolean selected = FRAGMENT_BEAUTY_SHAPE.equals(initialSubFragmentTag);
                if(selected && beautyShapeSwitchButton != null) {
                    beautyShapeSwitchButton.setChecked(true);
                    beautyContainer.setAlpha(0.3f);
                    filterContainer.setAlpha(0.3f);
                    beautyShapeContainer.setAlpha(1f);
                }
                if (!selected) {
                    transaction.hide(beautyShapeFragment);
                }
            }
        }
        // The filter child is created without any enabled check, so filterFragment is non-null
        // once this method has run.
        filterFragment = (CameraMaterialPanel) fragmentManager.findFragmentByTag(FRAGMENT_FILTER);
        if (filterFragment == null) {
            filterFragment = FilterSelectorFragment.newInstance(true, variant, true, isHorizontalPicture, shouldBeTreatedAsRatio43, hueEffectLocked, tempEffectMode);
            // The listener must already be set at this point, or the view model receives null.
            filterFragment.materialViewModel.setListener(filterListener);
            transaction.add(R.id.frame, filterFragment, FRAGMENT_FILTER);
            final boolean selected = FRAGMENT_FILTER.equals(initialSubFragmentTag);
            if (selected && filterSwitchButton != null) {
                filterSwitchButton.setChecked(true);
                beautyContainer.setAlpha(0.3f);
                filterContainer.setAlpha(1f);
                beautyShapeContainer.setAlpha(0.3f);
            }
            if (!selected) {
                transaction.hide(filterFragment);
            }
        }

        // Commits even if the activity's state has already been saved. In that case the
        // transaction may be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores only the preview flag, variant and temp mode. The hue lock and initial tab fall back
     * to the defaults applied in onCreate.
     */
    public static CameraEffectFragment newInstance(boolean fromPreviewPage, int variant, int tempEffectMode) {
        CameraEffectFragment fragment = new CameraEffectFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_from_preview_page", fromPreviewPage);
        args.putInt("key_camera_variant", variant);
        args.putInt("key_temp_effect_mode", tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }

    public MaterialEntity getCurrentMaterial() {
        // Returns null before the filter child exists. After that, it delegates to the filter
        // panel's presenter.
        return filterFragment == null ? null : filterFragment.getMaterialPresenter().getSelectedMaterial();
    }

    public MaterialEntity getMaterialById(long materialId) {
        return filterFragment == null ? null : filterFragment.getMaterialPresenter().findMaterialById(materialId);
    }

    public MaterialEntity getSelectedFilterMaterial() {
        return filterFragment == null ? null : filterFragment.findMaterial();
    }

    public CameraMaterialPanel getFilterFragment() {
        return filterFragment;
    }

    /**
     * materialEntity is dereferenced only when filterFragment exists, so a null argument throws
     * only after setup has run.
     */
    public boolean hasMaterial(MaterialEntity materialEntity) {
        return filterFragment != null && filterFragment.getMaterialPresenter().findMaterialById(materialEntity.getMaterialId()) != null;
    }

    public void setFilterListener(AnimatedTipView filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Has no null check, so it must not be called before onCreateView has created filterFragment.
     */
    public void refreshFilter() {
        filterFragment.refresh();
    }

    public void applyThemeColors() {
        Bundle arguments = getArguments();
        // Temp mode is true only when the argument is exactly 1. Missing arguments count as false.
        final boolean isTempPageMode = arguments != null && arguments.getInt("key_temp_effect_mode") == 1;
        if (isTempPageMode) {
            dividerLine.setVisibility(View.VISIBLE);
            dividerLine.setBackgroundColor(getResources().getColor(R.color.color_white_10));
            subRootLayout.setBackgroundColor(Color.parseColor("#80000000"));
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            filterIcon.setBackgroundResource(R.drawable.meitu_camera__filter);
            beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_released);
            beautyShapeIcon.setBackgroundResource(R.drawable.meitu_camera__beauty_shape_tune);
            filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
        } else {
            // Theme follows the current photo aspect ratio (16:9, 1:1, 4:3)
            if (CameraPrefs.photoRatioPref.getValue().floatValue() == 1.7777778F) {
                dividerLine.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundColor(Color.parseColor("#80000000"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
                dividerLine.setBackgroundColor(getResources().getColor(R.color.color_white_10));
                filterIcon.setBackgroundResource(R.drawable.meitu_camera__filter);
                beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_released);
                beautyShapeIcon.setBackgroundResource(R.drawable.meitu_camera__beauty_shape_tune);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            } else if (CameraPrefs.photoRatioPref.getValue().floatValue() == 1.0F) {
                dividerLine.setVisibility(View.VISIBLE);
                dividerLine.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
                rootLayout.setBackgroundColor(Color.parseColor("#80ffffff"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
                filterIcon.setBackgroundResource(R.drawable.meitu_camera__filter_dark);
                beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_dark);
                beautyShapeIcon.setBackgroundResource(R.drawable.meitu_camera__beauty_shape_tune_dark);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
            } else if (CameraPrefs.photoRatioPref.getValue().floatValue() == 1.3333334F) {
                // For 4:3, the divider is made invisible but still keeps its space. The background
                // and icons match the 1:1 light theme.
                dividerLine.setVisibility(View.INVISIBLE);
                filterIcon.setBackgroundResource(R.drawable.meitu_camera__filter_dark);
                beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_dark);
                beautyShapeIcon.setBackgroundResource(R.drawable.meitu_camera__beauty_shape_tune_dark);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
                rootLayout.setBackgroundColor(Color.parseColor("#80ffffff"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // After recoloring, the children are reset so that they can redraw. The beauty children
        // are optional, but filterFragment is assumed to exist.
        filterFragment.reset();
        if(beautyLevelFragment != null) beautyLevelFragment.initView();
        if(beautyShapeFragment != null) beautyShapeFragment.initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tip is shown only when this panel becomes visible and its beauty-shape child is the
        // one currently shown. In every other case, including hiding, the tip is turned off.
        if(!hidden && beautyShapeFragment != null && !beautyShapeFragment.isHidden()) {
            notifyCameraActivity(true);
        } else {
            notifyCameraActivity(false);
        }
    }

    private void notifyCameraActivity(boolean visible) {
        FragmentActivity activity = getActivity();
        // The instanceof check also fails when getActivity returns null, for example after the
        // fragment has been detached.
        if(activity instanceof ActivityCamera) {
            ((ActivityCamera)activity).setTipVisible(visible);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Until the beauty-level child exists, tab changes are ignored and no event is reported.
        if (beautyLevelFragment != null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if(checkedId == R.id.rb_switch_filter) {
                // Reports the tab switch with the filter tab's name as its parameter. The
                // beauty-level and beauty-shape branches report their own tab names.
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "滤镜");
                filterContainer.setAlpha(1f);
                beautyContainer.setAlpha(0.3f);
                beautyShapeContainer.setAlpha(0.3f);
                if(beautyShapeFragment != null) {
                    // The beauty-shape child is hidden only when it exists, since hide must not
                    // receive null.
                    transaction.show(filterFragment).hide(beautyLevelFragment).hide(beautyShapeFragment);
                } else {
                    transaction.show(filterFragment).hide(beautyLevelFragment);
                }
                notifyCameraActivity(false);
            } else if (checkedId == R.id.rb_switch_beauty_level) {
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美颜");
                filterContainer.setAlpha(0.3f);
                beautyContainer.setAlpha(1f);
                beautyShapeContainer.setAlpha(0.3f);
                if(beautyShapeFragment != null) {
                    transaction.show(beautyLevelFragment).hide(filterFragment).hide(beautyShapeFragment);
                } else {
                    transaction.show(beautyLevelFragment).hide(filterFragment);
                }
                notifyCameraActivity(false);
            } else if(checkedId == R.id.rb_adjust_beauty_shape_intensity) {
                if(beautyShapeFragment != null) {
                    EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美型");
                    filterContainer.setAlpha(0.3f);
                    beautyContainer.setAlpha(0.3f);
                    beautyShapeContainer.setAlpha(1f);
                    transaction.show(beautyShapeFragment).hide(filterFragment).hide(beautyLevelFragment);
                }
                notifyCameraActivity(true);
            }
            // Commits the show/hide pair even when the checked id matches no branch, in which case
            // the transaction is empty.
            transaction.commitAllowingStateLoss();
        }
    }
}
