/*
 * Builds the analytics configuration used for testing. The constructor reads overrides from an XML
 * file of attr elements into fields inherited from BaseConfig, applies the builder's advertising
 * ID, and then creates a PreferencesStorage. Most getters return those fields directly. The upload
 * interval, session interval and upload strategy are instead written to that storage and read back
 * from it, and the two interval setters raise values that fall below their minimums. Because the
 * file is loaded before setAdvertisingId runs, an advertising ID taken from the file is kept over
 * the builder's value.
 */
package com.renvozo.library.analytics.config;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.data.storage.preferences.PreferencesStorage;
import com.renvozo.library.analytics.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK Test configs.
 * 用于 SDK 测试配置
 */
public class TestConfig extends BaseConfig {

    /**
     * 测试配置是否生效
     */
    private boolean saveEnabled = true;

    public TestConfig(AnalyticsClient.ClientBuilder builder) {
        super(builder);

        loadTestConfig();

        // The override below forwards the builder's extra info only when loadTestConfig left
        // advertisingId empty.
        setAdvertisingId(builder.getExtraInfo());

        //兔子数据上传地址
        setRabbitUrl("https://rabbit.analytics.example/plain");
        setDcUrl("https://dc.analytics.example/app/");
        //监测服务
        setMonitorUrl("https://mdc.analytics.example/sdk_monitor");
        // Backs the interval and strategy setters and getters, under the keys
        // upload_data_interval, session_interval and upload_data_strategy.
        dataStorage = new PreferencesStorage(this);

        Logger.Default.info(this, "TestContext", "Use test config.");
    }

    /**
     * 从文件中导入测试配置
     */
    private void loadTestConfig() {
        // Declared outside the try so that the finally block can close the stream on every path
        // once it has been opened.
        FileInputStream in = null;
        try {
            XmlPullParser parser;

            File f = new File(ConfigConstants.TEST_CONFIG_FILE);

            // A missing, non-regular or unreadable file returns silently, which leaves every field
            // at its inherited value.
            if (!(f.exists() && f.isFile() && f.canRead())) {
                return;
            }

            parser = Xml.newPullParser();

            in = new FileInputStream(f);
            parser.setInput(in, "utf-8");

            int event = parser.getEventType();

            // Walks every pull event until the end of the document and acts only on START_TAG
            // events named attr, each carrying a name and a value attribute. For example, <attr
            // name="ana_channel" value="beta"/> sets channel to beta.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("attr")) {
                        String name = parser.getAttributeValue(null, "name");
                        String value = parser.getAttributeValue(null, "value");
                        // Elements apply in document order, so a later attr element with the same
                        // name overwrites an earlier one.
                        switch (name) {
                            case "is_debug":
                                // Any value other than exactly "true", including a missing value,
                                // turns debug off; the boolean flags below follow the same rule.
                                setDebug(value != null && value.equals("true"));
                                break;
                            case "ana_app_key":
                                appKey = value;
                                break;
                            case "ana_rsa_key":
                                rsaKey = value;
                                break;
                            case "ana_password":
                                password = value;
                                break;
                            case "ana_version":
                                if (value != null) {
                                    version = Integer.parseInt(value);
                                }
                                break;
                            case "ana_channel":
                                channel = value;
                                break;
                            case "is_log_cat_enabled":
                                logCatEnabled = value != null && value.equals("true");
                                break;
                            case "is_file_log_enabled":
                                fileLogEnabled = value != null && value.equals("true");
                                break;
                            case "is_toast_log_enabled":
                                logEnabled = value != null && value.equals("true");
                                break;
                            // Sets all three log flags at once. A specific flag that appears after
                            // it in the file overrides its own part, while one that appears before
                            // it is overwritten.
                            case "is_log_enabled":
                                boolean logEnable = value != null && value.equals("true");
                                logEnabled = logEnable;
                                logCatEnabled = logEnable;
                                fileLogEnabled = logEnable;
                                break;
                            case "url_upload_analytics_data":
                                // A missing value keeps the inherited URL instead of replacing it
                                // with null; the cases below that check for null behave the same
                                // way.
                                if (value != null) {
                                    analyticsUploadUrl = value;
                                }
                                break;
                            case "url_download_config":
                                if (value != null) {
                                    configDownloadUrl = value;
                                }
                                break;
                            case "url_upload_monitor_data":
                                if (value != null) {
                                    monitorUploadUrl = value;
                                }
                                break;
                            case "url_gid_refresh_config":
                                if (value != null) {
                                    gidRefreshUrl = value;
                                }
                                break;
                            case "monitor_secret_key":
                                if (value != null) {
                                    monitorSecretKey = value;
                                }
                                break;
                            case "monitor_protocol_version":
                                if (value != null) {
                                    monitorProtocolVersion = Integer.parseInt(value);
                                }
                                break;
                            case "monitor_secret_key_version":
                                if (value != null) {
                                    monitorSecretKeyVersion = Integer.parseInt(value);
                                }
                                break;
                            case "gid_debug_status":
                                // Reads debug as it stands at this point in the parse, so is_debug
                                // must come earlier in the file for this case and
                                // debug_advertising_id to take effect.
                                if (debug && value != null) {
                                    gidDebugStatus = Integer.parseInt(value);
                                }
                                break;
                            case "debug_advertising_id":
                                // An empty or missing value is ignored, so the builder's ID can
                                // still be applied afterwards.
                                if (debug && !TextUtils.isEmpty(value)) {
                                    advertisingId = value;
                                }
                                break;
                            default:
                                // Unrecognized name values only produce a warning, and parsing
                                // continues with the next event.
                                Logger.Default.warn(this, "TestContext", "Invalid tag: " + tagName);
                                break;
                        }
                    }
                }
                event = parser.next();
            }


        } catch (FileNotFoundException e) {
            // Reached only if the file disappears or becomes unreadable between the checks above
            // and the open.
            Logger.Default.warn(this, "TestContext", "Test config file isn't exist.");
        } catch (IOException e) {
            // Parse or read errors stop the loop, but fields already set from earlier elements
            // keep their values.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, because the values have already been read.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public String getAnalyticsUploadUrl() {
        return analyticsUploadUrl;
    }

    @Override
    public String getMonitorUploadUrl() {
        return monitorUploadUrl;
    }

    @Override
    public String getGidRefreshUrl() {
        return gidRefreshUrl;
    }

    @Override
    public String getConfigDownloadUrl() {
        return configDownloadUrl;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public String getMonitorSecretKey() {
        return monitorSecretKey;
    }

    @Override
    public int getMonitorProtocolVersion() {
        return monitorProtocolVersion;
    }

    @Override
    public int getMonitorSecretKeyVersion() {
        return monitorSecretKeyVersion;
    }

    @Override
    public void setUploadStrategy(int strategy) {
        // saveEnabled starts true and nothing in this class clears it, so the strategy is stored
        // on every call.
        if (saveEnabled) {
            dataStorage.put("upload_data_strategy", strategy);
        }
    }

    @Override
    public void setAdvertisingId(String id) {
        // Once advertisingId holds a non-empty value, later calls are dropped, which lets a
        // debug_advertising_id from the file survive the constructor's call.
        if (TextUtils.isEmpty(advertisingId)) {
            super.setAdvertisingId(id);
        }
    }

    @Override
    public void setUploadInterval(long time) {
        if (saveEnabled) {
            /* 上传间隔时间不能小于 90000ms ，这里做校正修改 */
            if (time < 90000) {
                Logger.Default.warn(this, "TestContext", "Invalid upload interval time:" + time + "<90000");
                time = 90000;
            }

            dataStorage.put("upload_data_interval", time);
        }
    }

    @Override
    public void setSessionInterval(long time) {
        if (saveEnabled) {
            /* session 间隔时间不能小于 10000ms ，这里做校正修改 */
            if (time < 10000) {
                Logger.Default.warn(this, "TestContext", "Invalid session interval time:" + time + "<10000");
                time = 10000;
            }

            dataStorage.put("session_interval", time);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // 测试配置中不使用该地址
    public void setRabbitUrl(String url) {
    }

    // 测试配置中不使用该地址
    public void setMonitorUrl(String url) {
    }

    // 测试配置中不使用该地址
    public void setDcUrl(String url) {
    }

    @Override
    public boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public boolean isLogCatEnabled() {
        return logCatEnabled;
    }

    @Override
    public boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    @Override
    public long getUploadInterval() {
        // Falls back to 90000 ms when nothing is stored, which matches the setter's minimum.
        return dataStorage.get("upload_data_interval", 90000L);
    }

    @Override
    public long getSessionInterval() {
        // Falls back to 10000 ms when nothing is stored, which matches the setter's minimum.
        return dataStorage.get("session_interval", 10000L);
    }

    @Override
    public int getUploadStrategy() {
        // Falls back to strategy 1 when none has been stored.
        return dataStorage.get("upload_data_strategy", 1);
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getRsaKey() {
        return rsaKey;
    }

    @Override
    public int getVersion() {
        return version;
    }

}
