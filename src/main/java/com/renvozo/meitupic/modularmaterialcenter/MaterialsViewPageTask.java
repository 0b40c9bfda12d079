/*
 * When run, passes a flag and a page index to ActivityMaterialsView.onPageLoaded; both values are
 * fixed at creation.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class MaterialsViewPageTask implements Runnable {

    private final ActivityMaterialsView $owner;
    private final boolean flag;
    /**
     * Passed through as given, with no range check here.
     */
    private final int pageIndex;

    private MaterialsViewPageTask(ActivityMaterialsView owner,boolean flag, int pageIndex) {
        this.$owner = owner;
        this.flag = flag;
        this.pageIndex = pageIndex;
    }

    public static Runnable create(ActivityMaterialsView owner, boolean flag, int pageIndex) {
        return new MaterialsViewPageTask(owner,flag, pageIndex);
    }

    public void run() {
        $owner.onPageLoaded(flag, pageIndex);
    }
}
