/*
 * Defers one FramePreviewController.applyWorld call for a PatchedWorld and a PatchedWorldEntity,
 * capturing both together with the controller when create is called. Running it passes exactly
 * those three references. It keeps no other state and returns nothing, so the outcome of applying
 * the world stays inside the controller.
 */
package com.renvozo.meitupic.modularembellish.frame;

import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;

final class FrameControllerWorldRunnable implements Runnable {
    private final FramePreviewController controller;
    private final PatchedWorld world;
    private final PatchedWorldEntity entity;

    private FrameControllerWorldRunnable(FramePreviewController controller, PatchedWorld world, PatchedWorldEntity entity) {
        this.controller = controller;
        this.world = world;
        this.entity = entity;
    }

    public static Runnable create(FramePreviewController controller, PatchedWorld world, PatchedWorldEntity entity) {
        return new FrameControllerWorldRunnable(controller, world, entity);
    }

    @Override
    public void run() {
        FramePreviewController.applyWorld(controller, world, entity);
    }
}
