package com.renvozo.app.meitucamera;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

/**
 * A {@link MTCameraPreviewManager.Callback} that forwards its value to
 * {@link CameraFragment}.
 */
final class PreviewListener implements MTCameraPreviewManager.Callback {
    /**
     * The {@link CameraFragment} to callback on.
     */
    private final CameraFragment owner;

    /**
     * Constructor.
     * @param owner the {@link CameraFragment} to callback.
     */
    private PreviewListener(final CameraFragment owner) {
        // Instances come only from create, since the constructor is private. The fragment is held
        // strongly while the preview manager keeps this callback.
        this.owner = owner;
    }

    /**
     * Create a {@link MTCameraPreviewManager.Callback} that forwards its value to
     * {@link CameraFragment}.
     * @param owner the {@link CameraFragment} to callback.
     * @return the callback.
     */
    public static MTCameraPreviewManager.Callback create(final CameraFragment owner) {
        return new PreviewListener(owner);
    }

    @Override
    public void onResult(long value) {
        // The value is passed through unchanged.
        CameraFragment.access$4100(this.owner, value);
    }
}
