/*
 * Camera settings screen in which each switch mirrors one stored camera preference. initViews
 * reads every switch's starting state from CameraPrefs or CameraConfig. onCheckedChanged writes
 * changes back and shows a tip, but only once onResume has set resumed. Tapping a row flips its
 * switch, which then goes through that same path. Leaving by the toolbar back button or the system
 * back key reports the current values as one analytics event. Two child screens return through
 * onActivityResult: preview quality uses request code 2 and lens correction uses 101.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraConfig;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.picturecorrector.MTPictureCorrectorActivity;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.ItemsDialog;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.fade.SubViewVisibility;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtxx.config.AppConfig;

import java.util.HashMap;

public class ActivityCameraSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CentralController
{
	/**
	 * Animated tip bound to the R.id.state_prompt view; it shows a message after each stored
	 * toggle change.
	 */
	private AnimatedTipView stateTip;
	
	private SwitchCompat watermarkToggle;
	private SwitchCompat soundToggle;
	private SwitchCompat beautyToggle;
	private SwitchCompat qudouToggle;
	
	private SwitchCompat autoSaveToggle;
	
	private SwitchCompat frontFlipToggle;
	private ItemsDialog cameraCorrectDialog;
	
	private TextView previewQualityText;
	
	/**
	 * Main-looper handler, handed out through getUiHandler as part of the CentralController
	 * contract.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Stays false through initViews, so the setChecked calls made there change nothing. onPause
	 * never clears it, so after the first resume every switch change is stored.
	 */
	private boolean resumed = false;
	
	@Override
	public boolean isSwipeBackEnabled()
	{
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// setTheme must run before setContentView so the inflated switches take the community
		// theme.
		if (AppConfig.isCommunityEnabled())
		{
			setTheme(R.style.community_switch_compat_theme);
		}
		
		setContentView(R.layout.meitu_camera__activity_setting);
		
		initViews();
	}
	
	@Override
	public void onBackPressed()
	{
		reportSettings();
		
		super.onBackPressed();
	}
	
	private void initViews()
	{
		stateTip = new AnimatedTipView<>(ActivityCameraSetting.this, R.id.state_prompt);
		frontFlipToggle = (SwitchCompat) findViewById(R.id.togbtn_front_flip_auto);
		
		// The mirror switch may be missing from the layout, so it is only wired when found.
		if (frontFlipToggle != null)
		{
			frontFlipToggle.setChecked(CameraConfig.isFrontMirrorAuto(BaseApplication.getApplication()));
			frontFlipToggle.setOnCheckedChangeListener(this);
		}
		
		// With zero or one camera there is no front lens to mirror, so the row and its divider are
		// hidden.
		if (Camera.getNumberOfCameras() <= 1)
		{
			findViewById(R.id.rlayout_front_flip_auto).setVisibility(View.GONE);
			findViewById(R.id.front_flip_auto_line).setVisibility(View.GONE);
		}
		
		View correctEntry = findViewById(R.id.setting_camera_correct);
		
		if (correctEntry != null)
		{
			correctEntry.setOnClickListener(this);
		}
		
		View backButton = findViewById(R.id.btn_back);
		TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
		titleView.setText(getString(R.string.meitu_camera__setting_setting_camera));
		
		backButton.setOnClickListener(this);
		
		soundToggle = (SwitchCompat) findViewById(R.id.setting_sound);
		
		beautyToggle = (SwitchCompat) findViewById(R.id.togbtn_beauty);
		beautyToggle.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked, so this fires onCheckedChanged, which the
		// resumed flag turns into a no-op. The beauty row and its divider that follow are hidden
		// when CameraPrefs.isFeatureDisabled() is true.
		beautyToggle.setChecked(CameraPrefs.beautyShapePref.getBooleanValue());
		
		((SubViewVisibility) new SubViewVisibility()
				.wrapUi(findViewById(R.id.rl_beauty))
				.wrapUi(findViewById(R.id.beauty_shape_divider)))
				.setSubViewsVisible(!CameraPrefs.isFeatureDisabled());
		
		qudouToggle = (SwitchCompat) findViewById(R.id.togbtn_qudou);
		qudouToggle.setOnCheckedChangeListener(this);
		qudouToggle.setChecked(CameraPrefs.removeAcnePref.getBooleanValue());
		
		soundToggle.setOnCheckedChangeListener(this);
		// The switch shows the inverse of shutterSoundPref: checked means the stored value is
		// false.
		soundToggle.setChecked(!CameraPrefs.shutterSoundPref.getBooleanValue());
		watermarkToggle = (SwitchCompat) findViewById(R.id.toggle_btn_auto_add_watermark);
		watermarkToggle.setOnCheckedChangeListener(this);
		watermarkToggle.setChecked(CameraPrefs.presentWatermarkPref.getBooleanValue());
		autoSaveToggle = (SwitchCompat) findViewById(R.id.togbtn_auto_save_to_album);
		autoSaveToggle.setOnCheckedChangeListener(this);
		autoSaveToggle.setChecked(CameraPrefs.saveOriginalPref.getBooleanValue());
		
		// Runs after the switches are set up; every RelativeLayout row in the window gets this
		// activity as its click handler.
		bindClickListeners((ViewGroup) (getWindow().getDecorView()));
		
		View acneBeautifyLayout = findViewById(R.id.acne_beautify_ll);
		// The acne layout is always hidden, whatever the prefs say.
		acneBeautifyLayout.setVisibility(View.GONE);
		
		previewQualityText = (TextView) findViewById(R.id.tv_preview_quality);
		
		// The preview quality row is only made visible on devices with advanced camera support;
		// otherwise the layout's own visibility stands.
		if (CameraSettings.isAdvancedCameraSupported())
		{
			findViewById(R.id.preview_quality_ll).setVisibility(View.VISIBLE);
		}
		
		updatePreviewQualityText();
		
		View previewQualitySetting = findViewById(R.id.rl_preview_quality);
		// Set after bindClickListeners, so if this row is a RelativeLayout, the lambda replaces
		// the generic listener given to it there.
		previewQualitySetting.setOnClickListener(v ->
		{
			Intent intent = new Intent();
			intent.setClass(this, PreviewQualitySettingActivity.class);
			// Request code 2 makes onActivityResult refresh the quality label on return.
			startActivityForResult(intent, 2);
		});
	}
	
	/**
	 * A stored value of 1 shows the higher-quality label; any other value, including 0, shows the
	 * normal one.
	 */
	private void updatePreviewQualityText()
	{
		if (CameraPrefs.previewQualityPref.getIntValue() == 1)
		{
			previewQualityText.setText(R.string.setting_quality_higher);
		}
		else
		{
			previewQualityText.setText(R.string.setting_quality_normal);
		}
	}
	
	/**
	 * Depth-first walk that stops at each RelativeLayout and gives it the click listener without
	 * looking inside it. Any other ViewGroup is searched recursively, and plain views are skipped.
	 * onClick ignores ids it does not know.
	 */
	private void bindClickListeners(ViewGroup group)
	{
		int count = group.getChildCount();
		
		for (int i = 0; i < count; ++i)
		{
			View v = group.getChildAt(i);
			
			if (v instanceof RelativeLayout)
			{
				v.setOnClickListener(this);
			}
			else if(v instanceof ViewGroup)
			{
				bindClickListeners((ViewGroup) v);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		resumed = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Builds one map of label to on/off text from the stored values, not from the switches. The
	 * shutter entry is inverted the same way as the sound switch. The quality entry is added only
	 * where advanced camera support exists.
	 */
	private void reportSettings()
	{
		HashMap<String, String> params = new HashMap<>();
		
		if (!CameraPrefs.isFeatureDisabled())
		{
		}
		params.put("自动添加水印", CameraPrefs.presentWatermarkPref.getBooleanValue() ? "开" : "关");
		params.put("前置摄像头自动镜像", CameraConfig.isFrontMirrorAuto(BaseApplication.getApplication()) ? "开" : "关");
		params.put("自动关闭拍照声音", CameraPrefs.shutterSoundPref.getBooleanValue() ? "关" : "开");
		params.put("自动保存原图", CameraPrefs.saveOriginalPref.getBooleanValue() ? "开" : "关");
		
		if (CameraSettings.isAdvancedCameraSupported())
		{
			params.put("画质设置", CameraPrefs.previewQualityPref.getIntValue() == 1 ? "高清" : "普通");
		}
		
		Intent intent = getIntent();
		
		// A null intent or a missing extra counts as not coming from the camera preview.
		boolean isFromCameraPreview = intent != null ? intent.getBooleanExtra("extra_enter_camera_setting_from_camera_preview", false) : false;

		// 根据设置入口上报不同事件
		EventReporter.dispatchEvent(isFromCameraPreview ? CameraStatEvents.CAMERA_SETTING : CameraStatEvents.SETTING_FILTER, params);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		// The back button reports here itself because finish() does not go through onBackPressed.
		if (id == R.id.btn_back)
		{
			reportSettings();
			finish();
		}
		else if (id == R.id.rl_beauty)
		{
			// Each row branch flips its switch. setChecked then raises onCheckedChanged, which
			// stores the value and shows the tip.
			if (beautyToggle.isChecked())
			{
				beautyToggle.setChecked(false);
			}
			else
			{
				beautyToggle.setChecked(true);
			}
		}
		else if (id == R.id.rl_qudou)
		{
			if (qudouToggle.isChecked())
			{
				qudouToggle.setChecked(false);
			}
			else
			{
				qudouToggle.setChecked(true);
			}
		}
		else if (id == R.id.rl_sound)
		{
			if (soundToggle.isChecked())
			{
				soundToggle.setChecked(false);
			}
			else
			{
				soundToggle.setChecked(true);
			}
		}
		else if (id == R.id.rl_auto_add_presented_watermark)
		{
			if (watermarkToggle.isChecked())
			{
				watermarkToggle.setChecked(false);
			}
			else
			{
				watermarkToggle.setChecked(true);
			}
		}
		else if (id == R.id.rl_auto_save_to_album)
		{
			if (autoSaveToggle.isChecked())
			{
				autoSaveToggle.setChecked(false);
			}
			else
			{
				autoSaveToggle.setChecked(true);
			}
		}
		else if (id == R.id.rlayout_front_flip_auto)
		{
			if (frontFlipToggle.isChecked())
			{
				frontFlipToggle.setChecked(false);
			}
			else
			{
				frontFlipToggle.setChecked(true);
			}
		}
		else if (id == R.id.setting_camera_correct)
		{
			// setting_camera_correct is wired in initViews, or by bindClickListeners if it is a
			// RelativeLayout.
			showCorrectDialog();
		}
	}
	
	private void showCorrectDialog()
	{
		
		// The dialog is built once and reused, so lens availability is read only on the first
		// call.
		if (cameraCorrectDialog == null)
		{
			ItemsDialog.Builder builder = new ItemsDialog.Builder(this);
			
			final boolean hasBothLenses = CameraConfig.hasFrontAndBackCamera(BaseApplication.getApplication());
			final boolean hasFrontLens = CameraConfig.hasFrontCamera(BaseApplication.getApplication());
			
			String[] items;
			
			// With one lens there is a single item for whichever lens exists, front if present.
			// With both there are two items: front first, then back.
			if (!hasBothLenses)
			{
				if (hasFrontLens)
				{
					items = new String[]{
							getString(R.string.selfie__correct_front_camera) //前置摄像头校正
					};
				}
				else
				{
					items = new String[]{
							getString(R.string.selfie__correct_back_camera) //后置摄像头校正
					};
				}
			}
			else
			{
				items = new String[]{
								getResources().getString(R.string.selfie__correct_front_camera),  //前置摄像头校正
								getResources().getString(R.string.selfie__correct_back_camera)    //后置摄像头校正
				};
			}
			
			// The dialog cannot be cancelled by touch. The negative button, an item click or the
			// key listener below dismisses it, and dismiss failures are logged rather than thrown.
			cameraCorrectDialog = builder.setCancelable(false).setCanceledOnTouchOutside(false)
							.setItems(items)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										cameraCorrectDialog.dismiss();
									}
									catch (Exception e)
									{
										e.printStackTrace();
										Debug.error(e);
									}
								}
							}).setOnItemClickListener(new ItemsDialog.Builder.OnItemClickListener()
						{
							@Override
							public void onItemClick(int position)
							{
								// Positions follow the item order built above. With both lenses, 0
								// opens the front corrector and 1 the back. With one lens, the
								// only item opens the lens that exists.
								if (hasBothLenses)
								{
									switch (position)
									{
									case 0:
										openCameraCorrector(true);
										break;
									case 1:
										openCameraCorrector(false);
										break;
									default:
										break;
									}
								}
								else
								{
									if (hasFrontLens)
									{
										openCameraCorrector(true);
									}
									else
									{
										openCameraCorrector(false);
									}
								}
								
								try
								{
									cameraCorrectDialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
									Debug.error(e);
								}
							}
						}).create();

			cameraCorrectDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean ret = false;
					
					// The back key is handled here because the dialog is built non-cancelable.
					// Returning true consumes the key.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						cameraCorrectDialog.dismiss();
						ret = true;
					}
					
					return ret;
				}
			});
			
			Window window = cameraCorrectDialog.getWindow();
			
			if (window != null)
			{
				window.setWindowAnimations(R.style.uxkit_dialog__common_items_dialog_animation_style);
			}
		}
		
		cameraCorrectDialog.show();
	}
	
	/**
	 * Starts the correction screen for one lens and passes it the icon, button and dialog
	 * drawables to use. The result comes back under request code 101.
	 */
	private void openCameraCorrector(boolean front)
	{
		Intent intent = new Intent(this, MTPictureCorrectorActivity.class);
		
		intent.putExtra("correct_icon_id", R.drawable.meitu_camera__adjust_camera_rotate_icon);
		intent.putExtra("correct_button_bg_id", R.drawable.uxkit_dialog__common_dialog__btn_single);
		intent.putExtra("correct_dialog_bg_id", R.drawable.uxkit_dialog__common_dialog__bg);
		// Button text color as ARGB: opaque white.
		intent.putExtra("correct_button_text_color", 0xffffffff);
		intent.putExtra("camera_facing", front ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK);
		
		startActivityForResult(intent, 101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The success toast appears only when the corrector returns RESULT_OK.
		if (requestCode == 101 && resultCode == RESULT_OK)
		{
			ToastUtils.show(R.string.setting__camera_direction_correct_sucessed);
		}

		// The label is refreshed whatever the result code, because the preference may have changed
		// before the child screen closed.
		if (requestCode == 2)
		{
			updatePreviewQualityText();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (resumed)
		{
			int buttonId = buttonView.getId();
			
			if (buttonId == R.id.setting_sound)
			{
				// The sound switch stores the inverse of its checked state. Turning the sound off
				// also shows a toast that muting may not work on some devices.
				CameraPrefs.shutterSoundPref.selectValue(!isChecked);
				
				if (isChecked)
				{
					ToastUtils.show(R.string.meitu_camera__setting_mute_function_may_invalid_in_some_models);
				}
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_camera_shutter_tips_off :
						R.string.meitu_camera__setting_camera_shutter_tips_on);
			}
			else if (buttonId == R.id.togbtn_beauty)
			{
				CameraPrefs.beautyShapePref.selectValue(isChecked);
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_smart_beautify_tips_on :
						R.string.meitu_camera__setting_smart_beautify_tips_off);
			}
			else if (buttonId == R.id.togbtn_qudou)
			{
				CameraPrefs.removeAcnePref.selectValue(isChecked);
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_remove_beverage_tips_on :
						R.string.meitu_camera__setting_remove_beverage_tips_off);
			}
			else if (buttonId == R.id.togbtn_front_flip_auto)
			{
				CameraConfig.setFrontMirrorAuto(BaseApplication.getApplication(), isChecked);
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_camera_front_mirror_tips_off :
						R.string.meitu_camera__setting_camera_front_mirror_tips_on);
			}
			else if (buttonId == R.id.togbtn_auto_save_to_album)
			{
				CameraPrefs.saveOriginalPref.selectValue(isChecked);
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_save_original_photo_tips_off :
						R.string.meitu_camera__setting_save_original_photo_tips_on);
			}
			else if (buttonId == R.id.toggle_btn_auto_add_watermark)
			{
				CameraPrefs.presentWatermarkPref.selectValue(isChecked);
				
				stateTip.show(isChecked ?
						R.string.meitu_camera__setting_water_mark_tips_on :
						R.string.meitu_camera__setting_water_mark_tips_off);
			}
		}
	}
	
	/**
	 * The CentralController callbacks below do nothing, except getUiHandler, which returns the
	 * main-looper handler.
	 */
	@Override
	public void waitFor(long duration)
	{
	}
	
	@Override
	public Handler getUiHandler()
	{
		return uiHandler;
	}
	
	@Override
	public void setInteractive(boolean interactive)
	{
	}
	
	@Override
	public void notifyStatus(boolean important, String message)
	{
	}
}
