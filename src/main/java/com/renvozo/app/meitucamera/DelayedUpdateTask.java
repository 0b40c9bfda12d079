package com.renvozo.app.meitucamera;

/**
 * A {@link java.lang.Runnable} that calls back into {@link CameraFragment}.
 */
final class DelayedUpdateTask implements Runnable {
    /**
     * The {@link CameraFragment} to callback on.
     */
    private final CameraFragment owner;

    /**
     * Constructor.
     * @param owner the {@link CameraFragment} to callback on.
     */
    private DelayedUpdateTask(final CameraFragment owner) {
        // Holds the fragment strongly until the task runs or is removed from the queue it was
        // posted to.
        this.owner = owner;
    }

    /**
     * Create a {@link java.lang.Runnable} that calls back into
     * {@link CameraFragment}.
     * @param owner the {@link CameraFragment} to callback on.
     * @return the task.
     */
    public static Runnable create(final CameraFragment owner) {
        return new DelayedUpdateTask(owner);
    }

    /**
     * @see java.lang.Runnable#run() Runnable.run()
     */
    @Override
    public void run() {
        // Passes only the fragment. Any data the call needs must already be on the fragment when
        // the task runs.
        CameraFragment.access$4200(this.owner);
    }
}
