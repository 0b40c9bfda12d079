/*
 * Pairs a key in the push response with the bean class its value maps to, plus a listener set
 * after construction. parse uses Gson to build a List of that class for array text, or a single
 * instance otherwise.
 */
package com.renvozo.pushagent.core.datatype;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushagent.core.listener.PushListener;

import java.util.List;

/**
 * 推送数据中的一种类型：json 中的键与实体类
 */
public class PushDataType<T> {
    private final Class<T> beanClass;
    private final String key;
    /**
     * Not final and possibly never set; PushScheduler skips types whose listener is null.
     */
    private PushListener listener;

    public PushDataType(Class<T> beanClass, String key) {
        this.beanClass = beanClass;
        this.key = key;
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public PushListener getListener() {
        return listener;
    }

    /**
     * json 数组得到 List&lt;T&gt;，对象得到 T
     */
    public Object parse(Gson gson, String json) {
        // Trimming lets text with leading whitespace before '[' still take the list path; e.g. "
        // [{...}]" yields a List.
        String text = json.trim();
        if (text.startsWith("[")) {
            // Generic types are erased, so getParameterized builds List<beanClass> at runtime for
            // Gson.
            return gson.fromJson(text, TypeToken.getParameterized(List.class, beanClass).getType());
        }
        return gson.fromJson(text, beanClass);
    }
}
