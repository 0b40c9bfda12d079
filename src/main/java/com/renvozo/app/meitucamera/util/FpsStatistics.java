/*
 * Collects preview frame-rate samples grouped by three booleans and reports low averages as an
 * analytics event. recordFrame packs a sample count and a frame sum into one int per group. report
 * unpacks each group, averages it, and sends averages of 30 or less together with an optional
 * quality label, then clears all groups. reset drops the samples without reporting.
 */
package com.renvozo.app.meitucamera.util;

import android.util.SparseIntArray;

import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.analytics.EventReporter;

import java.util.HashMap;

/**
 * 实现帧率的统计
 * <p/>
 * 按三个布尔标志的组合分类记录，高 8 位为次数，低 24 位为帧数之和
 */
public class FpsStatistics {

    private SparseIntArray frameRates = new SparseIntArray();

    public void recordFrame(boolean isBackCamera, boolean isFirstFocusTriggered, boolean isHighQuality, int staticticsFrame) {
        // The group key ranges from 0 to 7: back camera adds 4, first focus adds 2 and high
        // quality adds 1, so a back camera sample with high quality only gives 5.
        int frameType =
                (isBackCamera ? 1 << 2 : 0) +
                        (isFirstFocusTriggered ? 1 << 1 : 0) +
                        (isHighQuality ? 1 : 0);

        int staticticsRecord = frameRates.get(frameType);
        // SparseIntArray reads a missing key as 0, so a new group starts with count 0 and sum 0.
        int count = staticticsRecord >> 24;

        // 次数达到 63 后不再记录
        if (count != 63) {
            // One addition raises the count in the top bits and the sum in the low 24 bits;
            // samples 30, 28 and 29 leave 3 << 24 plus 87.
            frameRates.put(frameType, staticticsRecord + (1 << 24) + staticticsFrame);
        }
    }

    public void reset() {
        frameRates.clear();
    }

    public void report() {
        if (frameRates == null || frameRates.size() == 0) {
            return;
        }

        HashMap<String, String> eventMap = new HashMap<>();
        for (int i = 0; i < frameRates.size(); i++) {
            int frameType = frameRates.keyAt(i);

            int staticticsRecord = frameRates.valueAt(i);
            int count = staticticsRecord >> 24;
            // Shifting left and then arithmetically right by 8 keeps the low 24 bits, which hold
            // the frame sum; for 3 << 24 plus 87 that is 87, and 87 / 3 gives an average of 29.
            int averageFps = staticticsRecord << 8 >> 8;

            if (count > 0) {
                averageFps = averageFps / count;
                Debug.d("FragmentCamera", "averageFps:" + averageFps);
                if (averageFps <= 30) {
                    // Setting bit 3 forces four binary digits, so dropping the first digit keeps
                    // leading zeros: key 5 becomes 1101 and then 101, and key 1 becomes 1001 and
                    // then 001.
                    String binaryFrameType = Integer.toBinaryString(frameType | 1 << 3);
                    if (binaryFrameType.length() > 1) {
                        binaryFrameType = binaryFrameType.substring(1);
                    }
                    //四位二进制最大值为 15，最小值为 8
                    eventMap.put("帧数_" + binaryFrameType, String.valueOf(averageFps));
                }
            }
        }

        if (eventMap.size() > 0) {
            if (CameraSettings.isAdvancedCameraSupported()) {
                eventMap.put("画质设置", CameraPrefs.previewQualityPref.getValue() == 1 ? "高清" : "普通");
            }

            EventReporter.dispatchEvent(CameraStatEvents.CAMERA_OUTPUT_FPS, eventMap);
        }

        // This runs even when no group qualified, so each report leaves the next period empty.
        frameRates.clear();
    }
}
