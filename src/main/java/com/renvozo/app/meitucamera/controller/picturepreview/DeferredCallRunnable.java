/*
 * Wraps one pending call to a controller's runProcess as a Runnable, so it can be given to
 * anything that accepts a Runnable and be run later.
 */
package com.renvozo.app.meitucamera.controller.picturepreview;

/**
 * Freezes the four arguments at creation, so running it later calls runProcess with exactly
 * those values.
 */
final class DeferredCallRunnable implements Runnable {

    private final PicturePreProcessController controller;

    private final boolean enabled;
    private final boolean animated;
    private final String tag;
    private final boolean force;

    private DeferredCallRunnable(PicturePreProcessController controller,
                                 boolean enabled, boolean animated, String tag, boolean force ){
        this.controller = controller;
        this.enabled = enabled;
        this.animated = animated;
        this.tag = tag;
        this.force = force;
    }

    /**
     * Returns the Runnable interface type, so callers depend only on Runnable and never on this
     * class, whose constructor is private.
     */
    public static Runnable create(PicturePreProcessController controller,
                                  boolean enabled, boolean animated, String tag, boolean force ){
        return new DeferredCallRunnable(controller, enabled, animated, tag, force);
    }

    @Override
    public void run() {
        controller.runProcess(enabled, animated, tag, force);
    }
}
