/*
 * Holds one XML attribute as prefix, namespace, name and value, and renders it as a name=value
 * fragment for element output. The namespace is kept but never appears in that fragment.
 */
package com.renvozo.xmlparserlibary.bean;

import android.text.TextUtils;

public class NoteAttributeBean {
    /**
     * 前缀
     */
    private String mPrefix;
    /**
     * 命名空间
     */
    private String mNameSpace;
    /**
     * Attribute tag name.
     */
    private String mName;
    /**
     * Attribute value.
     */
    private Object mValue;

    public NoteAttributeBean() {
    }

    public NoteAttributeBean(String prefix, String namespace, String name, Object value) {
        this.mPrefix = prefix;
        this.mNameSpace = namespace;
        this.mName = name;
        this.mValue = value;
    }

    public String getmPrefix() {
        return mPrefix;
    }

    public void setmPrefix(String mPrefix) {
        this.mPrefix = mPrefix;
    }

    public String getNameSpace() {
        return mNameSpace;
    }

    public void setNameSpace(String mNameSpace) {
        this.mNameSpace = mNameSpace;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object mValue) {
        this.mValue = mValue;
    }

    /**
     * Returns an empty string when the name is null or blank or the value is null, so callers can
     * drop the attribute. Example: name width with Integer 10 gives width=10 with no quotes, and
     * with the String a<b gives width="a&lt;b" after HTML escaping.
     */
    public String createAttributeStr() {
        String attributeStr = "";
        if (mName == null || mName.trim().length() <= 0 || mValue == null) {
            return attributeStr;
        }

        StringBuilder strBuild = new StringBuilder();
        // A blank prefix is left out, giving name=value rather than :name=value.
        if (mPrefix != null && mPrefix.trim().length() > 0) {
            strBuild.append(mPrefix).append(":");
        }
        strBuild.append(mName).append("=");

        // Only Integer, Float, Double and Long are written bare; every other type, Boolean
        // included, goes through toString and is quoted and escaped.
        if (mValue instanceof Integer) {
            strBuild.append(((Integer) mValue).intValue());
        } else if (mValue instanceof Float) {
            strBuild.append(((Float) mValue).floatValue());
        } else if (mValue instanceof Double) {
            strBuild.append(((Double) mValue).doubleValue());
        } else if (mValue instanceof Long) {
            strBuild.append(((Long) mValue).longValue());
        } else {
            strBuild.append("\"").append(TextUtils.htmlEncode(mValue.toString())).append("\"");
        }
        attributeStr = strBuild.toString();
        return attributeStr;
    }

    @Override
    public String toString() {
        return "NoteAttributeBean{" +
                "mPrefix='" + mPrefix + '\'' +
                ", mNameSpace='" + mNameSpace + '\'' +
                ", mName='" + mName + '\'' +
                ", mValue=" + mValue +
                '}';
    }
}
