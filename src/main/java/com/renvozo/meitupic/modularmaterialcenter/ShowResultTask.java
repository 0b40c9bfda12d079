/*
 * Runnable that only calls showResult on the given BatchDownloadTask, so the call can be handed to
 * anything that runs Runnables.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class ShowResultTask implements Runnable {
    private final BatchDownloadTask host;

    private ShowResultTask(BatchDownloadTask host) {
        this.host = host;
    }

    public static Runnable create(BatchDownloadTask host) {
        return new ShowResultTask(host);
    }

    @Override
    public void run() {
        host.showResult();
    }
}
