/*
 * Gives the app static entry points into modules it does not compile against. Each method loads a
 * class by name, looks up one public static method with exact parameter types, makes it accessible
 * and invokes it with a null receiver. Void calls discard the result. Value calls cast it, and
 * fall back to false or null when any Exception occurs: absent class, changed signature, a throw
 * inside the target, or a failed cast. Errors such as ExceptionInInitializerError from the target
 * class's static setup are not Exceptions, so they still propagate. Nothing is cached, so every
 * call repeats the lookup.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.webview.core.CommonWebView;

import java.lang.reflect.Method;

/**
 * 桥接module，通过反射调用。目的：解耦。<br/> 注意：如果被调用的模块没有被编译，不能导致异常。<br/>
 */
public class ModuleBridge {

    /**
     * The whole chain sits in one try block, so a missing account module makes this call a no-op
     * instead of a crash.
     */
    public static void startMemberCenter(Context context) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.account.MemberCenterActivity");
            Method method = clazz.getMethod("startMemberCenterActivity", Context.class);
            // setAccessible(true) turns off Java access checks, so invoke still works when the
            // declaring class itself is not public.
            method.setAccessible(true);
            // The null receiver works only because the target is static. If it became an instance
            // method, invoke would throw NullPointerException and this call would do nothing.
            method.invoke(null, context);
        } catch (Exception e) {
        }
    }

    /**
     * onUserLogout, bindUid and unbindUid all go to the same app API class, and each does its own
     * fresh lookup.
     */
    public static void onUserLogout() {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("onUserLogout");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
        }
    }

    /**
     * uid is boxed to Long for invoke and unboxed again to fit the long parameter. getMethod needs
     * long.class, so a target declared with Long would not match.
     */
    public static void bindUid(long uid) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("bindUid", long.class);
            method.setAccessible(true);
            method.invoke(null, uid);
        } catch (Exception e) {
        }
    }

    public static void unbindUid() {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("unbindUid");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
        }
    }

    /**
     * Only the parameter list, a Context plus one String, separates this overload from the
     * three-argument one below. Both resolve on the same class.
     */
    public static void appsFlyerStatistics(Context context, String eventName) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("appsFlyerStatistics", Context.class, String.class);
            method.setAccessible(true);
            method.invoke(null, context, eventName);
        } catch (Exception e) {
        }
    }

    public static void appsFlyerStatistics(Context context, String key, String event) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("appsFlyerStatistics", Context.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, context, key, event);
        } catch (Exception e) {
        }
    }

    /**
     * The same Intent reference is passed, so any change the target makes to it is visible to the
     * caller afterwards.
     */
    public static void applyMeiyinIntent(Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.api.AppApi");
            Method method = clazz.getMethod("applyMeiyinIntent", Intent.class);
            method.setAccessible(true);
            method.invoke(null, intent);
        } catch (Exception e) {
        }
    }

    /**
     * The target is void and invoke's null result is discarded, so the caller cannot tell whether
     * the main screen was reached.
     */
    public static void startMainActivity(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.mtxx.MainActivity");
            Method method = clazz.getMethod("startMainActivity", Activity.class);
            method.setAccessible(true);
            method.invoke(null, activity);
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the applyMaterial overload that takes a MaterialEntity. The Fragment type is the
     * support-library class, so a target declared with the platform Fragment would not match.
     */
    public static void applyMaterial(Activity activity,
            Fragment fragment,
            MaterialEntity materialEntity,
            boolean goTo,
            boolean saveAsLastSuitScheme) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.mtxx.MTXXFunction");
            Method method = clazz.getMethod("applyMaterial", Activity.class, Fragment.class, MaterialEntity.class, boolean.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, activity, fragment, materialEntity, goTo, saveAsLastSuitScheme);
        } catch (Exception e) {
        }
    }

    /**
     * Despite this method's own name, it looks up applyMaterial again: the overload that takes
     * four longs and a long array.
     */
    public static void applyMaterialByIds(Activity activity,
            Fragment fragment,
            long moduleId,
            long subModuleId,
            long categoryId,
            long subCategoryId,
            long[] materialIds,
            boolean goTo,
            boolean saveAsLastSuitScheme) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.mtxx.MTXXFunction");
            Method method = clazz
                    .getMethod("applyMaterial", Activity.class, Fragment.class, long.class, long.class, long.class, long.class, long[].class, boolean.class, boolean.class);
            method.setAccessible(true);
            // The long[] is passed as one argument. A primitive array is not an Object[], so
            // varargs does not spread it into separate values.
            method.invoke(null, activity, fragment, moduleId, subModuleId, categoryId, subCategoryId, materialIds, goTo, saveAsLastSuitScheme);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is returned, so a missing function class or a failure in the target cannot be seen
     * by the caller.
     */
    public static void openPrizeClawWebView(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.mtxx.MTXXFunction");
            Method method = clazz.getMethod("openPrizeClawWebView", Activity.class);
            method.setAccessible(true);
            method.invoke(null, activity);
        } catch (Exception e) {
        }
    }

    /**
     * The two booleans go over in order, fromMyorder then startIt. If they were swapped at either
     * end, the code would still compile and still match.
     */
    public static void startSettingActivity(Activity activity, boolean fromMyorder, boolean startIt) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.mtxx.setting.SystemSettingActivity");
            Method method = clazz.getMethod("startSettingActivity", Activity.class, boolean.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, activity, fromMyorder, startIt);
        } catch (Exception e) {
        }
    }

    /**
     * pushLog and execute share one debug utility class. execute forwards clickFrequency unchanged
     * as an int.
     */
    public static void pushLog() {
        try {
            Class<?> clazz = Class.forName("com.renvozo.util.DebugModeUtil");
            Method method = clazz.getMethod("pushLog");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
        }
    }

    public static void execute(int clickFrequency) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.util.DebugModeUtil");
            Method method = clazz.getMethod("execute", int.class);
            method.setAccessible(true);
            method.invoke(null, clickFrequency);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false both when logging is reported off and when the monitor class cannot be
     * reached, so callers cannot tell these cases apart.
     */
    public static boolean isLogOn() {
        try {
            Class<?> clazz = Class.forName("com.renvozo.util.LogcatMonitorManager");
            Method method = clazz.getMethod("isLogOn");
            method.setAccessible(true);
            return (boolean) method.invoke(null);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Every script factory below has this same shape: a script class, a static factory taking
     * Activity, CommonWebView and Uri, and a cast to MtCommandScript. A null return means the
     * class, the factory or the cast failed, so callers must check for null before using the
     * script.
     */
    public static MtCommandScript createAlbumScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandAlbumScript");
            Method method = clazz.getMethod("getMeituCommandAlbumScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            // If the factory returns an object that is not an MtCommandScript, the cast throws
            // ClassCastException, which is caught, and null is returned. A null from the factory
            // itself passes through the cast unchanged.
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createCameraScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandCameraScript");
            Method method = clazz.getMethod("getMeituCommandCameraScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createCloseScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandCloseScript");
            Method method = clazz.getMethod("getMeituCommandCloseScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createGetTitleScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandGetTitleScript");
            Method method = clazz.getMethod("getMeituCommandGetTitleScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createResultScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandResultScript");
            Method method = clazz.getMethod("getMeituCommandResultScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createUpdateScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandUpdateScript");
            Method method = clazz.getMethod("getMeituCommandUpdateScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Works with openPrizeClawWebView above, but that method goes through a different class.
     */
    public static MtCommandScript createPrizeClawScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituPrizeClawScript");
            Method method = clazz.getMethod("getMeituPrizeClawScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The class and factory names here start with MTXX instead of the MeituCommand prefix. Lookup
     * is by exact string, so letter case matters.
     */
    public static MtCommandScript createMtxxAppsFlyerScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MTXXCountAppsFlyerScript");
            Method method = clazz.getMethod("getMTXXCountAppsFlyerScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createMtxxToastScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MTXXToastScript");
            Method method = clazz.getMethod("getMTXXToastScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * This factory and the OpenHome one below drop the Script suffix from the class name. The
     * string must still match the class name exactly.
     */
    public static MtCommandScript createOpenFeedbackScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.OpenFeedback");
            Method method = clazz.getMethod("getOpenFeedbackInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createOpenHomeScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.OpenHome");
            Method method = clazz.getMethod("getOpenHomeInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createOpenWebviewScript(Activity activity,
            CommonWebView webview,
            Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.OpenWebviewScript");
            Method method = clazz.getMethod("getOpenWebviewScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * This class serves two bridge calls, this factory and resolveRedirect below, and each looks
     * it up separately.
     */
    public static MtCommandScript createRedirectModularScript(Activity activity,
            CommonWebView webview,
            Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.RedirectModularScript");
            Method method = clazz.getMethod("getRedirectModularScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Calls the static processRedirect with only the Uri, no Activity or web view. It returns null
     * when the class is absent, when the method throws, or when the method itself returns null.
     */
    public static RedirectInfo resolveRedirect(Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.RedirectModularScript");
            Method method = clazz.getMethod("processRedirect", Uri.class);
            method.setAccessible(true);
            return (RedirectInfo) method.invoke(null, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The Mzz, auto-beauty, cloud-filter, member-center and login factories below follow the same
     * rule: any Exception gives null.
     */
    public static MtCommandScript createRedirectMzzScript(Activity activity,
            CommonWebView webview,
            Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.RedirectMzzScript");
            Method method = clazz.getMethod("getRedirectMzzScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createRedirectAutoBeautyScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.RedirectAutoBeautyScript");
            Method method = clazz.getMethod("getRedirectAutoBeautyScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createRedirectCloudFilterScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.RedirectCloudFilterScript");
            Method method = clazz.getMethod("getRedirectCloudFilterScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createMemberCenterScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MemberCenterScript");
            Method method = clazz.getMethod("getMemberCenterScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    public static MtCommandScript createLoginScript(Activity activity, CommonWebView webview, Uri uri) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.mtscript.MeituCommandLoginScript");
            Method method = clazz.getMethod("getMeituCommandLoginScriptInstance", Activity.class, CommonWebView.class, Uri.class);
            method.setAccessible(true);
            return (MtCommandScript) method.invoke(null, activity, webview, uri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns a ready Intent or null; the caller decides whether to start it.
     * finishActivityBeforeJump is forwarded unchanged.
     */
    public static Intent getMaterialCenterIntent(Activity activity,
            Category category,
            boolean finishActivityBeforeJump) {
        try {
            Class<?> clazz = Class.forName("com.renvozo.view.web.utils.WebH5Constants");
            Method method = clazz.getMethod("getMaterialCenterActivityIntent", Activity.class, Category.class, boolean.class);
            method.setAccessible(true);
            return (Intent) method.invoke(null, activity, category, finishActivityBeforeJump);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * requestCode is forwarded unchanged as an int. If the share class is missing, the call
     * returns normally and nothing is started.
     */
    public static void startCommunitySaveAndShare(Activity activity, Intent intent, int requestCode) {
        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.share.CommunitySaveAndShareActivity");
            Method method = clazz.getMethod("startCommunitySaveAndShareActivityForResult", Activity.class, Intent.class, int.class);
            method.setAccessible(true);
            method.invoke(null, activity, intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null on any failure, not a default path, so callers must handle null. type is passed
     * through without any check here.
     */
    public static String getSavePath(int type) {
        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.share.SaveAndShareActivity");
            Method method = clazz.getMethod("getSavePath", int.class);
            method.setAccessible(true);
            return (String) method.invoke(null, type);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same class as getSavePath but a different class from startCommunitySaveAndShare
     * above. Both start methods take the same three arguments.
     */
    public static void startSaveAndShare(Activity activity, Intent intent, int requestCode) {
        try {
            Class<?> clazz = Class.forName("com.mt.mtxx.mtxx.share.SaveAndShareActivity");
            Method method = clazz.getMethod("startSaveAndShareActivityForResult", Activity.class, Intent.class, int.class);
            method.setAccessible(true);
            method.invoke(null, activity, intent, requestCode);
        } catch (Exception e) {
        }
    }
}
