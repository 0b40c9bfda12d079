/*
 * Posted by ActivityFrame.setInteractive; when run on the UI thread it calls
 * showProgressWithMessage with the stored flag and a null message.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class FrameProgressRunnable implements Runnable {
	private final ActivityFrame frame;
	private final boolean show;

	private FrameProgressRunnable(ActivityFrame frame, boolean show) {
		this.frame = frame;
		this.show = show;
	}

	public static Runnable create(ActivityFrame frame, boolean show) {
		return new FrameProgressRunnable(frame, show);
	}

	@Override
	public void run() {
		frame.showProgressWithMessage(show, null);
	}
}
