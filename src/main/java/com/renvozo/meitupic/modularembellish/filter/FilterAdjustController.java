/*
 * Drives a filter adjustment panel with two seek bars, one for beauty intensity and one for filter
 * alpha. Each user drag writes its value into the current FilterEntity and shows the value in a
 * popup tip. Releasing the bar asks the FilterPreviewController to re-apply the filter.
 * setFilterEntity pushes the entity's stored values back into the bars on the UI thread, and a
 * filterIndex of 0 hides both the parameter panel and the contrast button. Holding the contrast
 * button calls onShowBitmap(true) and releasing it calls onShowBitmap(false), so setCallback must
 * be called before that button can be touched.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.util.PopupHelper;

/**
 * 滤镜参数（美颜强度、滤镜透明度）调节控制器
 */
public class FilterAdjustController<ActivityAsCentralController extends Activity & CentralController>
        extends AbsUIController implements SeekBar.OnSeekBarChangeListener {

    private View contrastButton;

    /**
     * Wraps the filter-name view; its alphaContainer is the label that fades in while a bar is
     * dragged.
     */
    private FilterAdjustController<ActivityAsCentralController>.FilterAlphaAnimWrapper nameController;
    private FilterAdjustController<ActivityAsCentralController>.ParamsAnimWrapper paramsController;

    private SeekBar beautyIntensitySeekBar; //美颜强度seekbar
    private SeekBar filterAlphaSeekBar; //滤镜透明度seekbar

    private TextView popupText;
    private PopupWindow popupWindow;

    public void setCallback(FilterPreviewController callback) {
        this.callback = callback;
    }

    /**
     * Only onStopTrackingTouch checks this for null; the contrast button's touch handler uses it
     * directly.
     */
    FilterPreviewController callback;


    public FilterAdjustController(Activity activity, UiWrapper uiWrapper) {
        super(activity, uiWrapper);
        // Views are wired inside the constructor, so the seek bars already have their listeners
        // before any setter runs.
        initViews();
    }

    private void initViews() {

        paramsController = new ParamsAnimWrapper("FilterParamController");
        paramsController.wrapUi(findViewById(R.id.rl_adjustable_params), true);
        nameController = new FilterAlphaAnimWrapper("FilterParamController");
        nameController.wrapUi(findViewById(R.id.tv_show_filter_name), false);

        View popup = View.inflate(getSecureContextForUI(), R.layout.seekbar_tip_content, null);
        popupText = (TextView) popup.findViewById(R.id.pop_text);
        popupWindow = new PopupWindow(popup, PopupHelper.popupWidth,
                PopupHelper.popupHeight);

        beautyIntensitySeekBar = (SeekBar) findViewById(R.id.seekbar_beautyIntensity);
        beautyIntensitySeekBar.setOnSeekBarChangeListener(this);

        filterAlphaSeekBar = (SeekBar) findViewById(R.id.seekbar_filterAlpha);
        filterAlphaSeekBar.setOnSeekBarChangeListener(this);

        // filterEntity is still null here, so this hides the parameter panel at once without
        // animation.
        updateParamsVisibility(false, false);

        contrastButton = findViewById(R.id.btn_contrast);
        contrastButton.setVisibility(View.INVISIBLE);
        contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != null) {
                    v.performClick();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        callback.onShowBitmap(true);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        callback.onShowBitmap(false);
                        break;
                    }
                    default:
                        break;
                }
                // Returning false lets the button's own touch handling continue after the press
                // state has been reported.
                return false;
            }
        });
    }


    /**
     * If the panel is visible it is hidden, otherwise a show is requested; both are animated, and
     * the show still passes through updateParamsVisibility's rules.
     */
    public void toggleParams() {
        if (paramsController != null && paramsController.paramsContainer.getVisibility() == View.VISIBLE) {
            updateParamsVisibility(false, true);
        } else {
            updateParamsVisibility(true, true);
        }
    }

    public void updateContrastButton() {
        if (contrastButton != null) {
            // The button is enabled when no entity is set yet or the entity is not filter 0, and
            // visibility then follows the enabled state.
            boolean enable = null == filterEntity || filterEntity.filterIndex != 0;//0代表原图
            contrastButton.setEnabled(enable);
            contrastButton.setVisibility(contrastButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Showing needs all three of these: show is true, an entity is set, and its filterIndex is not
     * 0. For example, with show true but no entity yet, the panel is still hidden.
     */
    public void updateParamsVisibility(boolean show, boolean anim) {
        if (filterEntity != null && filterEntity.filterIndex == 0) {
            paramsController.hideAll(0, anim);
        } else {
            if (show && filterEntity != null) {
                paramsController.showView(paramsController.paramsContainer, anim);
            } else {
                paramsController.hideAll(0, anim);
            }
        }
    }

    private void setBeautyProgress(int progress) {
        if (beautyIntensitySeekBar != null) {
            // Out-of-range values are ignored rather than clamped. If max were 100, a progress of
            // 120 would leave the bar unchanged.
            if (progress >= 0 && progress <= beautyIntensitySeekBar.getMax()) {
                beautyIntensitySeekBar.setProgress(progress);
            }
        }
    }

    final void setAlphaProgress(int progress) {
        if (filterAlphaSeekBar != null) {
            if (progress >= 0 && progress <= filterAlphaSeekBar.getMax()) {
                filterAlphaSeekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write to the entity. The setProgress calls made from setFilterEntity
        // report fromUser false, so they never echo back into the entity.
        if (fromUser && filterEntity != null) {
            if (seekBar == beautyIntensitySeekBar) {
                filterEntity.userAdjustBeautyIntensity(progress);
            } else if (seekBar == filterAlphaSeekBar) {
                filterEntity.setFilterAlphaByUser(progress);
            }

            if (popupWindow != null && popupText != null) {
                // 显示PopupWindow
                PopupHelper.showSeekBarTip(popupWindow,popupText,seekBar);
                popupText.setText(String.valueOf(progress));
                nameController.showView(nameController.alphaContainer,false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (popupText != null && filterEntity != null) {
            // Seeds the tip with the stored value before the first move. Any bar other than the
            // beauty bar is treated as the alpha bar.
            String text = seekBar == beautyIntensitySeekBar ? String.valueOf(filterEntity.getUserAdjustedBeautyIntensity()) : String.valueOf(filterEntity.getFilterAlpha());
            popupText.setText(text);
            nameController.showView(nameController.alphaContainer, true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        nameController.showView(nameController.alphaContainer, true);
        // The label is shown and then scheduled to fade out after a 1000 ms delay.
        nameController.hideAll(1000, true);
        // While the preview is still processing, the released value is stored in the entity but
        // not applied here.
        if (callback!=null&&!callback.isProcessing()) {
            callback.applyFilter(filterEntity, false);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    private class ParamsAnimWrapper extends SubViewAnimator {
        private ViewGroup paramsContainer;

        public ParamsAnimWrapper(String tag) {
            super(tag);
        }

        @Override
        public UiWrapper wrapUi(int id, View container, boolean performClick) {
            super.wrapUi(id, container, performClick);
            if (this.paramsContainer == null) {
                this.paramsContainer = (ViewGroup) findViewById(R.id.rl_adjustable_params);
                paramsContainer.setClickable(true);
            }
            return this;
        }

        @Override
        protected long animateOut(View view, int duration, long delay) {
            // The given duration is ignored, and a quick fade animation resource is passed in its
            // place.
            return super.animateOut(view, R.anim.uxkit_anim__fade_in_quick, delay);
        }

        @Override
        protected long animateIn(View view, int duration, long delay) {
            return super.animateIn(view, R.anim.uxkit_anim__fade_out_quick, delay);
        }
    }

    FilterEntity filterEntity;

    /**
     * A null entity or a missing activity leaves the previous entity in place. The UI work is
     * posted through runOnUiThread, which runs it immediately when the caller is already on the UI
     * thread.
     */
    public void setFilterEntity(FilterEntity entity) {
        Activity ownerActivity = getSecureContextForUI();
        if (ownerActivity != null && entity != null) {
            filterEntity = entity;
            ownerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The panel is hidden first, then both bars are synced, and finally the
                    // contrast button is updated for the new filterIndex.
                    updateParamsVisibility(false, false);
                    // The runnable reads the field at run time, so a later setFilterEntity call
                    // before it runs would supply the newer entity.
                    setBeautyProgress(filterEntity.getUserAdjustedBeautyIntensity());
                    setAlphaProgress(filterEntity.getFilterAlpha());
                    updateContrastButton();
                }
            });
        }
    }

    private class FilterAlphaAnimWrapper extends SubViewAnimator {
        private ViewGroup alphaContainer;

        public FilterAlphaAnimWrapper(String tag) {
            super(tag);
        }

        @Override
        public UiWrapper wrapUi(int id, View container, boolean performClick) {
            super.wrapUi(id, container, performClick);
            if (alphaContainer == null) {
                alphaContainer = (ViewGroup) findViewById(R.id.ll_show_filter_alpha);
            }
            if (alphaContainer != null) {
                // Software rendering is forced on the alpha label while its fade animations run.
                alphaContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            return this;
        }

        @Override
        protected long animateIn(View view, int duration, long delay) {
            // Only alphaContainer gets a fade here. Any other wrapped view, such as the filter
            // name, is made invisible at once, and 0 is returned as its duration.
            if (view == alphaContainer) {
                return super.animateIn(view, R.anim.meitu_filters__anim_fade_out_medium_time, delay);
            } else {
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
            return 0;
        }

        @Override
        protected long animateOut(View view, int duration, long delay) {
            // For any view other than alphaContainer, this path makes the view visible immediately
            // with no animation and reports a 0 duration.
            if (view == alphaContainer) {
                return super.animateOut(view, R.anim.meitu_filters__anim_fade_in_short_time, delay);
            } else {
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
            }

            return 0;
        }
    }

}
