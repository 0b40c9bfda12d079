/*
 * Shows a 0–100 slider for CameraPrefs.faceLiftIntensityPref and keeps the two in step: a user
 * drag writes the preference, and a preference change moves the slider back through
 * onOptionChanged. The slider is enabled or disabled from the current sticker when the view is
 * built, and later by EnabledCountEvent messages from EventBus. Text colours and the default
 * marker depend on the photo ratio and on whether the slider is enabled. Touch start, drag and
 * release are forwarded to the hosting ActivityCamera with codes 2, 0 and 1.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.app.meitucamera.event.EnabledCountEvent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeautyShapeFragment extends CameraBaseFragment implements Option.OptionListener {

    private SeekBar seekBar;
    private ImageView defaultIndicator;
    private TextView defaultLabel;
    private TextView label;

    private ActivityCamera activityCamera;

    /**
     * The float is compared for exact equality with 1.7777778F: that value gets light text and a
     * white default marker, any other ratio gets dark text and a red marker. The thumb follows
     * only the enabled state.
     */
    private void applyColors(float ratio) {

        if(ratio == 1.7777778F){
            if(label != null){
                label.setTextColor(Color.parseColor("#99ffffff"));
                if (defaultLabel != null) {
                    defaultLabel.setTextColor(Color.parseColor("#59ffffff"));
                }
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat
                        .getDrawable(BaseApplication.getApplication(), seekBar.isEnabled() ? R.drawable.beauty_embellish_seekbar_thumb : R.drawable.meitu_camera__seekbar_thumb_disabled));
                if (defaultIndicator != null) {
                    defaultIndicator.setImageResource(seekBar.isEnabled() ? R.drawable.meitu_camera__circle_white : R.drawable.meitu_camera__circle_disabled);
                }
            }

        }else{
            if(label != null){
                label.setTextColor(Color.parseColor("#2C2E30"));
                if (defaultLabel != null) {
                    defaultLabel.setTextColor(Color.parseColor("#592C2E30"));
                }
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat
                        .getDrawable(BaseApplication.getApplication(), seekBar.isEnabled() ? R.drawable.beauty_embellish_seekbar_thumb : R.drawable.meitu_camera__seekbar_thumb_disabled));
                if (defaultIndicator != null) {
                    defaultIndicator.setImageResource(seekBar.isEnabled() ? R.drawable.meitu_camera__circle_red : R.drawable.meitu_camera__circle_disabled);
                }
            }

        }
    }

    public void initView() {
        if (getView() != null) {
            applyColors(CameraPrefs.photoRatioPref.getFloatValue());
        }
    }

    /**
     * Runs on the main thread because it changes views. A change of enabled state changes the
     * progress drawable, thumb and marker, so initView repaints them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceTuneSceneChanged(EnabledCountEvent event){
        // Events can arrive before onCreateView has set seekBar; those events are dropped.
        if (seekBar != null) {
            seekBar.setEnabled(event.isEnabled());
            seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.getApplication(), seekBar.isEnabled() ? R.drawable.seekbar_progress : R.drawable.meitu_camera__seekbar_disabled_drawable));
            initView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription lasts for the whole
        // fragment lifetime, not only while a view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__fragment_beauty_shape_adjust, container, false);
        view.setClickable(true);
        label = (TextView) view.findViewById(R.id.beauty_shape_label);
        defaultLabel = (TextView) view.findViewById(R.id.default_label);
        defaultIndicator = (ImageView) view.findViewById(R.id.beauty_shape_default_indicator);
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout seekbarShadowLayer = (ConstraintLayout) view.findViewById(R.id.beauty_shape_seekbar_shadow_layer);
        constraintSet.clone(seekbarShadowLayer);
        // Sets the marker's horizontal bias to the default intensity over 100, matching the slider
        // maximum below; a default of 50 gives bias 0.5, the middle of the track.
        constraintSet.setHorizontalBias(R.id.beauty_shape_default_indicator, CameraPrefs.faceLiftIntensityPref.getDefaultInt() / 100f);
        constraintSet.applyTo(seekbarShadowLayer);
        seekBar = (SeekBar) view.findViewById(R.id.beauty_shape_seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(CameraPrefs.faceLiftIntensityPref.getIntValue());
        // The slider starts enabled when no sticker is set, when the sticker is a wild material,
        // or when its face lift value is adjustable.
        boolean seekBarEnable = CameraStateHolder.getInstance().sticker.value == null
                || CameraStateHolder.getInstance().sticker.value.isWildMaterial ||
                CameraStateHolder.getInstance().sticker.value.isFaceLiftParamAdjustable();
        seekBar.setEnabled(seekBarEnable);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.getApplication(), seekBar.isEnabled() ? R.drawable.seekbar_progress : R.drawable.meitu_camera__seekbar_disabled_drawable));
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, final int progress, boolean fromUser) {
                // Only user drags are forwarded and saved; the setProgress call in onOptionChanged
                // reports fromUser as false, so it does not write the preference back again.
                if (fromUser) {
                    if (activityCamera != null) {
                        activityCamera.onFaceTuneStop(seekBar,progress,0);
                    }
                    CameraPrefs.faceLiftIntensityPref.selectValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (activityCamera != null) {
                    activityCamera.onFaceTuneStop(seekBar,seekBar.getProgress(),2);
                }
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (activityCamera != null) {
                    activityCamera.onFaceTuneStop(seekBar,seekBar.getProgress(),1);
                }
            }
        });
        applyColors(CameraPrefs.photoRatioPref.getFloatValue());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts listening to the intensity preference only once the view and seekBar exist.
        addListener(CameraPrefs.faceLiftIntensityPref);

        if (isAdded()) {
            // Hosts other than ActivityCamera leave activityCamera null, and the slider callbacks
            // then skip forwarding.
            if (getContext() instanceof ActivityCamera) {
                activityCamera = (ActivityCamera) getContext();
            }
        }
    }

    @Override
    public void onOptionChanged(Option option) {
        if (option == CameraPrefs.faceLiftIntensityPref) {
            if (seekBar != null) {
                seekBar.setProgress(option.getIntValue());
            }
        }
    }

}
