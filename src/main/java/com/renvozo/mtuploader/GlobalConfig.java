/*
 * Holds upload settings: connect and response timeouts for the cloud upload, three token network
 * timeouts, a chunk size, a chunkedPutThreshold, and a fastdns switch. Instances come only from
 * GlobalConfigBuilder, whose constructor fills every field with defaults. The builder can change
 * only the fastdns flag; the other values change through package-private setters. Getters are
 * public, so other packages can read the values.
 */
package com.renvozo.mtuploader;

import com.renvozo.network.config.TokenTimeouts;

import java.io.Serializable;

/**
 * 上传功能的全局配置
 * <p/>
 * 该类中的配置将影响上传功能的总体效果
 */
public class GlobalConfig implements Serializable {
    public static final int UPLOAD_CLOUD_CONNECT_TIMEOUT = 10;
    public static final int UPLOAD_CLOUD_RESPONSE_TIMEOUT = 60;

    /**
     * 256 * 1024 = 262144.
     */
    private static final int DEFAULT_CHUNK_SIZE = 256 * 1024;
    /**
     * 512 * 1024 = 524288, twice the default chunk size.
     */
    private static final int DEFAULT_CHUNKED_PUT_THRESHOLD = 512 * 1024;

    private int uploadCloudConnectTimeout;
    private int uploadCloudResponseTimeout;
    private int chunkSize;
    private int chunkedPutThreshold;
    private long tokenConnectTimeOut;
    private long tokenSocketReadTimeOut;
    private long tokenSocketWriteTimeOut;
    private boolean isFastdnsEnabled;

    /**
     * Private, so GlobalConfigBuilder is the only way to create an instance.
     */
    private GlobalConfig() {
        uploadCloudConnectTimeout = UPLOAD_CLOUD_CONNECT_TIMEOUT;
        uploadCloudResponseTimeout = UPLOAD_CLOUD_RESPONSE_TIMEOUT;
        // The token timeouts are long values taken from the TokenTimeouts defaults.
        tokenConnectTimeOut = TokenTimeouts.DEFAULT_CONNECT_TIMEOUT;
        tokenSocketReadTimeOut = TokenTimeouts.DEFAULT_READ_TIMEOUT;
        tokenSocketWriteTimeOut = TokenTimeouts.DEFAULT_WRITE_TIMEOUT;
        isFastdnsEnabled = false;
        chunkSize = DEFAULT_CHUNK_SIZE;
        chunkedPutThreshold = DEFAULT_CHUNKED_PUT_THRESHOLD;
    }

    public void setFastdnsEnabled(boolean enabled) {
        isFastdnsEnabled = enabled;
    }

    /**
     * Readable only inside this package, although the setter above is public.
     */
    boolean isFastdnsEnabled() {
        return isFastdnsEnabled;
    }

    /**
     * Package-private setters: outside com.renvozo.mtuploader, values other than fastdns stay at
     * their defaults.
     */
    void setUploadCloudConnectTimeout(int connectTimeout) {
        uploadCloudConnectTimeout = connectTimeout;
    }

    /**
     * 获得上传操作的连接超时时间.
     */
    public int getUploadCloudConnectTimeout() {
        return uploadCloudConnectTimeout;
    }

    void setUploadCloudResponseTimeout(int responseTimeout) {
        uploadCloudResponseTimeout = responseTimeout;
    }

    /**
     * 获得上传操作的最大响应时间.
     */
    public int getUploadCloudResponseTimeout() {
        return uploadCloudResponseTimeout;
    }

    public long getTokenConnectTimeOut() {
        return tokenConnectTimeOut;
    }

    void setTokenConnectTimeOut(long tokenConnectTimeOut) {
        this.tokenConnectTimeOut = tokenConnectTimeOut;
    }

    public long getTokenSocketReadTimeOut() {
        return tokenSocketReadTimeOut;
    }

    void setTokenSocketReadTimeOut(long tokenSocketReadTimeOut) {
        this.tokenSocketReadTimeOut = tokenSocketReadTimeOut;
    }

    public long getTokenSocketWriteTimeOut() {
        return tokenSocketWriteTimeOut;
    }

    void setTokenSocketWriteTimeOut(long tokenSocketWriteTimeOut) {
        this.tokenSocketWriteTimeOut = tokenSocketWriteTimeOut;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    void setChunkSize(int size) {
        chunkSize = size;
    }

    public int getChunkedPutThreshold() {
        return chunkedPutThreshold;
    }

    void setChunkedPutThreshold(int cpt) {
        chunkedPutThreshold = cpt;
    }

    /**
     * 需要一个Builder实例来生成Globalconfig对象
     */
    public static class GlobalConfigBuilder {
        /**
         * build returns this same instance on every call, so changes made through the builder
         * after build also reach configs already returned.
         */
        private GlobalConfig config;

        public GlobalConfigBuilder() {
            config = new GlobalConfig();
        }

        public GlobalConfigBuilder enableFastdns(boolean enabled) {
            // Writes the private field directly, which the nested class is allowed to do.
            config.isFastdnsEnabled = enabled;
            return this;
        }

        /**
         * 生成GlobalConfig对象
         */
        public GlobalConfig build() {
            return config;
        }
    }
}
