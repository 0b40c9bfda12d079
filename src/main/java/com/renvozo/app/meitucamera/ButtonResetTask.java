package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.CameraActionButton;

/**
 * A {@link java.lang.Runnable} that calls back into a
 * {@link com.renvozo.app.meitucamera.widget.CameraActionButton}.
 */
final class ButtonResetTask implements Runnable {
    /**
     * The {@link com.renvozo.app.meitucamera.widget.CameraActionButton} to callback.
     */
    private final CameraActionButton button;

    /**
     * Constructor.
     * @param button the {@link com.renvozo.app.meitucamera.widget.CameraActionButton}
     */
    private ButtonResetTask(final CameraActionButton button) {
        // Instances come only from create, because the constructor is private. The button is held
        // strongly until the task runs or is dropped from its queue.
        this.button = button;
    }

    /**
     * Create a {@link java.lang.Runnable} that calls back into a
     * {@link com.renvozo.app.meitucamera.widget.CameraActionButton}.
     * @param button the {@link com.renvozo.app.meitucamera.widget.CameraActionButton}
     * @return the task.
     */
    public static Runnable create(final CameraActionButton button) {
        return new ButtonResetTask(button);
    }

    /**
     * @see java.lang.Runnable#run() Runnable.run()
     */
    @Override
    public void run() {
        // Every run repeats the same call, so posting the task twice makes two calls.
        this.button.handleClick();
    }
}
