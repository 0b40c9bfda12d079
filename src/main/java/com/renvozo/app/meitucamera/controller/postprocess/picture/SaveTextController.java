/*
 * Shows on the save button's label whether the picture has been saved. setSaved only records the
 * state, and the label changes when refreshSaveText applies it.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;

/**
 * 保存按钮控制类
 */
public class SaveTextController extends AbsUIController {

    private TextView saveText;
    /**
     * volatile, so a value written by setSaved on any thread is visible to a later
     * refreshSaveText.
     */
    private volatile boolean saved;

    public SaveTextController(Activity context, UiWrapper uiWrapper) {
        super(context, uiWrapper);
        bindViews();
    }

    private void bindViews() {
        saveText = (TextView) findViewById(R.id.tv_save);
    }

    public void setSaved(final boolean saved) {
        this.saved = saved;
    }

    public void refreshSaveText() {
        // Does nothing if the layout has no tv_save view.
        if (saveText != null) {
            if (saved) {
                saveText.setText(R.string.meitu_camera__saved);
            } else {
                saveText.setText(R.string.meitu_camera__save);
            }
        }
    }
}
