package com.renvozo.externalpush.bean;

/**
 * 外部推送的附加信息（PushInfo.extra 中的 json）
 */
public class PushExtra {
    /** 在线问答推送携带的调试指令 */
    private int debug;

    public int getDebug() {
        return debug;
    }
}
