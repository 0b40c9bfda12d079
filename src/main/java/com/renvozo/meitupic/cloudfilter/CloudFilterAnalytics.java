/*
 * Sends the cloud-filter screen's analytics events through EventReporter, each named by one of the
 * SimpleEntry constants below, with parameters built from FilterState. Category, flags and face
 * data are read from FilterState's static fields at call time, so each report reflects whatever
 * filter and session were set last. reportSourceAndFaces sends nothing until
 * FilterState.SessionData.originFaceData has been filled.
 */
package com.renvozo.meitupic.cloudfilter;

import com.renvozo.analytics.EventReporter;
import com.renvozo.core.types.FaceData;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.Map;

public class CloudFilterAnalytics {
    private static boolean albumMode;

    /**
     * Each constant pairs an event id with the value 1 and is handed as is to EventReporter.
     */
    public static final SimpleEntry<String, Integer> picEnter = new SimpleEntry<>("cloudfilter_picenter", 1);
    public static final SimpleEntry<String, Integer> makeNext = new SimpleEntry<>("cloudfilter_makenext", 1);
    public static final SimpleEntry<String, Integer> filterPhoto = new SimpleEntry<>("cloudfilter_filterphoto", 1);
    public static final SimpleEntry<String, Integer> picEnterFail = new SimpleEntry<>("cloudfilter_picenterfail", 1);
    public static final SimpleEntry<String, Integer> sizeCancel = new SimpleEntry<>("cloudfilter_sizecancel", 1);
    public static final SimpleEntry<String, Integer> faceToOther = new SimpleEntry<>("cloudfilter_facestoother", 1);
    public static final SimpleEntry<String, Integer> faceToOtherCancel = new SimpleEntry<>("cloudfilter_facestoothercancel", 1);
    public static final SimpleEntry<String, Integer> yzhbTakePhoto = new SimpleEntry<>("yzhb_takephoto", 1);
    public static final SimpleEntry<String, Integer> yzhbPhotoConfirm = new SimpleEntry<>("yzhb_photoconfirm", 1);

    public static void reportSourceAndFaces(boolean isAlbumMode) {
        CloudFilterAnalytics.albumMode = isAlbumMode;
        FaceData originFaceData = FilterState.SessionData.originFaceData;
        // With no face data stored for the session nothing is reported, not even the confirm
        // event.
        if (originFaceData != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("分类", String.valueOf(FilterState.CurrentFilter.category));
            // The source parameter takes one of two labels chosen by isAlbumMode.
            map.put("来源", isAlbumMode ? "相册导入" : "相机拍摄");
            map.put("人脸数", String.valueOf(originFaceData.getFaceCount()));
            EventReporter.dispatchEvent(picEnter, map);
            // The confirm event goes out only for camera shots, and only when the current filter
            // has eventsEnabled set, the same flag reportTakePhoto checks.
            if (!isAlbumMode && FilterState.CurrentFilter.eventsEnabled) {
                EventReporter.onEvent(yzhbPhotoConfirm);
            }
        }
    }

    public static void reportTakePhoto() {
        if (FilterState.CurrentFilter.eventsEnabled) {
            EventReporter.onEvent(yzhbTakePhoto);
        }
    }

    /**
     * Both indexes go out as decimal strings, so 2 and 5 become "2" and "5";
     * reportFaceToOtherCancel sends the same two keys under its own event.
     */
    public static void reportFaceToOther(int fromIndex, int toIndex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("原分类", String.valueOf(fromIndex));
        params.put("目标分类", String.valueOf(toIndex));
        EventReporter.dispatchEvent(faceToOther, params);
    }

    public static void reportFaceToOtherCancel(int fromIndex, int toIndex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("原分类", String.valueOf(fromIndex));
        params.put("目标分类", String.valueOf(toIndex));
        EventReporter.dispatchEvent(faceToOtherCancel, params);
    }

    public static void reportMakeNext() {
        EventReporter.reportEventWithParam(makeNext, "分类", String.valueOf(FilterState.CurrentFilter.category));
    }

    public static void reportPicEnterFail(String error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("分类", String.valueOf(FilterState.CurrentFilter.category));
        params.put("失败原因", error);
        EventReporter.dispatchEvent(picEnterFail, params);
    }

    public static void reportSizeCancel() {
        EventReporter.onEvent(sizeCancel);
    }

}
