/*
 * Static entry points, each marked @ExportedMethod, for camera features. One launches
 * MTPictureCorrectorActivity with drawable ids, a text colour and the camera facing packed into
 * intent extras. Another initialises the makeup native layer and its material folder from
 * CameraPicSettings.resourceDir, and a synchronized one loads the segment detection model when
 * that module is usable. The remaining four read or write front and back camera settings through
 * CameraConfig, adding no logic of their own.
 */
package com.renvozo.app.meitucamera.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraConfig;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.picturecorrector.MTPictureCorrectorActivity;
import com.renvozo.library.segment.detector.SegmentDetector;
import com.renvozo.makeup.core.Makeup3XJNIConfig;
import com.renvozo.meitupic.camera.settings.CameraPicSettings;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

public class CameraApi
{

    @ExportedMethod
    public static void startMTPictureCorrectorActivityForResult( Activity activity, boolean isFrontCamera, int requestCode )
    {
        Intent intent = new Intent( activity, MTPictureCorrectorActivity.class );
        //用于设置icon
        intent.putExtra( "correct_icon_id", R.drawable.meitu_camera__adjust_camera_rotate_icon );
        //用于设置按钮背景
        intent.putExtra( "correct_button_bg_id", R.drawable.uxkit_dialog__common_dialog__btn_single );
        //用于设置弹框背景
        intent.putExtra( "correct_dialog_bg_id", R.drawable.uxkit_dialog__common_dialog__bg );

        //用于设置button的文字颜色
        intent.putExtra( "correct_button_text_color", Color.WHITE );

        //相机是否使用前置摄像头
        intent.putExtra( "camera_facing", isFrontCamera ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK );

        // The result is delivered to the caller's onActivityResult under the same requestCode.
        activity.startActivityForResult( intent, requestCode );
    }

    @ExportedMethod
    public static void ndkInit( Context context )
    {

        // ndkInit runs before setMaterialDir, and both receive the same resourceDir.
        Makeup3XJNIConfig.instance().ndkInit( context, CameraPicSettings.resourceDir );
        Makeup3XJNIConfig.instance().setMaterialDir( CameraPicSettings.resourceDir );
    }

    @ExportedMethod
    public synchronized static boolean loadSegmentShaderIfNeed()
    {
        boolean rst = true;
        try
        {
            // A new SegmentDetector is built on every call, using the application context rather
            // than any activity.
            SegmentDetector segmentDetector = new SegmentDetector( BaseApplication.getApplication() );
            segmentDetector.setMode( 0 );
            // When the segment module is not reported usable, loadModel is skipped and the result
            // stays true.
            if ( ModuleManager.getInstance().allUsable( new ModuleEnum[] { ModuleEnum.MODULE_SEGMENT_DETECT } ) )
            {
                segmentDetector.loadModel( ModuleEnum.MODULE_SEGMENT_DETECT.getModulePath(), true, 0 );
            }
        }
        catch ( Exception e )
        {
            // Any Exception from construction, setMode or loadModel ends up here; Errors are not
            // caught and propagate to the caller.
            rst = false;
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * This method and the three after it pass straight through to CameraConfig with the given
     * context.
     */
    @ExportedMethod
    public static boolean isAutoMirror( Context context )
    {
        return CameraConfig.isFrontMirrorAuto( context );
    }

    @ExportedMethod
    public static boolean isCameraSwitchable( Context context )
    {
        return CameraConfig.hasFrontAndBackCamera( context );
    }

    @ExportedMethod
    public static boolean hasFrontFacingCamera( Context context )
    {
        return CameraConfig.hasFrontCamera( context );
    }

    @ExportedMethod
    public static void setAutoMirror( Context context, boolean value )
    {
        CameraConfig.setFrontMirrorAuto( context, value );

    }
}
