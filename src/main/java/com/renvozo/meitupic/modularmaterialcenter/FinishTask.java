/*
 * Wraps the host fragment's openDownloadCenter call as a Runnable, so the call can be posted or
 * scheduled wherever a Runnable is accepted.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class FinishTask implements Runnable {
    private final FragmentMaterialShow host;

    private FinishTask(FragmentMaterialShow host) {
        this.host = host;
    }

    public static Runnable create(FragmentMaterialShow host) {
        return new FinishTask(host);
    }

    @Override
    public void run() {
        host.openDownloadCenter();
    }
}
