/*
 * Describes each downloadable model package: where to fetch its zip, which file or directory shows
 * it is installed, and the preferences key that records the installed version. The wanted version
 * is read from the download URL, and the installed version from SharedPrefs under tag.
 * isNeedDownload compares the two together with isUsable, and reset writes the wanted version back
 * when the files exist but no version is stored. updateVersionCode records a version, and delete
 * removes the module path. Constants with their own isUsable check several files instead of one
 * path.
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.meitupic.camera.settings.StoragePaths;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;

public enum ModuleEnum {

    /************************* FaceMask 模块 *******************************/
    MODULE_FACE_MASK(
            "http://api-test.example/app/model/zip/v2/95153d408e5ac21b48ee41eac077b574.zip",
            "http://cdn.example/app/model/zip/formal/v2/95153d408e5ac21b48ee41eac077b574.zip",
            ModulePaths.MULTI_LINEAR_MODEL_DIR,
            "95153d408e5ac21b48ee41eac077b574.zip",
            "face_mask",
            false,
            StoragePaths.EXTERNAL_FILES_PATH) {
        // Usable only when all five model files exist; the directory alone is not enough.
        @Override
        public boolean isUsable() {
            return new File(ModulePaths.CONTOUR_VERTEX_FILE).exists()
                    && new File(ModulePaths.EXPRESS_MAT_FILE).exists()
                    && new File(ModulePaths.LANDMARK_FILE).exists()
                    && new File(ModulePaths.MODEL_CORE_FILE).exists()
                    && new File(ModulePaths.UV_MAP_FILE).exists();
        }
    },

    /************************* SegmentDetect 模块 *******************************/
    MODULE_SEGMENT_DETECT(
            "http://api-test.example/app/model/zip/v2/c60274f07d59cbce0d862edab6f7db1b.zip",
            "http://cdn.example/app/model/zip/formal/v2/c60274f07d59cbce0d862edab6f7db1b.zip",
            ModulePaths.SEGMENT_DETECT_MODEL,
            "c60274f07d59cbce0d862edab6f7db1b.zip",
            "model_segment_detect"),

    /************************* WholeBody 模块 *******************************/
    MODULE_WHOLE_BODY(
            "http://api-test.example/app/model/zip/v2/608b20b76110f238298c795729e2f5b0.zip",
            "http://cdn.example/app/model/zip/formal/v2/608b20b76110f238298c795729e2f5b0.zip",
            ModulePaths.BODY_DETECT_MODEL,
            "608b20b76110f238298c795729e2f5b0.zip",
            "model_whole_body"),

    /************************* Hair 模块 *******************************/
    MODULE_HAIR(
            "http://api-test.example/app/model/zip/v2/644e7e2255cf2e3e570bdd084ba42b2a.zip",
            "http://cdn.example/app/model/zip/formal/v2/644e7e2255cf2e3e570bdd084ba42b2a.zip",
            ModulePaths.HAIR_MODEL,
            "644e7e2255cf2e3e570bdd084ba42b2a.zip",
            "module_hair"),

    /************************* Skin 模块 *******************************/
    MODULE_SKIN(
            "http://api-test.example/app/model/zip/v2/684b394a0cfc983850911ca79ce2d7f2.zip",
            "http://cdn.example/app/model/zip/formal/v2/684b394a0cfc983850911ca79ce2d7f2.zip",
            ModulePaths.SKIN_MODEL,
            "684b394a0cfc983850911ca79ce2d7f2.zip",
            "module_skin"),

    /************************* 3D 模块 *******************************/
    MODULE_3D(
            "http://api-test.example/app/model/zip/v2/366419ad36859e0ab16e2371f4937f36.zip",
            "http://cdn.example/app/model/zip/formal/v2/366419ad36859e0ab16e2371f4937f36.zip",
            ModulePaths.BINS_DIR,
            "366419ad36859e0ab16e2371f4937f36.zip",
            "module_3d",
            false,
            StoragePaths.EXTERNAL_FILES_PATH) {
        @Override
        public boolean isUsable() {
            // Usable only when all three bin files exist.
            return new File(ModulePaths.MEITU_BIN).exists()
                    && new File(ModulePaths.SFM_BIN).exists()
                    && new File(ModulePaths.EXPRESSION_BIN).exists();
        }
    },

    /************************* 景深模块 *******************************/
    MODULE_DEFOCUS_DISK(
            "http://api-test.example/app/model/zip/v2/b6b19aeaa03c37426d47c8c63515bc29.zip",
            "http://cdn.example/app/model/zip/formal/v2/b6b19aeaa03c37426d47c8c63515bc29.zip",
            ModulePaths.DISK_DEFOCUS_DIR,
            "b6b19aeaa03c37426d47c8c63515bc29.zip",
            "module_defocus_disk",
            false,
            ModulePaths.KERNEL_DIR),
    /**
     * Like the disk constant above, this one uses its kernel subdirectory as module path, so
     * isUsable only checks that the directory exists, and it is not pre-downloaded.
     */
    MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE(
            "http://api-test.example/app/model/zip/v2/1de8055c31d4758458daa9bef6cf0519.zip",
            "http://cdn.example/app/model/zip/formal/v2/1de8055c31d4758458daa9bef6cf0519.zip",
            ModulePaths.ROTATION_SOFT_SPINDLE_DIR,
            "1de8055c31d4758458daa9bef6cf0519.zip",
            "module_defocus_rotation_soft_spindle",
            false,
            ModulePaths.KERNEL_DIR),
    MODULE_DEFOCUS_HEART("http://api-test.example/app/model/zip/v2/ee2f2876d8e23be10b95944965cc0907.zip",
            "http://cdn.example/app/model/zip/formal/v2/ee2f2876d8e23be10b95944965cc0907.zip",
            ModulePaths.HEART_DIR,
            "ee2f2876d8e23be10b95944965cc0907.zip",
            "module_defocus_heart",
            false,
            ModulePaths.KERNEL_DIR),
    MODULE_DEFOCUS_HEXAGONAL("http://api-test.example/app/model/zip/v2/32350b386c7b21b043ccb4ebd7d6a632.zip",
            "http://cdn.example/app/model/zip/formal/v2/32350b386c7b21b043ccb4ebd7d6a632.zip",
            ModulePaths.HEXAGONAL_DIR,
            "32350b386c7b21b043ccb4ebd7d6a632.zip",
            "module_defocus_hexagonal",
            false,
            ModulePaths.KERNEL_DIR);

    /**
     * Chosen once in the constructor, from either the test URL or the formal URL.
     */
    private String url;
    private String modulePath;
    private String zipName;
    private String tag;
    /**
     * False for the constants that pass an explicit value, and true for those built with the
     * five-argument constructor.
     */
    private boolean needPreDownload;
    /**
     * Set per constant: the external files path, the kernel directory, or MODULE_DIR by default.
     */
    private String moduleDicPath;

    ModuleEnum(
            String testUrl,
            String formalUrl,
            String modulePath,
            String zipName,
            String tag) {
        // The five-argument form turns pre-download on and uses ModulePaths.MODULE_DIR as
        // moduleDicPath.
        this(testUrl, formalUrl, modulePath, zipName, tag, true, ModulePaths.MODULE_DIR);
    }

    ModuleEnum(
            String testUrl,
            String formalUrl,
            String modulePath,
            String zipName,
            String tag,
            boolean needPreDownload,
            String moduleDicPath) {
        // Evaluated when the enum class initializes, so a test-mode change made afterwards leaves
        // url unchanged.
        this.url = AppConfig.isApiTestMode() ? testUrl : formalUrl;
        this.modulePath = modulePath;
        this.zipName = zipName;
        this.tag = tag;
        this.needPreDownload = needPreDownload;
        this.moduleDicPath = moduleDicPath;
    }

    /**
     * With the files present and a stored version of 0, isNeedDownload would return true, because
     * any positive current version exceeds 0; reset stores the current version so that it returns
     * false.
     */
    public void reset() { //bin 如果已经存在，但版本号丢失，恢复版本号
        if (isUsable() && getLastVersionCode() == 0) {
            updateVersionCode(getCurrentVersionCode());
        }
    }

    public String getModuleDicPath() {
        return moduleDicPath;
    }

    public boolean needPreDownload() {
        return needPreDownload;
    }

    public String getUrl() {
        return url;
    }

    public String getModulePath() {
        return modulePath;
    }

    /**
     * Default check: the single modulePath exists, whether it is a file or a directory.
     */
    public boolean isUsable() {
        return new File(modulePath).exists();
    }

    /**
     * Takes the second-to-last URL segment and drops its first character, so a segment "v2" gives
     * 2. A segment not of that shape makes parseInt throw NumberFormatException.
     */
    int getCurrentVersionCode() {
        String[] ss = url.split("/");
        return Integer.parseInt(ss[ss.length - 2].substring(1));//url 的倒数第二串就是版本号, 版本号前面"v"有字符！！！, 要去掉。 Int max value = 2147483647， 10位，这个版本号也超不过这个数字吧？
    }

    /**
     * Returns 0 when nothing has been stored for tag, which reset and isNeedDownload treat as no
     * recorded version.
     */
    private int getLastVersionCode() {
        return SharedPrefs.getInt(BaseApplication.getApplication(), tag, 0);
    }

    void updateVersionCode(int versionCode) {
        SharedPrefs.putInt(BaseApplication.getApplication(), tag, versionCode);
    }

    public String getZipName() {
        return zipName;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Example: with the files present, a stored version of 1 and a URL version of 2, the result is
     * true; a stored 2 gives false; missing files give true whatever is stored.
     */
    public boolean isNeedDownload() {
        int currentVersionCode = getCurrentVersionCode();
        boolean needDownload = false;
        if (!isUsable()) {
            //bin 不存在，无论如何要下载
            needDownload = true;
        } else if (currentVersionCode > getLastVersionCode()) {
            //bin 存在，但版本号太低
            needDownload = true;
        }
        return needDownload;
    }

    /**
     * Removes modulePath only; the stored version under tag stays, so isUsable turns false and
     * isNeedDownload returns true.
     */
    public void delete() {
        StorageUtils.deleteRecursively(new File(modulePath));
    }

}
