package com.renvozo.pushagent.bean;

import java.io.Serializable;

/**
 * 推送数据实体基类
 */
public class BaseBean implements Serializable {
}
