/*
 * Captures a position at creation and, when run, passes it to the owner's onPositionChanged; the
 * task holds no other state.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class FilterCenterPositionTask implements Runnable {

    private final ActivityFilterMaterialCenter$1 $owner;
    /**
     * Fixed at creation, so reporting a different position needs a new task.
     */
    private final int position;

    private FilterCenterPositionTask(ActivityFilterMaterialCenter$1 owner, int position) {
        this.$owner = owner;
        this.position = position;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner, int position) {
        return new FilterCenterPositionTask(owner, position);
    }

    public void run() {
        $owner.onPositionChanged(position);
    }
}
