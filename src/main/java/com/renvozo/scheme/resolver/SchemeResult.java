/*
 * An immutable pair of a title and a description; the constructor is package-private, so only code
 * in this package, such as SchemeResolver.resolve, builds one.
 */
package com.renvozo.scheme.resolver;

/**
 * 协议的展示信息：标题与描述。
 */
public class SchemeResult {
    private final String title;
    private final String desc;

    SchemeResult(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
