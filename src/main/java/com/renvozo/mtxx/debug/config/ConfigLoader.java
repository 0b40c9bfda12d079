/*
 * Works as a single shared instance that needs forContext to be called before openAsset. openAsset
 * and parse turn an options XML into ConfigEntry objects, each collecting the text of the value
 * tags that follow it. applySettings pairs the chosen values with SETTING_NAMES by position and
 * writes them as item elements to ConfigForTest.xml in the external storage root.
 */
package com.renvozo.mtxx.debug.config;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.debug.config.xml.entry.ConfigEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 调试配置：读取调试面板的选项（assets/ConfigSubTest.xml），
 * 并把面板上选择的设置写入 AppConfig 启动时读取的测试配置文件（/sdcard/ConfigForTest.xml）
 */
public class ConfigLoader {
    /**
     * 与 DebugPanel.collectSettings 返回的顺序一致，对应 AppConfig 解析的配置名
     */
    private static final String[] SETTING_NAMES = {"channel_id", "push_time_distance", "area",
            "user_environment", "is_community", "force_hit_ab_codes", "isForDeveloper"};

    /**
     * Created eagerly; it holds whatever context the last forContext call set.
     */
    private static final ConfigLoader instance = new ConfigLoader();

    private Context context;

    public static ConfigLoader instance() {
        return instance;
    }

    public ConfigLoader forContext(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an activity. Returning this allows chaining, e.g.
        // instance().forContext(ctx).openAsset(name).
        this.context = context.getApplicationContext();
        return this;
    }

    public InputStream openAsset(String name) {
        try {
            // Returns null when the asset cannot be opened; parse turns that null into an empty
            // list.
            return context.getAssets().open(name);
        } catch (IOException e) {
            Debug.logThrowable(e);
            return null;
        }
    }

    /**
     * 格式：&lt;entry name="..."&gt;&lt;value&gt;...&lt;/value&gt;...&lt;/entry&gt;
     */
    public List<ConfigEntry> parse(InputStream inputStream) {
        List<ConfigEntry> entries = new ArrayList<>();
        // Null input gives an empty list, never null.
        if (inputStream == null) {
            return entries;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            ConfigEntry entry = null;
            // Goes through the events until END_DOCUMENT and acts only on start tags.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("entry".equals(parser.getName())) {
                    // The new entry becomes the current one, and following value tags attach to it
                    // until the next entry. A missing name attribute gives a null name.
                    entry = new ConfigEntry(parser.getAttributeValue(null, "name"));
                    entries.add(entry);
                } else if ("value".equals(parser.getName()) && entry != null) {
                    // nextText returns the element's text and moves the parser to its end tag.
                    entry.getValues().add(parser.nextText());
                }
            }
            inputStream.close();
        } catch (Exception e) {
            // Entries parsed before the failure are still returned.
            Debug.logThrowable(e);
        }
        return entries;
    }

    /**
     * 写入测试配置文件，下次启动时由 AppConfig 读取
     */
    public void applySettings(List<String> settings) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
        // Names and settings are paired by index, stopping at the shorter list. For example, 3
        // settings write only channel_id, push_time_distance and area, and any settings past the
        // seventh are dropped.
        for (int i = 0; i < SETTING_NAMES.length && i < settings.size(); i++) {
            xml.append("    <item name=\"").append(SETTING_NAMES[i]).append("\">")
                    .append(settings.get(i)).append("</item>\n");
        }
        xml.append("</config>\n");
        File file = new File(Environment.getExternalStorageDirectory(), "ConfigForTest.xml");
        // try-with-resources closes the writer. A write failure is logged and not thrown to the
        // caller.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(xml.toString());
        } catch (IOException e) {
            Debug.logThrowable(e);
        }
    }
}
