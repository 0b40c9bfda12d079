/*
 * Starts material-center screens and builds web command scripts by reaching classes in another
 * module through reflection, so this package needs no compile-time reference to them. Every method
 * follows the same steps: load the target class by its fully qualified name, look up a public
 * static method with an exact parameter list, invoke it with a null receiver, and cast the result.
 * Any exception along the way is swallowed. Callers therefore get false or null when the module,
 * class or method is missing, or when the call itself fails, and must treat that as not handled.
 * Renaming a target class or changing its signature breaks these calls only at runtime.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.webview.core.CommonWebView;

import java.lang.reflect.Method;

/**
 * 模块路由类(调用原模块路由类的相关方法)
 */
public class MaterialRouter {

    /**
     * Forwards to a static startActivityMaterialCategory(Activity, Intent, Bundle) and returns its
     * boolean. The bundle is passed through unchanged, null included.
     */
    public static boolean startMaterialCategory(Activity activity, Intent intent, Bundle bundle) {
        boolean isStartMaterialCategoryStart = false;
        try {
            Class clsActivityCategory = Class.forName("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory");
            Method methodStartActivityMaterialCategory = clsActivityCategory.getMethod("startActivityMaterialCategory", new Class[]{Activity.class, Intent.class, Bundle.class});
            methodStartActivityMaterialCategory.setAccessible(true);
            // The unboxing cast throws if the target returns null or a non-Boolean; the catch
            // below absorbs it, so the result stays false.
            isStartMaterialCategoryStart = (boolean) methodStartActivityMaterialCategory.invoke(null, activity, intent,
                    bundle);
        } catch (Exception e) {
        }
        return isStartMaterialCategoryStart;
    }

    /**
     * The lookup needs the target to declare its first parameter as exactly the support-library
     * Fragment. A target declared with another Fragment type is not found, and the method returns
     * false. requestCode is boxed for invoke and arrives as the int parameter.
     */
    public static boolean startMaterialsViewForResult(Fragment fragment, Intent intent, int requestCode) {
        boolean isStartMaterialsViewForResultStart = false;
        try {
            Class clsActivityMaterialsView = Class.forName("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView");
            Method methodStartActivityMaterialsViewForResult = clsActivityMaterialsView.getMethod("startActivityMaterialsViewForResult", new Class[]{Fragment.class, Intent.class, int.class});
            methodStartActivityMaterialsViewForResult.setAccessible(true);
            isStartMaterialsViewForResultStart = (boolean) methodStartActivityMaterialsViewForResult.invoke(null, fragment, intent, requestCode);
        } catch (Exception e) {
        }
        return isStartMaterialsViewForResultStart;
    }

    /**
     * This is the Fragment variant of the manager launch. The Class[] given to getMethod picks the
     * matching overload on the target, so the two startMaterialManagerForResult methods here reach
     * different target methods.
     */
    public static boolean startMaterialManagerForResult(Fragment fragment, Intent intent, int requestCode) {
        boolean isStartMaterialManagerForResultStart = false;
        try {
            Class clsActivityMaterialManager = Class.forName("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager");
            Method methodStartActivityMaterialManagerForResult = clsActivityMaterialManager.getMethod("startActivityMaterialManagerForResult", new Class[]{Fragment.class, Intent.class, int.class});
            methodStartActivityMaterialManagerForResult.setAccessible(true);
            isStartMaterialManagerForResultStart = (boolean) methodStartActivityMaterialManagerForResult.invoke(null, fragment, intent, requestCode);
        } catch (Exception e) {
        }
        return isStartMaterialManagerForResultStart;
    }

    /**
     * Activity variant; the lookup is identical to the Fragment one except for the first parameter
     * type.
     */
    public static boolean startMaterialManagerForResult(Activity activity, Intent intent, int requestCode) {
        boolean isStartMaterialManagerForResultStart = false;
        try {
            Class clsActivityMaterialManager = Class.forName("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager");
            Method methodStartActivityMaterialManagerForResult = clsActivityMaterialManager.getMethod("startActivityMaterialManagerForResult", new Class[]{Activity.class, Intent.class, int.class});
            methodStartActivityMaterialManagerForResult.setAccessible(true);
            isStartMaterialManagerForResultStart = (boolean) methodStartActivityMaterialManagerForResult.invoke(null, activity, intent, requestCode);
        } catch (Exception e) {
        }
        return isStartMaterialManagerForResultStart;
    }

    /**
     * Same pattern against the manager page class, returning false on any failure.
     */
    public static boolean startMaterialManagerPageForResult(Fragment fragment, Intent intent, int requestCode) {
        boolean isStartMaterialManagerPageForResultStart = false;
        try {
            Class clsActivityMaterialManagerPage = Class.forName("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManagerPage");
            Method methodStartActivityMaterialManagerPageForResult = clsActivityMaterialManagerPage.getMethod("startActivityMaterialManagerPageForResult", new Class[]{Fragment.class, Intent.class, int.class});
            methodStartActivityMaterialManagerPageForResult.setAccessible(true);
            isStartMaterialManagerPageForResultStart = (boolean) methodStartActivityMaterialManagerPageForResult.invoke(null, fragment, intent, requestCode);
        } catch (Exception e) {
        }
        return isStartMaterialManagerPageForResultStart;
    }

    /**
     * Returns the script built by the target's static factory for the given web view and uri. It
     * returns null if the factory cannot be reached, throws, or itself returns null.
     */
    public static MtCommandScript getRedirectAlbumDetailScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        MtCommandScript mtCommandScript = null;
        try {
            Class clsRedirectAlbumDetailScript = Class.forName("com.renvozo.meitupic.modularmaterialcenter.script.RedirectAlbumDetailScript");
            Method methodGetRedirectAlbumDetailScriptInstance = clsRedirectAlbumDetailScript.getMethod("getRedirectAlbumDetailScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            methodGetRedirectAlbumDetailScriptInstance.setAccessible(true);
            // If the factory returns any other type, the cast throws ClassCastException; it is
            // caught, leaving null.
            mtCommandScript = (MtCommandScript) methodGetRedirectAlbumDetailScriptInstance.invoke(null, activity, commonWebView, uri);
        } catch (Exception e) {
        }
        return mtCommandScript;
    }

    /**
     * Same factory call as getRedirectAlbumDetailScript, against the artist-main script class.
     */
    public static MtCommandScript getRedirectArtistMainScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        MtCommandScript mtCommandScript = null;
        try {
            Class clsRedirectArtistMainScript = Class.forName("com.renvozo.meitupic.modularmaterialcenter.script.RedirectArtistMainScript");
            Method methodGetRedirectArtistMainScriptInstance = clsRedirectArtistMainScript.getMethod("getRedirectArtistMainScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            methodGetRedirectArtistMainScriptInstance.setAccessible(true);
            mtCommandScript = (MtCommandScript) methodGetRedirectArtistMainScriptInstance.invoke(null, activity, commonWebView, uri);
        } catch (Exception e) {
        }
        return mtCommandScript;
    }

    /**
     * Same factory call against the material-center script class; callers must check for null
     * before running the script.
     */
    public static MtCommandScript getRedirectMaterialCenterScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        MtCommandScript mtCommandScript = null;
        try {
            Class clsRedirectMaterialCenterScript1 = Class.forName("com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript");
            Method methodGetRedirectMaterialCenterScriptInstance = clsRedirectMaterialCenterScript1.getMethod("getRedirectMaterialCenterScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            methodGetRedirectMaterialCenterScriptInstance.setAccessible(true);
            mtCommandScript = (MtCommandScript) methodGetRedirectMaterialCenterScriptInstance.invoke(null, activity, commonWebView, uri);
        } catch (Exception e) {
        }
        return mtCommandScript;
    }
}
