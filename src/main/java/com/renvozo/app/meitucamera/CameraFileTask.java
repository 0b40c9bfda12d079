/*
 * Wraps a file in a Runnable whose run passes it to ActivityCamera.deleteVideoFilesAsync; nothing
 * happens until run is called.
 */
package com.renvozo.app.meitucamera;

import java.io.File;

final class CameraFileTask implements Runnable {
    private final File file;

    private CameraFileTask(File file) {
        this.file = file;
    }

    public static Runnable create(File file) {
        return new CameraFileTask(file);
    }

    @Override
    public void run() {
        ActivityCamera.deleteVideoFilesAsync(file);
    }
}
