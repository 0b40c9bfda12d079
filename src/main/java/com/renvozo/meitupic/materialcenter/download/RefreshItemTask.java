/*
 * Runnable that calls notifyItemChanged on the captured adapter at the captured position.
 * DownloadTask posts it via runOnUi after unzipping a material that is not online.
 */
package com.renvozo.meitupic.materialcenter.download;

final class RefreshItemTask implements Runnable {
    private final MaterialAdapter adapter;
    private final int position;

    private RefreshItemTask(MaterialAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialAdapter adapter, int position) {
        return new RefreshItemTask(adapter, position);
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
