/*
 * Holds app-wide configuration and several persisted user settings for the app. Static flags start
 * with defaults and are overwritten by XML parsing: the constructor, run once through the lazy
 * holder, reads the bundled channel/appconfig.xml and then an optional ConfigForTest.xml on
 * external storage, so the test file wins for any key both files set. getInstance also fills in
 * version data and screen and preview sizes in the shared SavePaths statics on first use. Picture
 * quality, language, dialog and timing settings are stored in one SharedPreferences file. Language
 * changes are pushed out to the account, ads, locale and community modules.
 */
package com.renvozo.mtxx.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.renvozo.CommunityWhiteList;
import com.renvozo.business.ads.builder.AdsBuilder;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.library.uxkit.util.o.MemoryUtil;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.mtcommunity.common.CommunityConfig;
import com.renvozo.mtuploader.UploaderConfig;
import com.renvozo.mtxx.setting.PicQualityEnum;
import com.renvozo.net.UrlConfig;
import com.renvozo.res.R;
import com.renvozo.util.SharePlatforms;
import com.mt.mtxx.media.SavePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Most flags are static and shared by every caller, while version data and the channel id live on
 * the single instance.
 */
public class AppConfig {

    /**
     * Set only at the end of initVersionAndScreen, so getInstance keeps rerunning that method
     * until one run finishes.
     */
    private static boolean initialized = false;

    /**
     * Every preference reader and writer here uses this one file name, built as the package name
     * plus "_preferences", so their keys share one namespace.
     */
    private static final String preferencesName = BaseApplication.getApplication().getPackageName() + "_preferences";
    private int versionCode = 0;
    /**
     * Dotted form of versionCode; stays null when the version code is 0 or the package lookup
     * fails.
     */
    private String versionCodeString = null;
    private String versionName = null;

    private static boolean isForDeveloper = false;
    private static boolean isCameraHighPreviewSize = false;
    // 是否需要检查升级
    private static boolean isNeedCheckUpdate = false;
    // 是否需要推送内部消息
    private static boolean isNeedInternalPush = true;
    // 是否需要推送外部消息
    private static boolean isNeedExternalPush = true;

    /**
     * True once ConfigForTest.xml has been found, and also switched by enableTestMode and
     * disableTestMode; getLocalTestFlag reports it.
     */
    private static boolean isConfigFromFile = false;

    /**
     * 0 means not set by config, 1 forces community on, 2 forces it off; see isCommunityEnabled.
     */
    private static int communityMode = 0;
    private static boolean isNeedShowToast = false;
    private static boolean isNeedKillProcess = true;

    private String channelId;
    private static String area = "";

    private static boolean isForcedTestMode = false;

    private static boolean isBeta = false;
    /**
     * Defaults to 1 when no config gives push_time_distance or its text is not an integer.
     */
    private static int pushTimeDistance = 1;
    private static int apiTestMode = 0;// 接口测试模式 0: 正式, 1: beta, 2: 预览

    private static int firstUpdateDurationTime = 0;

    /**
     * Parsed from force_hit_ab_codes; stays null until a non-empty list is seen, and
     * isForcedAbCode then matches nothing.
     */
    private static int[] forceHitAbCodes;
    /**
     * Raw comma-separated text, kept even when it is empty or holds entries that fail to parse.
     */
    private static String forceHitAbCodesText;

    private static final String smallPicSizeDefault = String.valueOf(PicQualityEnum.Small.getInt());

    /**
     * 图片质量-默认
     */
    private static final String normalPicSizeDefault = String.valueOf(PicQualityEnum.Normal.getInt());

    /**
     * This field and normalPicSizeLarge both hold the Normal value, so every memory tier above 512
     * MB defaults to Normal quality.
     */
    private static final String normalPicSizeMedium = String.valueOf(PicQualityEnum.Normal.getInt());

    private static final String normalPicSizeLarge = String.valueOf(PicQualityEnum.Normal.getInt());

    /**
     * The holder class loads on its first use, so the constructor and its XML parsing run once, at
     * the first getInstance or applyLanguage call.
     */
    private static class InstanceHolder {
        static final AppConfig instance = new AppConfig();
    }

    /**
     * Private so that only the holder can build the instance, which makes the config files parsed
     * exactly once.
     */
    private AppConfig(){
        initConfig();
    }

    /**
     * 单例函数
     */
    public static AppConfig getInstance() {
        // The instance already exists once the holder has loaded; this step only adds version and
        // screen data that need a Context.
        if (!initialized) {
            InstanceHolder.instance.initVersionAndScreen(BaseApplication.getApplication());
        }
        return InstanceHolder.instance;
    }

    public static boolean isCameraHighPreviewSize() {
        return isCameraHighPreviewSize;
    }

    /**
     * Reads the package version, applies the stored or memory-based picture quality, and fills
     * SavePaths screen and crop sizes if any of them is unset. The quality step must come first,
     * because the crop size check below compares against the preview size that applyPicQuality has
     * just set.
     */
    public void initVersionAndScreen(Context context) {
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;

            String temp = "";
            int t = versionCode;
            while (t != 0) {
                if (t / 10 == 0) {
                    temp = t % 10 + temp;
                } else {
                    temp = "." + t % 10 + temp;
                }
                t = t / 10;
            }
            if (!TextUtils.isEmpty(temp)) {
                versionCodeString = temp;
            }

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final PicQualityEnum pqe = InstanceHolder.instance.getPicQuality(context);
        InstanceHolder.instance.applyPicQuality(context, pqe);

        // Runs only while any of these values is still 0, so sizes that were already set are not
        // overwritten on later calls.
        if (SavePaths.imageWidth == 0 ||
                SavePaths.imageHeight == 0 ||
                0 == SavePaths.scale) {
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
            SavePaths.imageWidth = metrics.widthPixels;
            SavePaths.imageHeight = metrics.heightPixels;
            // Swaps the sides so that the width is always the shorter one, whatever the
            // orientation at startup. Example: 1280x720 becomes 720x1280.
            if (SavePaths.imageWidth > SavePaths.imageHeight) {
                int temp = SavePaths.imageWidth;
                SavePaths.imageWidth = SavePaths.imageHeight;
                SavePaths.imageHeight = temp;
            }
            SavePaths.cropWidth = SavePaths.imageWidth;
            // Takes 100 pixels off the height, so a 720x1280 screen gives a 720x1180 crop.
            SavePaths.cropHeight = SavePaths.imageHeight - 100;
            // The preview size replaces the crop size only when it is larger in both dimensions;
            // if it is larger in just one, the screen-based crop stays.
            if (SavePaths.cropWidth < SavePaths.previewWidth && SavePaths.cropHeight < SavePaths.previewHeight) {
                SavePaths.cropWidth = SavePaths.previewWidth;
                SavePaths.cropHeight = SavePaths.previewHeight;
            }
            SavePaths.scale = metrics.density;
        }

        initialized = true;
    }

    public static boolean shouldShowApiToast() {

        // Toasts need both a non-release API mode (1 or 2) and the is_need_show_toast flag.
        boolean betaOrPreviewMode = apiTestMode == 2 || apiTestMode == 1;
        return betaOrPreviewMode && isNeedShowToast;
    }

    public static String getAbCodeText() {
        return forceHitAbCodesText;
    }

    public static boolean isNeedKillProcess() {
        return isNeedKillProcess;
    }

    public static boolean isApiTestMode() {
        return apiTestMode == 2 || apiTestMode == 1;
    }

    public static boolean isForcedTestMode() {
        return isForcedTestMode;
    }

    public static boolean isForDeveloper() {
        return isForDeveloper;
    }

    public static boolean isBeta() {
        return isBeta;
    }

    /**
     * 长按首页LOGO仅对开发者开放
     */
    public static boolean isLogoLongClickEnabled() {
        return isForDeveloper;
    }

    /**
     * The order matters: the test file is parsed second, so its values overwrite those from the
     * bundled asset.
     */
    private void initConfig() {
        loadAssetConfig();
        loadTestConfigFile();
    }

    /**
     * 加载测试的配置文件
     */
    private void loadTestConfigFile() {

        // A missing file is normal and simply returns; only an existing file marks the config as
        // coming from a file.
        String path = Environment.getExternalStorageDirectory() + "/ConfigForTest.xml";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        isConfigFromFile = true;

        FileInputStream inputStream = null;
        BufferedInputStream bis = null;

        try {
            inputStream = new FileInputStream(file);
            // The 80960 in this call is the read buffer size in bytes, the same as in
            // loadAssetConfig.
            bis = new BufferedInputStream(inputStream, 80960);
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(bis, "UTF-8");
            parseConfig(xmlParser);

        } catch (Exception e) {
            // Parse or read errors are logged and dropped, so any keys read before the error keep
            // their new values.
            Debug.printThrowable(e);
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Debug.logThrowable(e);
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
    }

    /**
     * The asset is expected in every build; if it cannot be opened, the error is logged and all
     * flags keep their field defaults.
     */
    private void loadAssetConfig() {
        BufferedInputStream bis = null;
        InputStream is = null;
        XmlPullParser xmlParser;

        try {
            is = BaseApplication.getApplication().getAssets().open("channel/appconfig.xml");
            bis = new BufferedInputStream(is, 80960);
            xmlParser = Xml.newPullParser();
            xmlParser.setInput(bis, "UTF-8");
            parseConfig(xmlParser);

        } catch (Exception e) {
            Debug.printThrowable(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
    }

    /**
     * Walks the XML events and, for each start tag with attributes, treats the value of its first
     * attribute as the key and the element's text as the value. Tags without attributes and
     * unknown keys are skipped. Any exception that escapes a per-key catch stops the whole loop,
     * and keys already parsed stay set.
     */
    private void parseConfig(XmlPullParser xmlParser) {
        try {
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (xmlParser.getAttributeCount() > 0) {
                            String attributeValue = xmlParser.getAttributeValue(0);

                            if ("channel_id".equals(attributeValue)) {
                                // nextText moves the parser to the end tag, so the next() call at
                                // the bottom of the loop moves past this element.
                                channelId = xmlParser.nextText();

                            } else if ("is_needed_check_update".equals(attributeValue)) {
                                String needdedCheckUpdate = xmlParser.nextText();
                                try {
                                    // parseBoolean gives true only for "true" in any letter case;
                                    // any other text, including empty text, gives false. The same
                                    // holds for every boolean key below.
                                    isNeedCheckUpdate = Boolean.parseBoolean(needdedCheckUpdate);
                                } catch (Exception e) {
                                    Debug.logMessage("is_needed_check_update: " + needdedCheckUpdate);
                                }

                            } else if ("is_needed_internal_push".equals(attributeValue)) {
                                String isNeededInternalPush = xmlParser.nextText();
                                try {
                                    isNeedInternalPush = Boolean.parseBoolean(isNeededInternalPush);
                                } catch (Exception e) {
                                    Debug.logMessage("is_needed_internal_push: " + isNeededInternalPush);
                                }

                            } else if ("is_needed_external_push".equals(attributeValue)) {
                                String isNeededExternalPush = xmlParser.nextText();
                                try {
                                    isNeedExternalPush = Boolean.parseBoolean(isNeededExternalPush);
                                } catch (Exception e) {
                                    Debug.logMessage("is_needed_external_push: " + isNeededExternalPush);
                                }

                            } else if ("first_update_duration_time".equals(attributeValue)) {
                                String durationTimeStr = xmlParser.nextText();
                                try {
                                    // Text that is not an integer keeps the previous value and
                                    // only logs the text.
                                    firstUpdateDurationTime = Integer.parseInt(durationTimeStr);
                                } catch (Exception e) {
                                    Debug.logMessage("first_update_duration_time: " + durationTimeStr);
                                }
                            } else if ("is_beta".equals(attributeValue)) {
                                String betaStr = xmlParser.nextText();
                                try {
                                    isBeta = Boolean.parseBoolean(betaStr);
                                } catch (Exception e) {
                                    Debug.logMessage("isBeta: " + betaStr);
                                }

                            } else if ("push_time_distance".equals(attributeValue)) {
                                String pushTimeDistanceStr = xmlParser.nextText();
                                try {
                                    pushTimeDistance = Integer.parseInt(pushTimeDistanceStr);
                                } catch (Exception e) {
                                    Debug.logMessage("push_time_distance: " + pushTimeDistanceStr);
                                }

                            } else if ("isForDeveloper".equals(attributeValue)) {
                                String developerStr = xmlParser.nextText();
                                try {
                                    isForDeveloper = Boolean.parseBoolean(developerStr);
                                } catch (Exception e1) {
                                    Debug.logMessage("isForDeveloper: " + developerStr);
                                }

                            } else if ("isCameraHighPreviewSize".equals(attributeValue)) {
                                String previewHighSize = xmlParser.nextText();
                                try {
                                    isCameraHighPreviewSize = Boolean.parseBoolean(previewHighSize);
                                } catch (Exception e) {
                                    Debug.logMessage("isCameraHighPreviewSize: " + previewHighSize);
                                }

                            } else if ("area".equals(attributeValue)) {
                                try {
                                    area = xmlParser.nextText();
                                } catch (Exception e) {
                                    Debug.printThrowable(e);
                                }

                            } else if ("apiTest".equals(attributeValue)) {
                                String apiTest = xmlParser.nextText();

                                try {
                                    // Only a true value reaches CommunityConfig; false leaves it
                                    // as it was.
                                    if (Boolean.parseBoolean(apiTest)) {
                                        CommunityConfig.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    Debug.logMessage("apiTest: " + apiTest);
                                }

                            } else if ("user_environment".equals(attributeValue)) {
                                String modeString = xmlParser.nextText();
                                // Handled by setApiTestMode, so values outside 0 to 2 are ignored
                                // and text that is not a number is logged.
                                setApiTestMode(modeString);

                            } else if ("is_community".equals(attributeValue)) {
                                String isCommunity = xmlParser.nextText();
                                try {
                                    // Any value is stored as forced on (1) or forced off (2), so
                                    // after this key the fallback mode 0 no longer applies.
                                    communityMode = (Boolean.parseBoolean(isCommunity) ? 1 : 2);
                                } catch (Exception e) {
                                    Debug.logMessage("isCommunity: " + isCommunity);
                                }
                            } else if ("is_need_show_toast".equals(attributeValue)) {
                                String isNeedShowToastStr = xmlParser.nextText();
                                try {
                                    isNeedShowToast = Boolean.parseBoolean(isNeedShowToastStr);
                                } catch (Exception e) {
                                    Debug.logMessage("isNeedShowToast: " + isNeedShowToastStr);
                                }
                            } else if ("is_need_kill_process".equals(attributeValue)) {
                                String isNeedKillProcessStr = xmlParser.nextText();
                                try {
                                    isNeedKillProcess = Boolean.parseBoolean(isNeedKillProcessStr);
                                } catch (Exception e) {
                                    Debug.logMessage("isNeedKillProcess: " + isNeedKillProcessStr);
                                }
                            } else if ("force_hit_ab_codes".equals(attributeValue)) {
                                String abCodes = xmlParser.nextText();
                                forceHitAbCodesText = abCodes;
                                // Empty text updates forceHitAbCodesText but leaves the previous
                                // array in place.
                                if (!TextUtils.isEmpty(abCodes)) {
                                    String[] codes = abCodes.split(",");
                                    forceHitAbCodes = new int[codes.length];
                                    for (int i = 0; i < codes.length; i++) {
                                        try {
                                            // An entry that does not parse is logged and left as 0
                                            // in the array. Example: "3, 7,x" gives [3, 7, 0].
                                            forceHitAbCodes[i] = Integer.parseInt(codes[i].trim());
                                        } catch (NumberFormatException e) {
                                            Debug.logMessage("force_hit_ab_codes: " + codes[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
    }

    /**
     * Linear scan over the forced codes; returns false while no codes have been parsed.
     */
    public static boolean isForcedAbCode(int abCode) {
        if (forceHitAbCodes != null) {
            for (int code : forceHitAbCodes) {
                if (abCode == code) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNeedCheckUpdate() {
        return isNeedCheckUpdate;
    }

    /**
     * Returned boxed, although the field is a primitive boolean.
     */
    public static Boolean getLocalTestFlag() {
        return isConfigFromFile;
    }

    /**
     * Sets both flags, so getLocalTestFlag reports true even when no test file exists.
     */
    public static void enableTestMode() {
        isForcedTestMode = true;
        isConfigFromFile = true;
    }

    public static void disableTestMode() {
        isForcedTestMode = false;
        isConfigFromFile = false;
    }

    public static String getArea() {
        return area;
    }

    /**
     * Three checks in order: the community module must exist, then an explicit config value (1 on,
     * 2 off) decides, and only for mode 0 does the presence of the white-list file decide.
     */
    public static boolean isCommunityEnabled() {
        if (!CommunityBridge.isCommunityExist()) {
            return false;
        }

        if (communityMode == 2) {
            return false;
        }

        if (communityMode == 1) {
            return true;
        }

        //communityMode==0;
        return CommunityWhiteList.isWhiteListFilePresent();
    }

    /**
     * Same mapping as the is_community key: "true" in any case gives 1, anything else gives 2.
     */
    public static void setCommunityFlag(String isCommunity) {
        try {
            communityMode = (Boolean.parseBoolean(isCommunity) ? 1 : 2);
        } catch (Exception e) {
            Debug.logMessage("isCommunity: " + isCommunity);
        }
    }

    /**
     * Unlike the XML path, this parses without a per-entry catch, so an entry such as "x" throws
     * NumberFormatException to the caller after the text field has been updated.
     */
    public static void setAbCodes(String abCodes) {
        forceHitAbCodesText = abCodes;
        if (!TextUtils.isEmpty(abCodes)) {
            String[] codes = abCodes.split(",");
            forceHitAbCodes = new int[codes.length];
            for (int i = 0; i < codes.length; i++) {
                forceHitAbCodes[i] = Integer.parseInt(codes[i].trim());
            }
        }
    }

    /**
     * Only 0, 1 and 2 are stored and applied; any other number is dropped without a log, and text
     * that is not a number is logged.
     */
    public static void setApiTestMode(String apiTest) {
        try {
            int mode = Integer.parseInt(apiTest);
            switch (mode) {
                case 1:
                case 2:
                case 0:
                    apiTestMode = mode;
                    applyApiTestMode(apiTestMode);
                    break;
            }
        } catch (Exception e) {
            Debug.logMessage("apiTest: " + apiTest);
        }
    }

    public static int getApiTestMode() {
        return apiTestMode;
    }

    /**
     * Mode 1 switches the URL and uploader settings to beta and mode 2 switches URLs to preview;
     * mode 0 makes no call on either.
     */
    private static void applyApiTestMode(int mode) {
        if (mode == 1) {
            UrlConfig.setBeta(true);
            UploaderConfig.enableBetaEnvironment();
        } else if (mode == 2) {
            UrlConfig.setPreview(true);
        }
    }

    /**
     * Picks the host by the current apiTestMode, where any value other than 1 or 2 uses the
     * release HTTPS host, and inserts path after the version segment without escaping it.
     */
    public static String buildApiUrl(String path) {
        String host;

        switch (apiTestMode) {
            case 1: //beta
                host = String.format("http://preapi.photo-app.example/v1/%s", path); 
                break;
            case 2: //preview
                host = String.format("http://betaapi.photo-app.example/v1/%s", path);
                break;
            default:// release
                host = String.format("https://api.photo-app.example/v1/%s", path);
                break;
        }

        return host;
    }

    public static void setPushTimeDistance(String distance) {
        try {
            pushTimeDistance = Integer.parseInt(distance);
        } catch (Exception e) {
            Debug.logMessage("push_time_distance: " + distance);
        }
    }

    /**
     * The parameter hides the static field, which is why the field is reached through the class
     * name.
     */
    public static void setForDeveloper(String isForDeveloper) {
        try {
            AppConfig.isForDeveloper = Boolean.parseBoolean(isForDeveloper);
        } catch (Exception e1) {
            Debug.logMessage("isForDeveloper: " + isForDeveloper);
        }
    }

    /**
     * Overrides the channel_id read from the config files, for this process only.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public static boolean isNeedInternalPush() {
        return isNeedInternalPush;
    }

    public static int getFirstUpdateDurationTime() {
        return firstUpdateDurationTime;
    }

    public static void setNeedExternalPush(boolean isNeedExternalPush) {
        AppConfig.isNeedExternalPush = isNeedExternalPush;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Calls getInstance, so it can trigger config parsing on its first use.
     */
    public static boolean isGoogleChannel() {//判断是否是 Google Play 渠道
        return "google".equals(getInstance().getChannelId());
    }

    /**
     * 图片质量应用
     * @see #getPicQuality(Context)
     */
    public void applyPicQuality(Context context, PicQualityEnum picQualityEnum) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        switch (picQualityEnum) {
            case Small:
                SavePaths.previewWidth = SizeConstants.unitSize;
                SavePaths.previewHeight = SizeConstants.unitSizeCopy;
                SavePaths.bitmapConfig = Bitmap.Config.ARGB_8888;
                preferences.edit().putString("picSize", String.valueOf(PicQualityEnum.Small.getInt())).apply();
                break;
            case Normal:
                SavePaths.previewWidth = SizeConstants.sizeOneAndHalf;
                SavePaths.previewHeight = SizeConstants.sizeOneAndHalfCopy;
                SavePaths.bitmapConfig = Bitmap.Config.ARGB_8888;
                preferences.edit().putString("picSize", String.valueOf(PicQualityEnum.Normal.getInt())).apply();
                break;
            case HD:
                SavePaths.previewWidth = SizeConstants.sizeDouble;
                SavePaths.previewHeight = SizeConstants.sizeDoubleCopy;
                SavePaths.bitmapConfig = Bitmap.Config.ARGB_8888;
                preferences.edit().putString("picSize", String.valueOf(PicQualityEnum.HD.getInt())).apply();
                break;
            case FHD:
                SavePaths.previewWidth = 3265;
                SavePaths.previewHeight = 3265;
                SavePaths.bitmapConfig = Bitmap.Config.ARGB_8888;
                preferences.edit().putString("picSize", String.valueOf(PicQualityEnum.FHD.getInt())).apply();
                break;
            default:
                break;
        }
    }

    /**
     * 获取图片质量
     * @see #applyPicQuality(Context, PicQualityEnum)
     */
    public PicQualityEnum getPicQuality(Context context) {
        String defaultQuality = normalPicSizeDefault;

        int totalMemory = MemoryUtil.getTotalMemoryMb();
        if (totalMemory == 0) {
            defaultQuality = normalPicSizeDefault;
        } else if (totalMemory > 0 && totalMemory <= 512) {//内存不超过512M 默认小图
            defaultQuality = smallPicSizeDefault;
        } else if (totalMemory > 512 && totalMemory <= 1024) {//内存大于512M，不超过1G 默认普通
            defaultQuality = normalPicSizeDefault;
        } else if (totalMemory > 1024 && totalMemory <= 2048) {
            defaultQuality = normalPicSizeMedium;
        } else if (totalMemory > 2048) {
            defaultQuality = normalPicSizeLarge;
        }

        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final int qualityInt = Integer.parseInt(preferences.getString("picSize", defaultQuality));
        return PicQualityEnum.values()[qualityInt];
    }

    public void setShowPraiseDialog(Context context, boolean isShow) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("showPraiseDialog", isShow).apply();
    }

    public boolean isShowPraiseDialog(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Defaults to true, so the praise dialog may show until it is turned off.
        return preferences.getBoolean("showPraiseDialog", true);
    }

    public void setPraiseDialogShown(Context context, boolean isShown) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isPraiseDialogShown", isShown).apply();
    }

    public boolean isPraiseDialogShown(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Defaults to false until setPraiseDialogShown records otherwise.
        return preferences.getBoolean("isPraiseDialogShown", false);
    }


    public void setAppInstallTime(Context context, long appInstallTime) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("app_install_time", appInstallTime);
        editor.apply();
    }

    public long getAppInstallTime(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // 0 means no install time has been stored yet; the same holds for the run time below.
        return preferences.getLong("app_install_time", 0);
    }

    public void setAppRunTime(Context context, long appRunTime) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("app_run_time", appRunTime);
        editor.apply();
    }

    public long getAppRunTime(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getLong("app_run_time", 0);
    }

    public void setShareSnsSuccess(Context context, boolean isShareSnsSuccess) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("shareSnsSuccess", isShareSnsSuccess).apply();
    }

    public boolean isShareSnsSuccess(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean("shareSnsSuccess", false);
    }

    public String getStoredChannel(Context context) {
        // Reads the value through StorageDirs, not through this class's preferences file.
        return StorageDirs.getSaveDirectory(context);
    }

    public void setStoredChannel(Context context, String channel) {
        // Also updates the SavePaths paths with the same value, so newly built paths use it
        // straight away.
        StorageDirs.setSaveDirectory(context, channel);
        SavePaths.updatePaths(channel);
    }

    public void clearStoredChannel(Context context) {
        StorageDirs.clearSaveDirectory(context);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionCodeString() {
        return versionCodeString;
    }

    public String getVersionName() {
        return versionName;
    }

    public static int getPushTimeDistance() {
        return pushTimeDistance;
    }

    public static int getBuildNumber() {
        return 118;
    }

    /**
     * 设置软件语言
     *
     * @param language 语言代码，简体中文：1，繁体中文：2，英语：3
     */
    public void setAppLanguage(Context context, int language) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.edit().putInt("app_language", language).apply();
        applyLanguage(context, language);
    }

    /**
     * 读取语言配置，配置为跟随系统且 handleSystemLanguage 为 true 时返回系统语言
     *
     * @return 软件当前语言代码，简体中文：1，繁体中文：2，英语：3，跟随系统：0
     */
    public int getAppLanguage(Context context, boolean handleSystemLanguage) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        int language = preferences.getInt("app_language", 0);
        if (handleSystemLanguage && language == 0) {
            language = LanguageUtil.getSystemLanguage();
        }
        return language;
    }

    /**
     * 获取当前语言名
     */
    public String getLanguageName(Context context) {
        int resId;
        // Uses the raw stored code, so 0 and any code other than 1, 2, 3 or 7 show the
        // follow-system label.
        switch (getAppLanguage(context, false)) {
            case 1:
                resId = R.string.setting_language_simplified_chinese;
                break;
            case 2:
                resId = R.string.setting_language_traditional_chinese;
                break;
            case 3:
                resId = R.string.setting_language_english;
                break;
            case 7:
                resId = R.string.setting_language_indonesian;
                break;
            case 0:
            default:
                resId = R.string.setting_language_follow_system;
                break;
        }
        return context.getString(resId);
    }

    /**
     * 将语言代码 4、5 重置为跟随系统（0），然后应用语言设置
     */
    public void normalizeLanguage(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        int language = preferences.getInt("app_language", 0);
        // The reset is persisted, so later reads also see 0.
        if (language == 4 || language == 5) {
            preferences.edit().putInt("app_language", 0).apply();
            language = 0;
        }
        applyLanguage(context, language);
    }

    /**
     * Pushes the language code to the locale utility, the account module, ads share platforms,
     * LocaleHelper and community params, in that order. The ads step reads the stored code through
     * getInstance and resolves 0 to the system language, so it can differ from the language
     * argument.
     */
    private static void applyLanguage(Context context, int language) {
        LanguageUtil.updateLanguage(context, language);
        AccountConfig.setLanguage(toAccountLanguage(language));
        AdsBuilder.create().configure(SharePlatforms.getSharePlatforms(AppConfig.getInstance().getAppLanguage(context, true)));
        LocaleHelper.initLanguage();
        CommunityParams.refreshLanguage();
    }

    /**
     * 0 maps to null so the account module gets no explicit language; codes without a case, such
     * as 4 or 5, map to English.
     */
    private static AccountLanauageUtil.AccountLanuage toAccountLanguage(int language) {
        switch (language) {
            case 0:
                return null;
            case 1:
                return AccountLanauageUtil.AccountLanuage.ZHCN;
            case 2:
                return AccountLanauageUtil.AccountLanuage.ZHHK;
            case 3:
                return AccountLanauageUtil.AccountLanuage.ENG;
            case 6:
                return AccountLanauageUtil.AccountLanuage.TH;
            case 7:
                return AccountLanauageUtil.AccountLanuage.ID;
            case 8:
                return AccountLanauageUtil.AccountLanuage.VI;
            default:
                return AccountLanauageUtil.AccountLanuage.ENG;
        }
    }
}
