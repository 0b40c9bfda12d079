/*
 * Lazily created singleton that initializes and queries the image-effects native library. Each
 * native call is wrapped the same way: on UnsatisfiedLinkError it calls the inherited
 * loadImageEffectsLibrary and retries once, and a second failure propagates. ndkInit runs the
 * security check, runs the debug check if security fails, creates the temp directory, resolves the
 * installed APK path, and finally calls nInit, whose result it returns. setMaterialDir prepares a
 * directory before passing it to native code. checkNativeVersion parses the native version string
 * against NATIVE_VERSION and NATIVE_MIN_REVISION_VERSION.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;

import java.io.File;

/**
 * 
 * 初始化类
 * 
 */
public class JNIConfig extends NativeBaseClass {
    private static final String TAG = "JNIConfig";

    /**
     * Required major version and minimum revision, both stored as strings. checkNativeVersion
     * compares the first exactly and parses the second as an int.
     */
    public final static String NATIVE_VERSION = "1.1";
    public final static String NATIVE_MIN_REVISION_VERSION = "1";

    /**
     * Created on the first instance() call and reused after that.
     */
    private static JNIConfig makeupJNIConfig = null;

    /**
     * 单例模式获取本类实例
     * 
     * @return JNIConfig实例
     */
    public static JNIConfig instance() {
        if (makeupJNIConfig == null) {
            makeupJNIConfig = new JNIConfig();
        }
        return makeupJNIConfig;
    }

    /**
     * 初始化NDK方法
     * 
     * @param context 上下文环境
     * @param tempPath 临时文件文件夹路径
     * @return 初始化结果true表示成功，false表示失败
     */
    public boolean ndkInit(Context context, String tempPath) {
        // A null context is only logged here. Execution continues until
        // context.getPackageManager() below throws NullPointerException.
        AssetManager assetManager = ((context != null) ? context.getAssets() : null);

        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        }

        boolean ret = false;
        try {
            ret = nCheckSecurity();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            ret = nCheckSecurity();
        }
        // The security result only decides whether the debug check runs, and any Throwable from
        // that check is swallowed. nInit later overwrites ret, so this result is not returned.
        if (!ret) {
            try {
                nCheckDebug(context);
            } catch (Throwable e) {
                //
            }
        }

        // This check runs only after the native checks have already run; a null path throws
        // RuntimeException.
        if (tempPath == null) {
            throw new RuntimeException("ndkInit error: tempPath is null");
        }

        File tempDir = new File(tempPath);
        // Creates the directory and any missing parents. nInit receives the path whether or not
        // creation succeeded.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        //getting the application's path
        String apkFilePath = null;
        // Uses this package's ApplicationInfo.sourceDir as the APK path. A missing package aborts
        // with RuntimeException, and a null appInfo leaves the path null.
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if (appInfo != null) {
                apkFilePath = appInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        try {
            ret = nInit(context, assetManager, apkFilePath, tempPath);
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            ret = nInit(context, assetManager, apkFilePath, tempPath);
        }

        return ret;
    }

    /**
     * 设置material路径方法
     * 
     * @param materialPath material文件夹路径
     * @return 处理结果true表示成功，false表示失败
     */
    public boolean setMaterialDir(String materialPath) {
        // Follows the same pattern as ndkInit's temp directory: null throws, an absent directory
        // is created, and the native call uses the load-and-retry wrapper.
        if (materialPath == null) {
            throw new RuntimeException("ndkInit error: dir is null");
        }

        File dir = new File(materialPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        boolean ret = false;
        try {
            ret = nSetMaterialDir(materialPath);
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            ret = nSetMaterialDir(materialPath);
        }
        return ret;
    }

    /**
     * Check现在的native版本和jar包的版本是否匹配
     */
    private static void checkNativeVersion() {
        String version = null;

        try {
            version = nGetNativeVersion();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            version = nGetNativeVersion();
        }
        if (version != null) {
            // Splits on a literal pipe; the backslashes are needed because split takes a regex.
            // Example: "1.1|2|abc" gives 1.1, 2 and abc, which passes because 2 >= 1, and logs
            // Native Version: 1.1.2[abc]. Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, a non-numeric revision throws NumberFormatException,
            // and a null version skips the check entirely.
            String[] versions = version.split("\\|");
            boolean versionValid = (versions[0].equals(NATIVE_VERSION) && Integer
                    .parseInt(versions[1]) >= Integer.parseInt(NATIVE_MIN_REVISION_VERSION));
            if (!versionValid) {
                throw new RuntimeException("Native Version ERROR:require min version:" + NATIVE_VERSION
                        + "." + NATIVE_MIN_REVISION_VERSION + " ,current is " + versions[0] + "."
                        + versions[1] + "[" + versions[2] + "]");
            } else {
                NDebug.i(NDebug.TAG, "Native Version: " + versions[0] + "." + versions[1] + "[" + versions[2] + "]");
            }
        }
    }

    /**
     * Returns the raw, unparsed version string, or null if native code returns null.
     */
    public String getNativeVersion() {
        String version = null;
        try {
            version = nGetNativeVersion();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            version = nGetNativeVersion();
        }
        return version;
    }

    /********************************* native *****************************************/
    /**
     * 初始化native库方法
     * 
     * @param jce 上下文环境
     * @param manager asset的管理器
     * @param apkFilePath apk文件路径
     * @param tempPath 临时文件文件夹路径
     * @return 初始化native库是否成功，true表示成功，false表示失败
     */
    private static native boolean nInit(Context jce, AssetManager manager, String apkFilePath,
            String tempPath);

    /**
     * 设置material路径方法
     */
    private static native boolean nSetMaterialDir(String dir);

    /**
     * 获取native的版本号
     */
    private static native String nGetNativeVersion();

    /**
     * Called by ndkInit only after nCheckSecurity returns false.
     */
    private static native boolean nCheckDebug(Context jce);

    private static native boolean nCheckLite();

    private static native boolean nCheckSecurity();

    /**
     * get Asset Manager
     */
    public static AssetManager getAssetManager() {
        // Reads assets from MteApplication's context. If that context is null, this throws
        // NullPointerException.
        return MteApplication.getInstance().getContext().getAssets();
    }

    public static boolean checkLite() {
        boolean ret = false;
        try {
            ret = nCheckLite();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            ret = nCheckLite();
        }
        return ret;
    }

    public static boolean isApplicationLegal() {
        boolean ret = false;
        try {
            ret = nCheckSecurity();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            ret = nCheckSecurity();
        }
        return ret;
    }
}
