/*
 * Holds relative paths to three zipped web bundles under a shared "webH5" folder, joined with the
 * platform file separator, e.g. "webH5/Strategy/Strategy.zip" where the separator is "/".
 */
package com.renvozo.meitupic.framework.assets;

import java.io.File;

/**
 * 常用 网页相关资源
 *
 */
public class WebResourcePaths {

    public static final String AUTO_BEAUTY_ZIP_PATH =
            "webH5" + File.separator + "AutoBeauty_new" + File.separator + "AutoBeauty_new.zip";

    public static final String MATERIAL_CENTER_ZIP_PATH =
            "webH5" + File.separator + "MaterialCenter" + File.separator + "MaterialCenter.zip";

    public static final String STRATEGY_ZIP_PATH =
            "webH5" + File.separator + "Strategy" + File.separator + "Strategy.zip";

}
