/*
 * Holds the fields of one feedback submission, which FeedbackApi.submitFeedback reads through the
 * getters and sends one-to-one as request parameters. softId is taken from the build number when
 * the object is created, and istest starts at 0. populateDeviceInfo fills the device, version,
 * channel, language and test-mode fields from the platform and the app config. Content, contact,
 * image and the account fields are left for the caller to set before submitting.
 */
package com.renvozo.feedback.api;

import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.mtxx.config.AppConfig;

public class FeedbackInfo {
    private String accessToken;
    private String channel;
    private String clientId;
    private String contact;
    private String content;
    private String device;
    private String equipment;
    private String image;
    private String lang;
    private String log;
    private String orderNo;
    private String osVersion;
    /**
     * Read once per instance at construction; there is no setter, so it stays the build number.
     */
    private int softId = AppConfig.getBuildNumber();
    private int istest = 0;
    private String uid;
    private String version;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getLog() {
        return this.log;
    }

    public int getSoftId() {
        return this.softId;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice() {
        return this.device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getEquipment() {
        return this.equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getContact() {
        return this.contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return this.lang;
    }

    public void setIstest(int test) {
        this.istest = test;
    }

    public int getIstest() {
        return this.istest;
    }

    /**
     * Overwrites version, device, equipment, osVersion, channel, lang and istest on every call, so
     * values the caller set earlier for those fields are replaced.
     */
    public void populateDeviceInfo() {
        String deviceBrand = DensityUtil.getDeviceBrand() + "_" + Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        // maxMemory is the heap limit in bytes; dividing by 1048576 gives whole megabytes, e.g.
        // 268435456 becomes 256.
        long totalMem = Runtime.getRuntime().maxMemory() / 1048576;
        setVersion(AppConfig.getInstance().getVersionName());
        setDevice(DensityUtil.getDeviceName());
        // Packs brand_model, Android release, screen width X height and heap MB into one string,
        // e.g. (brand_model,9,1080X2340,256).
        setEquipment("(" + deviceBrand + "," + androidVersion + "," + DensityUtil.getScreenWidth(BaseApplication.getApplication()) + "X" + DensityUtil.getScreenHeight(BaseApplication.getApplication()) + "," + totalMem + ")");
        setOsVersion(DensityUtil.getOsVersion());
        setChannel(AppConfig.getInstance().getChannelId());
        // Language type 1 maps to zh, 2 maps to tw, and any other value falls back to en.
        int languageCode = LanguageUtil.getLanguageType();
        String lang = "";
        if (languageCode == 1) {
            lang = "zh";
        } else if (languageCode == 2) {
            lang = "tw";
        } else {
            lang = "en";
        }
        setLang(lang);
        // Test mode in the app config becomes istest 1; otherwise it is 0.
        setIstest(AppConfig.isApiTestMode() ? 1 : 0);
    }
}
