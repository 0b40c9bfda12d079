/*
 * Holds the callback a material selector implements for the download controller; the private
 * constructor keeps the class from being instantiated.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 素材选择器接收下载控制器的回调
 */
public final class SelectorCallbacks {

    private SelectorCallbacks() {
    }

    public interface RedirectListener {
        /**
         * 记下正在下载的素材（下载完成后自动选中），随后执行 runnable 开始下载
         */
        void setPendingEntity(MaterialEntity entity, Runnable runnable);
    }
}
