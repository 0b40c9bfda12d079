/*
 * Performs the same row refresh as ProgressTask. When run, it reads the fragment's
 * materialViewModel.adapter and calls notifyItemChanged at the position. SaveEntityTask posts it
 * only after checking position >= 0 and a non-null adapter.
 */
package com.renvozo.meitupic.materialcenter.download;

/**
 * 刷新列表中指定位置的任务
 */
final class UpdateProgressTask implements Runnable {
    private final MaterialBaseFragment fragment;
    private final int position;

    private UpdateProgressTask(MaterialBaseFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(MaterialBaseFragment fragment, int position) {
        return new UpdateProgressTask(fragment, position);
    }

    @Override
    public void run() {
        fragment.materialViewModel.adapter.notifyItemChanged(position);
    }
}
