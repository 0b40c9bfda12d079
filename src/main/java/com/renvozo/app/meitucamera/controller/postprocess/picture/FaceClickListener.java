/*
 * Click listener that binds one FaceData to its PictureSaveController when it is created. A tap
 * passes both, plus the clicked view, to PictureSaveController.access$4100.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.view.View;

import com.renvozo.core.types.FaceData;

/**
 * 将点击事件连同人脸数据转发给 PictureSaveController
 */
final class FaceClickListener implements View.OnClickListener {
    private final PictureSaveController owner;
    private final FaceData faceData;

    private FaceClickListener(final PictureSaveController owner, final FaceData faceData) {
        this.owner = owner;
        this.faceData = faceData;
    }

    public static View.OnClickListener create(final PictureSaveController owner, final FaceData faceData) {
        return new FaceClickListener(owner, faceData);
    }

    @Override
    public void onClick(final View v) {
        // Each listener holds exactly one FaceData, so each face needs its own listener from
        // create.
        PictureSaveController.access$4100(owner, faceData, v);
    }
}
