/*
 * Defers a call to reset on the given ActivityCamera: create stores the activity, and each run
 * calls reset on that same instance.
 */
package com.renvozo.app.meitucamera;

final class CameraResetRunnable implements Runnable
{
    private final ActivityCamera acivity;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private CameraResetRunnable( ActivityCamera activityCamera )
	{
        this.acivity = activityCamera;
    }

	/**
	 * 创建实例
	 * @param activityCamera
	 */
    public static Runnable create( ActivityCamera activityCamera )
	{
		return new CameraResetRunnable( activityCamera );
    }
 
	@Override
	public void run()
	{
		acivity.reset();		
	}
}
