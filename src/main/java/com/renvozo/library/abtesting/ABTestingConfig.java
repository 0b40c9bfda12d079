/*
 * Holds the credentials and optional identifiers for an AB code request.
 * ABTestingManager.isConfigValid checks the key fields, RequestEncoder turns them into the request
 * header and encrypted body, and the encrypt key also decrypts the reply.
 */
package com.renvozo.library.abtesting;

/**
 * AB投放初始化配置参数
 */
public class ABTestingConfig {

    /**
     * Fixed at 1 by the constructor and written as the first byte of each request.
     */
    private byte protocolVersion;
    /**
     * app渠道
     */
    private String appKey;
    /**
     * app渠道秘钥
     */
    private String encryptKey;
    /**
     * app渠道秘钥的版本，默认0
     */
    public byte appKeyVersion;
    /**
     * 预生产环境测试
     */
    private boolean useTestServer;
    /**
     * 选填
     */
    public String gid;
    /**
     * 选填，账号
     */
    public String meituAccount;
    /**
     * 选填，设备imei
     */
    public String imei;

    /**
     * @param appKey        app渠道（16位十六进制）
     * @param encryptKey    app渠道秘钥（32位十六进制）
     * @param appKeyVersion app渠道秘钥的版本
     * @param useTestServer 预生产环境测试
     */
    public ABTestingConfig(String appKey, String encryptKey, byte appKeyVersion, boolean useTestServer) {
        this.protocolVersion = 1;
        this.appKey = appKey;
        this.encryptKey = encryptKey;
        // isConfigValid rejects versions below 1, so a version of 0 fails validation and no
        // request is sent.
        this.appKeyVersion = appKeyVersion;
        this.useTestServer = useTestServer;
    }

    /**
     * AB投放协议版本号
     */
    public byte getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * 获取app渠道参数
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取app渠道秘钥
     */
    public String getEncryptKey() {
        return encryptKey;
    }

    /**
     * 预生产环境测试
     */
    public boolean isTest() {
        return useTestServer;
    }
}
