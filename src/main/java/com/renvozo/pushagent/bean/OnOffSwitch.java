/*
 * Three server-sent switches, which OnOffSwitchHelper stores all together.
 */
package com.renvozo.pushagent.bean;

/**
 * 功能开关（on_off）
 */
public class OnOffSwitch extends BaseBean {
    public boolean audit;
    public boolean ibon;
    public boolean meiyin;
}
