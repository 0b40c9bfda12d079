package com.renvozo.meitupic.modularbeautify;

/**
 * A Runnable that, when run, calls SlimFaceActivity.warpFaceThinner with the activity and point
 * array captured by create. The array is kept by reference, so changes made to it before run are
 * seen by the warp.
 */
final class SlimFaceWarpTask implements Runnable {
    private final SlimFaceActivity activity;
    private final float[] points;

    private SlimFaceWarpTask(SlimFaceActivity activity, float[] points) {
        this.activity = activity;
        this.points = points;
    }

    public static Runnable create(SlimFaceActivity activity, float[] points) {
        return new SlimFaceWarpTask(activity, points);
    }

    @Override
    public void run() {
        SlimFaceActivity.warpFaceThinner(activity, points);
    }
}
