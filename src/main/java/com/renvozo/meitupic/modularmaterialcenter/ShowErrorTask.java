/*
 * Runnable that only calls showError on the given BatchDownloadTask, so the call can be handed to
 * a thread or queue.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class ShowErrorTask implements Runnable {
    private final BatchDownloadTask host;

    private ShowErrorTask(BatchDownloadTask host) {
        this.host = host;
    }

    public static Runnable create(BatchDownloadTask host) {
        return new ShowErrorTask(host);
    }

    @Override
    public void run() {
        host.showError();
    }
}
