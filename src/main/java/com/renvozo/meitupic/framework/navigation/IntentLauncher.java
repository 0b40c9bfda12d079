/*
 * Builds and starts intents for the camera and the photo album, and sends album results on to the
 * puzzle, beautify or beauty modules. Camera intents come from buildCameraIntent, which returns
 * null when no activity in this package handles the capture action; callers then show a toast.
 * Album launches, except the transition variant, all go through openAlbumFromFragmentWithHome.
 * That method builds the intent, applies the optional customizer and, for a positive request code,
 * names AlbumResultHandler, which forwards back to handleAlbumResult. handleAlbumResult stores the
 * chosen path and Uri in SavePaths' static fields before it starts the beautify or beauty module.
 */
package com.renvozo.meitupic.framework.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.album2.ui.SelectionManager;
import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meitupic.bridge.BeautyBridge;
import com.renvozo.meitupic.bridge.ImgMainBridge;
import com.renvozo.meitupic.bridge.PuzzleRouter;
import com.renvozo.meitupic.bridge.intent.IntentResolver;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraTypeUtils;
import com.renvozo.util.TransitionUtil;
import com.mt.mtxx.media.SavePaths;

import java.util.ArrayList;

/**
 * 集中处理相机、相册等页面的跳转
 */
public class IntentLauncher {
    /**
     * 处理相册选图后的返回结果，根据 requestCode 进入拼图、美化或美容模块
     * <p>{@link ImgMainBridge#startImgMain(Context, Intent, String, boolean, String, boolean)}</p>
     * <p>{@link BeautyBridge#startBeautyMainActivity(Context, Intent, String, boolean, boolean)}</p>
     * <p>{@link PuzzleRouter#startPuzzle(Context, Intent)}</p>
     */
    public static void handleAlbumResult(Context mContext, int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, or one with null data, is dropped with no feedback.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Codes 13 and 19 hand the raw result intent straight to the puzzle module. They
                // skip the path check and leave SavePaths unchanged.
                case 13:
                case 19:
                    if (!PuzzleRouter.startPuzzle(mContext, data)) {
                        Toast.makeText(mContext, "拼图模块不存在", Toast.LENGTH_SHORT).show();
                    }
                    // onModuleStarted runs even when the module was missing and the toast was
                    // shown.
                    if (mContext instanceof TypeOpenFragmentActivity) {
                        ((TypeOpenFragmentActivity) mContext).onModuleStarted();
                    }
                    break;
                default:
                    // The album may have taken a new photo itself. In that case the path comes
                    // from an extra and there is no content Uri to share.
                    boolean handleTakePhotoInAlbum = data.getBooleanExtra("key_take_photo_in_album", false);
                    String path;
                    Uri shareUri;
                    if (handleTakePhotoInAlbum) {
                        //从相册中拍照
                        path = data.getStringExtra("key_take_photo_in_album_result_path");
                        shareUri = null;
                    } else {
                        //从相册中选择照片
                        path = UriUtils.getPath(mContext, data.getData());
                        // For a picked photo, the same Uri is resolved to a file path above and
                        // also kept as the share Uri.
                        shareUri = data.getData();
                    }

                    // Returns before SavePaths is written, so any earlier lastPath and shareUri
                    // stay in place when the file is missing.
                    if (!FileUtils.isFileExist(path)) {
                        Toast.makeText(mContext, R.string.cant_load_pic, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // These shared static fields are set before any module starts; startImgMain
                    // also receives lastPath directly as an argument.
                    SavePaths.lastPath = path;
                    SavePaths.shareUri = shareUri;

                    // Codes 10 and 20 open the beautify module and 12 and 24 open the beauty
                    // module; the final boolean is true only for 10 and 12. Any other code with an
                    // existing file updates SavePaths and starts nothing.
                    switch (requestCode) {
                        case 10:
                        case 20:
                            if (!ImgMainBridge.startImgMain(mContext, data, "key_take_photo_in_album",
                                    handleTakePhotoInAlbum, SavePaths.lastPath, requestCode == 10)) {
                                Toast.makeText(mContext, "美化模块不存在", Toast.LENGTH_SHORT).show();
                            }
                            if (mContext instanceof TypeOpenFragmentActivity) {
                                ((TypeOpenFragmentActivity) mContext).onModuleStarted();
                            }
                            break;
                        case 12:
                        case 24:
                            if (!BeautyBridge.startBeautyMainActivity(mContext, data, "key_take_photo_in_album",
                                    handleTakePhotoInAlbum, requestCode == 12)) {
                                Toast.makeText(mContext, "美容模块不存在", Toast.LENGTH_SHORT).show();
                            }
                            if (mContext instanceof TypeOpenFragmentActivity) {
                                ((TypeOpenFragmentActivity) mContext).onModuleStarted();
                            }
                            break;

                    }
                    break;
            }
        }
    }

    /**
     * Opens camera type 1 with output type 1 and tags it fromCameraIcon. It returns false after a
     * toast when no camera activity exists.
     */
    public static boolean openCamera(Activity activity) {
        Intent cameraIntent = buildCameraIntent(1, null, 1);
        if (cameraIntent == null) {
            Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
            return false;
        }
        cameraIntent.putExtra("fromCameraIcon", true);
        activity.startActivity(cameraIntent);
        // A (0, 0) transition turns off the enter and exit animations.
        activity.overridePendingTransition(0, 0);
        return true;
    }

    /**
     * Same as openCamera, except that it uses camera type 2.
     */
    public static boolean openSecondaryCamera(Activity activity) {
        Intent cameraIntent = buildCameraIntent(2, null, 1);
        if (cameraIntent == null) {
            Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
            return false;
        }
        cameraIntent.putExtra("fromCameraIcon", true);
        activity.startActivity(cameraIntent);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    /**
     * Like openCamera but tagged fromPullDown, and it reports nothing back to the caller.
     */
    public static void openCameraFromPullDown(Activity activity) {
        Intent cameraIntent = buildCameraIntent(1, null, 1);
        if (cameraIntent == null) {
            Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraIntent.putExtra("fromPullDown", true);
        activity.startActivity(cameraIntent);
        activity.overridePendingTransition(0, 0);
    }


    /**
     * 启动相机，可选择先启动主页
     *
     * @param activity        context
     * @param cameraType      相机类型
     * @param isGoHomeFirst   是否先启动主页
     * @param selectIntentIn  附加到相机Intent的数据
     *
     */
    public static void launchCameraThenHome(Activity activity, int cameraType, boolean isGoHomeFirst, Intent selectIntentIn) {
        final Intent cameraIntent = buildCameraIntent(cameraType, selectIntentIn, 1);

        // The toast does not end the method. With isGoHomeFirst set, the home screen can still
        // open on its own.
        if (cameraIntent == null) {
            Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
        }

        final Intent[] intents;
        // When both intents exist, startActivities opens home and the camera together. The camera,
        // as the last intent, ends up on top with home beneath it.
        if (isGoHomeFirst) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.GO_HOME")) {
                intents = new Intent[2];
                intents[0] = new Intent("com.renvozo.intent.action.GO_HOME");
                intents[0].setPackage(BaseApplication.getBaseApplication().getPackageName());

                if (cameraIntent != null) {
                    intents[1] = cameraIntent;
                    activity.startActivities(intents);
                } else {
                    activity.startActivity(intents[0]);
                }
            } else {
                // If home cannot be resolved, the camera still starts alone when it is available.
                Toast.makeText(activity, "MainActivity不存在", Toast.LENGTH_SHORT).show();
                if (cameraIntent == null) {
                    return;
                }
                activity.startActivity(cameraIntent);
            }
        } else {
            if (cameraIntent == null) {
                return;
            }

            activity.startActivity(cameraIntent);
        }

        // Also runs when only home was started; only the early returns skip it.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Build an Camera Intent
     *
     * @param cameraType 相机类型
     * @param comeFrom   附加到相机Intent的额外数据，可为null
     * @return 构造好的Intent或者为null（未找到Camera模块）
     */
    public static Intent buildCameraIntent(int cameraType, Intent comeFrom, int cameraOutputType) {

        Intent cameraIntent = null;

        //判断有没有相机模块的Activity
        if (IntentResolver.canHandleIntent("com.renvozo.mtxx.action.image_capture_lite")) {
            cameraIntent = new Intent();
            cameraIntent.setAction("com.renvozo.mtxx.action.image_capture_lite");
            // Restricts resolution of the implicit action to this app's own package.
            cameraIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());

            //设置Camera的功能
            CameraIntentExtra cameraIntentExtra = new CameraIntentExtra();
            cameraIntentExtra.fromScheme = false;
            //传入Camera类型
            if (CameraTypeUtils.isValid(cameraType)) {
                // An invalid cameraType is silently ignored, which leaves the default value in
                // CameraIntentExtra.
                cameraIntentExtra.cameraType = cameraType;
            }
            // cameraOutputType is stored without checking; every caller in this class passes 1.
            cameraIntent.putExtra("CAMERA_TYPE", cameraOutputType);
            cameraIntent.putExtra("CameraIntentExtra", cameraIntentExtra);

            if (comeFrom != null) {
                // putExtras copies every extra from comeFrom, so a CAMERA_TYPE or
                // CameraIntentExtra key in it overrides the values set above.
                cameraIntent.putExtras(comeFrom);
            }
        }

        // Null when no activity handles the capture action.
        return cameraIntent;
    }

    /**
     * 以连拍模式启动相机
     */
    public static void openContinuousPhotography(Activity activity) {
        // Builds the capture intent itself rather than through buildCameraIntent, so it carries no
        // CameraIntentExtra and no CAMERA_TYPE.
        if (IntentResolver.canHandleIntent("com.renvozo.mtxx.action.image_capture_lite")) {
            Intent i = new Intent();
            i.setAction("com.renvozo.mtxx.action.image_capture_lite");
            i.setPackage(BaseApplication.getBaseApplication().getPackageName());
            i.putExtra("extra_key_start_as_continue_photography", true);
            // Used with CLEAR_TOP, this brings an existing camera activity in the task forward and
            // clears the activities above it, instead of stacking a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            activity.overridePendingTransition(0, 0);
        } else {
            Toast.makeText(activity, "相机模块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates album intent.
     *
     * @param defaultBucketPath whether to use default bucket path which provide in {@link SelectionManager#savedPath}
     *
     * @return 创建的intent，选择模式无效时为null
     */
    public static Intent buildAlbumIntent(int selectionMode, int from, boolean defaultBucketPath) {
        // An explicit intent for AlbumActivity, built from the application context so that no
        // activity is needed.
        Intent intent = new Intent(BaseApplication.getBaseApplication(), AlbumActivity.class);
        intent.putExtra("FromTo", from);
        intent.putExtra("enable_cancel_button", false);
        // Mode 0 is single selection and mode 1 is multiple; any other mode makes the method
        // return null.
        if (selectionMode == 0) {
            intent.putExtra("isMultipleSelected", false);
        } else if (selectionMode == 1) {
            intent.putExtra("isMultipleSelected", true);
            intent.putExtra("extra_key_puzzle_images_uris", "");
        } else {
            intent = null;
        }
        // savedPath is added only when requested and non-empty. The null check covers the
        // invalid-mode case.
        if (defaultBucketPath && !TextUtils.isEmpty(SelectionManager.savedPath) && intent != null) {
            intent.putExtra("DefaultBucketPath", SelectionManager.savedPath);
        }
        return intent;
    }

    /**
     * Creates album intent.
     *
     * @param amountOfPhotosToSelect 选择的最大照片数量
     * @param defaultBucketPath      whether to use default bucket path which provide in {@link SelectionManager#savedPath}
     *
     * @return 创建的intent，选择模式无效时为null
     */
    public static Intent buildAlbumIntentWithCount(int selectionMode, int amountOfPhotosToSelect, int from, boolean defaultBucketPath) {
        Intent intent = new Intent(BaseApplication.getBaseApplication(), AlbumActivity.class);
        intent.putExtra("FromTo", from);
        intent.putExtra("enable_cancel_button", false);
        // The count is always stored; the count-less openAlbumFromFragment overload passes -1.
        intent.putExtra("key_amount_of_photos_to_select", amountOfPhotosToSelect);
        if (selectionMode == 0) {
            intent.putExtra("isMultipleSelected", false);
        } else if (selectionMode == 1) {
            intent.putExtra("isMultipleSelected", true);
            intent.putExtra("extra_key_puzzle_images_uris", new ArrayList<String>());
        } else {
            intent = null;
        }
        if (defaultBucketPath && !TextUtils.isEmpty(SelectionManager.savedPath) && intent != null) {
            intent.putExtra("DefaultBucketPath", SelectionManager.savedPath);
        }
        return intent;
    }

    /**
     * 打开相册，可通过 customizer 为 Intent 添加额外参数。
     *
     * @param requestCode 大于0时以 startActivityForResult 启动
     */
    public static void openAlbum(Activity activity, int selectionMode, int from, int requestCode, IntentCustomizer customizer) {
        // Uses true for defaultBucketPath.
        openAlbum(activity, selectionMode, from, true, requestCode, customizer);
    }

    /**
     * 打开相册，可通过 customizer 为 Intent 添加额外参数。
     *
     * @param requestCode 大于0时以 startActivityForResult 启动
     */
    public static void openAlbum(Activity activity, int selectionMode, int from, boolean defaultBucketPath, int requestCode, IntentCustomizer customizer) {
        // Passes a null fragment, so activity must not be null.
        openAlbumFromFragment(activity, null, selectionMode, from, defaultBucketPath, requestCode, customizer);
    }

    /**
     * 带共享元素转场动画打开相册，可通过 customizer 为 Intent 添加额外参数。
     *
     * @param appCompatActivity the activity to start new activity for result
     * @param requestCode       大于0时以 startActivityForResult 启动
     * @param toolBar           a tool bar used for shared view transition animation
     */
    public static void openAlbumWithTransition(Activity appCompatActivity,
                                               int selectionMode,
                                               int from,
                                               boolean defaultBucketPath,
                                               int requestCode,
                                               IntentCustomizer customizer,
                                               View toolBar) {
        // Below API 22, or without a toolbar, nothing opens and there is no plain fallback.
        if (TransitionUtil.isApi22OrLater()) {
            if (toolBar != null) {
                // The name given to the view must match the one passed to
                // makeSceneTransitionAnimation for the shared-element transition to pair them.
                ViewCompat.setTransitionName(toolBar, "toolsShareElementView");
                Bundle extras = ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity, toolBar, "toolsShareElementView").toBundle();

                // Uses buildAlbumIntent, so no photo count is set, unlike the other album paths.
                Intent intent = buildAlbumIntent(selectionMode, from, defaultBucketPath);
                if (customizer != null) {
                    customizer.customize(intent);
                }

                // A positive code opens the album for a result and names AlbumResultHandler as the
                // callback; otherwise the album starts with no result.
                if (requestCode > 0) {
                    intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
                    intent.putExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME", AlbumResultHandler.class.getName());
                    if (appCompatActivity != null) {
                        appCompatActivity.startActivityForResult(intent, requestCode, extras);
                    }
                } else {
                    if (appCompatActivity != null) {
                        appCompatActivity.startActivity(intent, extras);
                    }
                }

            }
        }
    }

    /**
     * 从 Activity 或 Fragment 打开相册，可通过 customizer 为 Intent 添加额外参数。
     *
     * @param requestCode 大于0时以 startActivityForResult 启动
     */
    public static void openAlbumFromFragment(Activity activity, Fragment fragment, int selectionMode, int from, boolean defaultBucketPath, int requestCode, IntentCustomizer customizer) {
        // Passes -1 as the photo count and false for returnHome.
        openAlbumFromFragmentWithHome(activity, fragment, selectionMode, -1, from, defaultBucketPath, false, requestCode, customizer);
    }

    /**
     * 从 Activity 或 Fragment 打开相册，可通过 customizer 为 Intent 添加额外参数。
     *
     * @param amountOfPhotosToSelect 选择图片的最大数量
     * @param requestCode            大于0时以 startActivityForResult 启动
     */
    public static void openAlbumFromFragment(Activity activity, Fragment fragment, int selectionMode, int amountOfPhotosToSelect, int from, boolean defaultBucketPath, int requestCode, IntentCustomizer customizer) {
        openAlbumFromFragmentWithHome(activity, fragment, selectionMode, amountOfPhotosToSelect, from, defaultBucketPath, false, requestCode, customizer);
    }

    /**
     * Common end point for the album launches: activity is used when it is non-null and fragment
     * otherwise, so one of the two must be given.
     */
    public static void openAlbumFromFragmentWithHome(Activity activity, Fragment fragment, int selectionMode, int amountOfPhotosToSelect, int from, boolean defaultBucketPath, boolean returnHome, int requestCode, IntentCustomizer customizer) {
        Intent intent = buildAlbumIntentWithCount(selectionMode, amountOfPhotosToSelect, from, defaultBucketPath);
        // The customizer runs before the request-code extras are added, so those two keys always
        // keep the values set below.
        if (customizer != null) {
            customizer.customize(intent);
        }
        // Home starts first with no animation, and the album starts after it, so the album sits
        // above home.
        if (returnHome) {
            if (IntentResolver.canHandleIntent("com.renvozo.intent.action.GO_HOME")) {
                Intent goHomeIntent = new Intent("com.renvozo.intent.action.GO_HOME");
                goHomeIntent.setPackage(BaseApplication.getBaseApplication().getPackageName());
                goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (activity != null) {
                    activity.startActivity(goHomeIntent);
                } else {
                    fragment.startActivity(goHomeIntent);
                }
            } else {
                Toast.makeText(activity, "MainActivity不存在", Toast.LENGTH_SHORT).show();
            }
        }

        // The request code and callback class name travel as extras. AlbumResultHandler then
        // forwards the result to handleAlbumResult, which routes on the same code.
        if (requestCode > 0) {
            intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
            intent.putExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME", AlbumResultHandler.class.getName());
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } else {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * customize the intent to start an activity.
     *
     * @see IntentLauncher#openAlbum(Activity, int, int, int, IntentCustomizer)
     */
    public interface IntentCustomizer {
        /**
         * Receives the built album intent before it starts; see openAlbumFromFragmentWithHome for
         * when it is applied.
         */
        void customize(Intent intent);
    }
}
