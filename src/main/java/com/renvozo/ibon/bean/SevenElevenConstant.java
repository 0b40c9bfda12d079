/*
 * Chooses the ibon upload address: the test one while AppConfig.isApiTestMode() is true, otherwise
 * the production one. The mode is read on every call, so a change applies to the next call.
 */
package com.renvozo.ibon.bean;

import com.renvozo.mtxx.config.AppConfig;

/**
 * 7-11 ibon 上传服务 (SOAP) 地址; testers use the test service.
 */
public class SevenElevenConstant {
    private static final String UPLOAD_URL = "https://ibon.7-11.example/ibonupload/upload.asmx";
    private static final String UPLOAD_URL_TEST = "http://test.ibon.7-11.example/ibonupload/upload.asmx";

    public static String getUploadUrl() {
        return AppConfig.isApiTestMode() ? UPLOAD_URL_TEST : UPLOAD_URL;
    }
}
