// Stand-in for the maker's web-core SDK CoreInfoReader: reads the installed X5 core's properties
// file. No X5 core is ever installed here, so the file is normally absent and the result empty.
package com.renvozo.webcore.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class CoreInfoReader {

    public static Properties loadProperties(Context context) {
        Properties properties = new Properties();
        File file = new File(context.getDir("tbs", Context.MODE_PRIVATE), "core_share/tbs.conf");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ignore) {
            }
        }
        return properties;
    }
}
