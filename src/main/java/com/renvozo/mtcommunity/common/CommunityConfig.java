/*
 * Holds one process-wide community feature switch in a static field; it reads false until
 * setEnabled(true) runs.
 */
package com.renvozo.mtcommunity.common;

/**
 * 应用侧部分配置相关
 */

public class CommunityConfig {
    // 社区功能开关
    private static boolean enabled = false;

    public static boolean getEnabled(){
        return enabled;
    }

    public static void setEnabled(boolean cando){
        CommunityConfig.enabled = cando;
    }
}
