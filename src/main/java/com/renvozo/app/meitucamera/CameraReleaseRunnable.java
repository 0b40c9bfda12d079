/*
 * Packs an ActivityCamera into a Runnable whose run calls releaseCamera on it, so the release can
 * be handed to code that takes a Runnable.
 */
package com.renvozo.app.meitucamera;

final class CameraReleaseRunnable implements Runnable
{
    /**
     * Not checked for null; a null activity fails only when run executes.
     */
    private final ActivityCamera acivity;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private CameraReleaseRunnable( ActivityCamera activityCamera )
	{
        this.acivity = activityCamera;
    }

	/**
	 * 创建实例
	 * @param activityCamera
	 */
    public static Runnable create( ActivityCamera activityCamera )
	{
		return new CameraReleaseRunnable( activityCamera );
    }
 
	@Override
	public void run()
	{
		acivity.releaseCamera();
	}
}
