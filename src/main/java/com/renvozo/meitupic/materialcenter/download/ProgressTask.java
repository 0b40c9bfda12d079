/*
 * Runnable that reads the fragment's materialViewModel.adapter when it runs, not when it is
 * created, and calls notifyItemChanged on it. onMaterialClicked posts it only after checking
 * position >= 0 and a non-null adapter.
 */
package com.renvozo.meitupic.materialcenter.download;

final class ProgressTask implements Runnable {
    private final MaterialBaseFragment fragment;
    private final int position;

    private ProgressTask(MaterialBaseFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(MaterialBaseFragment fragment, int position) {
        return new ProgressTask(fragment, position);
    }

    @Override
    public void run() {
        fragment.materialViewModel.adapter.notifyItemChanged(position);
    }
}
