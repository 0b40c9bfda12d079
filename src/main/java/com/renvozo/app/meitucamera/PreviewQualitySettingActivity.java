/*
 * Screen for choosing preview quality, stored in previewQualityPref as 0 for normal and 1 for
 * higher. It listens to that preference from onCreate until onDestroy, and onOptionChanged keeps
 * the check icons in step with the stored value. Choosing normal stores 0 and closes at once.
 * Choosing higher stores 1 and closes at once unless selectValue returns true; then a warning tip
 * shows for 2000 ms and the screen closes after the same delay. ActivityCameraSetting refreshes
 * its label when this screen returns.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.mtxx.config.AppConfig;

public class PreviewQualitySettingActivity extends MTActivity implements View.OnClickListener, Option.OptionListener, CentralController
{
	private final Handler uiHandler = new Handler();
	
	private AnimatedTipView toastHelper;
	
	private ImageView normalIcon;
	private ImageView higherIcon;
	
	@Override
	public boolean isSwipeBackEnabled()
	{
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.meitu_camera__setting_preview_quality_layout);
		
		CameraPrefs.previewQualityPref.addListener(this);
		
		toastHelper = new AnimatedTipView<>(PreviewQualitySettingActivity.this, R.id.state_prompt);
		
		TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
		titleView.setText(R.string.meitu_camera__setting_preview_quality);
		
		normalIcon = (ImageView) findViewById(R.id.iv_normal);
		higherIcon = (ImageView) findViewById(R.id.iv_higher);
		
		// Without community mode, both check icons get the same background drawable.
		if (!AppConfig.isCommunityEnabled())
		{
			normalIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			higherIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
		}

		findViewById(R.id.mb_normal).setOnClickListener(this);
		findViewById(R.id.mb_higher).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// Icons start from the stored value; later changes arrive through onOptionChanged.
		updateQualityIcons(CameraPrefs.previewQualityPref.getIntValue());
	}
	
	private void updateQualityIcons(int quality)
	{
		if (quality == 1)
		{
			higherIcon.setVisibility(View.VISIBLE);
			normalIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			higherIcon.setVisibility(View.INVISIBLE);
			normalIcon.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		CameraPrefs.previewQualityPref.removeListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if (id == R.id.mb_normal)
		{
			CameraPrefs.previewQualityPref.selectValue(0);
			finish();
		}
		else if (id == R.id.mb_higher)
		{
			// What selectValue returns decides between closing at once and showing the warning
			// first.
			boolean showDialog = CameraPrefs.previewQualityPref.selectValue(1);
			
			if (!showDialog)
			{
				finish();
			}
			else
			{
				if (toastHelper != null)
				{
					toastHelper.show(R.string.meitu_camera__high_preview_warning, 2000);
					
					// The delay matches the tip's 2000 ms, so the screen closes when the tip ends.
					v.postDelayed(this::finish, 2000);
				}
			}
		}
		else if (id == R.id.btn_back)
		{
			finish();
		}
	}
	
	@Override
	public void onOptionChanged(Option uiController)
	{
		// Only previewQualityPref is registered, but the check keeps other options out.
		if (uiController == CameraPrefs.previewQualityPref)
		{
			int quality = uiController.getIntValue();
			
			if (quality == 1)
			{
				// Switching to higher quality also sets highPreviewQualityWarningPref to false.
				CameraPrefs.highPreviewQualityWarningPref.selectValue(false);
			}
			
			updateQualityIcons(quality);
		}
	}

	@Override
	public Handler getUiHandler()
	{
		return uiHandler;
	}
	
	@Override
	public void notifyStatus(boolean busy, String msg)
	{
	}
	
	@Override
	public void waitFor(long milliseconds)
	{
	}
	
	@Override
	public void setInteractive(boolean interactive)
	{
	}
}
