package com.renvozo.mtcommunity.common.bean.impl.core;

import java.io.Serializable;

/**
 * 社区数据实体的基类
 */
public class BaseBean implements Serializable {
}
