package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

/**
 * Task holding a controller, an enabled flag and a sticker. All three reach
 * applyStickerForController unchanged, in the same order, when the task runs.
 */
final class ControllerStickerApplyRunnable implements Runnable
{
    private final ActivityCamera acivity;
    private final boolean enabled;
	private final ArStickerController controller;
	private final CameraSticker sticker;
    
	/**
	 * 使用 private 修饰函数，防止外部构造
	 * @param activityCamera 
	 */
    private ControllerStickerApplyRunnable( ActivityCamera activityCamera, ArStickerController controller,boolean enabled, CameraSticker sticker )
	{
        this.acivity = activityCamera;
		this.controller=controller;
        this.enabled = enabled;
		this.sticker = sticker;
    }

	/**
	 * 创建实例
	 * @param activityCamera
	 * @param enabled
	 */
    public static Runnable create( ActivityCamera activityCamera, ArStickerController controller,boolean enabled, CameraSticker sticker )
	{
		return new ControllerStickerApplyRunnable( activityCamera, controller,enabled, sticker );
    }
 
	@Override
	public void run()
	{
		acivity.applyStickerForController(controller, enabled, sticker);
	}
}
