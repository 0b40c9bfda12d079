package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.event.IntValueEvent;

/**
 * A {@link java.lang.Runnable} that hands an event back to {@link CameraFragment}.
 */
final class EventTask implements Runnable {
    /**
     * The owner camera fragment.
     */
    private final CameraFragment owner;

    /**
     * The fired event to handle.
     */
    private final IntValueEvent event;

    /**
     * Constructor.
     * @param owner the owner camera fragment.
     * @param event the event to handle.
     */
    private EventTask(final CameraFragment owner, final IntValueEvent event) {
        // The event is captured at creation, so the callback sees this event even if newer ones
        // fire before the task runs.
        this.owner = owner;
        this.event = event;
    }

    /**
     * Create a {@link java.lang.Runnable} that hands an event back to
     * {@link CameraFragment}.
     * @param owner the owner camera fragment.
     * @param event the event to handle.
     * @return the task.
     */
    public static Runnable create(final CameraFragment owner, final IntValueEvent event) {
        return new EventTask(owner, event);
    }

    @Override
    public void run() {
        // The fragment and the stored event are passed through unchanged.
        CameraFragment.access$4300(this.owner, event);
    }
}
