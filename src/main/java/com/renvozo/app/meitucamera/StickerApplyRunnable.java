/*
 * Captures an ActivityCamera and a CameraSticker at create time and, when run, passes that sticker
 * to applyStickerSelection on the activity.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class StickerApplyRunnable implements Runnable
{
    private final ActivityCamera acivity;
	private final CameraSticker sticker;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private StickerApplyRunnable( ActivityCamera activityCamera, CameraSticker cameraSticker )
	{
        this.acivity = activityCamera;
		this.sticker = cameraSticker;       
    }

	/**
	 * 创建实例
	 * @param activity
	 * @param cameraSticker
	 */
    public static Runnable create( ActivityCamera activity, CameraSticker cameraSticker )
	{
		return new StickerApplyRunnable( activity, cameraSticker );
    }
 
	@Override
	public void run()
	{
		// Uses the sticker fixed at creation, so a task run later applies that sticker even if a
		// different one was chosen in the meantime.
		acivity.applyStickerSelection( sticker );
	}
}
