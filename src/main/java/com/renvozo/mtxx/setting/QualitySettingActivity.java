/*
 * Picture-quality screen: each of up to four rows has a check image, and exactly one is made
 * visible to mark the quality currently stored in AppConfig. Tapping a row stores the new quality
 * through applyPicQuality, moves the check with selectQuality, then closes the screen. The full-HD
 * row is hidden and gets no click listener on devices that DeviceSupport reports as unsupported.
 * On destroy, the stored quality is read again and reported as an analytics event with a Chinese
 * label.
 */
package com.renvozo.mtxx.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.device.DeviceSupport;
import com.mt.mtxx.mtxx.R;

/**
 * 画质设置
 */
public class QualitySettingActivity extends MTActivity implements View.OnClickListener {

	/**
	 * Check marks for the Small, Normal, HD and FHD rows; selectQuality keeps at most one of them
	 * visible.
	 */
	private ImageView selectedSmallIv;
	private ImageView selectedNormalIv;
	private ImageView selectedHdIv;
	private ImageView selectedFhdIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_app__setting_quality_layout);
		((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_app__setting_quality_setting);
		selectedSmallIv = (ImageView) findViewById(R.id.iv_lower);
		selectedNormalIv = (ImageView) findViewById(R.id.iv_normal);
		selectedHdIv = (ImageView) findViewById(R.id.iv_higher);
		selectedFhdIv = (ImageView) findViewById(R.id.iv_full_hd);
		// Without the community feature, all four check images get a different background
		// drawable.
		if (!AppConfig.isCommunityEnabled()) {
			selectedSmallIv.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			selectedNormalIv.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			selectedHdIv.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			selectedFhdIv.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
		}
		findViewById(R.id.mb_lower).setOnClickListener(this);
		findViewById(R.id.mb_normal).setOnClickListener(this);
		findViewById(R.id.mb_higher).setOnClickListener(this);

		// The divider goes with the row so no stray line remains; with no listener set, FHD cannot
		// be chosen from this screen.
		if (!DeviceSupport.isFullHdSupported()) {
			findViewById(R.id.full_hd_divider).setVisibility(View.GONE);
			findViewById(R.id.mb_full_hd).setVisibility(View.GONE);
		} else {
			findViewById(R.id.mb_full_hd).setOnClickListener(this);
		}

		// Maps the stored enum to selectQuality's index, e.g. HD gives 3, which shows only
		// selectedHdIv; any other value leaves the icons as the layout defines them.
		switch (AppConfig.getInstance().getPicQuality(BaseApplication.getApplication())) {
			case Small:
				selectQuality(1);
				break;
			case Normal:
				selectQuality(2);
				break;
			case HD:
				selectQuality(3);
				break;
			case FHD:
				selectQuality(4);
				break;
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

    /**
     * @param which 1:选中低 2：选取中
     */
	private void selectQuality(final int which) {
		switch (which) {
			case 1:
				selectedSmallIv.setVisibility(View.VISIBLE);
				selectedNormalIv.setVisibility(View.INVISIBLE);
				selectedHdIv.setVisibility(View.INVISIBLE);
				selectedFhdIv.setVisibility(View.INVISIBLE);
				break;
			case 2:
				selectedSmallIv.setVisibility(View.INVISIBLE);
				selectedNormalIv.setVisibility(View.VISIBLE);
				selectedHdIv.setVisibility(View.INVISIBLE);
				selectedFhdIv.setVisibility(View.INVISIBLE);
				break;
			case 3:
				selectedSmallIv.setVisibility(View.INVISIBLE);
				selectedNormalIv.setVisibility(View.INVISIBLE);
				selectedHdIv.setVisibility(View.VISIBLE);
				selectedFhdIv.setVisibility(View.INVISIBLE);
				break;
			case 4:
				selectedSmallIv.setVisibility(View.INVISIBLE);
				selectedNormalIv.setVisibility(View.INVISIBLE);
				selectedHdIv.setVisibility(View.INVISIBLE);
				selectedFhdIv.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fallback label, kept if the enum matches no case; the quality is re-read from AppConfig
		// rather than cached, so the report reflects the last tap.
		String picQuality = "普通";
		PicQualityEnum picQualityEnum = AppConfig.getInstance().getPicQuality(BaseApplication.getApplication());
		switch (picQualityEnum) {
			case Small:
				picQuality = "一般";
				break;
			case Normal:
				picQuality = "普通";
				break;
			case HD:
				picQuality = "高清";
				break;
			case FHD:
				picQuality = "全高清";
				break;
		}
		// Sent once per destroy with the label chosen above, e.g. FHD is reported as "全高清".
		EventReporter.reportEventWithParam(AnalyticsEvents.picquality, "画质设置", picQuality);
	}

	@Override
	public boolean customizesWindow() {
		return false;
	}

	@Override
	public void onClick(View v) {

		// Each quality branch stores first and then updates the check, so the stored value and the
		// icon agree before finishing.
		switch (v.getId()) {
			case R.id.mb_lower:
				AppConfig.getInstance().applyPicQuality(BaseApplication.getApplication(), PicQualityEnum.Small);
				selectQuality(1);
				break;
			case R.id.mb_normal:
				AppConfig.getInstance().applyPicQuality(BaseApplication.getApplication(), PicQualityEnum.Normal);
				selectQuality(2);
				break;
			case R.id.mb_higher:
				AppConfig.getInstance().applyPicQuality(BaseApplication.getApplication(), PicQualityEnum.HD);
				selectQuality(3);
				break;
			case R.id.mb_full_hd:
				AppConfig.getInstance().applyPicQuality(BaseApplication.getApplication(), PicQualityEnum.FHD);
				selectQuality(4);
				break;
		}
		// Reached for every click, including back and any quality row, so one tap always closes
		// the screen.
		finish();
	}
}
