/*
 * Save-path screen: shows the path value read from AppConfig via getStoredChannel and opens
 * ChooseFolderActivity for a new one. Request 281 links chooseSavePath to onActivityResult, which
 * reloads the value from AppConfig rather than from the returned intent. A one-time hint dialog,
 * gated by a preference flag, appears on first visit.
 */
package com.renvozo.mtxx.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.apptools.AppTools;
import com.mt.mtxx.mtxx.R;

/**
 * 保存路径设置界面
 */
public class SavePathSettingActivity extends MTActivity implements View.OnClickListener {

    /** 当前保存路径 */
    private String savePath;
    /**
     * Shows savePath; assigned in initViews, so it is null until then.
     */
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__save_path_setting);
        // This call must run first because it assigns pathText, which showSavePath writes to
        // straight after.
        initViews();
        showSavePath();
        showSavePathHint();
    }

    @Override
    public boolean customizesWindow() {
        return false;
    }

    /**
     * Reads the value from AppConfig each time rather than from an extra, so the screen shows
     * whatever was last stored.
     */
    private void showSavePath() {
        savePath = AppConfig.getInstance().getStoredChannel(getApplicationContext());
        pathText.setText(savePath);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.meitu_app__set_savePath);
        findViewById(R.id.btn_set_save_path).setOnClickListener(this);
        pathText = (TextView)findViewById(R.id.tv_save_path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4096 for request 281 with a non-null intent refreshes the text; the
        // intent's extras are not read, and the path is taken from AppConfig.
        if (requestCode == 281 && resultCode == 4096 && data != null) {
            savePath = AppConfig.getInstance().getStoredChannel(this);
            pathText.setText(savePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_set_save_path: {
                chooseSavePath();
                break;
            }
        }
    }

    /**
     * 显示保存路径文本
     */
    private void showSavePathHint() {
        // The flag is written true before the dialog is shown, so the hint appears at most once,
        // even if the user leaves without tapping OK.
        boolean shown = SharedPrefs.getBoolean(this, "save_path_hint_380");
        if (!shown) {
            SharedPrefs.putBoolean(this, "save_path_hint_380", true);
            AppTools.showTwoButtonDialog(this, getString(R.string.meitu_app__warm_prompt),
                                         getString(R.string.meitu_app__save_path_hint), getString(R.string.ok),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                             }
                                         }, null, null);
        }
    }

    /**
     * 设置相册保存路径
     */
    private void chooseSavePath() {
        Intent intent = new Intent(this, ChooseFolderActivity.class);
        // Sends the current path as "curPath"; the 281 request code must match the check in
        // onActivityResult, or the new path is not shown.
        intent.putExtra("curPath", savePath);
        startActivityForResult(intent, 281);
    }
}
