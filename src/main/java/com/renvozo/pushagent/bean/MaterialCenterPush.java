/*
 * A field holder for a material-center push: icon with its width and height, a button label and a
 * scheme.
 */
package com.renvozo.pushagent.bean;

/**
 * 素材中心推送（material_push）
 */
public class MaterialCenterPush extends BaseBean {
    public int id;
    public String iconUrl;
    public String buttonName;
    public int width;
    public int height;
    public String scheme;
}
