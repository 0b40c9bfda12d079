/*
 * Gives camera HUD controllers a shared way to reach the CameraFragment they were created for. The
 * fragment is held through a WeakReference, so the controller does not keep it alive, and
 * getCameraFragment filters out a fragment that is gone or detaching, so every caller must
 * null-check its result.
 */
package com.renvozo.app.meitucamera.controller;

import android.app.Activity;

import com.renvozo.app.meitucamera.CameraFragment;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;

import java.lang.ref.WeakReference;

public abstract class BaseCameraController extends AbsUIController {


    private WeakReference<CameraFragment> mCameraFragmentRef = null;

    public BaseCameraController(Activity activity, UIControllerManager
            controllerManager, UiWrapper uiWrapper, CameraFragment cameraFragment) {
        super(activity, controllerManager, uiWrapper);
        mCameraFragmentRef = new WeakReference<>(cameraFragment);
    }

    /**
     * Camera fragment
     *
     * @return the camera fragment, or null if it is not added or is being removed
     */
    public CameraFragment getCameraFragment() {
        CameraFragment fragment = mCameraFragmentRef != null ? mCameraFragmentRef.get() : null;
        // Also null once the fragment has been garbage collected and the reference is cleared.
        boolean invalid = fragment == null || !fragment.isAdded() || fragment.isRemoving();

        return invalid ? null : fragment;
    }

}
