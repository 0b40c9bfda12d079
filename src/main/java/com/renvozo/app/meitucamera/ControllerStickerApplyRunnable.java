package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

/**
 * Task holding a controller, an applyZoomNow flag and a sticker. All three reach
 * applyStickerForController unchanged, in the same order, when the task runs.
 */
final class ControllerStickerApplyRunnable implements Runnable
{
    private final ActivityCamera acivity;
    private final boolean applyZoomNow;
	private final ArStickerController controller;
	private final CameraSticker sticker;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private ControllerStickerApplyRunnable( ActivityCamera activityCamera, ArStickerController controller,boolean applyZoomNow, CameraSticker sticker )
	{
        this.acivity = activityCamera;
		this.controller=controller;
        this.applyZoomNow = applyZoomNow;
		this.sticker = sticker;
    }

	/**
	 * 创建实例
	 * @param activityCamera
	 * @param applyZoomNow
	 */
    public static Runnable create( ActivityCamera activityCamera, ArStickerController controller,boolean applyZoomNow, CameraSticker sticker )
	{
		return new ControllerStickerApplyRunnable( activityCamera, controller,applyZoomNow, sticker );
    }
 
	@Override
	public void run()
	{
		acivity.applyStickerForController(controller, applyZoomNow, sticker);
	}
}
