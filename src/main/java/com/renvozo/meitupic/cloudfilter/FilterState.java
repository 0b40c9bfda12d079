package com.renvozo.meitupic.cloudfilter;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;

/**
 * Process-wide static state shared by the cloud filter flow. Nothing here resets it between uses.
 */
public class FilterState {
    private static String eventName = "";

    public static class ReportInfo {
        public static int category;
        public static String filterName;
    }

    public static class Settings2 {
        public static boolean flagEnabled = false;
        public static boolean eventsEnabled = false;

        public static String name;
        public static double maxAspectRatio = 0;  // 最大宽高比 0则不限制
        public static int category;
    }

    /**
     * Written by FaceImageProcessor.detectAndStore: cut* before framing, origin* after framing.
     */
    public static class SessionData {
        public static int maxFaces = 3;
        public static FaceData originFaceData;
        public static FaceData cutFaceData;
        public static InterPoint originPoint;
        public static InterPoint cutPoint;

        public static android.support.c.a_2 listener = null;
    }
}
