/*
 * Runnable that calls updateMaterials on its ActivityMaterialsView each time it runs; it captures
 * no data.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class MaterialsViewUpdateTask implements Runnable {

    private final ActivityMaterialsView $owner;

    private MaterialsViewUpdateTask(ActivityMaterialsView owner) {
        this.$owner = owner;
    }

    public static Runnable create(ActivityMaterialsView owner) {
        return new MaterialsViewUpdateTask(owner);
    }

    public void run() {
        $owner.updateMaterials();
    }
}
