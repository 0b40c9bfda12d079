package com.renvozo.meitupic.framework.activity;

/**
 * 进入图片处理流程的Activity的标记接口
 */
public interface ProcessActivityMarker {
}
