package com.renvozo.app.meitucamera;

/**
 * A {@link java.lang.Runnable} that calls back into {@link CameraFragment}.
 */
final class ViewRefreshTask implements Runnable {
    /**
     * The owner camera fragment.
     */
    private final CameraFragment owner;

    /**
     * Constructor.
     * @param owner the owner fragment.
     */
    private ViewRefreshTask(final CameraFragment owner) {
        // Holds the fragment strongly until the task runs or leaves its queue.
        this.owner = owner;
    }

    /**
     * Create a {@link java.lang.Runnable} that calls back into
     * {@link CameraFragment}.
     * @param owner the owner camera fragment being wrapped.
     * @return the task.
     */
    public static Runnable create(final CameraFragment owner) {
        return new ViewRefreshTask(owner);
    }

    @Override
    public void run() {
        // Each run triggers a capture, so each posting of this task leads to one capturePhoto
        // call.
        this.owner.capturePhoto();
    }
}
