/*
 * Shows the general settings screen. Picture quality, language and save path appear as text and
 * are changed on other screens, while the auto-save and auto-play switches write their preferences
 * as soon as they flip. Quality and language are re-read in onResume, and the save path is re-read
 * when the save-path screen returns with request code 281. Each finish() sends one analytics event
 * with a snapshot of the settings, and as a CentralController the activity supplies a main-looper
 * handler.
 */
package com.renvozo.mtxx.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.uxkit.util.hud.toast.AnimatedTipView;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.mtxx.R;

import java.util.HashMap;

public class CommonSettingActivity extends MTActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CentralController {

    private TextView qualityText;
    private TextView languageText;
    private TextView savePathText;
    private SwitchCompat autoSaveSwitch;
    private SwitchCompat autoPlaySwitch;
    private AnimatedTipView promptHelper;

    private String savePath;

    /**
     * Static, so the debounce window is shared by every instance of this screen.
     */
    private static long sLastClickTime;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns true when less than 400 ms passed since the previous call, and records the time on
     * every call, rejected ones included. With taps at 0, 300 and 600 ms after a long pause, the
     * first passes and the other two are dropped, because each comes 300 ms after the one before.
     */
    public static synchronized boolean isFastClick() {
        boolean result = (System.currentTimeMillis() - sLastClickTime) < 400L;
        sLastClickTime = System.currentTimeMillis();
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__activity_common_setting);

        promptHelper = new AnimatedTipView<>(this, R.id.state_prompt);
        autoSaveSwitch = (SwitchCompat) findViewById(R.id.togbtn_auto_save);
        // Each switch is set before its listener is attached, so restoring the saved state neither
        // writes prefs back nor shows a tip.
        autoSaveSwitch.setChecked(CameraPrefs.saveDeployedPref.getBooleanValue());
        autoSaveSwitch.setOnCheckedChangeListener(this);
        autoPlaySwitch = (SwitchCompat) findViewById(R.id.togbtn_auto_play);
        // Auto-play defaults to on when nothing is stored.
        autoPlaySwitch.setChecked(SharedPrefs.getBoolean(BaseApplication.getApplication(), "sp_key_auto_play", true));
        autoPlaySwitch.setOnCheckedChangeListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_app__common_setting);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.st_img_quality).setOnClickListener(this);
        findViewById(R.id.rl_camera_setting).setOnClickListener(this);
        findViewById(R.id.st_language).setOnClickListener(this);
        languageText = (TextView) findViewById(R.id.tv_pic_language);
        findViewById(R.id.st_choose_savepath).setOnClickListener(this);
        savePathText = (TextView) findViewById(R.id.tvw_pic_savepath);
        qualityText = (TextView) findViewById(R.id.tv_pic_quality);
        findViewById(R.id.rl_auto_save).setOnClickListener(this);
        findViewById(R.id.rl_auto_play).setOnClickListener(this);
        showSavePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled whatever the result code, so the label is re-read from AppConfig even when
        // nothing was chosen.
        if (requestCode == 281) {
            savePath = AppConfig.getInstance().getStoredChannel(CommonSettingActivity.this);
            savePathText.setText(savePath);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The success toast is shown only for request 101 with RESULT_OK.
            ToastUtils.showRes(R.string.setting__camera_direction_correct_sucessed);
        }
    }

    private void updateQualityText(TextView textView) {
        if (textView != null) {
            PicQualityEnum quality = AppConfig.getInstance().getPicQuality(getApplicationContext());

            // Each of the four quality values has its own label.
            switch (quality) {
                case Small:
                    textView.setText(getString(R.string.setting_quality_lower));
                    break;
                case Normal:
                    textView.setText(getString(R.string.setting_quality_normal));
                    break;
                case HD:
                    textView.setText(getString(R.string.setting_quality_higher));
                    break;
                case FHD:
                    textView.setText(getString(R.string.setting_quality_full_hd));
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, since the quality and language screens return here after
        // changing these settings.
        updateQualityText(qualityText);
        languageText.setText(AppConfig.getInstance().getLanguageName(getApplicationContext()));
    }

    private void showSavePath() {
        Context context = getApplicationContext();
        savePath = AppConfig.getInstance().getStoredChannel(context);
        savePathText.setText(savePath);
    }

    @Override
    public void onClick(View v) {
        // Clicks within 400 ms of the previous one are ignored for every button on this screen,
        // back included.
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.st_language: {
                intent.setClass(this, SetLanguageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.st_img_quality: {
                intent.setClass(this, QualitySettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_camera_setting: {
                // Opened by action name, with setPackage limiting the match to this app's own
                // package.
                intent.setAction("com.renvozo.app.meitucamera.ActivityCameraSetting");
                intent.setPackage(BaseApplication.getApplication().getPackageName());
                startActivity(intent);
                break;
            }

            case R.id.st_choose_savepath: {
                Intent savepathIntent = new Intent(this, SavePathSettingActivity.class);
                // "curPath" is the key ChooseFolderActivity reads for its start folder, and 281
                // must match the check in onActivityResult.
                savepathIntent.putExtra("curPath", savePath);
                startActivityForResult(savepathIntent, 281);
                break;
            }
            case R.id.rl_auto_save: {
                // Toggling the switch fires onCheckedChanged, which persists the value, so tapping
                // the row and tapping the switch share one save path.
                autoSaveSwitch.setChecked(!autoSaveSwitch.isChecked());
                break;
            }
            case R.id.rl_auto_play: {
                autoPlaySwitch.setChecked(!autoPlaySwitch.isChecked());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isDefaultBehaviorEnabled() {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.togbtn_auto_save:
                // Written at once on each flip, with a tip naming the new state.
                CameraPrefs.saveDeployedPref.selectValue(isChecked);
                promptHelper.show(isChecked ? R.string.meitu_app__setting_save_processed_media_tips_on
                        : R.string.meitu_app__setting_save_processed_media_tips_off);
                break;

            case R.id.togbtn_auto_play:
                SharedPrefs.putBoolean(BaseApplication.getApplication(), "sp_key_auto_play", isChecked);
                promptHelper.show(isChecked ? R.string.meitu_app__setting_auto_play_under_wifi_tips_on
                        : R.string.meitu_app__setting_auto_play_under_wifi_tips_off);
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The report runs on every call to finish(), including the back button's.
        reportSettings();
        super.finish();
    }

    private void reportSettings() {
        HashMap<String, String> map = new HashMap<>();
        String label;
        PicQualityEnum quality = AppConfig.getInstance().getPicQuality(getApplicationContext());
        switch (quality) {
            // FHD falls through to default and adds no quality entry to the map.
            case Small:
                label = "一般";
                map.put("图片画质", label);
                break;
            case Normal:
                label = "普通";
                map.put("图片画质", label);
                break;
            case HD:
                label = "高清";
                map.put("图片画质", label);
                break;
            default:
        }
        // Codes 1 to 3 map to specific language labels; any other value, for example 0, is
        // reported as following the system.
        int language = AppConfig.getInstance().getAppLanguage(getApplicationContext(), false);
        switch (language) {
            case 1:
                label = "简体中文";
                break;
            case 2:
                label = "繁体中文";
                break;
            case 3:
                label = "英文";
                break;
            default:
                label = "跟随手机系统";
                break;
        }
        map.put("多语言",label);
        // Switch states are read from the views, which match the saved values because each flip is
        // saved at once.
        map.put("保存处理过的视频和图片", autoSaveSwitch.isChecked() ? "开" : "关");
        map.put("wifi下自动播放视频", autoPlaySwitch.isChecked() ? "开" : "关");
        EventReporter.dispatchEvent(AnalyticsEvents.SETTING_GENERAL, map);
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * The interactive, status and wait callbacks are empty, so those CentralController calls have
     * no effect here.
     */
    @Override
    public void setInteractive(boolean interactive) {

    }

    @Override
    public void notifyStatus(boolean busy, String msg) {

    }

    @Override
    public void waitFor(long milliseconds) {

    }
}
