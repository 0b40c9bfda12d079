/*
 * Captures an ActivityCamera and a CameraSticker at create time and, when run, passes that sticker
 * to applyStickerSelection on the activity.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class StickerRefreshRunnable implements Runnable
{
    private final ActivityCamera acivity;
	private final CameraSticker sticker;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private StickerRefreshRunnable( ActivityCamera activityCamera, CameraSticker cameraSticker )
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
		return new StickerRefreshRunnable( activity, cameraSticker );
    }
 
	@Override
	public void run()
	{
		// The same call StickerApplyRunnable makes: the stored sticker goes to
		// applyStickerSelection, not to a separate refresh method.
		acivity.applyStickerSelection( sticker );
	}
}
