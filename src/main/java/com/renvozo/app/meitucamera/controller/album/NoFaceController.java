/*
 * Shows or hides a no-face indicator label and tracks whether it is showing. setIndicatorVisible
 * changes the label on the UI thread and, when hiding, resets the detection times; resetState
 * hides the label on the calling thread and is what face found, face lost and the start- and
 * stop-preview events all run. The two time fields are only ever reset here, to 0 and -1.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;

public class NoFaceController extends AbsUIController implements CameraEventListener {
    private long noFaceSince;
    private TextView noFaceIndicator;
    /**
     * -1 means no detection time is recorded.
     */
    private long lastDetectTime = -1L;
    private boolean visible = false;

    public NoFaceController(Activity activity, UiWrapper uiWrapper) {
        super(activity, (UIControllerManager) activity, uiWrapper);
        bindViews();
    }

    private void bindViews() {
        this.noFaceIndicator = (TextView) findViewById(R.id.no_face_indicator);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Checks the indicator for null, so it also works when bindViews found no view.
     */
    public void resetState() {
        this.noFaceSince = 0L;
        this.lastDetectTime = -1L;
        this.visible = false;
        if (this.noFaceIndicator != null) {
            this.noFaceIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The field and view change inside the posted runnable, so isVisible returns the old value
     * until that runs.
     */
    public void setIndicatorVisible(final boolean visible) {
        securelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!visible) {
                    NoFaceController.this.noFaceSince = 0L;
                    NoFaceController.this.lastDetectTime = -1L;
                }

                NoFaceController.this.visible = visible;
                NoFaceController.this.noFaceIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void onFaceFound() {
        resetState();
    }

    public void onFaceLost() {
        resetState();
    }

    public boolean isPreviewEvent(final CameraEvent event) {
        return event == com.renvozo.app.meitucamera.event.CameraEvent.AFTER_START_PREVIEW
                || event == com.renvozo.app.meitucamera.event.CameraEvent.BEFORE_STOP_PREVIEW;
    }

    /**
     * Both preview events reset the state and report handled; every other event returns false.
     */
    @Override
    public boolean onCameraEvent(CameraEvent event) {
        boolean handled = false;

        if (isPreviewEvent(event)) {
            switch (event) {
                case BEFORE_STOP_PREVIEW:
                    handled = true;
                    resetState();
                    break;
                case AFTER_START_PREVIEW:
                    handled = true;
                    resetState();
                    break;
                default:
                    break;
            }
        }

        return handled;
    }

}
