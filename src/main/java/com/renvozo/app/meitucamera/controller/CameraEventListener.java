package com.renvozo.app.meitucamera.controller;

import com.renvozo.app.meitucamera.event.CameraEvent;

/**
 * 公用事件监听器
 */

public interface CameraEventListener {

    /**
     * 来自相机的事件
     *
     * @param cameraEvent 相机事件
     * @return true 被消费
     * false 没被消费
     */
    boolean onCameraEvent(CameraEvent cameraEvent);

}
