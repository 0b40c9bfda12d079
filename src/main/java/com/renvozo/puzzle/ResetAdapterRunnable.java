/*
 * Rebinds position 0 of the fragment's material list, the material-center entry, so its badge
 * reflects the latest newMaterialCount. onCategoryNewCount posts it, and it does nothing when the
 * list or its adapter is missing.
 */
package com.renvozo.puzzle;

final class ResetAdapterRunnable implements Runnable {

    private final PuzzleMaterialFragment fragment;

    private ResetAdapterRunnable(final PuzzleMaterialFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final PuzzleMaterialFragment fragment) {
        return new ResetAdapterRunnable(fragment);
    }

    @Override
    public void run() {
        if (fragment.materialViewModel.detailRecyclerView != null && fragment.materialViewModel.detailRecyclerView.getAdapter() != null) {
            fragment.materialViewModel.detailRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

}
