package com.renvozo.pushagent.core.listener;

/**
 * 一种推送数据的处理：prepare 在请求前，onRawData 拿到该类型的原始 json，onParsed 拿到解析结果
 */
public abstract class PushListener {

    public boolean isEnabled() {
        return true;
    }

    public void prepare() {
    }

    public void onRawData(String content) {
    }

    /**
     * json 数组解析为 List，对象解析为实体，解析失败为 null
     */
    public abstract void onParsed(Object data);
}
