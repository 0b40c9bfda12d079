/*
 * Gives the app static entry points into media import, camera-video, music selector and video
 * confirm classes that it reaches only through class-name strings. Each method resolves its class,
 * finds a public method by exact parameter types and invokes it with a null receiver. Nothing is
 * cached or shared, so the calls have no required order.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;

import com.renvozo.album2.provider.ImageInfo;

import java.lang.reflect.Method;
import java.util.List;

// Calls into the media import, camera and video modules through reflection; failures are ignored.
public class ActivityLauncherBridge {
    /**
     * Returns the int from startMediaImportActivity, or 0 when the class or method is absent or
     * the call throws, so a real 0 and a failure look the same.
     */
    public static int startMediaImport(Activity activity, ImageInfo imageInfo, int mode, long magazineId, String magazineTitle) {
        int result = 0;
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.mediaImport.MediaImportActivity");
            Method method=clazz.getMethod("startMediaImportActivity",Activity.class,ImageInfo.class,int.class,long.class,String.class);
            method.setAccessible(true);
            // The null receiver requires a static target; an instance method would throw
            // NullPointerException, which the catch swallows.
            Object object=method.invoke(null,new Object[]{activity,imageInfo,mode,magazineId,magazineTitle});
            // Casting the Object to int unboxes an Integer: a null result throws
            // NullPointerException and a Long throws ClassCastException, and both leave result at
            // 0.
            result=(int)object;
        }catch (Exception e){
        }
        return result;
    }

    public static void initCameraVideo() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.meitucamera.api.CameraVideoApi");
            Method method=clazz.getMethod("initDoggy");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    public static void showTextEditor(Activity activity, int textColor, String fontPath, String fontName, String editingText) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.meitucamera.api.CameraVideoApi");
            Method method=clazz.getMethod("showTextEditorFragment",Activity.class,int.class,String.class,String.class,String.class);
            method.setAccessible(true);
            method.invoke(null,activity,textColor,fontPath,fontName,editingText);
        }catch (Exception e){

        }
    }

    public static void refreshSaveIcon(Activity activity) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.meitucamera.api.CameraVideoApi");
            Method method=clazz.getMethod("refreshSaveIcon",Activity.class);
            method.setAccessible(true);
            method.invoke(null,activity);
        }catch (Exception e){

        }
    }

    public static void resetMusicCacheVolume() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.meitucamera.FragmentMusicSelector");
            Method method=clazz.getMethod("resetVoiceAndMusicCacheVolume");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Forwards its eleven arguments in order to startVideoConfirmActivity; the List is matched by
     * raw List.class, so its element type plays no part in the lookup.
     */
    public static int startVideoConfirm(Activity activity, String[] strArr, long j, boolean z, boolean z2, List<Long> list, int i, int i2, long j2, String str, String str2) {
        int result=0;
        try {
            Class<?> clazz=Class.forName("com.renvozo.app.video.VideoConfirmActivity");
            Method method=clazz.getMethod("startVideoConfirmActivity",Activity.class,String[].class,long.class,boolean.class,boolean.class,List.class,int.class,int.class,long.class,String.class,String.class);
            method.setAccessible(true);
            Object object=method.invoke(null,new Object[]{activity,strArr,j, z, z2,list,i,i2,j2,str, str2});
            result=(int)object;
        }catch (Exception e){

        }
        return result;
    }

}
