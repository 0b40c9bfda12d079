/*
 * Posted by ActivityFrame.waitFor; when run on the UI thread it passes the stored timeout to
 * showProgressTimed.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class FrameSelectRunnable implements Runnable {

	private final ActivityFrame frame;
	private final long millis;

	private FrameSelectRunnable(ActivityFrame frame, long millis) {
		this.frame = frame;
		this.millis = millis;
	}

	public static Runnable create(ActivityFrame frame, long millis) {
		return new FrameSelectRunnable(frame, millis);
	}

	@Override
	public void run() {
		frame.showProgressTimed(millis);
	}
}
