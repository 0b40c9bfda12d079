/*
 * Packs the arguments of one FramePreviewController.processImage call so that the call can be run
 * later as a Runnable. The controller, activity, procedure, flag and entity are fixed when create
 * is called. Each run therefore repeats the call with the values captured then, and later changes
 * in the caller's state are not seen. The class keeps no other state and returns nothing, so any
 * result is handled inside processImage.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.app.Activity;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;

final class FrameControllerProcessRunnable implements Runnable {

    private final FramePreviewController controller;

    private final Activity activity;
    private final ImageProcessProcedure procedure;
    /**
     * Passed unchanged as processImage's boolean argument; nothing in this class reads it.
     */
    private final boolean flag;
    private final PatchedWorldEntity entity;

    private FrameControllerProcessRunnable(FramePreviewController controller, Activity activity, ImageProcessProcedure procedure, boolean flag, PatchedWorldEntity entity) {
        this.controller = controller;
        this.activity = activity;
        this.procedure = procedure;
        this.flag = flag;
        this.entity = entity;
    }

    public static Runnable create(FramePreviewController controller, Activity activity, ImageProcessProcedure procedure, boolean flag, PatchedWorldEntity entity) {
        return new FrameControllerProcessRunnable(controller, activity, procedure, flag, entity);
    }

    @Override
    public void run() {
        FramePreviewController.processImage(controller, activity, procedure, flag, entity);
    }
}
