/*
 * Runnable that pairs a warehouse config with a request id and hands both to
 * ActivityPuzzle.loadWarehouse when run, so the load can be scheduled as a task.
 */
package com.renvozo.puzzle;

import com.renvozo.puzzle.core.ImagePipelineWarehouse;

final class PuzzleWarehouseTask
        implements Runnable {
    private final ActivityPuzzle puzzle;
    private final ImagePipelineWarehouse.WarehouseConfig warehouseEntry;
    /**
     * Passed unchanged as the second argument of loadWarehouse, alongside the config captured with
     * it.
     */
    private final long requestId;

    private PuzzleWarehouseTask(ActivityPuzzle activity,
            ImagePipelineWarehouse.WarehouseConfig entry, long id) {
        puzzle = activity;
        warehouseEntry = entry;
        requestId = id;
    }

    public static Runnable create(ActivityPuzzle activity,
            ImagePipelineWarehouse.WarehouseConfig entry, long id) {
        return new PuzzleWarehouseTask(activity, entry, id);
    }

    @Override
    public void run() {
        puzzle.loadWarehouse(warehouseEntry, requestId);
    }
}
