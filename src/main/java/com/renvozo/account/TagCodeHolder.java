/*
 * Holds an int type fixed at construction, a boolean flag, and a tag with its code. findCodeByTag
 * returns the stored code only when the argument equals a tag set through setCodeAndTag other than
 * "default_tag"; otherwise it returns -1.
 */
package com.renvozo.account;

public class TagCodeHolder {
    private String tag = "default_tag";
    private int code = -1;
    private boolean flag = false;
    private int type;

    public TagCodeHolder(int type) {
        this.type = type;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public int findCodeByTag(String tag) {
        if (this.tag.equals(tag) && (!this.tag.equals("default_tag"))) {
            return code;
        } else {
            return -1;
        }
    }

    public String getTag() {
        return tag;
    }

    public void setCodeAndTag(int code, String tag) {
        this.code = code;
        this.tag = tag;
    }
}
