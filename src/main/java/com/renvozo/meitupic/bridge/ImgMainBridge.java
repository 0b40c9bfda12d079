/*
 * Opens IMGMainActivity through three static entry points found by name and returns whether the
 * target reported success. No state is shared; each call redoes the lookup and yields false on any
 * caught failure.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

// Starts IMGMainActivity through reflection; failures are ignored.
public class ImgMainBridge {
    /**
     * Returns the boolean from startIMGMainActivityFromBeautyMainActivity; its eight positional
     * arguments, three of them adjacent booleans, must stay in the target's order.
     */
    public static boolean startBeautyImgMain(Activity activity, String processId, String key, boolean takePhotoInAlbum, boolean enterDirectly, boolean fromSpic, Intent spicIntent, boolean isClearTop) {
        boolean succ=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtxx.img.IMGMainActivity");
            Method method=clazz.getMethod("startIMGMainActivityFromBeautyMainActivity",Activity.class, String.class,String.class, boolean.class, boolean.class, boolean.class,Intent.class, boolean.class);
            method.setAccessible(true);
            Object obj=method.invoke(null,activity,processId,key,takePhotoInAlbum,enterDirectly,fromSpic,spicIntent,isClearTop);
            succ=(boolean)obj;
        }catch (Exception e){

        }
        return succ;
    }

    /**
     * This method and startImgMainSimple both look up startIMGMainActivity; their parameter class
     * arrays, six and three entries long, select the overload and must match the target's
     * declarations exactly.
     */
    public static boolean startImgMain(Context context, Intent intent, String key, boolean takePhotoInAlbum, String filePath, boolean directly) {
        boolean succ=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtxx.img.IMGMainActivity");
            Method method=clazz.getMethod("startIMGMainActivity",Context.class,Intent.class, String.class, boolean.class, String.class, boolean.class);
            method.setAccessible(true);
            Object obj = method.invoke(null,context, intent, key,takePhotoInAlbum,filePath,directly);
            succ=(boolean)obj;
        }catch (Exception e){
        }
        return succ;
    }

    /**
     * A false result can mean either a failed start reported by the target or a module that could
     * not be reached.
     */
    public static boolean startImgMainSimple(Context context, String image, boolean directly) {
        boolean succ=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtxx.img.IMGMainActivity");
            Method method=clazz.getMethod("startIMGMainActivity",Context.class, String.class, boolean.class);
            method.setAccessible(true);
            Object obj = method.invoke(null, context,image, directly);
            succ=(boolean)obj;
        }catch (Exception e){
        }
        return succ;
    }

    
}
