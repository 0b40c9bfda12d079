/*
 * Warehouse pipeline callback that captures a long id when created. When the warehouse is ready,
 * it passes that id and the warehouse to ActivityPuzzle.onWarehouseIdReady, so the activity can
 * match the result to its request.
 */
package com.renvozo.puzzle;

import com.renvozo.puzzle.core.ImagePipelineWarehouse;

final class WarehouseLongCallback
        implements ImagePipelineWarehouse.PipelineCallback {
    private final ActivityPuzzle activity;
    private final long id;

    private WarehouseLongCallback(ActivityPuzzle activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    public static ImagePipelineWarehouse.PipelineCallback create(ActivityPuzzle activity, long id) {
        return new WarehouseLongCallback(activity, id);
    }

    @Override
    public void onWarehouseReady(ImagePipelineWarehouse warehouse) {
        activity.onWarehouseIdReady(id, warehouse);
    }
}
