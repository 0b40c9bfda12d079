/*
 * Warehouse pipeline callback that captures an int when created. When the warehouse is ready, it
 * passes that int and the ready warehouse to ActivityPuzzle.onWarehouseIndexReady, so the activity
 * can tell which request finished.
 */
package com.renvozo.puzzle;

import com.renvozo.puzzle.core.ImagePipelineWarehouse;

final class WarehouseIntCallback
        implements ImagePipelineWarehouse.PipelineCallback {
    private final ActivityPuzzle activity;
    private final int index;

    private WarehouseIntCallback(ActivityPuzzle activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static ImagePipelineWarehouse.PipelineCallback create(ActivityPuzzle activity, int index) {
        return new WarehouseIntCallback(activity, index);
    }

    @Override
    public void onWarehouseReady(ImagePipelineWarehouse warehouse) {
        activity.onWarehouseIndexReady(index, warehouse);
    }
}
