/*
 * Carries the flag and message from ActivityFrame.notifyStatus to the UI thread, where run passes
 * them unchanged to showProgressWithMessage.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class FrameMessageRunnable implements Runnable {

	private final ActivityFrame frame;
	private final boolean show;
	private final String message;

	private FrameMessageRunnable(ActivityFrame frame, boolean show, String message) {
		this.frame = frame;
		this.show = show;
		this.message = message;
	}

	public static Runnable create(ActivityFrame frame, boolean show, String message) {
		return new FrameMessageRunnable(frame, show, message);
	}

	@Override
	public void run() {
		frame.showProgressWithMessage(show, message);
	}
}
