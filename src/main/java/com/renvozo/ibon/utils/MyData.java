/*
 * Holds the NativeBitmap stages of the image pipeline in static fields shared across the app.
 * releaseAllNativeBitmap frees them all at once.
 */
package com.renvozo.ibon.utils;

import com.renvozo.core.types.NativeBitmap;

/**
 * 保存图片的核心类
 */
public class MyData
{
	public static NativeBitmap mOrgNativebmpSmall = null;
	public static NativeBitmap mProcNativebmp = null;
	public static NativeBitmap mPrerotateNativebmp = null;//预处理完的prerotate图
	public static NativeBitmap mPrecutNativebmp = null;// 预处理完的精切图
	public static NativeBitmap mPreDecorateNativeBmp = null;// 预处理要贴花的图，用于即时滤镜快速生成处理后大图
	public static NativeBitmap mDecorateBmpToDraw = null;// 预处理贴花图，用于动图编辑页显示

	public static int mOrgbmpSize[] = null;

	/**
	 * Synchronized on the class. It recycles each non-null bitmap and nulls its field, so a second
	 * call does nothing; mOrgbmpSize is left untouched.
	 */
	public synchronized static  void releaseAllNativeBitmap(){

		if(mProcNativebmp != null){
			mProcNativebmp.recycle();
			mProcNativebmp = null;
		}

		if(mOrgNativebmpSmall != null){
			mOrgNativebmpSmall.recycle();
			mOrgNativebmpSmall = null;
		}
		
		if(mPrerotateNativebmp !=null){
			mPrerotateNativebmp.recycle();
			mPrerotateNativebmp = null;
		}
		
		if(mPrecutNativebmp != null){
			mPrecutNativebmp.recycle();
			mPrecutNativebmp=null;
		}
		
		if(mPreDecorateNativeBmp !=null){
			mPreDecorateNativeBmp.recycle();
			mPreDecorateNativeBmp = null;
		}
		
		if(mDecorateBmpToDraw != null){
			mDecorateBmpToDraw.recycle();
			mDecorateBmpToDraw = null;
		}
		
	}


}
