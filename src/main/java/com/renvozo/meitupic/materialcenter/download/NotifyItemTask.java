/*
 * Runnable that calls notifyItemChanged on the captured MaterialAdapter at the captured position.
 * DownloadTask posts it through runOnUi after resetting an online material's download state.
 */
package com.renvozo.meitupic.materialcenter.download;

final class NotifyItemTask implements Runnable {
    private final MaterialAdapter adapter;
    private final int position;

    private NotifyItemTask(MaterialAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialAdapter adapter, int position) {
        return new NotifyItemTask(adapter, position);
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
