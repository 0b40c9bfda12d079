/*
 * Shares one stateless CloudFilterDialog dismiss callback through getInstance. Each onDismiss is
 * forwarded to PictureSaveController.access$4200, so callers need not allocate a callback.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;

/**
 * 将回调转发给 PictureSaveController
 */
final class CloudFilterCallbackSingleton implements CloudFilterDialog.DismissCallback {
    private static final CloudFilterCallbackSingleton INSTANCE = new CloudFilterCallbackSingleton();

    private CloudFilterCallbackSingleton() {
    }

    public static CloudFilterDialog.DismissCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDismiss() {
        PictureSaveController.access$4200();
    }
}
