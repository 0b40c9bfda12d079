/*
 * Hosts the filter selector and the beauty level list as two child fragments in one frame, and a
 * radio group switches between them by showing one and hiding the other. onCreate reads the
 * arguments. onCreateView binds the tab views, adds the children or reuses ones found by tag, and
 * then applies the theme. setEffectListener must be called before the view is created for a newly
 * made filter selector to get the controller. updateTheme recolors the tab icons and labels,
 * resets the filter selector and re-renders the beauty list; the active tab is drawn at full alpha
 * and the other at 0.3.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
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
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.library.application.BaseApplication;

/**
 * 图片后期处理效果界面，包含滤镜和美肌程度选择
 */
public class PostEffectFragment extends CameraBaseFragment implements RadioGroup.OnCheckedChangeListener {

    private boolean hueEffectLocked;
    /**
     * Tag of the child shown first; a value matching neither child tag leaves both children hidden
     * when they are first added.
     */
    private String initialSubFragmentTag;
    /**
     * Effect mode from the arguments, passed on only when a new filter selector is created.
     */
    private int tempEffectMode;

    private boolean darkTheme = false; // 是否使用暗色主题，默认浅色主题
    /**
     * Handed to the filter selector only when addChildFragments creates a new one; calling
     * setEffectListener later does not reach an existing selector.
     */
    private PicturePreviewController effectListener;

    private RelativeLayout effectTabLayout;
    private RelativeLayout rootLayout;

    private RadioButton filterSwitch;
    private RadioButton beautySwitch;
    private View filterTab;
    private View beautyTab;
    private ImageView filterIcon;
    private ImageView beautyIcon;
    private TextView filterLabel;
    private TextView beautyLabel;

    private PostBeautyLevelFragment beautyFragment;
    private CameraMaterialPanel filterSelector;

    /**
     * Serves as both the default initial tab and the filter selector's fragment tag.
     */
    private final String defaultTag = "FragmentPostFilterSelector";

    public PostEffectFragment() {
        this.initialSubFragmentTag = defaultTag;
        this.tempEffectMode = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Missing keys read as false or 0, and a missing tag falls back to the filter tab.
            hueEffectLocked = args.getBoolean("key_hue_effect_locked");
            tempEffectMode = args.getInt("key_temp_effect_mode");
            initialSubFragmentTag = args.getString("key_initial_sub_fragment_tag", defaultTag);
            darkTheme = args.getBoolean("key_use_dark_theme", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__post_effect, container, false);
        effectTabLayout = view.findViewById(R.id.effect_tab_layout);
        rootLayout = view.findViewById(R.id.root_layout);
        filterSwitch = view.findViewById(R.id.rb_switch_filter);
        beautySwitch = view.findViewById(R.id.rb_switch_beauty_level);
        filterTab = view.findViewById(R.id.rl_filter);
        beautyTab = view.findViewById(R.id.rl_beauty);
        filterIcon = view.findViewById(R.id.iv_filter);
        beautyIcon = view.findViewById(R.id.iv_beauty);
        filterLabel = view.findViewById(R.id.tv_filter);
        beautyLabel = view.findViewById(R.id.tv_beauty);
        // Must follow the view lookups above, because adding the children sets checked state and
        // alpha on the tabs and reads the seek bar from rootLayout.
        addChildFragments();
        RadioGroup switchGroup = view.findViewById(R.id.rg_switch_effect);
        if (!isBeautyEnabled()) {
            switchGroup.setVisibility(View.GONE);
        }
        // Set after addChildFragments, so the setChecked calls made there do not reach
        // onCheckedChanged.
        switchGroup.setOnCheckedChangeListener(this);
        // Needs the views bound above and the filterSelector assigned by addChildFragments.
        updateTheme();
        return view;
    }

    /**
     * Always true here, so the beauty child is always created and the switch group is never
     * hidden.
     */
    private boolean isBeautyEnabled() {
        return true;
    }

    private void addChildFragments() {
        int cameraVariant = 0;
        boolean isHorizontalPicture = false;
        boolean shouldBeTreatedAsRatio43 = false;
        Bundle args = getArguments();
        if (null != args) {
            cameraVariant = args.getInt("key_camera_variant");
            isHorizontalPicture = args.getBoolean("key_is_horizontal_picture", false);
            shouldBeTreatedAsRatio43 = args.getBoolean("key_should_be_treated_as_ratio_43", false);
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        if (isBeautyEnabled()) {
            // Looking up by tag first reuses a child the fragment manager already holds instead of
            // adding a second one; the initial-tab setup below runs only for a newly added child.
            beautyFragment = (PostBeautyLevelFragment) childFragmentManager.findFragmentByTag("FragmentPostBeautyLevel");
            if (beautyFragment == null) {
                beautyFragment = PostBeautyLevelFragment.newInstance(darkTheme, true);
                ft.add(R.id.frame, beautyFragment, "FragmentPostBeautyLevel");
                boolean beautyLevelTag = "FragmentPostBeautyLevel".equals(initialSubFragmentTag);
                // The tab views must already be bound; only beautySwitch is null-checked.
                if (beautyLevelTag && beautySwitch != null) {
                    beautySwitch.setChecked(true);
                    beautyTab.setAlpha(1.0f);
                    filterTab.setAlpha(0.3f);
                }
                // Hiding each new child that is not the initial tab in the same transaction leaves
                // at most one child visible at start.
                if (!beautyLevelTag) {
                    ft.hide(beautyFragment);
                }
            }
        }

        filterSelector = (CameraMaterialPanel) childFragmentManager.findFragmentByTag("FragmentPostFilterSelector");
        if (filterSelector == null) {
            filterSelector = PostFilterSelectorFragment.newInstance(
                    R.layout.meitu_camera__fragment_post_filter_selector_without_seekbar,
                    cameraVariant,
                    true,
                    isHorizontalPicture,
                    shouldBeTreatedAsRatio43,
                    hueEffectLocked,
                    darkTheme,
                    true,
                    tempEffectMode,
                    true);
            // Passes the controller stored by setEffectListener, or null if setEffectListener has
            // not been called yet.
            filterSelector.bindController(effectListener);
            // The seek bar comes from this fragment's root layout, so rootLayout must be bound
            // first.
            SeekBar seekbar = rootLayout.findViewById(R.id.seekbar);
            filterSelector.onSeekBarChanged(seekbar);
            ft.add(R.id.frame, filterSelector, "FragmentPostFilterSelector");

            boolean filterTag = "FragmentPostFilterSelector".equals(initialSubFragmentTag);
            if (filterTag && filterSwitch != null) {
                filterSwitch.setChecked(true);
                beautyTab.setAlpha(0.3f);
                filterTab.setAlpha(1.0f);
            }
            if (!filterTag) {
                ft.hide(filterSelector);
            }
        }
        // The transaction runs later on the main thread, so the children attach after this method
        // returns. Allowing state loss lets it commit even after the host has saved its state,
        // with the risk that the change is lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 创建实例
     * @param panelOpen 是否从预览页打开
     * @param cameraVariant 相机类型
     * @param isHorizontalPicture 是否是横向照片
     * @param shouldBeTreatedAsRatio43 是否按4:3比例处理
     * @param hueEffectLocked 是否锁定色调效果
     * @param darkTheme 是否使用暗色主题
     * @param tempFilterEffectMode 当前临时使用的效果模式
     * @return 该Fragment的实例
     */
    public static PostEffectFragment newInstance(boolean panelOpen, int cameraVariant,
                                                 boolean isHorizontalPicture, boolean shouldBeTreatedAsRatio43,
                                                 boolean hueEffectLocked,
                                                 boolean darkTheme, int tempFilterEffectMode) {
        PostEffectFragment fragment = new PostEffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from_preview_page", panelOpen);
        bundle.putInt("key_camera_variant", cameraVariant);
        bundle.putBoolean("key_is_horizontal_picture", isHorizontalPicture);
        bundle.putBoolean("key_should_be_treated_as_ratio_43", shouldBeTreatedAsRatio43);
        bundle.putBoolean("key_hue_effect_locked", hueEffectLocked);
        bundle.putBoolean("key_use_dark_theme", darkTheme);
        bundle.putInt("key_temp_effect_mode", tempFilterEffectMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取滤镜列表
     */
    public CameraMaterialPanel getFilterSelector() {
        // Null until onCreateView has run addChildFragments.
        return filterSelector;
    }

    /**
     * 设置滤镜监听器
     */
    public void setEffectListener(PicturePreviewController listener) {
        effectListener = listener;
    }

    /**
     * 重置滤镜选择
     */
    public void resetFilter() {
        // Requires onCreateView to have run, since filterSelector is only set there.
        filterSelector.clearSelection();
    }

    /**
     * 更新主题
     */
    public void updateTheme() {
        // The dark branch also clears the tab bar background; the light branch keeps the
        // background from the layout.
        if (darkTheme) {
            effectTabLayout.setBackgroundColor(Color.TRANSPARENT);
            filterIcon.setBackgroundResource(R.drawable.meitu_camera__post_filter);
            beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_released);
            filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
        } else {
            filterIcon.setBackgroundResource(R.drawable.meitu_camera__post_filter_dark);
            beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_dark);
            filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
            beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
        }
        // filterSelector must already exist, while the beauty child is checked for null.
        filterSelector.reset();
        if (beautyFragment != null) {
            beautyFragment.initView();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Without a beauty child there is nothing to switch to, so tab changes are ignored.
        if (beautyFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Each branch reports the switch, dims the inactive tab to 0.3 alpha and swaps the
            // visible child in one transaction; any other id commits an empty transaction.
            if (checkedId == R.id.rb_switch_filter) {
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "滤镜");
                filterTab.setAlpha(1.0f);
                beautyTab.setAlpha(0.3f);
                ft.show(filterSelector).hide(beautyFragment);
            } else if (checkedId == R.id.rb_switch_beauty_level) {
                EventReporter.reportEventWithParam(CameraStatEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美颜");
                filterTab.setAlpha(0.3f);
                beautyTab.setAlpha(1.0f);
                ft.show(beautyFragment).hide(filterSelector);
            }
            ft.commitAllowingStateLoss();
        }
    }
}
