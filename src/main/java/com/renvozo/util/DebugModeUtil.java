package com.renvozo.util;

import com.renvozo.mtxx.config.AppConfig;

/**
 * 反馈输入框中的调试口令: 打开/关闭调试模式(首页摇一摇出现调试面板).
 * The commands themselves are hidden and not part of this tree: none is held here, so no typed
 * text switches the mode.
 */
public class DebugModeUtil {

    private static final String OPEN_COMMAND = null;
    private static final String CLOSE_COMMAND = null;

    /**
     * 输入为打开口令时进入调试模式并返回 true.
     */
    public static boolean checkOpenDebugMode(String text) {
        if (OPEN_COMMAND != null && OPEN_COMMAND.equals(text)) {
            AppConfig.enableTestMode();
            return true;
        }
        return false;
    }

    /**
     * 输入为关闭口令时退出调试模式并返回 true.
     */
    public static boolean checkCloseDebugMode(String text) {
        if (CLOSE_COMMAND != null && CLOSE_COMMAND.equals(text)) {
            AppConfig.disableTestMode();
            return true;
        }
        return false;
    }
}
