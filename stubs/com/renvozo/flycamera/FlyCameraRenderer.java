package com.renvozo.flycamera;

/**
 * Stand-in for the maker's AR camera renderer: only the per-frame information it hands to the
 * preview listeners.
 */
public class FlyCameraRenderer {

    public static class FrameInfo {
        public int deviceOrientation;
    }
}
