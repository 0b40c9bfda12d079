/*
 * Gson-mapped push message whose short JSON keys are bound to fields through `@SerializedName`.
 * The `device` field holds device ids joined by "|". The two helpers split it, one into a list for
 * use and one into a bracketed string for logging.
 */
package com.renvozo.pushagent.getui.mtxx.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.pushagent.bean.BaseBean;

import java.util.ArrayList;

/**
 * 机外推送消息实体类
 */
public class ExternalPushBean extends BaseBean {
    @SerializedName("id")
    public int id;  // 推送id
    @SerializedName("uid")
    public int uid;  // 用户uid
    @SerializedName("pc")
    public String pushContent; // 推送内容
    @SerializedName("u")
    public String url; // 内容url
    @SerializedName("ot")
    public int openType; //  打开类型
    @SerializedName("st")
    public int osType; // 系统类型
    @SerializedName("sv")
    public String osVersion; // 系统版本
    @SerializedName("dt")
    public int deviceType; // 设备类型
    @SerializedName("ds")
    public String device; // 设备列表（格式：设备id|设备id）
    @SerializedName("vt")
    public int verType; // 版本类型
    @SerializedName("vs")
    public String version; // 版本
    @SerializedName("flag")
    public boolean hasTestPush;
    @SerializedName("pt")
    public String pushTitle;//推送的通知栏 title
    @SerializedName("token")
    public String token;   // 设备token

    @SerializedName("t")
    public String title;  // 消息的标题
    @SerializedName("c")
    public String content;  // 消息的内容
    @SerializedName("b")
    public ArrayList<String> btnTextList;
    @SerializedName("ib") // 是否弹出对话框
    public int isPop;

    /**
     * Returns null, not an empty list, when `device` is null or empty. `String.split` drops
     * trailing empty parts: "a|b" gives [a, b], "a|" gives [a], and "|a" gives ["", a].
     */
    public ArrayList<String> getDeviceList() {
        ArrayList<String> deviceList = null;

        if (!TextUtils.isEmpty(device)) {
            deviceList = new ArrayList<String>();
            String[] devices = device.split("\\|");
            for (String dev : devices) {
                deviceList.add(dev);
            }
        }
        return deviceList;
    }

    /**
     * Builds a log-friendly form of the device list. A null field yields "null", "a|b" yields
     * "[a][b]", and an empty string yields "[]" because splitting "" returns one empty element.
     */
    public String getDeviceListStr() {
        String str = "";

        if (device == null) {
            str = "null";
        } else {
            try {
                for (String s : device.split("\\|")) {
                    str += "[" + s + "]";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }

}
