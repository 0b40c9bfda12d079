/*
 * Allows full-HD quality only when total memory is strictly above 2048 MB, so exactly 2048 does
 * not qualify.
 */
package com.renvozo.mtxx.device;

import com.renvozo.library.uxkit.util.o.MemoryUtil;

/**
 * 设备能力判断
 */
public class DeviceSupport {

    /**
     * 全高清画质需要超过2G的内存
     */
    public static boolean isFullHdSupported() {
        return MemoryUtil.getTotalMemoryMb() > 2048;
    }
}
