/*
 * Hosts one settings fragment in detailFragmentContainer and chooses between SettingFragment and
 * SystemSettingFragment from the launch intent and the community flag. On recreation, the fragment
 * restored under the "SettingFragment" tag is reused. The static starters build the launch intent,
 * and onActivityResult hands results on to the held fragment.
 */
package com.renvozo.mtxx.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renvozo.MTActivity;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.BaseFragment;
import com.renvozo.mtxx.config.AppConfig;
import com.mt.mtxx.mtxx.R;

/**
 * 设置Activity
 */
public class SystemSettingActivity extends MTActivity {

	/**
	 * Either the restored or the newly added fragment; it receives forwarded activity results.
	 */
	private BaseFragment settingFragment;

	@Override
	public boolean customizesWindow() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_app__activity_main_layout);
		// Status bar style follows the community flag: dark when enabled, light otherwise.
		if (AppConfig.isCommunityEnabled()) {
			StatusBarHelper.applyDarkStatusBar(getWindow());
		} else {
			StatusBarHelper.applyLightStatusBar(getWindow());
		}
		setContentView(R.layout.meitu_app__activity_main_layout);

		// After recreation, the fragment manager has already restored the tagged fragment, so
		// returning here avoids adding a second copy.
		settingFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("SettingFragment");
		if (settingFragment != null) {
			return;
		}

		// A tool-settings launch always gets SettingFragment; otherwise the community flag picks
		// SystemSettingFragment.
		boolean isFromTool = getIntent().getBooleanExtra("KEY_IS_TOOL_SETTING", false);
		if (isFromTool) {
			settingFragment = new SettingFragment();
		} else {
			if (AppConfig.isCommunityEnabled()) {
				settingFragment = new SystemSettingFragment();
			} else {
				settingFragment = new SettingFragment();
			}
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.detailFragmentContainer, settingFragment, "SettingFragment");
		// Commits without throwing if the activity state has already been saved.
		ft.commitAllowingStateLoss();
	}

	@ExportedMethod
	public static void startSettingActivity(Activity activity, boolean isToolSetting) {
		if (null != activity) {
			Intent intent = new Intent(activity, SystemSettingActivity.class);
			intent.putExtra("KEY_IS_TOOL_SETTING", isToolSetting);
			activity.startActivity(intent);
		}
	}

	/**
	 * Same as the two-argument starter, plus KEY_IS_FROM_TOOL_HOME, which this class does not
	 * read.
	 */
	@ExportedMethod
	public static void startSettingActivity(Activity activity, boolean isToolSetting, boolean isFromToolHome) {
		if (null != activity) {
			Intent intent = new Intent(activity, SystemSettingActivity.class);
			intent.putExtra("KEY_IS_TOOL_SETTING", isToolSetting);
			intent.putExtra("KEY_IS_FROM_TOOL_HOME", isFromToolHome);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the fragment sees results for requests routed through this activity;
		// nothing is forwarded before a fragment is set.
		if (settingFragment != null) {
			settingFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
