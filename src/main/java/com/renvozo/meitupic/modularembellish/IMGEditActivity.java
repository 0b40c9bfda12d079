/*
 * Hosts a three-tab photo editor (cut, rotate, correct) that shows one fragment at a time in
 * R.id.bottom_sub_men. A tab change sets pendingMode; if the tab being left holds an edit, the
 * shared exitDialog applies it using currentMode, which still names the old tab, then posts
 * message 0, whose TipHandler builds the new fragment and moves currentMode to pendingMode. Tabs
 * without an edit switch at once. statusMap tracks which tools were used and is reported when OK
 * applies the checked tab's edit and finishes, while cancel and back report mhEditno instead.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.renvozo.analytics.EventReporter;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.handler.WeakActivityHandler;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.edit.CutFragment;
import com.renvozo.meitupic.modularembellish.edit.ImgCorrectFragment;
import com.renvozo.meitupic.modularembellish.edit.MTCorrectGLSurfaceView;
import com.renvozo.meitupic.modularembellish.edit.RotateFragment;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.ButtonLayoutHelper;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.media.MediaStorage;
import com.mt.mtxx.media.SavePaths;

import java.util.HashMap;

/**
 * 相片编辑（剪裁、旋转、矫正）功能入口。
 */
public class IMGEditActivity extends MTImageProcessActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Maps each tool key to its use state; showExitConfirmDialog sets all three to the unused
     * value in onCreate, recordStatus and the OK path overwrite entries with the used value, and
     * the OK path sends the whole map with mhEdityes.
     */
    private final HashMap<String, String> statusMap = new HashMap<String, String>();

    private RadioGroup bottomMenu;

    CutFragment cutFragment;

    RotateFragment rotateFragment;
    ImgCorrectFragment correctFragment;

    private ImageView tipImage;

    /**
     * Radio id of the tab whose fragment is shown. Volatile, so a write here is visible to
     * exitDialog's doWork if that runs on another thread; after onCreate it is written only by
     * TipHandler and the direct cut branch of onCheckedChanged.
     */
    volatile int currentMode;

    /**
     * Radio id the user asked for; only TipHandler reads it when message 0 arrives, so every
     * onCheckedChanged branch sets it before any path can send that message.
     */
    private int pendingMode;

    /**
     * Applies the pending edit of the tab being left, chosen by currentMode (still the old tab),
     * then sends message 0 to switch to pendingMode. Example: the image is cropped on cut and the
     * user taps rotate, so reapplyCrop runs and the handler then builds a RotateFragment.
     */
    private final TaskDialog exitDialog = new TaskDialog(IMGEditActivity.this, false) {
        @Override
        public void doWork() {
            try {
                if (currentMode == R.id.rbtn_edit_cut) {
                    cutFragment.reapplyCrop();
                    dismissDialog();
                    handler.sendEmptyMessage(0);
                } else if (currentMode == R.id.rbtn_edit_rotate) {
                    rotateFragment.isChanged();
                    dismissDialog();
                    handler.sendEmptyMessage(0);
                } else if (currentMode == R.id.rbtn_edit_correct) {
                    // The correct tool delivers its result through a callback, so dismissal and
                    // the switch wait for onResult and are passed to runOnUiThread before the
                    // fragment is touched.
                    correctFragment.setCallback(new MTCorrectGLSurfaceView.ResultCallback() {
                        @Override
                        public void onResult(final Bitmap result) {
                            runOnUiThread(() -> {
                                correctFragment.setPreviewBitmap(result);
                                handler.sendEmptyMessage(0);
                                dismissDialog();
                            });
                        }
                    });
                }
            } catch (Exception e){
                // On any failure the dialog is still dismissed and message 0 still performs the
                // tab change.
                dismissDialog();
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }
    };

    /**
     * Reaches the activity through WeakActivityHandler; message 0 swaps fragments, message 18
     * finishes and calls MediaStorage.exitApp.
     */
    final Handler handler = new TipHandler(this);

    private static class TipHandler extends WeakActivityHandler<IMGEditActivity> {
        public TipHandler(final IMGEditActivity activity) {
            super(activity);
        }

        @Override
        protected void onActivityMessage(final IMGEditActivity activity, final Message message) {
            // Message 0 replaces the sub-menu fragment with a fresh instance for pendingMode and
            // only then sets currentMode; commitAllowingStateLoss lets the commit proceed even
            // after state was saved, such as when a delayed message lands late. If pendingMode
            // matches none of the three ids, nothing is replaced and currentMode stays as it was.
            if (message.what == 0) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                if (activity.pendingMode == R.id.rbtn_edit_cut) {
                    activity.cutFragment = new CutFragment();
                    fragmentTransaction.replace(R.id.bottom_sub_men, activity.cutFragment).commitAllowingStateLoss();
                    activity.currentMode = R.id.rbtn_edit_cut;
                } else if (activity.pendingMode == R.id.rbtn_edit_rotate) {
                    activity.rotateFragment = new RotateFragment();
                    fragmentTransaction.replace(R.id.bottom_sub_men, activity.rotateFragment).commitAllowingStateLoss();
                    activity.currentMode = R.id.rbtn_edit_rotate;
                } else if (activity.pendingMode == R.id.rbtn_edit_correct) {
                    activity.correctFragment = new ImgCorrectFragment();
                    fragmentTransaction.replace(R.id.bottom_sub_men, activity.correctFragment).commitAllowingStateLoss();
                    activity.currentMode = R.id.rbtn_edit_correct;
                }
            } else if (message.what == 18) {
                activity.finish();
                MediaStorage.exitApp();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meitu_edit__activity_cut);

        ButtonLayoutHelper.applyMx2OkCancelLayout(getWindow().getDecorView());

        System.gc();
        // Runs before any tab change so statusMap starts with all three tools marked unused.
        showExitConfirmDialog();

        tipImage = (ImageView) findViewById(R.id.tip_img);
        bindViewEvents();

        // currentMode and the listener are set before check so that, when check changes the
        // selection, onCheckedChanged sees currentMode as cut with cutFragment null and builds the
        // first CutFragment in its last cut branch.
        currentMode = R.id.rbtn_edit_cut;
        bottomMenu = (RadioGroup) findViewById(R.id.bottom_menu);
        bottomMenu.setOnCheckedChangeListener(this);
        bottomMenu.check(R.id.rbtn_edit_cut);
        tipImage.setVisibility(View.GONE);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("编辑", StoragePaths.EDIT_DIR, 131, 0, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //返回存储卡内存使用状况
        long availableSize = MediaStorage.getAvailableStorage();
        // A negative size marks storage as unavailable and any size below 20480 as too little;
        // both cases show a toast and post message 18 two seconds later.
        if (availableSize < 0) {
            ToastUtils.show(getString(R.string.img_storage_unavailable));
            Message msg = Message.obtain();
            msg.what = 18;
            handler.sendMessageDelayed(msg, 2000);
        } else if (availableSize < 20480) {
            ToastUtils.show(getString(R.string.img_storage_notenough));
            Message msg = Message.obtain();
            msg.what = 18;
            handler.sendMessageDelayed(msg, 2000);
        }
        // A missing source image path finishes the activity at once, independent of the storage
        // checks above, which may also have queued message 18.
        if (SavePaths.lastPath == null) {
            ToastUtils.show(getString(R.string.cant_load_pic));
            finish();
            MediaStorage.exitApp();
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Each branch sets pendingMode first, then looks at the tab being left. Leaving rotate: if
        // rotateFragment.isReady() is true, rotate is recorded as used and exitDialog runs;
        // otherwise message 0 switches right away.
        if (checkedId == R.id.rbtn_edit_cut) {//剪裁
            pendingMode = R.id.rbtn_edit_cut;
            if (currentMode == R.id.rbtn_edit_rotate && rotateFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "裁剪");
                if (rotateFragment.isReady()) {
                    recordStatus(1);
                    exitDialog.executeInBackground();
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            } else if (currentMode == R.id.rbtn_edit_correct && correctFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "裁剪");
                // Leaving correct without an applied change: the preview is reset with null and
                // the switch is delayed 50 ms instead of sent at once.
                if (correctFragment.isApplied()) {
                    recordStatus(2);
                    exitDialog.executeInBackground();
                } else {
                    correctFragment.setPreviewBitmap((Bitmap)null);
                    this.handler.sendEmptyMessageDelayed(0, 50);
                }
            } else if (cutFragment == null) {
                cutFragment = new CutFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sub_men, cutFragment).commitAllowingStateLoss();
                currentMode = R.id.rbtn_edit_cut;
            }
        } else if (checkedId == R.id.rbtn_edit_rotate) {//旋转
            pendingMode = R.id.rbtn_edit_rotate;
            if (currentMode == R.id.rbtn_edit_cut && cutFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "旋转");
                // Leaving cut with a crop marks cut as used and goes through exitDialog, so the
                // crop is reapplied before the new fragment appears.
                if (cutFragment.isCropped()) {
                    recordStatus(0);
                    exitDialog.executeInBackground();
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            } else if (currentMode == R.id.rbtn_edit_correct && correctFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "旋转");
                if (correctFragment.isApplied()) {
                    recordStatus(2);
                    exitDialog.executeInBackground();
                } else {
                    correctFragment.setPreviewBitmap((Bitmap)null);
                    this.handler.sendEmptyMessageDelayed(0, 50);
                }
            }
        } else if (checkedId == R.id.rbtn_edit_correct) {//矫正
            // Choosing correct stores false under correct_tip and hides the tip image before the
            // switch logic runs.
            SharedPrefs.putBoolean(this, "correct_tip", false);
            tipImage.setVisibility(View.GONE);
            pendingMode = R.id.rbtn_edit_correct;
            if (currentMode == R.id.rbtn_edit_cut && cutFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "矫正");
                if (cutFragment.isCropped()) {
                    recordStatus(0);
                    exitDialog.executeInBackground();
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            } else if (currentMode == R.id.rbtn_edit_rotate && rotateFragment != null) {
                //编辑二级中的按钮点击自定义统计事件
                EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "矫正");
                if (rotateFragment.isReady()) {
                    recordStatus(1);
                    exitDialog.executeInBackground();
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            }
        }
    }

    private void bindViewEvents() {
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener());
        findViewById(R.id.btn_ok).setOnClickListener(new OkClickListener());
    }

    @Override
    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * 选择了"取消"后
     */
    public void afterCreate() {
        // Cancel path: reports mhEditno and finishes without applying any pending edit; a failure
        // in finish is logged, not rethrown.
        EventReporter.onEvent(AnalyticsEvents.mhEditno);
        try {
            finish();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 应用当前选项的编辑结果并退出
     */
    public void clearMaterialCache() {
        // OK path: applies the edit of the tab checked in bottomMenu, read here instead of
        // currentMode, then finishes. The result intent is built only when
        // processProcedure.hasValidProcessFromOriginal() returns true.
        TaskDialog taskDialog = new TaskDialog(IMGEditActivity.this, false) {
            @Override
            public void doWork() {
                try {
                    if (bottomMenu.getCheckedRadioButtonId() == R.id.rbtn_edit_cut) {
                        // Cut is marked used on OK whether or not a crop was made, while rotate
                        // and correct check isReady and isApplied first.
                        statusMap.put("裁剪", "使用");
                        cutFragment.applyCrop(true);
                        if (processProcedure.hasValidProcessFromOriginal()) {
                            buildResultIntent();
                        }
                        EventReporter.dispatchEvent(AnalyticsEvents.mhEdityes, statusMap);
                        dismissDialog();
                        IMGEditActivity.this.finish();
                    } else if (bottomMenu.getCheckedRadioButtonId() == R.id.rbtn_edit_rotate) {
                        if (rotateFragment.isReady()) {
                            statusMap.put("旋转", "使用");
                        }
                        rotateFragment.isChanged();
                        if (processProcedure.hasValidProcessFromOriginal()) {
                            buildResultIntent();
                        }
                        EventReporter.dispatchEvent(AnalyticsEvents.mhEdityes, statusMap);
                        dismissDialog();
                        IMGEditActivity.this.finish();
                    } else if (bottomMenu.getCheckedRadioButtonId() == R.id.rbtn_edit_correct) {
                        if (correctFragment.isApplied()) {
                            statusMap.put("矫正", "使用");
                        }
                        // For correct, the result intent, the event and finish all wait for the
                        // callback, so the activity stays open until the fragment delivers its
                        // bitmap.
                        correctFragment.setCallback(new MTCorrectGLSurfaceView.ResultCallback() {
                            @Override
                            public void onResult(final Bitmap result) {
                                if (processProcedure.hasValidProcessFromOriginal()) {
                                    buildResultIntent();
                                }
                                EventReporter.dispatchEvent(AnalyticsEvents.mhEdityes, statusMap);
                                dismissDialog();
                                IMGEditActivity.this.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    Debug.logException(e);
                }
            }
        };
        taskDialog.executeInBackground();
    }

    /**
     * 记录选项使用状况
     */
    private void recordStatus(int index) {
        // Index 0, 1 and 2 mark cut, rotate and correct as used; any other index leaves the map
        // unchanged, and repeated calls just overwrite the same entry.
        switch (index) {
            case 0://剪裁
                statusMap.put("裁剪", "使用");
                break;
            case 1://旋转
                statusMap.put("旋转", "使用");
                break;
            case 2://矫正
                statusMap.put("矫正", "使用");
                break;
        }
    }


    private void showExitConfirmDialog() {
        //重置各种状态为未使用
        statusMap.put("裁剪", "未使用");
        statusMap.put("旋转", "未使用");
        statusMap.put("矫正", "未使用");
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            afterCreate();
        }
    }

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            clearMaterialCache();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports mhEditno before normal handling; the menu key returns true without reaching
        // super, so it is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventReporter.onEvent(AnalyticsEvents.mhEditno);
        }
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        try {
            System.gc();
        } catch (Exception e) {
            Debug.logException(e);
        }
        super.onDestroy();
    }
}
