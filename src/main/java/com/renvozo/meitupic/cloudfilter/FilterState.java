package com.renvozo.meitupic.cloudfilter;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;

import java.util.HashMap;

/**
 * Process-wide static state shared by the cloud filter flow. Nothing here resets it between uses.
 */
public class FilterState {
    private static String eventName = "";

    public static class ReportInfo {
        public static int category;
        /**
         * The filter proposed instead of the current one when the current one takes a single face
         * (its name is filterName).
         */
        public static int filterId;
        public static String filterName;
    }

    public static class CurrentFilter {
        public static boolean flagEnabled = false;
        public static boolean eventsEnabled = false;

        public static String name;
        public static double maxAspectRatio = 0;  // 最大宽高比 0则不限制
        public static int category;
        /** The current cloud filter. */
        public static int filterId;
        /** Whether the current cloud filter accepts pictures with several faces. */
        public static boolean multiFaceEnabled = false;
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
        /** The picture's EXIF tags (PhotoMetaReader) and where it came from (3: the album). */
        public static HashMap<String, String> photoMeta;
        public static int sourceType;

        /**
         * The cloud-filter module's listener of this session (that module is absent and reached by
         * reflection, so its type is not in the tree); cleared before a new face check.
         */
        public static Object listener = null;
    }
}
