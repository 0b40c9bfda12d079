/*
 * Turns a call to releaseCapture on a given CaptureButtonListener into a Runnable, which can only
 * be built through create because the constructor is private.
 */
package com.renvozo.app.meitucamera;

final class CameraReleaseTaskRunnable implements Runnable
{
    private final CaptureButtonListener buttonListener;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param captureButtonListener 
	 */
    private CameraReleaseTaskRunnable( CaptureButtonListener captureButtonListener )
	{
        this.buttonListener = captureButtonListener;
    }

	/**
	 * 创建实例
	 * @param captureButtonListener
	 */
    public static Runnable create( CaptureButtonListener captureButtonListener )
	{
		return new CameraReleaseTaskRunnable( captureButtonListener );
    }
 
	@Override
	public void run()
	{
		// Runs on whatever thread executes this task; a null listener passed to create fails here
		// with a NullPointerException, not at construction.
		buttonListener.releaseCapture();
	}
}
