/*
 * Captures an ActivityCamera and a CameraSticker at create time and, when run, passes that sticker
 * to clearSticker on the activity.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class StickerClearRunnable implements Runnable
{
    private final ActivityCamera acivity;
	private final CameraSticker sticker;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private StickerClearRunnable( ActivityCamera activityCamera, CameraSticker cameraSticker )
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
		return new StickerClearRunnable( activity, cameraSticker );
    }
 
	@Override
	public void run()
	{
		// Uses the sticker fixed at creation, so a delayed run clears that sticker, not whichever
		// one is current when it runs.
		acivity.clearSticker( sticker );
	}
}
