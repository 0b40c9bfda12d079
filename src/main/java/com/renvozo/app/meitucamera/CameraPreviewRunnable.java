/*
 * Wraps a CaptureButtonListener in a Runnable whose run calls onCaptureVideoStop on it, so that
 * call can be handed to any code that accepts a Runnable and performed later.
 */
package com.renvozo.app.meitucamera;

final class CameraPreviewRunnable implements Runnable
{
    private final CaptureButtonListener buttonListener;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param captureButtonListener 
	 */
    private CameraPreviewRunnable( CaptureButtonListener captureButtonListener )
	{
        this.buttonListener = captureButtonListener;
    }

	/**
	 * 创建实例
	 * @param captureButtonListener
	 */
    public static Runnable create( CaptureButtonListener captureButtonListener )
	{
		return new CameraPreviewRunnable( captureButtonListener );
    }
 
	@Override
	public void run()
	{
		buttonListener.onCaptureVideoStop();
	}
}
