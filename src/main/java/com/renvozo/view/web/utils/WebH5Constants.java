/*
 * Builds intents for WebviewH5Activity and sometimes starts them. Each intent loads either a
 * bundled module (a modular name, an assets zip path and an index page inside it) or an online
 * HTML page. The material-center intents use an implicit action limited to this app's package and
 * return null when IntentResolver reports no handler, so callers must check for null. The
 * "WithTransition" variants tag a shared view with the name "toolsShareElementView", build
 * scene-transition options from it, and store a share color on the intent before starting it.
 */
package com.renvozo.view.web.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.bridge.intent.IntentResolver;
import com.renvozo.meitupic.framework.assets.WebResourcePaths;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.TransitionUtil;
import com.mt.mtxx.mtxx.R;

import java.util.Locale;

/**
 * 构造 H5 的 Intent 方法
 *
 */
public class WebH5Constants {

    /**
     * Returns whether an activity was started; on a null intent it shows a toast instead.
     */
    @ExportedMethod
    public static boolean startAutoBeautyModular(Activity activity) {
        Intent intent = getAutoBeautyModularIntent(activity);
        boolean result;
        if (intent == null) {
            Toast.makeText(activity, "一键美图模块不存在", Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            activity.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * The same transition name is set on the view and passed to makeSceneTransitionAnimation,
     * which lets the target activity match the shared element.
     */
    @TargetApi(16)
    public static boolean startAutoBeautyModularWithTransition(Activity activity, View sharedElement, int shareColor) {
        ViewCompat.setTransitionName(sharedElement, "toolsShareElementView");
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, "toolsShareElementView").toBundle();
        Intent intent = getAutoBeautyModularIntent(activity);
        boolean result;
        if (intent == null) {
            Toast.makeText(activity, "一键美图模块不存在", Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            // setFlags(0) replaces any existing flags with none before launch.
            intent.setFlags(0);
            TransitionUtil.putShareColor(intent, shareColor);
            activity.startActivity(intent, options);
            result = true;
        }
        return result;
    }


    /**
     * The three EXTRA_LOCAL extras name the module, the zip holding its assets, and the entry page
     * inside that zip.
     */
    public static Intent getAutoBeautyModularIntent(Activity activity) {
        Intent intent = new Intent(activity, WebviewH5Activity.class);
        intent.putExtra("EXTRA_LOCAL_MODULAR", "AutoBeauty_new");
        intent.putExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH", WebResourcePaths.AUTO_BEAUTY_ZIP_PATH);
        intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", "index.html");
        return intent;
    }

    @ExportedMethod
    public static Intent getMaterialCenterActivityIntent(Activity activity, Category category, boolean isStyle) {
        // photoId is passed as 0, so this path never selects the photos page.
        return buildMaterialCenterIntent(activity, category, isStyle, 0, "com.renvozo.intent.action.ActivityFilterMaterialCenter");
    }

    @ExportedMethod
    public static Intent getCategoryIntroActivityIntent(Context context, Category category, long photoId) {
        // isStyle is fixed to false. The top-menu extra, which the builder sets to true, is
        // overwritten with false; a null intent is returned unchanged.
        Intent intent = buildMaterialCenterIntent(context, category, false, photoId, "com.renvozo.intent.action.ActivityIntroMaterialCenter");

        if (intent != null) {
            intent.putExtra("tag_key_should_show_top_menu", false);
        }

        return intent;
    }

    private static Intent buildMaterialCenterIntent(Context context, Category category, boolean isStyle, long photoId, String action) {
        Intent intent;

        // A null return means the action has no handler; no extras are built in that case.
        if (!IntentResolver.canHandleIntent(action)) {
            intent = null;
        } else {
            intent = new Intent(action);
            // Restricting the package makes the implicit action resolve only inside this app.
            intent.setPackage(BaseApplication.getApplication().getPackageName());
            intent.putExtra("tag_key_should_show_top_menu", true);
            // setFlags first replaces any existing flags; the following addFlags calls then add
            // SINGLE_TOP and CLEAR_TOP to NO_ANIMATION.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_LOCAL_MODULAR", "MaterialCenter");
            intent.putExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH", WebResourcePaths.MATERIAL_CENTER_ZIP_PATH);

            String indexLocalAssetsPath;
            // The index page is chosen per case. With category id 12: a null category gives
            // "index.html"; isStyle gives "12_list.html"; non-style with photoId 0 gives
            // "12.html"; non-style with photoId 5 gives "photos.html" plus EXTRA_DATA "{id:5}".
            // Locale.ENGLISH keeps the digits ASCII on every device locale.
            if (category == null) {
                indexLocalAssetsPath = "index.html";
            } else {
                if (isStyle) {
                    //风格效果
                    indexLocalAssetsPath = String.format(Locale.ENGLISH, "%d_list.html", category.getCategoryId());
                    intent.putExtra("tag_key_title_content", R.string.style_effect);
                } else {
                    //滤镜更多
                    intent.putExtra("EXTRA_FROM_CATEGORIES", new long[]{category.getCategoryId()});

                    if (photoId > 0) {
                        indexLocalAssetsPath = "photos.html";
                        intent.putExtra("EXTRA_DATA", "{id:" + photoId + "}");
                    } else {
                        indexLocalAssetsPath = String.format(Locale.ENGLISH, "%d.html", category.getCategoryId());
                    }

                    intent.putExtra("tag_key_title_content", R.string.more_filter);
                }
            }

            intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", indexLocalAssetsPath);
        }

        return intent;
    }

    public static void startStrategyH5(Activity activity, boolean fromCameraMV) {
        // buildStrategyIntent creates a new Intent on both branches, so this start needs no null
        // check.
        Intent intent = buildStrategyIntent(activity, fromCameraMV);
        activity.startActivity(intent);
    }

    public static void startOnlinePromotionH5(Activity activity){
        // Loads a fixed online page with the top menu shown and no bundled module.
        Intent intent = new Intent(activity, WebviewH5Activity.class);
        intent.putExtra("tag_key_should_show_top_menu", true);
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", "https://api.photoapp.example/promotion/h5/20180402142903/index.html");
        activity.startActivity(intent);
    }

    @TargetApi(16)
    public static void startOnlinePromotionH5WithTransition(Activity activity, View sharedElement, int shareColor) {
        ViewCompat.setTransitionName(sharedElement, "toolsShareElementView");
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, "toolsShareElementView").toBundle();
        Intent intent = new Intent(activity, WebviewH5Activity.class);
        intent.putExtra("tag_key_should_show_top_menu", true);
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", "https://api.photoapp.example/promotion/h5/20180402142903/index.html");
        TransitionUtil.putShareColor(intent, shareColor);
        activity.startActivity(intent, options);
    }

    /**
     * When fromCameraMV is true, an online tips page opens with a title, the top menu and no
     * toolbar shadow; it uses the test host when AppConfig.isApiTestMode() is true. When it is
     * false, the bundled Strategy module opens without animation, with long-click saving disabled
     * and SINGLE_TOP plus CLEAR_TOP set.
     */
    public static Intent buildStrategyIntent(Activity activity, boolean fromCameraMV) {
        Intent intent;
        if (fromCameraMV) {
            intent = new Intent(activity, WebviewH5Activity.class);
            intent.putExtra("tag_key_should_show_top_menu", true);
            intent.putExtra("tag_key_title_content", R.string.st_tips);
            intent.putExtra("EXTRA_ONLINE_HTML_FILE",
                    AppConfig.isApiTestMode() ?
                            "http://api.test.photoapp.example/usage-tips/" :
                            "https://api.photoapp.example/usage-tips/"
            );
            intent.putExtra("tag_key_cancel_shadow_for_toolbar", true);
        } else {
            intent = new Intent(activity, WebviewH5Activity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("EXTRA_LOCAL_MODULAR", "Strategy");
            intent.putExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH", WebResourcePaths.STRATEGY_ZIP_PATH);
            intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", "index.html");
            intent.putExtra("EXTRA_IS_NEED_LONG_CLICK_SAVE", false);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }
}
