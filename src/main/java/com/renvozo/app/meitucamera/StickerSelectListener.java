/*
 * A single shared StickerCallback whose onSticker passes the chosen sticker to the static
 * ActivityCamera.onStickerSelected, so it keeps no reference to any activity instance.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.ArStickerController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class StickerSelectListener implements ArStickerController.StickerCallback
{
    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call.
     */
    private static final StickerSelectListener INSTANCE = new StickerSelectListener();
    
    /**
     * 该类实现 单例模式
     */
    private StickerSelectListener()
	{
        
    }
    
	/**
	 * 获取该类的实例
	 */
    public static ArStickerController.StickerCallback getInstance()
	{
      return INSTANCE;  
    }
    
	/**
	 * 贴图选中回调
	 * @param cameraSticker 
	 */
	@Override
    public void onSticker( final CameraSticker cameraSticker )
	{
		ActivityCamera.onStickerSelected( cameraSticker );
    }
}
