/*
 * Defines integer codes for filter kinds (0 and 1000 to 1010) and for uniform value types. It also
 * defines the scale enum, which MTFilterGLRender.setFilterScaleType maps to 0–3.
 */
package com.renvozo.core;

public class MTFilterType {

    /**
     * These fields are public static but not final, so any code can reassign them at run time.
     */
    public static int Filter_None = 0;
    public static int Filter_Old = 1000;
    public static int Filter_Mapy = 1001;
    public static int Filter_AB = 1002;
    public static int Filter_AB_Mask = 1003;
    public static int Filter_Gaussian = 1004;
    public static int Filter_MeiYan = 1005;
    public static int Filter_BlurAlong = 1006;
    public static int Filter_DarkCorner = 1007;
    public static int Filter_MeiYan_Normal = 1008;
    public static int Filter_MeiYan_Anatta = 1009;
    public static int Filter_Sharpness = 1010;//锐化

    /**
     * Scalar codes use one digit and their arrays repeat it (11, 22). Vectors start with 3 and
     * matrices with 4, followed by the dimension, e.g. 33 is VECT3 and 44 is MAT4.
     */
    public static int uvt_FLOAT = 1;
    public static int uvt_FLOAT_ARRAY = 11;
    public static int uvt_INT = 2;
    public static int uvt_INT_ARRAY = 22;
    public static int uvt_VECT2 = 32;
    public static int uvt_VECT3 = 33;
    public static int uvt_VECT4 = 34;
    public static int uvt_MAT2 = 42;
    public static int uvt_MAT3 = 43;
    public static int uvt_MAT4 = 44;

    /**
     * setFilterScaleType maps each constant explicitly, so reordering the constants does not
     * change the native codes.
     */
    public enum MTFilterScaleType {
        Filter_Scale_NO,
        Filter_Scale_4_3,
        Filter_Scale_16_9,
        Filter_Scale_1_1
    }
}
