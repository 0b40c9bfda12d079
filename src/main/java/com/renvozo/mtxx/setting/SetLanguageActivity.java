/*
 * Language picker: every language row has a check icon, and all icons are wrapped in one
 * SubViewAnimator so that showing one icon marks that language. The screen maps integer codes to
 * icons: 0 follow system, 1 simplified Chinese, 2 traditional Chinese, 3 English, 6 Thai, 7
 * Indonesian, 8 Vietnamese, 9 Hindi, 10 Bengali. The stored code is read once in onCreate; tapping
 * a different row stores the new code, shows its icon, clears push data and restarts MainActivity
 * as a fresh task. Tapping the row already selected does nothing.
 */
package com.renvozo.mtxx.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.library.uxkit.util.hud.fade.SubViewAnimator;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.mt.mtxx.mtxx.R;

/**
 * 多语言切换
 */
public class SetLanguageActivity extends MTActivity implements View.OnClickListener {

	/**
	 * Set only in onCreate; onClick compares against it to skip a restart when the tapped language
	 * is already active.
	 */
	private int selectedLanguage;

	private SubViewAnimator languageSelector;
	private ImageView followSystemIcon;
	private ImageView simplifiedChineseIcon;
	private ImageView traditionalChineseIcon;
	private ImageView englishIcon;
	private ImageView thaiIcon;
	private ImageView indonesianIcon;

	private ImageView vietnameseIcon;
	private ImageView hindiIcon;
	private ImageView bengaliIcon;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_app__setting_language_layout);
		((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.setting_language);
		followSystemIcon = (ImageView) findViewById(R.id.iv_follow_system);
		simplifiedChineseIcon = (ImageView) findViewById(R.id.iv_simplified_chinese);
		traditionalChineseIcon = (ImageView) findViewById(R.id.iv_traditional_chinese);
		englishIcon = (ImageView) findViewById(R.id.iv_english);
		thaiIcon = (ImageView) findViewById(R.id.iv_thai_language);
		indonesianIcon = (ImageView) findViewById(R.id.iv_indonesian);

		vietnameseIcon = (ImageView) findViewById(R.id.iv_vietnamese);
		hindiIcon = (ImageView) findViewById(R.id.iv_hindi);
		bengaliIcon = (ImageView) findViewById(R.id.iv_bengali);


		// selectLanguage passes the icon view itself to show, so selection depends on view
		// identity; the order of the wrapUi calls does not follow the codes (Indonesian comes
		// before Thai).
		languageSelector = (SubViewAnimator) new SubViewAnimator().wrapUi(followSystemIcon)
		                                        .wrapUi(simplifiedChineseIcon)
		                                        .wrapUi(traditionalChineseIcon)
		                                        .wrapUi(englishIcon)
		                                        .wrapUi(indonesianIcon)
		                                        .wrapUi(thaiIcon)
		                                        .wrapUi(vietnameseIcon)
		                                        .wrapUi(hindiIcon)
		                                        .wrapUi(bengaliIcon);

		// Without the community feature, every check icon gets a different background drawable.
		if (!AppConfig.isCommunityEnabled()) {
			followSystemIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			simplifiedChineseIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			traditionalChineseIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			englishIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			thaiIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			indonesianIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);

			vietnameseIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			hindiIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
			bengaliIcon.setBackgroundResource(R.drawable.meirongmeihua__btn_ok_released);
		}

		findViewById(R.id.mb_follow_system).setOnClickListener(this);
		findViewById(R.id.mb_traditional_chinese).setOnClickListener(this);
		findViewById(R.id.mb_simplified_chinese).setOnClickListener(this);
		findViewById(R.id.mb_english).setOnClickListener(this);
		findViewById(R.id.mb_thai_language).setOnClickListener(this);
		findViewById(R.id.mb_indonesia).setOnClickListener(this);

		findViewById(R.id.mb_vietnamese).setOnClickListener(this);
		findViewById(R.id.mb_hindi).setOnClickListener(this);
		findViewById(R.id.mb_bengali).setOnClickListener(this);


		// Any code not listed, e.g. 4 or 5, falls through to default and is shown as follow
		// system.
		selectedLanguage = AppConfig.getInstance().getAppLanguage(getApplicationContext(), false);
		switch (selectedLanguage) {
			case 1:
				selectLanguage(1);
				break;
			case 2:
				selectLanguage(2);
				break;
			case 3:
				selectLanguage(3);
				break;
			case 6:
				selectLanguage(6);
				break;
			case 7:
				selectLanguage(7);
				break;
			case 8:
				selectLanguage(8);
				break;
			case 9:
				selectLanguage(9);
				break;
			case 10:
				selectLanguage(10);
				break;
			default:
				selectLanguage(0);
				break;
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public boolean customizesWindow() {
		return false;
	}

	/**
	 * 选中语言
	 */
	private void selectLanguage(int language) {
		switch (language) {
			case 0:
				languageSelector.show(followSystemIcon);
				break;
			case 1:
				languageSelector.show(simplifiedChineseIcon);
				break;
			case 2:
				languageSelector.show(traditionalChineseIcon);
				break;
			case 3:
				languageSelector.show(englishIcon);
				break;
			case 6:
				languageSelector.show(thaiIcon);
				break;
			case 7:
				languageSelector.show(indonesianIcon);
				break;
			case 8:
				languageSelector.show(vietnameseIcon);
				break;
			case 9:
				languageSelector.show(hindiIcon);
				break;
			case 10:
				languageSelector.show(bengaliIcon);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Back returns at once, so it neither clears push data nor restarts.
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				return;
			case R.id.mb_follow_system:
				// Each branch below follows the same pattern: an unchanged choice returns before
				// the restart, and a changed one stores the code and then updates the icon.
				if (selectedLanguage != 0) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 0);
					selectLanguage(0);
				} else {
					return;
				}
				break;
			case R.id.mb_simplified_chinese:
				if (selectedLanguage != 1) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 1);
					selectLanguage(1);
				} else {
					return;
				}
				break;
			case R.id.mb_traditional_chinese:
				if (selectedLanguage != 2) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 2);
					selectLanguage(2);
				} else {
					return;
				}
				break;
			case R.id.mb_english:
				if (selectedLanguage != 3) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 3);
					selectLanguage(3);
				} else {
					return;
				}
				break;
			case R.id.mb_indonesia:
				if (selectedLanguage != 7) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 7);
					selectLanguage(7);
				} else {
					return;
				}
				break;
			case R.id.mb_thai_language:
				if (selectedLanguage != 6) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 6);
					selectLanguage(6);
				} else {
					return;
				}
				break;
			case R.id.mb_vietnamese:
				if (selectedLanguage != 8) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 8);
					selectLanguage(8);
				} else {
					return;
				}
				break;
			case R.id.mb_hindi:
				if (selectedLanguage != 9) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 9);
					selectLanguage(9);
				} else {
					return;
				}
				break;
			case R.id.mb_bengali:
				if (selectedLanguage != 10) {
					AppConfig.getInstance().setAppLanguage(getApplicationContext(), 10);
					selectLanguage(10);
				} else {
					return;
				}
				break;
		}
		// Reached only after a new code is stored; e.g. with English (3) active, tapping Thai
		// stores 6, shows thaiIcon, then clears push data and restarts.
		PushManager.clearPushData(getApplicationContext());
		restartMainActivity();
	}

	/**
	 * CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes its root
	 * and this screen is removed; the "change_language" extra tells the new instance why it
	 * started.
	 */
	private void restartMainActivity() {
		Intent intent = new Intent(SetLanguageActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("change_language", true);
		startActivity(intent);
		// Zero animation resources suppress the transition, so the restart looks like an in-place
		// switch.
		overridePendingTransition(0, 0);
	}
}
